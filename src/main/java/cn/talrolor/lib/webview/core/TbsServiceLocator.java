package cn.talrolor.lib.webview.core;

import com.sankuai.waimai.router.Router;

import cn.talrolor.lib.webview.component.webview.WebViewWrapper;

/**
 * Looks up the TBS WebView service
 *
 */
public class TbsServiceLocator {

    // WebView service key
    private static final String TBS_KEY = "WEBVIEW_TBS";

    /**
     * Returns the WebViewWrapper implementation the router has registered under TBS_KEY.
     */
    public static WebViewWrapper getTbsService() {
        return Router.getService(WebViewWrapper.class, TBS_KEY);
    }
}
