/*
 * Exposes the navigation bar's right-hand button to page JavaScript, so the page can change its
 * visibility, width, padding, colors, text, font, image and gravity. Every setter follows the same
 * path: it logs the raw argument, then resolves the button through getRightButton. Only when a
 * button exists does it wrap the single NavigationButton call in a Runnable handed to execute,
 * rather than touching the view on the calling thread. The bridge keeps no state of its own, and
 * the button is looked up again on every call. When no NavigationBar or button is found, a call
 * does nothing beyond its log line.
 */
package cn.talrolor.lib.webview.core.jsinterface.navbar;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.widget.navigationbar.model.NavigationGravity;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.view.NavigationButton;

/**
 * { 右边按钮的js接口 }
 */
@Keep
public class NavbarRightButtonJSInterface extends SimpleJSInterface
{
    /**
     * { 设置是否可见 }
     * @param visiable 是否可见
     */
    @JavascriptInterface
    public void setVisiable(final boolean visiable)
    {
        // Logged before the lookup, so the log records the request even when no button exists and
        // the call is dropped.
        Logger.logInfo(LogModule.WEBVIEW, "visiable: [%s]", visiable);

        // Resolved on the calling thread, outside the Runnable; the local is final so the
        // anonymous Runnable can capture it and never repeats the lookup.
        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            // WebView calls methods marked @JavascriptInterface on a background thread, not the UI
            // thread, so the view change is deferred through execute instead of running here.
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    rightButton.setVisiable(visiable);
                }
            });
        }
    }

    /**
     * { 设置宽度 }
     * @param width px
     */
    @JavascriptInterface
    public void setWidth(final int width)
    {
        // Width is forwarded unchanged in pixels; any handling of zero or negative widths is left
        // to NavigationButton.setWidth.
        Logger.logInfo(LogModule.WEBVIEW, "width: [%s]", width);

        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    rightButton.setWidth(width);
                }
            });
        }
    }

    /**
     * { 设置左padding }
     * @param value px
     */
    @JavascriptInterface
    public void setLeftPadding(final int value)
    {
        // Each padding setter changes one side through its own lookup and Runnable, so setting all
        // four sides takes four separate bridge calls.
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);

        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    rightButton.setLeftPadding(value);
                }
            });
        }
    }

    /**
     * { 设置右padding }
     * @param value px
     */
    @JavascriptInterface
    public void setRightPadding(final int value)
    {
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);

        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    rightButton.setRightPadding(value);
                }
            });
        }
    }

    /**
     * { 设置顶padding }
     * @param value px
     */
    @JavascriptInterface
    public void setTopPadding(final int value)
    {
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);

        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    rightButton.setTopPadding(value);
                }
            });
        }
    }

    /**
     * { 设置底padding }
     * @param value px
     */
    @JavascriptInterface
    public void setBottomPadding(final int value)
    {
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);

        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    rightButton.setBottomPadding(value);
                }
            });
        }
    }

    /**
     * { 背景颜色 }
     * @param argb 透明通道(8位Hex)+红+绿+蓝 如：80ff00ff
     */
    @JavascriptInterface
    public void setBackgroundColor(final String argb)
    {
        // The color arrives as text and is passed through unparsed; what a malformed or null
        // string does is decided by NavigationButton.setBackgroundColor.
        Logger.logInfo(LogModule.WEBVIEW, "argb: [%s]", argb);

        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    rightButton.setBackgroundColor(argb);
                }
            });
        }
    }

    /**
     * { 设置内容 }
     * @param text 文字
     */
    @JavascriptInterface
    public void setText(final String text)
    {
        Logger.logInfo(LogModule.WEBVIEW, "text: [%s]", text);

        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // A null text from JavaScript reaches setText as null; nothing is substituted
                    // here.
                    rightButton.setText(text);
                }
            });
        }
    }

    /**
     * { 设置字体颜色 }
     * @param argb 透明通道(8位Hex)+红+绿+蓝 如：80ff00ff
     */
    @JavascriptInterface
    public void setFontColor(final String argb)
    {
        Logger.logInfo(LogModule.WEBVIEW, "argb: [%s]", argb);

        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    rightButton.setFontColor(argb);
                }
            });
        }
    }

    /**
     * { 设置字体大小 }
     * @param size 16
     */
    @JavascriptInterface
    public void setFontSize(final int size)
    {
        Logger.logInfo(LogModule.WEBVIEW, "size: [%s]", size);

        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // No unit conversion happens in this bridge; the int goes straight to
                    // setFontSize.
                    rightButton.setFontSize(size);
                }
            });
        }
    }

    /**
     * { 设置背景图 }
     * @param base64 图片的base64
     */
    @JavascriptInterface
    public void setImage(final String base64)
    {
        Logger.logInfo(LogModule.WEBVIEW, "base64: [%s]", base64);

        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // The base64 string is forwarded whole, so any decoding is left to setImage
                    // and runs inside the Runnable rather than on the calling thread.
                    rightButton.setImage(base64);
                }
            });
        }
    }

    /**
     * { 设置是否加粗 }
     * @param bold 是否加粗
     */
    @JavascriptInterface
    public void setBold(final boolean bold)
    {
        Logger.logInfo(LogModule.WEBVIEW, "bold: [%s]", bold);

        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    rightButton.setBold(bold);
                }
            });
        }
    }

    /**
     * { 设置排序方向 }
     * @param gravity 参考 {@link NavigationGravity 详细描述}
     */
    @JavascriptInterface
    public void setGravity(final int gravity)
    {
        Logger.logInfo(LogModule.WEBVIEW, "gravity: [%s]", gravity);

        final NavigationButton rightButton = getRightButton();
        if (rightButton != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // The raw int becomes a NavigationGravity only inside the Runnable, via
                    // fromValue; what an int matching no gravity yields is up to fromValue.
                    rightButton.setGravity(NavigationGravity.fromValue(gravity));
                }
            });
        }
    }

    // ---------------------------内部使用---------------------------

    /**
     * { 获取右边按钮 }
     * @return 右边按钮view
     */
    private NavigationButton getRightButton()
    {
        // findView is asked on every call, so the result follows whichever NavigationBar the base
        // interface currently finds; a null from the bar's own getRightButton is passed on the
        // same way.
        NavigationBar navigationBar = findView(NavigationBar.class);
        if (navigationBar != null)
        {
            return navigationBar.getRightButton();
        }

        // A null here makes every public setter above a logged no-op.
        return null;
    }
}
