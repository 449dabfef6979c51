/*
 * Opens web pages, optionally with a type and id, checks activity support and source, and jumps to
 * login.
 */
package cn.talrolor.lib.webview.component;

import android.app.Activity;
import android.content.Context;

public interface WebViewHelper {
    String getSource(Activity activity);

    boolean isSupported(Activity activity);

    void openUrl(Context context, String uri);

    void openUrlWithTitle(Context context, String uri, String type, String id);

    void gotoLoginPage(String type, String id);
}
