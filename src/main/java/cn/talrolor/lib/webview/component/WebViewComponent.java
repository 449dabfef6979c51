package cn.talrolor.lib.webview.component;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import cn.talrolor.lib.widget.navigationbar.item.NavigationItem;

import java.util.List;

/**
 * Operations a web page host offers: error view, progress UI, closing screens of the page stack
 * and navigation-bar menu items.
 */
public interface WebViewComponent {
    FragmentActivity getActivity();

    void showError(String message);

    void popByTypes(List<String> types);

    void hideError();

    void showProgress();

    void hideProgress();

    ViewGroup getContainer();

    void popExcludeId(String id);

    void popExcludeType(String type);

    void popByTypeOther(String type);

    boolean hasBottomView();

    void popToMainPage();

    boolean handleBackPressed(boolean needKeepActivity);

    void popAll();

    List<NavigationItem> getMenuItems();

    /**
     * Takes the "id" tags of the screens to close.
     */
    void popByIds(List<String> ids);
}
