/*
 * Lets page script ask for a config file by name and get its content back through
 * ConfigStringCallback. getConfigString is the bridge entry point and passes the work to execute.
 * getConfigStringInWorkThread then reads the file through ConfigManager inside a BackgroundTask
 * and hands the text to the registered callback in onPostExecute.
 */
package cn.talrolor.lib.config.jsinterface;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.config.ConfigManager;
import cn.talrolor.lib.config.callback.ConfigStringCallback;
import cn.talrolor.lib.util.async.BackgroundTask;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

@Keep
public class ConfigJSInterface extends SimpleJSInterface {

    /**
     * The call returns at once; the content arrives later through
     * lib.config.onGetConfigStringCallback, and this method gives no direct result.
     */
    @JavascriptInterface
    public void getConfigString(final String fileName) {
        Logger.logInfo(LogModule.CONFIG, "fileName: [%s]", fileName);
        execute(new Runnable() {
            @Override
            public void run() {
                getConfigStringInWorkThread(fileName);
            }
        });
    }

    /**
     * 读取配置文件内容
     *
     * @param fileName 文件名
     */
    private void getConfigStringInWorkThread(final String fileName) {
        new BackgroundTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return ConfigManager.getInstance().readConfigFile(fileName);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null read result is sent as an empty string, so the page callback always
                // receives a string.
                if (result == null) {
                    result = "";
                }
                // If no ConfigStringCallback is registered, the result is dropped without any
                // notice to the page.
                ConfigStringCallback method = findJSMethod(ConfigStringCallback.class);
                if (method != null) {
                    method.sendConfigString(result);
                }
            }
        }.execute();
    }
}
