/*
 * Hosts a web page inside a fragment: once the host activity is created, it builds a WebViewModel
 * and gets a WebViewWrapper from TbsServiceLocator. It then places the web view, header, error
 * view and loading view from the layout, and loads the model's URI. The controller is the shared
 * hub: lifecycle callbacks, key events and activity results are forwarded to it. The URI
 * interceptors registered on it may rewrite the start URI and its navigation style before loading.
 * The component also finishes activities on ActivityStack, chosen by their "type" or "id" intent
 * extras, for callers of the WebViewComponent interface.
 */
package cn.talrolor.lib.webview.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.controller.ControllerListener;
import cn.talrolor.lib.webview.component.filechooser.DefaultFileChooser;
import cn.talrolor.lib.webview.component.intercept.BaseUriInterceptor;
import cn.talrolor.lib.webview.component.intercept.UriInterceptor;
import cn.talrolor.lib.webview.component.model.WebViewModel;
import cn.talrolor.lib.webview.component.video.VideoContainerFactory;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;
import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.webview.core.TbsServiceLocator;
import cn.talrolor.lib.webview.core.activity.AbstractWebViewActivity;
import cn.talrolor.lib.widget.errorview.ErrorView;
import cn.talrolor.lib.widget.loading.LoadingView;
import cn.talrolor.lib.widget.navigationbar.GravityConverter;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBarFactory;
import cn.talrolor.lib.widget.navigationbar.item.NavigationItem;
import cn.talrolor.lib.widget.navigationbar.style.NavigationStyle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WebViewFragment extends Fragment implements WebViewComponent {
    /**
     * Taken with System.nanoTime() when the fragment is constructed and handed to
     * onControllerCreate, so it is only comparable with other nanoTime values, not a wall-clock
     * time.
     */
    private final long startTime;
    private WebViewModel model;
    private WebViewWrapper controller;

    private ViewGroup webViewParent;
    private ErrorView errorView;
    private LoadingView loadingView;
    private NavigationBar navigationBar;

    /**
     * Built in the constructor with this fragment, then registered on the controller in
     * configureController; onActivityResult forwards results to it before the controller.
     */
    private final DefaultFileChooser fileChooser;
    /**
     * Weak references to navigation items; getMenuItems skips any whose referent is gone, and
     * onDestroy clears the list.
     */
    private List<WeakReference<NavigationItem>> navigationBarRefs;

    /**
     * Registered on the controller in configureController and read by getCurrentUrl for the URI of
     * the last finished page.
     */
    private final LastUrlInterceptor lastUrlInterceptor;

    public WebViewFragment() {
        startTime = System.nanoTime(); // 初始化时记录启动时间

        fileChooser = new DefaultFileChooser(this);
        navigationBarRefs = new ArrayList<>();

        lastUrlInterceptor = new LastUrlInterceptor();
    }

    public long getStartTime() {
        return startTime;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_webview_component_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The model must exist before initComponents, since initWebView and initNavigationBar read
        // and write its URI.
        model = new WebViewModel(this);

        initComponents();

        // Runs after initComponents so the URI it loads is the one already rewritten by the
        // interceptors in initNavigationBar.
        loadUrl();
    }

    private void initComponents() {
        initWebView();
        initHeader();
        initErrorView();
        initLoadingView();
        // Moving initNavigationBar above this call would rewrite the URI without the interceptors
        // added here, such as lastUrlInterceptor.
        configureController();
        // The interceptors exist once the controller is configured; wv_style is applied here.
        initNavigationBar();
    }

    private void initWebView() {
        // Every other initializer and the lifecycle overrides use this controller, so initWebView
        // must run first.
        controller = TbsServiceLocator.getTbsService();
        View webView = controller.newWebView(getContext());

        // getView() is available here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        webViewParent = getView().findViewById(R.id.lib_webview_component_fragment_webview_parent);
        webViewParent.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.requestFocus();

        Uri uri = model.getUri();
        model.setUri(uri);
    }

    private void initHeader() {
        NavigationBarFactory provider = WebComponentRegistry.getNavigationProvider();
        // Without a navigation provider, setup stops with IllegalArgumentException before any
        // header is added.
        if (provider == null) {
            throw new IllegalArgumentException("viewFactory can not null");
        }
        navigationBar = provider.createNavigationBar(getActivity());
        FrameLayout headerContainer = getView().findViewById(R.id.lib_webview_component_fragment_header);
        // Added with a height of 0 at this point; initNavigationBar later applies the navigation
        // style to this same bar through GravityConverter.
        headerContainer.addView(navigationBar.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        navigationBarRefs.add(new WeakReference<NavigationItem>(navigationBar));
    }

    private void initErrorView() {
        errorView = getView().findViewById(R.id.lib_webview_component_fragment_errorview);
        errorView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.reload();
                }
            }
        });
    }

    private void initLoadingView() {
        loadingView = getView().findViewById(R.id.lib_webview_component_fragment_loading);
        // When the arguments do not set "hasBottomView", the loading view gets a 60 dp bottom
        // margin, converted to pixels with DevicesUtils.dp2px.
        if (!hasBottomView()) {
            loadingView.setBottomMargin(DevicesUtils.dp2px(AppContext.getApplication(),
                    60.0F));
        }
    }

    private void initNavigationBar() {

        NavigationStyle style = WebComponentRegistry.getNavigationProvider().getNavigationStyle();
        if (style == null) {
            throw new IllegalArgumentException("defaultStyle can not null");
        }

        // Interceptors receive the result of copy() rather than the style object the provider
        // returned, and may change it while rewriting.
        style = style.copy();
        Uri uri = model.getUri();
        // Each interceptor gets the URI produced by the ones before it; a null return keeps the
        // current URI. Example: with interceptors A and B, if A returns null and B returns u2, the
        // model ends with u2; if both return null, the original stays.
        for (UriInterceptor interceptor : controller.getUriInterceptors()) {
            Uri rewritten = interceptor.rewriteUri(uri, style);
            if (rewritten != null) {
                uri = rewritten;
            }
        }

        model.setUri(uri);

        // Applies the style as left by all interceptors to the bar created in initHeader.
        GravityConverter.apply(getActivity(), navigationBar, style);
    }

    private void loadUrl() {
        // onControllerCreate gets the final model URI and startTime before loadUrl starts loading
        // the same URI as a string.
        controller.onControllerCreate(this, model.getUri(), startTime);
        controller.loadUrl(model.getUri().toString());
    }

    private void configureController() {
        controller.config(WebComponentRegistry.getConfig());
        controller.setFileChooser(fileChooser);
        controller.setVideoContainerFactory(new VideoContainerFactory() {
            @Override
            public ViewGroup getContainer() {
                return null;
            }
        });
        controller.addUriInterceptor(lastUrlInterceptor);
    }

    public String getCurrentUrl() {
        // lastUrl is null until the first onPageFinished, so before that, and whenever it is
        // empty, the model's URI is returned instead.
        String lastUrl = lastUrlInterceptor.getLastUrl();
        if (StringUtils.isNotEmpty(lastUrl)) {
            return lastUrl;
        }
        return model.getUri().toString();
    }

    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        // Listeners are asked in the controller's order; the first one returning true consumes the
        // event and the rest are not called. An empty list or no consumer yields false.
        for (ControllerListener controllerListener : controller.getJSMethods()) {
            if (controllerListener.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        controller.onControllerStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        controller.onControllerStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are detached immediately, but onControllerDestroy is posted on the main handler
        // 1500 ms later. The controller, and this fragment held by the anonymous Runnable, stay
        // referenced until then.
        webViewParent.removeAllViews();
        navigationBarRefs.clear();
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.onControllerDestroy();
            }
        }, 1500);
    }

    @Override
    public void showError(String message) {
        // errorView is null until initErrorView runs in onActivityCreated; before that, showError
        // and hideError do nothing.
        if (errorView != null) {
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgress() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (loadingView != null) {
            // INVISIBLE keeps the loading view's layout space, unlike hideError, which uses GONE.
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean hasBottomView() {
        Bundle bd = getArguments();
        if (bd != null) {
            // Reads the boolean argument "hasBottomView"; no arguments or no such key gives false.
            return bd.getBoolean("hasBottomView", false);
        }
        return false;
    }

    @Override
    public ViewGroup getContainer() {
        return webViewParent;
    }

    @Override
    public boolean handleBackPressed(boolean isBackPressed) {
        // The isBackPressed flag is not consulted: whenever the fragment is attached, the host
        // activity is finished and true is returned; when detached, the result is false.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String url = activity.getIntent().getStringExtra("url");
            // A "url" extra containing "login" finishes with no enter animation and
            // R.anim.anim_top_in as the exit animation.
            if (url.contains("login")) {
                activity.finish();
                getActivity().overridePendingTransition(0, R.anim.anim_top_in);
            } else {
                activity.finish();
            }
            return true;
        }

        return false;
    }

    @Override
    public void popByTypes(List<String> types) {
        // Only AbstractWebViewActivity instances are considered; those without a "type" extra are
        // never finished here, and "url" is read only for the log line.
        List<AbstractWebViewActivity> activityList = ActivityStack.getInstance().getActivitiesAssignableTo(AbstractWebViewActivity.class);
        for (AbstractWebViewActivity activity : activityList) {
            String url = activity.getIntent().getStringExtra("url");
            String type = activity.getIntent().getStringExtra("type");
            if (type != null && types.contains(type)) {
                Logger.logInfo(LogModule.WEBVIEW, "Pop Activity, type: [%s], url: [%s]", type, url);
                activity.finish();
            }
        }
    }

    @Override
    public void popByIds(List<String> ids) {
        // Same selection as popByTypes, matched on the "id" extra instead of "type".
        List<AbstractWebViewActivity> activityList = ActivityStack.getInstance().getActivitiesAssignableTo(AbstractWebViewActivity.class);
        for (AbstractWebViewActivity activity : activityList) {
            String url = activity.getIntent().getStringExtra("url");
            String id = activity.getIntent().getStringExtra("id");
            if (id != null && ids.contains(id)) {
                Logger.logInfo(LogModule.WEBVIEW, "Pop Activity, id: [%s], url: [%s]", id, url);
                activity.finish();
            }
        }
    }

    @Override
    public void popByTypeOther(String type) {
        List<AbstractWebViewActivity> activityList = ActivityStack.getInstance().getActivitiesAssignableTo(AbstractWebViewActivity.class);
        // The top activity of ActivityStack is removed from the candidate list, so it survives
        // even when its type matches. type must not be null, since type.equals is called for each
        // candidate that has a type extra.
        activityList.remove(ActivityStack.getInstance().getTop());

        for (AbstractWebViewActivity activity : activityList) {
            String url = activity.getIntent().getStringExtra("url");
            String id = activity.getIntent().getStringExtra("type");
            if (id != null && type.equals(id)) {
                Logger.logInfo(LogModule.WEBVIEW, "Pop Activity, id: [%s], url: [%s]", id, url);
                activity.finish();
            }
        }
    }

    @Override
    public void popExcludeId(String keepId) {
        // Unlike popByIds, every activity on the stack is considered. An activity is kept only
        // when its "id" extra equals keepId; one with no "id" extra is finished. Example: ids "a",
        // "b" and none with keepId "a" finishes the last two.
        List<Activity> activityList = ActivityStack.getInstance().getAllActivities();
        for (Activity activity : activityList) {
            String url = activity.getIntent().getStringExtra("url");
            String id = activity.getIntent().getStringExtra("id");
            if (id != null && (id == null || id.equals(keepId))) {
                continue;
            }
            Logger.logInfo(LogModule.WEBVIEW, "Pop Activity, id: [%s], url: [%s]", id, url);
            activity.finish();

        }

    }

    @Override
    public void popExcludeType(String keepType) {
        // Same rule on the "type" extra: only activities whose type equals keepType survive; those
        // without a type are finished.
        List<Activity> activityList = ActivityStack.getInstance().getAllActivities();
        for (Activity activity : activityList) {
            String url = activity.getIntent().getStringExtra("url");
            String type = activity.getIntent().getStringExtra("type");
            if (type != null && (type == null || type.equals(keepType))) {
                continue;
            }
            Logger.logInfo(LogModule.WEBVIEW, "Pop Activity, type: [%s], url: [%s]", type, url);
            activity.finish();

        }
    }

    @Override
    public void popAll() {
        ActivityStack.getInstance().finishAll();
    }

    @Override
    public void popToMainPage() {
        List<String> includes = WebComponentRegistry.getNames();
        List<Activity> actives = ActivityStack.getInstance().getAllActivities();

        // Walks from the last index of getAllActivities downward, finishing each activity until it
        // reaches one whose class name is in WebComponentRegistry.getNames(). That one and all
        // earlier entries stay; with no match, every listed activity is finished.
        for (int i = actives.size() - 1; i >= 0; i--) {
            Activity activity = actives.get(i);
            if (includes.contains(activity.getClass().getName())) {
                break;
            }
            activity.finish();
        }
    }

    @Override
    public List<NavigationItem> getMenuItems() {
        List<NavigationItem> items = new ArrayList<>();
        // Null references and cleared referents are skipped, so the list holds only items still
        // reachable; after onDestroy it is empty.
        for (WeakReference<NavigationItem> ref : navigationBarRefs) {
            if (ref != null) {
                NavigationItem navigationItem = ref.get();
                if (navigationItem != null) {
                    items.add(navigationItem);
                }
            }
        }
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the file chooser first, then to the controller.
        fileChooser.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Records the URI of each finished page as a string; lastUrl is overwritten on every
     * onPageFinished, so it holds the most recent one.
     */
    private static class LastUrlInterceptor extends BaseUriInterceptor {
        private String lastUrl;

        public String getLastUrl() {
            return lastUrl;
        }

        @Override
        public void onPageFinished(WebViewWrapper webView, Uri uri) {
            super.onPageFinished(webView, uri);
            lastUrl = uri.toString();
        }
    }
}
