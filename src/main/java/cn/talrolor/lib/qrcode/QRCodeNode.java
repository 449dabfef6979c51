/*
 * Hooks the scan feature into app start-up. The router annotation registers the class as an
 * AppLifecycle service. onCreate, in the main process only, registers the feature's JS bridge
 * classes and web view plugins with WebComponentRegistry and logs how long that took.
 */
package cn.talrolor.lib.qrcode;

import android.app.Application;

import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.qrcode.callback.AvatarComponent;
import cn.talrolor.lib.qrcode.callback.NewsWriteComponent;
import cn.talrolor.lib.qrcode.callback.QRCodeEventComponent;
import cn.talrolor.lib.qrcode.jsinterface.NewJSInterface;
import cn.talrolor.lib.qrcode.jsinterface.PhotoJSInterface;
import cn.talrolor.lib.qrcode.jsinterface.QRCodeJSInterface;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.webview.component.WebComponentRegistry;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 扫一扫框架节点
 */

@RouterService(interfaces = AppLifecycle.class)
public class QRCodeNode extends AppLifecycleAdapter {

    @Override
    public void onCreate(Application app, String processName, boolean isMainProcess) {
        super.onCreate(app, processName, isMainProcess);
        // Other processes skip registration, so none of these interfaces or plugins are added to
        // the registry there.
        if (!isMainProcess) {
            return;
        }
        Logger.logInfo(LogModule.QRCODE_SCAN, "QRCodeNode begin initialization");
        long startTime = System.currentTimeMillis();
        {
            // The first argument is the name each class is registered under in the registry.
            WebComponentRegistry.addJsInterface("photo", PhotoJSInterface.class);
            WebComponentRegistry.addJsInterface("appQRCode", QRCodeJSInterface.class);
            WebComponentRegistry.addJsInterface("news", NewJSInterface.class);
            WebComponentRegistry.addWebViewPlugin(QRCodeEventComponent.class);
            WebComponentRegistry.addWebViewPlugin(AvatarComponent.class);
            WebComponentRegistry.addWebViewPlugin(NewsWriteComponent.class);
        }
        long endTime = System.currentTimeMillis();
        // Wall-clock milliseconds between the two readings; only the registration block is timed.
        long cost = endTime - startTime;
        Logger.logInfo(LogModule.QRCODE_SCAN, "QRCodeNode complete initialization, it takes [%s] MS", String.valueOf(cost));
    }

}
