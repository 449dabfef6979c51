/*
 * Lets page JavaScript show or hide the status bar, set its colour and read its height. The height
 * is measured when a controller is created and kept in a static field that every instance shares.
 * So getHeight reports a real value only after some instance has run onControllerCreate. The two
 * setters log the request and pass the change to execute(). When that change runs, a missing
 * controller or activity makes it do nothing.
 */
package cn.talrolor.lib.webview.core.jsinterface.statusbar;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

@Keep
public class StatusbarJSInterface extends SimpleJSInterface {
    /**
     * Static, so one measured value serves every instance of this interface.
     */
    private static int statusBarHeight;

    @Override
    public void onControllerCreate(WebViewComponent controller, Uri uri, long timestamp){
        super.onControllerCreate(controller,uri,timestamp);
        // The first non-zero measurement is kept for good, while a result of 0 leaves the field at
        // 0 so the next onControllerCreate measures again.
        if(statusBarHeight==0){
            statusBarHeight = DevicesUtils.getStatusBarHeight(getActivity());
        }
    }

    @JavascriptInterface
    public void setVisiable(final boolean visiable) {
        Logger.logInfo(LogModule.WEBVIEW, "setVisiable: [%s]",
            visiable);

        execute(new Runnable(){
            @Override
            public void run() {
                WebViewComponent controller=getController();
                // The controller or its activity may be gone by the time the task runs; both cases
                // end quietly with nothing logged.
                if(controller==null){
                    return ;
                }
                FragmentActivity activity = controller.getActivity();
                if (activity == null) {
                    return;
                }
                if (visiable) {
                    DevicesUtils.showStatusBar(activity);
                } else {
                    DevicesUtils.hideStatusBar(activity);
                }
            }
        });

    }

    @JavascriptInterface
    public void setBackgroundColor(final String argb){
        Logger.logInfo(LogModule.WEBVIEW, "argb: [%s]",
            argb);

        execute(new Runnable(){

            @Override
            public void run() {
                WebViewComponent controller=getController();
                if(controller==null){
                    return ;
                }
                FragmentActivity activity = controller.getActivity();
                if (activity != null) {
                    // argb must be a string Color.parseColor accepts, such as "#RRGGBB" or
                    // "#AARRGGBB"; any other string is logged and changes nothing.
                    try {
                        DevicesUtils.setStatusBarColor(activity,
                            Color.parseColor(argb));
                    } catch (Exception e) {
                        // The catch takes any Exception from parsing or from setStatusBarColor, so
                        // a failure stays inside the task instead of escaping it.
                        Logger.logError(LogModule.WEBVIEW, e, "Parse color [%s] error", argb);
                    }
                }
            }
        });
    }


    @JavascriptInterface
    public int getHeight(){
        Logger.logInfo(LogModule.WEBVIEW, "getHeight, statusBarHeight: [%s]",
            statusBarHeight);
        // Read without going through execute(), so the cached value goes straight back to the
        // JavaScript caller.
        return statusBarHeight;
    }
}
