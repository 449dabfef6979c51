/*
 * Lets the page control the navigation bar as a whole: visibility, height, padding on each side
 * and background colour. Each setter logs its argument and finds the NavigationBar through
 * findView on the calling thread. Only if a bar exists does it hand the change to execute as a
 * Runnable that keeps that bar instance. The background colour setter also tints the system status
 * bar, so the bar and the status bar get the same colour.
 */
package cn.talrolor.lib.webview.core.jsinterface.navbar;

import android.graphics.Color;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;

@Keep
public class NavbarJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void setVisiable(final boolean visiable) {
        // Hides or shows the entire bar, as opposed to the back button's own setVisiable.
        Logger.logInfo(LogModule.WEBVIEW, "visiable: [%s]", visiable);
        final NavigationBar navigationBar = findView(NavigationBar.class);
        if (navigationBar != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    navigationBar.setVisiable(visiable);
                }
            });
        }
    }

    @JavascriptInterface
    public void setHeight(final int height) {
        // The height is forwarded as an int with no unit conversion or bounds here.
        Logger.logInfo(LogModule.WEBVIEW, "height: [%s]", height);
        final NavigationBar navigationBar = findView(NavigationBar.class);
        if (navigationBar != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    navigationBar.setHeight(height);
                }
            });
        }
    }

    @JavascriptInterface
    public void setLeftPadding(final int value) {
        // Padding is set one side per call; this class holds no state, so the page must send each
        // side it wants changed.
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);
        final NavigationBar navigationBar = findView(NavigationBar.class);
        if (navigationBar != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    navigationBar.setLeftPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setRightPadding(final int value) {
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);
        final NavigationBar navigationBar = findView(NavigationBar.class);
        if (navigationBar != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    navigationBar.setRightPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setTopPadding(final int value) {
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);
        final NavigationBar navigationBar = findView(NavigationBar.class);
        if (navigationBar != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    navigationBar.setTopPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setBottomPadding(final int value) {
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);
        final NavigationBar navigationBar = findView(NavigationBar.class);
        if (navigationBar != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    navigationBar.setBottomPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setBackgroundColor(final String argb) {
        Logger.logInfo(LogModule.WEBVIEW, "argb: [%s]", argb);
        final NavigationBar navigationBar = findView(NavigationBar.class);
        if (navigationBar != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    // The bar receives the raw string first, so its colour is applied even if the
                    // status bar step below fails.
                    navigationBar.setBackgroundColor(argb);
                    // As in the bar itself, a colour the parser refuses is logged and changes nothing.
                    try {
                        // Color.parseColor accepts forms such as "#336699" or "#FF336699" and
                        // throws IllegalArgumentException on a form like "336699" without the
                        // hash.
                        DevicesUtils.setStatusBarColor(getActivity(), Color.parseColor(argb));
                    } catch (Exception e) {
                        Logger.logError(LogModule.WEBVIEW, e, "Parse color [%s] error", argb);
                    }
                }
            });
        }
    }
}
