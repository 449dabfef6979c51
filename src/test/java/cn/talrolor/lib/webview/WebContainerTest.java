/*
 * Drives the web container end to end under Robolectric. Each test opens a DefaultWebViewActivity
 * through the registry's helper or the router and reaches its WebView's shadow. It then calls the
 * page objects registered in WebComponentRegistry directly, as page script would, and checks the
 * screens started, the script evaluated back into the page and the views shown. open() starts from
 * the top of ActivityStack, start() builds the recorded intent into a live activity, and webView()
 * unwraps the SDK view. Because ActivityStack outlives each test, tearDown empties it.
 */
package cn.talrolor.lib.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.common.DefaultUriRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.talrolor.lib.webview.core.jsinterface.approuter.AppRouterJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.debug.DebugJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.event.EventJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.loading.LoadingJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.page.PageJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.statusbar.StatusbarJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.system.AppSystemJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.toast.ToastJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.videoplayer.VideoPlayerJSInterface;

/**
 * The web container as the app joins it: WebViewNode and RouterNode have run at app start.
 */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {
    /**
     * Two pages on the same host that differ only in their hash route.
     */
    private static final String PAGE_A = "http://portal.example/gzyuiview/#/a";
    private static final String PAGE_B = "http://portal.example/gzyuiview/#/b";

    /**
     * Built before each test, so when no web screen is open it is the top of the activity stack;
     * the pop tests check whether it survives.
     */
    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The activity stack outlives the test in this JVM: leave it empty for the next test. */
    @After
    public void tearDown() {
        // A finished activity left on the stack would be returned by getTop() in the next test's
        // open().
        for (Activity activity : ActivityStack.getInstance().getAllActivities()) {
            ActivityStack.getInstance().remove(activity);
        }
    }

    /** Opens url through the helper, which starts it from the top activity, and starts that screen. */
    private DefaultWebViewActivity open(String url) {
        Activity top = ActivityStack.getInstance().getTop();
        // The helper does not run the screen: the shadow only records the started intent, which
        // start() then builds.
        WebComponentRegistry.getHelper().openUrl(top, url);
        return start(shadowOf(top).getNextStartedActivity());
    }

    private DefaultWebViewActivity start(Intent intent) {
        // A wrong route fails here with a clear message instead of a cast error in the caller.
        assertEquals(DefaultWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the fragment has inflated its WebView by the
        // time the screen is returned.
        return Robolectric.buildActivity(DefaultWebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        ViewGroup parent = activity.findViewById(R.id.lib_webview_component_fragment_webview_parent);
        // The fragment's WebView is the parent's first child; getView() gives the platform WebView
        // on which the shadow records loads, interfaces and evaluated script.
        return (WebView) ((com.tencent.smtt.sdk.WebView) parent.getChildAt(0)).getView();
    }

    private static ShadowWebView page(Activity activity) {
        return shadowOf(webView(activity));
    }

    @Test
    public void openUrlShowsPageWithEveryRegisteredObject() {
        DefaultWebViewActivity screen = open(PAGE_A);
        assertEquals(PAGE_A, page(screen).getLastLoadedUrl());
        // Checked first so that an empty registry cannot pass the loop below without checking
        // anything.
        assertTrue(WebComponentRegistry.getJsInterfaces().keySet().contains("appRouter"));
        for (String name : WebComponentRegistry.getJsInterfaces().keySet()) {
            assertNotNull(name, page(screen).getJavascriptInterface(name));
        }
    }

    @Test
    public void newPageOpensScreenAndPopsCloseTheRightOnes() {
        DefaultWebViewActivity a = open(PAGE_A);
        ((PageJSInterface) page(a).getJavascriptInterface("page")).newPage(PAGE_B);
        // newPage reports back to the calling page through lib.page.onNewPageCallback and starts
        // the next screen from a.
        assertTrue(page(a).getLastEvaluatedJavascript().contains("lib.page.onNewPageCallback("));
        DefaultWebViewActivity b = start(shadowOf(a).getNextStartedActivity());
        assertEquals(PAGE_B, page(b).getLastLoadedUrl());

        // With the host's class name registered, popToMainPage finishes the web screens a and b
        // and stops at the host.
        WebComponentRegistry.addName(host.getClass().getName());
        ((PageJSInterface) page(b).getJavascriptInterface("page")).popToMainPage();
        assertTrue(a.isFinishing() && b.isFinishing());
        assertFalse(host.isFinishing());

        // Opened from the host, so popAll must finish both this screen and the host below it.
        DefaultWebViewActivity c = open(PAGE_A);
        ((PageJSInterface) page(c).getJavascriptInterface("page")).popAll();
        assertTrue(c.isFinishing() && host.isFinishing());

        // A quote in a parameter stays inside the callback's string literal.
        ((PageJSInterface) page(c).getJavascriptInterface("page")).newPageWithParameter("{\"url\":\"" + PAGE_A + "\",\"type\":\"it's\"}");
        // The callback argument sits between "Callback('" (10 characters, skipped by the offset)
        // and the last "')". It must hold no raw quote, yet decoding its Unicode escapes gives
        // back it's, so the apostrophe travels escaped.
        String js = page(c).getLastEvaluatedJavascript();
        String literal = js.substring(js.indexOf("Callback('") + 10, js.lastIndexOf("')"));
        assertTrue(!literal.contains("'") && StringUtils.decodeUnicodeEscapes(literal).contains("\"type\":\"it's\""));
    }

    @Test
    public void eventBusPostReachesTheOtherPage() {
        DefaultWebViewActivity a = open(PAGE_A);
        DefaultWebViewActivity b = open(PAGE_B);
        ((EventJSInterface) page(b).getJavascriptInterface("eventBus")).post("{\"key\":\"refresh\",\"value\":\"list\"}");
        // The event posted from b is evaluated in a with key and value as separate quoted
        // arguments, guarded so a page without lib.eventBus does not throw.
        assertEquals("javascript:if(lib && lib.eventBus && lib.eventBus.onEventArrived){lib.eventBus.onEventArrived('refresh', 'list');}",
                page(a).getLastEvaluatedJavascript());
    }

    @Test
    public void toastStatusbarAndDebugObjectsAnswer() {
        DefaultWebViewActivity screen = open(PAGE_A);
        ((ToastJSInterface) page(screen).getJavascriptInterface("toast")).showSuccessMsg("保存成功");
        // The toast's view is a tree, so textOf gathers the text of all its TextViews.
        View toastView = ShadowToast.getLatestToast().getView();
        assertTrue(textOf(toastView).contains("保存成功"));

        int height = ((StatusbarJSInterface) page(screen).getJavascriptInterface("appStatusbar")).getHeight();
        assertEquals(DevicesUtils.getStatusBarHeight(screen), height);
        // The height equals what DevicesUtils reports for the screen and is above zero.
        assertTrue(height > 0);

        ((DebugJSInterface) page(screen).getJavascriptInterface("appDebug")).setDomain("{\"h5Domain\":\"h5.test.example/ui/#\"}");
        assertEquals("http://h5.test.example/ui/#/x", DomainManager.getH5Url("/x"));
    }

    /**
     * Depth-first concatenation of every TextView's text in child order; views that are neither
     * text nor groups contribute nothing.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void nativeWebviewUriAndNewPageLinkOpenTheWebScreen() {
        // The route is started from the application context, so the intent is recorded on the
        // application's shadow, not on an activity's.
        Router.startUri(new DefaultUriRequest(RuntimeEnvironment.getApplication(), "native://app/webview").putExtra("url", PAGE_B));
        Intent routed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PAGE_B, page(start(routed)).getLastLoadedUrl());

        DefaultWebViewActivity screen = open(PAGE_A);
        ((AppRouterJSInterface) page(screen).getJavascriptInterface("appRouter")).startUri("native://app/webview?url=" + Uri.encode(PAGE_A));
        // The encoded url query parameter of the route is decoded and loaded by the new screen.
        assertEquals(PAGE_A, page(start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())).getLastLoadedUrl());

        WebView view = webView(screen);
        // A link with wv_new_page=1 is taken over and opens a new screen with the flag removed:
        // "…/p?x=1&wv_new_page=1" becomes "…/p?x=1".
        assertTrue(page(screen).getWebViewClient().shouldOverrideUrlLoading(view, "http://portal.example/p?x=1&wv_new_page=1"));
        Intent newPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://portal.example/p?x=1", newPage.getStringExtra("url"));
        // With wv_new_page=0 the WebView loads the link itself.
        assertFalse(page(screen).getWebViewClient().shouldOverrideUrlLoading(view, "http://portal.example/p?wv_new_page=0"));
    }

    @Test
    public void loadingVideoAndSystemObjectsAnswer() {
        DefaultWebViewActivity screen = open(PAGE_A);
        View loading = screen.findViewById(R.id.lib_webview_component_fragment_loading);
        LoadingJSInterface appLoading = (LoadingJSInterface) page(screen).getJavascriptInterface("appLoading");
        // show and close toggle the loading view between VISIBLE and INVISIBLE, not GONE.
        appLoading.show();
        assertEquals(View.VISIBLE, loading.getVisibility());
        appLoading.close();
        assertEquals(View.INVISIBLE, loading.getVisibility());
        page(screen).getWebViewClient().onPageStarted(webView(screen), PAGE_A, null);
        page(screen).getWebViewClient().onPageFinished(webView(screen), PAGE_A);
        // When the page finishes, the container asks the page through lib.appLoading.canClose()
        // and keeps the loading view up meanwhile.
        assertTrue(page(screen).getLastEvaluatedJavascript().contains("lib.appLoading.canClose()"));
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The page never answers, yet within one second of main-looper time the loading view is
        // hidden anyway.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, loading.getVisibility());

        ((VideoPlayerJSInterface) page(screen).getJavascriptInterface("appVideoPlayer"))
                .playVideo("{\"title\":\"t\",\"videoUrl\":\"http://video.example/v.mp4\"}");
        Intent video = shadowOf(screen).getNextStartedActivity();
        // playVideo starts an activity whose data is the videoUrl from the JSON argument.
        assertEquals(Uri.parse("http://video.example/v.mp4"), video.getData());

        AppSystemJSInterface appSystem = (AppSystemJSInterface) page(screen).getJavascriptInterface("appSystem");
        // The platform type reported here is 1.
        assertEquals(1, appSystem.getPlatformType());
        appSystem.copyToClipboard("copied");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text becomes the first item of the system clipboard's primary clip.
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void loadTimeoutShowsErrorViewAndTapReloads() {
        DefaultWebViewActivity screen = open(PAGE_A);
        WebView view = webView(screen);
        View errorView = screen.findViewById(R.id.lib_webview_component_fragment_errorview);
        page(screen).getWebViewClient().onPageStarted(view, PAGE_A, null);
        page(screen).getWebViewClient().onPageFinished(view, PAGE_A);
        // A load that finished does not trigger the timeout even after 31 seconds.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(View.GONE, errorView.getVisibility());

        // A start with no finish leaves the timeout armed, so 31 seconds later the error view
        // shows the timeout message.
        page(screen).getWebViewClient().onPageStarted(view, PAGE_A, null);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals("加载超时请重试", textOf(errorView));

        // Tapping the error view reloads the same URL.
        errorView.performClick();
        assertEquals(PAGE_A, page(screen).getLastLoadedUrl());
        assertTrue(page(screen).getReloadInvocations() > 0);
    }

    @Test
    public void backKeyAsksThePageFirst() {
        DefaultWebViewActivity screen = open(PAGE_A);
        // Back does not close the screen directly: it first evaluates lib.page.canGoBack() in the
        // page.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page(screen).getLastEvaluatedJavascript().contains("lib.page.canGoBack()"));
        // After the page answers "false", the screen is still not finishing a second later.
        page(screen).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(screen.isFinishing());

        // With no answer from the page, the second back press finishes the screen within one
        // second of main-looper time.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fileChooserResultReachesThePage() {
        DefaultWebViewActivity screen = open(PAGE_A);
        // A one-element holder lets the anonymous callback store the chosen URIs for the assertion
        // below.
        final Uri[][] chosen = new Uri[1][];
        // Returning true means the chooser took the callback; it starts an activity for result to
        // pick the file.
        assertTrue(page(screen).getWebChromeClient().onShowFileChooser(webView(screen),
                new android.webkit.ValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        chosen[0] = value;
                    }
                }, null));
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/1");
        // The picked URI arrives as the result intent's data and reaches the callback as a
        // one-element array.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);
    }
}
