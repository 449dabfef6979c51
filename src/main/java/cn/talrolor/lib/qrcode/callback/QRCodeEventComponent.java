/*
 * Carries scan results from QRCodeScanActivity into the web page. The controller subscribes to
 * EventBus for as long as it exists. Each QRCodeEvent whose target id equals this controller's
 * event id is escaped and passed to lib.appQRCode.onQRCodeScanCallback.
 */
package cn.talrolor.lib.qrcode.callback;

import android.net.Uri;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.talrolor.lib.qrcode.model.QRCodeEvent;
import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.controller.BaseJsMethod;

public class QRCodeEventComponent extends BaseJsMethod {
    @Override
    public void onControllerCreate(WebViewComponent webViewComponent, Uri uri, long id) {
        super.onControllerCreate(webViewComponent, uri, id);
        // 注册到事件总线
        EventBus.getDefault().register(this);
    }

    @Override
    public void onControllerDestroy() {
        super.onControllerDestroy();
        // 从事件总线注销
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onQRCodeEventArrived(QRCodeEvent event) {
        // Every registered controller receives every event, and this check keeps only the matching
        // one; an event with target id 7 reaches the script only for the controller whose
        // getEventId() is 7.
        if (event.getTargetEventId() == getEventId()) {
            executeScript("lib.appQRCode.onQRCodeScanCallback('%s');", escapeJsString(event.getData()));
        }
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
