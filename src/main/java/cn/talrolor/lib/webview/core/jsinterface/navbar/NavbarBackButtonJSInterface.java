/*
 * Lets the page restyle the navigation bar's back button. Each setter logs its argument and looks
 * up the button through the NavigationBar found by findView. If a button exists, the setter hands
 * the change to execute as a Runnable; with no bar the call is only logged. The button is resolved
 * on the calling thread when the method is called, and the Runnable keeps that instance. Values
 * pass straight to NavigationButton with no range or format checks in this class.
 */
package cn.talrolor.lib.webview.core.jsinterface.navbar;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.widget.navigationbar.model.NavigationGravity;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.view.NavigationButton;

@Keep
public class NavbarBackButtonJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void setVisiable(final boolean visiable) {
        // Changes only the back button; hiding the whole bar goes through NavbarJSInterface.
        Logger.logInfo(LogModule.WEBVIEW, "visiable: [%s]", visiable);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setVisiable(visiable);
                }
            });
        }
    }

    @JavascriptInterface
    public void setWidth(final int width) {
        // The width is forwarded as an int with no unit conversion in this class.
        Logger.logInfo(LogModule.WEBVIEW, "width: [%s]", width);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setWidth(width);
                }
            });
        }
    }

    @JavascriptInterface
    public void setLeftPadding(final int value) {
        // Each padding setter forwards one side only, and this class keeps no padding state of its
        // own, so the page must call once per side.
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setLeftPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setRightPadding(final int value) {
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setRightPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setTopPadding(final int value) {
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setTopPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setBottomPadding(final int value) {
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setBottomPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setBackgroundColor(final String argb) {
        // The colour string goes to the button unparsed. Unlike the bar's setter in
        // NavbarJSInterface, this does not touch the status bar.
        Logger.logInfo(LogModule.WEBVIEW, "argb: [%s]", argb);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setBackgroundColor(argb);
                }
            });
        }
    }

    @JavascriptInterface
    public void setText(final String text) {
        // A null text from the page is forwarded as is; this class does not check it.
        Logger.logInfo(LogModule.WEBVIEW, "text: [%s]", text);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setText(text);
                }
            });
        }
    }

    @JavascriptInterface
    public void setFontColor(final String argb) {
        // The font colour, like the background, is the raw string from the page.
        Logger.logInfo(LogModule.WEBVIEW, "argb: [%s]", argb);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setFontColor(argb);
                }
            });
        }
    }

    @JavascriptInterface
    public void setFontSize(final int size) {
        // The size is an int passed through unchanged, with no bounds applied here.
        Logger.logInfo(LogModule.WEBVIEW, "size: [%s]", size);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setFontSize(size);
                }
            });
        }
    }

    @JavascriptInterface
    public void setImage(final String base64) {
        // The full base64 string is logged before the image is handed over; decoding is left to
        // NavigationButton.
        Logger.logInfo(LogModule.WEBVIEW, "base64: [%s]", base64);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setImage(base64);
                }
            });
        }
    }

    /**
     * 设置白色返回键
     */
    @JavascriptInterface
    public void setWhiteImage() {
        // Uses the drawable bundled with this library instead of an image from the page, so
        // nothing is decoded.
        Logger.logInfo(LogModule.WEBVIEW, "setWhiteImage");
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setImageResource(R.drawable.lib_webview_core_btn_back_white);
                }
            });
        }
    }

    @JavascriptInterface
    public void setBold(final boolean bold) {
        Logger.logInfo(LogModule.WEBVIEW, "bold: [%s]", bold);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setBold(bold);
                }
            });
        }
    }

    @JavascriptInterface
    public void setGravity(final int gravity) {
        // The int is mapped through NavigationGravity.fromValue inside the Runnable, so the
        // conversion happens only when execute runs it.
        Logger.logInfo(LogModule.WEBVIEW, "gravity: [%s]", gravity);
        final NavigationButton button = getBackButton();
        if (button != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    button.setGravity(NavigationGravity.fromValue(gravity));
                }
            });
        }
    }

    /**
     * Returns null when findView finds no NavigationBar. Every setter treats null as a no-op and
     * posts nothing.
     */
    private NavigationButton getBackButton() {
        NavigationBar navigationBar = findView(NavigationBar.class);
        if (navigationBar != null) {
            return navigationBar.getBackButton();
        }
        return null;
    }
}
