/*
 * Gives page JavaScript control over pages and overlays: opening new pages, popping pages from the
 * web component in several ways, toggling full screen, and showing or closing a layer dialog.
 * WebView calls these methods on a background thread, so each action is wrapped in a Runnable
 * passed to execute. The JSON-taking methods parse either before that hand-off, dropping the call
 * with a warning on failure, or inside it, as showLayer does. showLayer and both newPage variants
 * first pass a per-action key to canPerformClickAction and skip the work when it returns false.
 * The only shared state is dialogFragment, written by showLayerView and read by closeLayer;
 * LayerDialogFragment reports its dismissal back to JavaScript through PageBridge.
 */
package cn.talrolor.lib.webview.core.jsinterface.page;

import android.annotation.SuppressLint;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.compatible.SimpleDialogFragment;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.x.ToastUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.bridge.PageBridge;
import cn.talrolor.lib.webview.core.model.NewPageParameter;
import cn.talrolor.lib.webview.core.model.ShowLayerJSParameter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * { 页面的js接口 }
 */
@Keep
public class PageJSInterface extends SimpleJSInterface
{
    /** 显示一个浮层View */
    @JavascriptInterface
    public void showLayer(final String json)
    {
        Logger.logInfo(LogModule.WEBVIEW, "json: [%s]", json);

        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // 检查延时
                if (!canPerformClickAction("PageJSInterface.showLayer"))
                {
                    // A refused call is dropped silently, with no toast and no PageBridge
                    // notification.
                    return;
                }

                // A null from parseObject and an object failing isValid both fall to the toast
                // branch, so malformed or incomplete JSON never creates a dialog.
                ShowLayerJSParameter parameter = JsonUtils.parseObject(json, ShowLayerJSParameter.class);
                if (parameter != null && parameter.isValid())
                {
                    showLayerView(parameter);
                }
                else
                {
                    // Uses the Application context, so the toast does not depend on any activity
                    // still being alive.
                    ToastUtils.showSystemToast(AppContext.getApplication(), "参数不合法");
                }
            }
        });
    }

    /** 要求隐藏浮层View */
    @JavascriptInterface
    public void closeLayer()
    {
        Logger.logInfo(LogModule.WEBVIEW, "closeLayer");

        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // dialogFragment holds only the layer created by the latest showLayer call, and is
                // null until the first one.
                if (dialogFragment != null)
                {
                    try
                    {
                        // dismissAllowingStateLoss dismisses even after the activity has saved its
                        // state, where a plain dismiss throws; any exception is printed and
                        // swallowed so the Runnable does not end with one.
                        dialogFragment.dismissAllowingStateLoss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** 打开一个新页面 */
    @JavascriptInterface
    public void newPage(final String url)
    {
        Logger.logInfo(LogModule.WEBVIEW, "url: [%s]", url);

        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // 检查延时
                if (!canPerformClickAction("PageJSInterface.newPage"))
                {
                    return;
                }

                // The PageBridge, when one is found, is notified before the URL is opened; a
                // missing bridge skips only the notification.
                PageBridge jsMethod = findJSMethod(PageBridge.class);
                if (jsMethod != null)
                {
                    jsMethod.notifyNewPage(new NewPageParameter(url));
                }

                // Opens from the ActivityStack's bottom entry, or from the Application when that
                // is null; the helper from WebComponentRegistry handles the actual opening.
                ContextWrapper context = ActivityStack.getInstance().getBottom();
                if (context == null)
                {
                    context = AppContext.getApplication();
                }
                WebComponentRegistry.getHelper().openUrl(context, url);
            }
        });
    }

    /** 打开一个新页面 */
    @JavascriptInterface
    public void newPageWithParameter(String json)
    {
        Logger.logInfo(LogModule.WEBVIEW, "json: [%s]", json);

        // Parsed on the calling thread, so bad JSON is reported with a warning and never reaches
        // execute.
        final NewPageParameter parameter = JsonUtils.parseObject(json, NewPageParameter.class);
        if (parameter != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // 检查延时
                    if (!canPerformClickAction("PageJSInterface.newPageWithParameter"))
                    {
                        return;
                    }

                    PageBridge jsMethod = findJSMethod(PageBridge.class);
                    if (jsMethod != null)
                    {
                        jsMethod.notifyNewPage(parameter);
                    }

                    ContextWrapper context = ActivityStack.getInstance().getBottom();
                    if (context == null)
                    {
                        context = AppContext.getApplication();
                    }
                    // Unlike newPage, the parsed type and id go to the helper along with the URL;
                    // the same NewPageParameter object was given to notifyNewPage.
                    WebComponentRegistry.getHelper().openUrlWithTitle(context, parameter.getUrl(), parameter.getType(), parameter.getId());
                }
            });
        }
        else
        {
            Logger.logWarn(LogModule.WEBVIEW, "Parse json error");
        }
    }

    /** 传入多个ID，例如["ERP001"] */
    @JavascriptInterface
    public void popById(String json)
    {
        Logger.logInfo(LogModule.WEBVIEW, "json: [%s]", json);

        // A JSON array of strings is expected; null means parsing failed, while an empty array
        // still reaches popByIds.
        final List<String> ids = JsonUtils.parseList(json, String.class);
        if (ids != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    WebViewComponent controller = getController();
                    if (controller != null)
                    {
                        // A null controller makes the call a no-op.
                        controller.popByIds(ids);
                    }
                }
            });
        }
        else
        {
            Logger.logWarn(LogModule.WEBVIEW, "Parse json error");
        }
    }

    /** 传入多个type类型，例如["ce","bg"] */
    @JavascriptInterface
    public void popByType(String json)
    {
        Logger.logInfo(LogModule.WEBVIEW, "json: [%s]", json);

        final List<String> types = JsonUtils.parseList(json, String.class);
        if (types != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    WebViewComponent controller = getController();
                    if (controller != null)
                    {
                        controller.popByTypes(types);
                    }
                }
            });
        }
        else
        {
            Logger.logWarn(LogModule.WEBVIEW, "Parse json error");
        }
    }

    /** 返回上一个页面 */
    @JavascriptInterface
    public boolean pop(final boolean animated)
    {
        Logger.logInfo(LogModule.WEBVIEW, "pop: [%s]", animated);

        execute(new Runnable()
        {
            @Override
            public void run()
            {
                WebViewComponent controller = getController();
                if (controller != null)
                {
                    controller.handleBackPressed(animated);
                }
            }
        });

        // Always true, and returned before the Runnable runs, so it says nothing about whether
        // handleBackPressed took effect.
        return true;
    }

    /** pop清除其它所有页面，保留一个指定的id的NativeBridge监听 */
    @JavascriptInterface
    public void popExcludeId(final String id)
    {
        Logger.logInfo(LogModule.WEBVIEW, "id: [%s]", id);

        execute(new Runnable()
        {
            @Override
            public void run()
            {
                WebViewComponent controller = getController();
                if (controller != null)
                {
                    controller.popExcludeId(id);
                }
            }
        });
    }

    /** pop清除其它所有页面，保留一个指定的type的H5页面 */
    @JavascriptInterface
    public void popExcludeType(final String type)
    {
        Logger.logInfo(LogModule.WEBVIEW, "type: [%s]", type);

        execute(new Runnable()
        {
            @Override
            public void run()
            {
                WebViewComponent controller = getController();
                if (controller != null)
                {
                    controller.popExcludeType(type);
                }
            }
        });
    }

    /** pop清除其它所有页面，保留一个指定的type的H5页面和NativeBridge监听，不能清空其它类型页面 */
    @JavascriptInterface
    public void popByTypeOther(final String type)
    {
        Logger.logInfo(LogModule.WEBVIEW, "type: [%s]", type);

        execute(new Runnable()
        {
            @Override
            public void run()
            {
                WebViewComponent controller = getController();
                if (controller != null)
                {
                    controller.popByTypeOther(type);
                }
            }
        });
    }

    /** pop清除到顶，销毁所有 */
    @JavascriptInterface
    public void popAll()
    {
        Logger.logInfo(LogModule.WEBVIEW, "");

        execute(new Runnable()
        {
            @Override
            public void run()
            {
                WebViewComponent controller = getController();
                if (controller != null)
                {
                    controller.popAll();
                }
            }
        });
    }

    /** 回到主页面 */
    @JavascriptInterface
    public void popToMainPage()
    {
        Logger.logInfo(LogModule.WEBVIEW, "");

        execute(new Runnable()
        {
            @Override
            public void run()
            {
                WebViewComponent controller = getController();
                if (controller != null)
                {
                    controller.popToMainPage();
                }
            }
        });
    }

    /** 设置状态栏是否全屏 */
    @JavascriptInterface
    public void setFullScreen(final boolean fullScreen)
    {
        Logger.logInfo(LogModule.WEBVIEW, "fullScreen: [%s]", fullScreen);

        // The activity is resolved on the calling thread; with none, full screen is left
        // untouched.
        final FragmentActivity activity = getActivity();
        if (activity != null)
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    DevicesUtils.setFullScreen(activity, fullScreen);
                }
            });
        }
    }

    // ---------------------------内部使用---------------------------

    /** 当前显示的浮层 */
    private LayerDialogFragment dialogFragment;

    /**
     * Called inside showLayer's Runnable after validation; each call replaces dialogFragment with
     * a new instance and passes cancelable through the arguments Bundle, which shouldCancel reads
     * back.
     */
    private void showLayerView(ShowLayerJSParameter parameter)
    {
        dialogFragment = new LayerDialogFragment(this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancelable", parameter.isCancelable());
        // Arguments go in a Bundle so the cancelable flag survives the fragment being recreated
        // through the no-argument constructor.
        dialogFragment.setArguments(bundle);

        FragmentActivity activity = getActivity();
        // With no activity, or one that is finishing, the dialog is not shown, yet dialogFragment
        // already points at the new instance.
        if (activity != null && !activity.isFinishing())
        {
            dialogFragment.showDialog(activity.getSupportFragmentManager(), "LayerView");
        }
    }

    /** 显示一个浮层View */
    public static class LayerDialogFragment extends SimpleDialogFragment
    {
        /**
         * SuppressLint("ValidFragment") silences the lint rule against fragments with non-default
         * constructors; the interface is held only weakly so the dialog does not keep it alive.
         */
        @SuppressLint("ValidFragment")
        public LayerDialogFragment(PageJSInterface pageJSInterface)
        {
            pageRef = new WeakReference<PageJSInterface>(pageJSInterface);
        }

        /**
         * Android recreates fragments through this public no-argument constructor; such an
         * instance has no interface, so its dismissal notifies nothing.
         */
        public LayerDialogFragment()
        {
            pageRef = new WeakReference<PageJSInterface>(null);
        }

        @Override
        protected boolean shouldCancel()
        {
            // Defaults to true when the key is missing; fragments built by showLayerView always
            // carry it.
            return getArguments().getBoolean("cancelable", true);
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // super runs first so the standard dismissal completes before JavaScript is told the
            // layer closed.
            super.onDismiss(dialog);

            PageBridge jsMethod = getJsMethod();
            if (jsMethod != null)
            {
                jsMethod.notifyLayerClosed();
            }
        }

        private WeakReference<PageJSInterface> pageRef;
        /**
         * Returns null when the interface has been collected, was never set, or has no PageBridge,
         * and onDismiss then skips the notification.
         */
        private PageBridge getJsMethod()
        {
            PageJSInterface pageJSInterface = pageRef.get();
            if (pageJSInterface != null)
            {
                return pageJSInterface.findJSMethod(PageBridge.class);
            }

            return null;
        }
    }
}
