/*
 * Catches link loads whose query has wv_new_page=1 and keeps them out of the current WebView.
 * Instead it starts the app's /webview route, passing the URL with that parameter removed in the
 * "url" extra.
 */
package cn.talrolor.lib.webview.core.hook;

import android.net.Uri;

import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.common.DefaultUriRequest;

import java.util.Map;

import cn.talrolor.extension.router.RouterUrlBuilder;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.webview.component.uri.UriParamRemover;
import cn.talrolor.lib.webview.component.intercept.BaseUriInterceptor;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;

/**
 * Open H5 standard page, use this interceptor
 * This will prevent URL loading in the same WebView
 * This interceptor will intercept a new page parameter, wv_new_page
 *
 */
public class NewPageInterceptor extends BaseUriInterceptor {

    private final static String NEW_PAGE_KEY = "wv_new_page";

    @Override
    public boolean shouldOverrideUrlLoading(WebViewWrapper view, Uri sourceURL) {
        String url = sourceURL.toString();
        // A cheap substring test guards the full query parse, so a URL without the key goes
        // straight to the default handling.
        if (url.contains(NEW_PAGE_KEY + "=")) {
            Map<String, String> params = StringUtils.parseQueryParams(url);
            // Only the value "1" counts; wv_new_page=0 or an empty value falls through and loads
            // in place.
            if ("1".equals(params.get(NEW_PAGE_KEY))) {
                url = UriParamRemover.removeParam(sourceURL, params, NEW_PAGE_KEY).toString();
                Logger.logInfo(LogModule.WEBVIEW, "New page, url: [%s]", url);
                Router.startUri(new DefaultUriRequest(AppContext.getApplication(), RouterUrlBuilder.buildAppUrl("/webview"))
                        .putExtra("url", url));
                // Returning true marks the load as handled, so the current page stays where it is.
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, sourceURL);
    }
}
