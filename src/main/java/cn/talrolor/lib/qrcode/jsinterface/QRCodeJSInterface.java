/*
 * Lets page script open the QR code scan screen. Inside execute, scan first passes a
 * repeated-click guard, then parses the JSON argument into a ScanJSParameter. If parsing gives
 * null, nothing else happens. Otherwise it asks for camera permission, and only once permission is
 * granted does it start QRCodeScanActivity. The intent carries this interface's event id, the
 * parsed action type and a flag to finish the closing page.
 */
package cn.talrolor.lib.qrcode.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.permission.EmptyPermissionCallback;
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.qrcode.activity.QRCodeScanActivity;
import cn.talrolor.lib.qrcode.model.ScanJSParameter;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

@Keep
public class QRCodeJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void scan(final String json) {
        Logger.logInfo(LogModule.QRCODE_SCAN, "json: [%s]", json);

        execute(new Runnable() {
            @Override
            public void run() {
                if (!canPerformClickAction("QRCodeJSInterface.scan")) {
                    return;
                }
                final ScanJSParameter parameter = JsonUtils.parseObject(json, ScanJSParameter.class);
                // A null parameter ends the call here with no permission prompt and no activity
                // started.
                if (parameter != null) {
                    PermissionHelper.requestCameraPermission(getActivity(), new EmptyPermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            super.onResult(granted);
                            Logger.logInfo(LogModule.QRCODE_SCAN, "success: [%s]", granted);
                            if (granted) {
                                // The activity the stack reports as its bottom is preferred. The
                                // application context is the fallback when the stack returns null.
                                Context context = ActivityStack.getInstance().getBottom();
                                if (context == null) {
                                    context = AppContext.getApplication();
                                }
                                Intent intent = new Intent(context, QRCodeScanActivity.class);
                                intent.putExtra("targetEventId", getEventId());
                                // parameter is final, so this callback can read it after the
                                // permission request returns.
                                intent.putExtra("actionType", parameter.getActionType());
                                intent.putExtra("finishClosingPage", true);
                                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is
                                // started from a context that is not an Activity, such as the
                                // application fallback. Without it, startActivity throws.
                                if (!(context instanceof Activity)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }
}
