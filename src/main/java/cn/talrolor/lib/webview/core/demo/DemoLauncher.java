/*
 * Opens the bundled asset page test2.html through the registered web component helper, using the
 * application context.
 */
package cn.talrolor.lib.webview.core.demo;

import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.webview.component.WebComponentRegistry;

public class DemoLauncher {

  public static void openTestPage() {
    WebComponentRegistry.getHelper().openUrl(AppContext.getApplication(), "file:///android_asset/test2.html");
  }


}
