package cn.talrolor.lib.webview.core.jsinterface.approuter;

import android.net.Uri;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

import java.util.Set;

@Keep
public class AppRouterJSInterface extends SimpleJSInterface {
    private static final String SCHEMA_NATIVE = "native";

    /**
     * 通过URI启动Activity
     */
    @JavascriptInterface
    public void startUri(String url) {
        Logger.logInfo(LogModule.WEBVIEW, "url: [%s]", url);

        // Null or empty input is ignored; a parse exception leaves uri null, so nothing is routed.
        if (StringUtils.isNotEmpty(url)) {
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (uri != null) {
                String actualUrl;
                if (SCHEMA_NATIVE.equals(uri.getScheme())) {
                    // Host and path are concatenated directly, so the query and fragment are
                    // dropped from the routed URL.
                    actualUrl = String.format("%s://%s%s", uri.getScheme(), uri.getHost(), uri.getPath());
                } else {
                    actualUrl = url;
                }

                final com.sankuai.waimai.router.common.DefaultUriRequest request = new com.sankuai.waimai.router.common.DefaultUriRequest(AppContext.getApplication(), actualUrl);
                putExtra(uri, request);
                execute(new Runnable() {
                    @Override
                    public void run() {
                        com.sankuai.waimai.router.Router.startUri(request);
                    }
                });
            }
        }
    }

    private void putExtra(Uri uri, com.sankuai.waimai.router.common.DefaultUriRequest request) {
        if (SCHEMA_NATIVE.equals(uri.getScheme())) {
            Set<String> names = uri.getQueryParameterNames();
            if (names != null) {
                for (String name : names) {
                    // getQueryParameter returns the first value, so a repeated name yields one
                    // extra holding its first value.
                    request.putExtra(name, uri.getQueryParameter(name));
                }
            }
        }
    }
}
