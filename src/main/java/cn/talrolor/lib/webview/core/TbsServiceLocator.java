package cn.talrolor.lib.webview.core;

import com.sankuai.waimai.router.Router;

import cn.talrolor.lib.webview.component.webview.WebView2;

/**
 * Looks up the TBS WebView service
 *
 */
public class TbsServiceLocator {

    // WebView service key
    private static final String TBS_KEY = "WEBVIEW_TBS";

    /**
     * Returns the WebView2 implementation the router has registered under TBS_KEY.
     */
    public static WebView2 getTbsService() {
        return Router.getService(WebView2.class, TBS_KEY);
    }
}
