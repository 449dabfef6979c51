/*
 * Forwards page-defined events to native code: post parses the JSON into a JSEvent and publishes
 * it on the default EventBus, where subscribers for that type receive it.
 */
package cn.talrolor.lib.webview.core.jsinterface.event;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.component.model.JSEvent;

import org.greenrobot.eventbus.EventBus;

@Keep
public class EventJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void post(final String json) {
        Logger.logInfo(LogModule.WEBVIEW, "json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                // JSON that cannot be parsed gives null and is dropped, leaving only the log line
                // above as a trace.
                JSEvent jsEvent = JsonUtils.parseObject(json, JSEvent.class);
                if (jsEvent != null) {
                    // 发送事件
                    EventBus.getDefault().post(jsEvent);
                }
            }
        });
    }
}
