/*
 * Lets page JavaScript restyle the navigation bar's title: visibility, padding on each side,
 * background and font colors, text, font size, bold and gravity. Each setter logs its argument and
 * asks getTitleView for the NavigationBar's title through findView. When a title is present, the
 * setter wraps its single NavigationTitle call in a Runnable passed to execute, rather than
 * changing the view on WebView's bridge thread. Nothing is cached between calls, and a missing bar
 * or title turns the call into a no-op after logging. Unlike the right-button bridge, there is no
 * width or image setter here.
 */
package cn.talrolor.lib.webview.core.jsinterface.navbar;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.widget.navigationbar.model.NavigationGravity;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.api.NavigationTitle;

/**
 * { title的js接口 }
 */
@Keep
public class NavbarTitleJSInterface extends SimpleJSInterface
{
    /**
     * { 设置是否可见 }
     * @param visiable 是否可见
     */
    @JavascriptInterface
    public void setVisiable(final boolean visiable)
    {
        // The log runs before the lookup, so a dropped call still leaves a trace.
        Logger.logInfo(LogModule.WEBVIEW, "visiable: [%s]", visiable);

        // Resolved on the calling thread and captured as a final local by the Runnable, which
        // never repeats the lookup.
        final NavigationTitle titleView = getTitleView();
        if (titleView != null)
        {
            // @JavascriptInterface methods are invoked on a WebView background thread, so the view
            // change goes through execute instead of running here.
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    titleView.setVisiable(visiable);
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
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);

        final NavigationTitle titleView = getTitleView();
        if (titleView != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only the left inset is passed; setting all four insets takes four bridge
                    // calls, each with its own lookup and Runnable.
                    titleView.setLeftPadding(value);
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

        final NavigationTitle titleView = getTitleView();
        if (titleView != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    titleView.setRightPadding(value);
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
        // Values are in pixels and forwarded as-is; zero or negative values are not filtered in
        // this bridge.
        Logger.logInfo(LogModule.WEBVIEW, "value: [%s]", value);

        final NavigationTitle titleView = getTitleView();
        if (titleView != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    titleView.setTopPadding(value);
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

        final NavigationTitle titleView = getTitleView();
        if (titleView != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    titleView.setBottomPadding(value);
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
        Logger.logInfo(LogModule.WEBVIEW, "argb: [%s]", argb);

        final NavigationTitle titleView = getTitleView();
        if (titleView != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // The color text is forwarded unparsed; a malformed or null value is handled,
                    // if at all, by NavigationTitle.setBackgroundColor.
                    titleView.setBackgroundColor(argb);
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

        final NavigationTitle titleView = getTitleView();
        if (titleView != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Null text from JavaScript is passed through unchanged.
                    titleView.setText(text);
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
        
        final NavigationTitle titleView = getTitleView();
        if (titleView != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Same string convention as setBackgroundColor; parsing is left to the title
                    // view.
                    titleView.setFontColor(argb);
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

        final NavigationTitle titleView = getTitleView();
        if (titleView != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // No unit conversion happens here; the int goes straight to setFontSize.
                    titleView.setFontSize(size);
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

        final NavigationTitle titleView = getTitleView();
        if (titleView != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    titleView.setBold(bold);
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

        final NavigationTitle titleView = getTitleView();
        if (titleView != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // fromValue converts the int inside the Runnable; what an int matching no
                    // NavigationGravity yields is decided there.
                    titleView.setGravity(NavigationGravity.fromValue(gravity));
                }
            });
        }
    }

    // ---------------------------内部使用---------------------------

    /**
     * { 获取title }
     * @return title view
     */
    private NavigationTitle getTitleView()
    {
        // Looked up anew on every call, so the result tracks whichever NavigationBar findView
        // currently returns.
        NavigationBar navigationBar = findView(NavigationBar.class);
        if (navigationBar != null)
        {
            return navigationBar.getTitleView();
        }

        // A null result makes every public setter a logged no-op.
        return null;
    }
}
