package cn.talrolor.lib.webview.component;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import cn.talrolor.lib.widget.navigationbar.item.NavigationItem;

import java.util.List;

/**
 * Operations a web page host offers: loading and navigation, progress UI, script evaluation and
 * navigation-bar menu items.
 */
public interface WebViewComponent {
    FragmentActivity getActivity();

    void loadUrl(String url);

    void loadUrls(List<String> urls);

    void reload();

    void showProgress();

    void hideProgress();

    ViewGroup getContainer();

    void setTitle(String title);

    void setUrl(String url);

    void evaluateJs(String script);

    boolean canGoBack();

    void goBack();

    boolean handleBackPressed(boolean needKeepActivity);

    void clearHistory();

    List<NavigationItem> getMenuItems();

    /**
     * Takes action names as strings, whereas getMenuItems returns NavigationItem objects.
     */
    void setMenuItems(List<String> actions);
}
