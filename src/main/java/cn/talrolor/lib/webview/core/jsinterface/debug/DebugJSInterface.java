/*
 * Lets the page switch native debug mode and repoint the app's service domains at runtime.
 * setDebug and isDebug write and read the flag held by EnvConfigLoader. setDomain parses a JSON
 * object, overwrites each domain in DomainManager that it supplies, and then clears the stored
 * token, user id and extra data.
 */
package cn.talrolor.lib.webview.core.jsinterface.debug;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.EnvConfigLoader;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.model.DomainParameter;

@Keep
public class DebugJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void setDebug(final boolean debug) {
        Logger.logInfo(LogModule.WEBVIEW, "debug: [%s]", debug);
        execute(new Runnable() {
            @Override
            public void run() {
                EnvConfigLoader.setDebugStatus(debug);
            }
        });
    }

    @JavascriptInterface
    public boolean isDebug() {
        // Read directly on the calling thread, not through execute.
        boolean status = EnvConfigLoader.isDebugStatus();
        Logger.logInfo(LogModule.WEBVIEW, "isDebug: [%s]", status);
        return status;
    }

    @JavascriptInterface
    public void setDomain(final String json) {
        Logger.logInfo(LogModule.WEBVIEW, "json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                // Unparseable JSON yields null and the whole call does nothing, including the
                // login resets below.
                DomainParameter parameter = JsonUtils.parseObject(json, DomainParameter.class);
                if (parameter != null) {
                    // Each domain is replaced only when the JSON gives a non-empty value, so an
                    // object carrying only an API domain leaves the other four as they were.
                    if (StringUtils.isNotEmpty(parameter.getApiDomain())) {
                        DomainManager.setApiDomain(parameter.getApiDomain());
                    }
                    if (StringUtils.isNotEmpty(parameter.getH5Domain())) {
                        DomainManager.setH5Domain(parameter.getH5Domain());
                    }
                    if (StringUtils.isNotEmpty(parameter.getImageDomain())) {
                        DomainManager.setImageDomain(parameter.getImageDomain());
                    }

                    if (StringUtils.isNotEmpty(parameter.getConfigDomain())) {
                        DomainManager.setConfigDomain(parameter.getConfigDomain());
                    }
                    if (StringUtils.isNotEmpty(parameter.getCookieDomain())) {
                        DomainManager.setCookieDomain(parameter.getCookieDomain());
                    }
                    // These resets run whenever parsing succeeded, even if no domain field was
                    // set. No LogoutEvent is posted here, unlike updateToken, and user info and
                    // the registration id are not cleared.
                    AuthStore.setAuthToken("");
                    AuthStore.setUserId("");
                    AuthStore.setExtraData("");
                }
            }
        });
    }
}
