/*
 * Sets up the PDF feature at app start. In the main process only, it stores the opener provider in
 * the holder and exposes a JavaScript interface to web pages under the name "appPDF".
 */
package cn.valvofen.lib.pdf;

import android.app.Application;

import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.valvofen.lib.pdf.caltemex.PdfOpenerProviderImpl;
import cn.valvofen.lib.pdf.jsinterface.PDFJSInterface;

import com.sankuai.waimai.router.annotation.RouterService;

@RouterService(interfaces = AppLifecycle.class)
public class PdfModule extends AppLifecycleAdapter {

    @Override
    public void onCreate(Application app, String curProcessName, boolean mainProcess) {
        super.onCreate(app, curProcessName, mainProcess);
        // Other processes return here, so in them no provider is set and the holder keeps
        // returning null.
        if (!mainProcess) {
            return;
        }

        PdfOpenerHolder.setProvider(new PdfOpenerProviderImpl());
        WebComponentRegistry.addJsInterface("appPDF", PDFJSInterface.class);
    }

}
