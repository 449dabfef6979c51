/*
 * Each test builds one DefaultWebViewActivity through a controller kept in a field. tearDown runs
 * that activity down to destroy and checks that the activity-stack count is back to what it was
 * before the test. bar() takes the NavigationBar from the fragment's header, and page() takes the
 * shadow of the platform WebView inside the SDK view. The assertions compare what the style and
 * the page objects set against the bar's views.
 */
package cn.talrolor.lib.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.utils.DisplayUtils;
import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarTitleJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.statusbar.StatusbarJSInterface;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;

/**
 * The web screen's navigation bar: built from the provider's style rewritten by the page's wv_style,
 * driven by the navbar page objects, its clicks reported to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebNavbarTest {
    /**
     * A hash-route URL with no wv_style, used for the hidden-bar case.
     */
    private static final String PAGE = "http://portal.example/gzyuiview/#/list";

    /**
     * Kept so tearDown can destroy the screen that open() built.
     */
    private ActivityController<DefaultWebViewActivity> controller;
    private int activitiesBefore;

    @Before
    public void setUp() {
        // Other tests may leave activities on the shared stack, so only the change made by this
        // test is checked.
        activitiesBefore = ActivityStack.getInstance().getAllActivities().size();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Destroying the screen must remove it from ActivityStack, which the count check below
            // verifies.
            controller.pause().stop().destroy();
        }
        assertEquals(activitiesBefore, ActivityStack.getInstance().getAllActivities().size());
    }

    private DefaultWebViewActivity open(String url) {
        // An explicit intent with a url extra starts the screen without going through the router.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultWebViewActivity.class).putExtra("url", url);
        controller = Robolectric.buildActivity(DefaultWebViewActivity.class, intent).setup();
        return controller.get();
    }

    private static ShadowWebView page(DefaultWebViewActivity activity) {
        ViewGroup parent = activity.findViewById(R.id.lib_webview_component_fragment_webview_parent);
        return shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) parent.getChildAt(0)).getView());
    }

    private static NavigationBar bar(DefaultWebViewActivity activity) {
        ViewGroup header = activity.findViewById(R.id.lib_webview_component_fragment_header);
        // The bar is the header's first child.
        return (NavigationBar) header.getChildAt(0);
    }

    @Test
    public void pageWithoutStyleKeepsTheBarHidden() {
        DefaultWebViewActivity screen = open(PAGE);
        // Without a style the bar is GONE and the URL loads unchanged.
        assertEquals(View.GONE, bar(screen).getView().getVisibility());
        assertEquals(PAGE, page(screen).getLastLoadedUrl());
    }

    @Test
    public void wvStyleShowsTheBarAndThePageObjectsDriveIt() {
        // The keys are spelled as the code reads them, visiable included; height 50 is in dp,
        // hence dpToPx(50) below.
        String style = "{\"navbar\":{\"visiable\":true,\"height\":50,\"title\":{\"text\":\"项目详情\"},"
                + "\"rightButton\":{\"text\":\"分享\"}}}";
        // The style rides in the wv_style query parameter, URI-encoded.
        DefaultWebViewActivity screen = open("http://portal.example/detail?id=7&wv_style=" + Uri.encode(style));

        // The style is applied and taken off the URL the page loads.
        assertEquals("http://portal.example/detail?id=7", page(screen).getLastLoadedUrl());
        NavigationBar bar = bar(screen);
        assertEquals(View.VISIBLE, bar.getView().getVisibility());
        assertEquals(DisplayUtils.dpToPx(50), bar.getView().getLayoutParams().height);
        assertEquals("项目详情", bar.getTitleView().getTextString());
        assertEquals("分享", bar.getRightButton().getTextString());

        NavbarTitleJSInterface title = (NavbarTitleJSInterface) page(screen).getJavascriptInterface("navbar_title");
        title.setText("新标题");
        // Hiding the title makes it INVISIBLE, not GONE, so it keeps its place in the bar.
        title.setVisiable(false);
        // A colour the parser refuses (the hashless argb) changes nothing; a '#' one colours the status bar.
        NavbarJSInterface navbar = (NavbarJSInterface) page(screen).getJavascriptInterface("navbar");
        navbar.setBackgroundColor("80ff00ff");
        ((StatusbarJSInterface) page(screen).getJavascriptInterface("appStatusbar")).setBackgroundColor("80ff00ff");
        navbar.setBackgroundColor("#ff112233");
        // The colour and title changes are only seen after the main looper has run its pending
        // work.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the '#' colour took effect, on the window's status bar.
        assertEquals(0xff112233, screen.getWindow().getStatusBarColor());
        assertEquals("新标题", bar.getTitleView().getTextString());
        assertEquals(View.INVISIBLE, bar.getTitleView().getView().getVisibility());

        bar.getRightButton().getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A right-button click reaches the page as lib.navbar.onNavbarRightButtonClick with the
        // button's text as argument.
        assertTrue(page(screen).getLastEvaluatedJavascript().contains("lib.navbar.onNavbarRightButtonClick('分享')"));
    }
}
