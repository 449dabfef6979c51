/*
 * Contract for the web view's file picker. Three overloads handle the single-file request with an
 * optional accept type and capture hint, and onShowFileChooser handles the array-based request.
 */
package cn.talrolor.lib.webview.component.filechooser;

import android.net.Uri;

/**
 * 网页中 &lt;input type="file"&gt; 的文件选择器
 */
public interface FileChooser {

    void openFileChooser(FileChooserCallback<Uri> callback);

    void openFileChooser(FileChooserCallback<Uri> callback, String acceptType);

    void openFileChooser(FileChooserCallback<Uri> callback, String acceptType, String capture);

    void onShowFileChooser(FileChooserCallback<Uri[]> callback);
}
