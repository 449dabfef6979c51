/*
 * Runs QR code scanning and avatar changing end to end under Robolectric with native graphics. Web
 * pages are opened through WebComponentRegistry and their JavaScript interface objects are called
 * directly. Results are checked through started intents, evaluated JavaScript, toasts and the
 * records AppServer keeps. cameraSees writes a PNG and sets QRCodeView.FRAME_PROPERTY to its path,
 * so the scan screen decodes that picture. Server replies arrive off the main thread, so waitUntil
 * alternates idling the main looper with short real sleeps. tearDown empties ActivityStack, clears
 * the frame property and shuts down the server started in setUp.
 */
package cn.talrolor.lib.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.talrolor.lib.qrcode.activity.ClipImageActivity;
import cn.talrolor.lib.qrcode.activity.QRCodeScanActivity;
import cn.talrolor.lib.qrcode.callback.NewsWriteComponent;
import cn.talrolor.lib.qrcode.jsinterface.NewJSInterface;
import cn.talrolor.lib.qrcode.jsinterface.PhotoJSInterface;
import cn.talrolor.lib.qrcode.jsinterface.QRCodeJSInterface;
import cn.talrolor.lib.qrcode.save.PhotoDialogHelper;
import cn.talrolor.lib.util.dialog.PhotoBottomDialog;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;

/**
 * Scan and avatar change as the app joins them: QRCodeNode has registered its page objects at app
 * start, the camera stand-in reads its frame from a file, the server replacement answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {
    /**
     * Page URL given to openUrl; every test that needs a web page loads this one.
     */
    private static final String PAGE = "http://portal.example/gzyuiview/#/mine";
    /**
     * Text encoded into the camera frame. After a signed-in scan, the server's first qrCodes
     * record names the scanning user.
     */
    private static final String KNOWN_CODE = "APP_ANGEL_LOGIN_0001";

    private AppServer server;

    @Before
    public void setUp() {
        server = AppServer.start();
        // Gives every media data source a duration of 120 and no preparation delay, so a
        // MediaPlayer set up during the scan flow has media info to use.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(120, 0);
            }
        });
        // Builds a host activity before any page is opened; openPage starts pages from
        // ActivityStack's top.
        Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    /** The activity stack outlives the test in this JVM: leave it empty for the next test. */
    @After
    public void tearDown() {
        for (Activity activity : ActivityStack.getInstance().getAllActivities()) {
            ActivityStack.getInstance().remove(activity);
        }
        System.clearProperty(QRCodeView.FRAME_PROPERTY);
        server.shutdown();
    }

    private void signIn() {
        // Logs user 1001 into the server and stores both the returned token and the id. The upload
        // assertions later look records up under this same id.
        AuthStore.setAuthToken(server.login("1001", null));
        AuthStore.setUserId("1001");
    }

    /** Points the camera stand-in at a picture of a QR code with text, or at a blank one for null. */
    private static void cameraSees(String text) throws Exception {
        // A 240×240 white canvas; the 200×200 code drawn at offset 20 leaves a 20-pixel white
        // border on every side.
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    // BitMatrix true means a dark module, so only those pixels are painted black
                    // onto the white canvas.
                    if (matrix.get(x, y)) {
                        frame.setPixel(x + 20, y + 20, Color.BLACK);
                    }
                }
            }
        }
        // deleteOnExit removes the file when the JVM ends, not when the test ends; each call makes
        // a new file.
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scan screen reads its frame from this path. tearDown clears the property so the next
        // test starts without one.
        System.setProperty(QRCodeView.FRAME_PROPERTY, file.getAbsolutePath());
    }

    /** Runs the main looper until the condition holds (the server answers on another thread). */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Sixty-second real-time limit. Each round idles 100 ms of looper time and sleeps 20 ms so
        // the server's thread can answer, and assertTrue fails once the deadline passes.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static Intent nextStarted() {
        // Consumes the application's next started intent, so successive calls return different
        // intents, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static DefaultWebViewActivity openPage() {
        // Opens the page from the top activity, then builds DefaultWebViewActivity from the intent
        // that call queued.
        WebComponentRegistry.getHelper().openUrl(ActivityStack.getInstance().getTop(), PAGE);
        return Robolectric.buildActivity(DefaultWebViewActivity.class, nextStarted()).setup().get();
    }

    private static ShadowWebView page(Activity activity) {
        ViewGroup parent = activity.findViewById(cn.talrolor.lib.webview.core.R.id.lib_webview_component_fragment_webview_parent);
        // The page's web view is the first child of the fragment's parent layout. Its wrapped
        // platform WebView is unwrapped to reach the shadow that holds registered interfaces and
        // evaluated scripts.
        return shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) parent.getChildAt(0)).getView());
    }

    private static String toastText() {
        // The toast uses a custom layout, so its text is read from the bottom_toast_text view
        // inside it.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).findViewById(cn.talrolor.lib.util.R.id.bottom_toast_text)).getText().toString();
    }

    private static ActivityController<QRCodeScanActivity> scanScreen(Intent intent) {
        return Robolectric.buildActivity(QRCodeScanActivity.class, intent).setup();
    }

    @Test
    public void pageScanSignedInOpensAnsweredPageAndCallsThePageBack() throws Exception {
        signIn();
        cameraSees(KNOWN_CODE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DefaultWebViewActivity web = openPage();
        ((QRCodeJSInterface) page(web).getJavascriptInterface("appQRCode")).scan("{\"actionType\":2}");
        // Idling runs the posted work that starts the scan screen, and the next started intent
        // must target QRCodeScanActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent scanIntent = nextStarted();
        assertEquals(QRCodeScanActivity.class.getName(), scanIntent.getComponent().getClassName());

        final QRCodeScanActivity scan = scanScreen(scanIntent).get();
        // One second of looper time lets the scanner decode the frame; the decoded text is passed
        // back to the page through onQRCodeScanCallback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page(web).getLastEvaluatedJavascript().contains("lib.appQRCode.onQRCodeScanCallback('" + KNOWN_CODE + "')"));

        // A one-element array lets the anonymous Callable hand the found intent out to the test.
        final Intent[] h5 = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                h5[0] = nextStarted();
                return h5[0] != null;
            }
        });
        // The opened H5 URL carries two text fields from the server's answer, each Uri-encoded,
        // followed by the raw code, and the server record now names user 1001 as scanner.
        assertEquals(DomainManager.getH5Url("/scan?systemInfo=" + Uri.encode("电子招投标交易系统") + "&entname=" + Uri.encode("示例建设工程有限公司") + "&qrCode=" + KNOWN_CODE),
                h5[0].getStringExtra("url"));
        assertEquals("1001", server.getData().getJSONArray("qrCodes").getJSONObject(0).getString("scannedBy"));
        // 300 ms more gives the scan screen time to finish itself after opening the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void signedOutScanOpensLoginAndResendsTheCodeAfterLogin() throws Exception {
        // With the token set empty, the decoded code leads to the H5 login URL instead of a scan
        // page.
        AuthStore.setAuthToken("");
        cameraSees(KNOWN_CODE);
        ActivityController<QRCodeScanActivity> controller = scanScreen(new Intent(RuntimeEnvironment.getApplication(), QRCodeScanActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DomainManager.getH5LoginUrl(), nextStarted().getStringExtra("url"));

        // The user signs in on the login page and comes back; the camera now sees nothing.
        controller.pause().stop();
        signIn();
        // A blank frame after signing in means any code sent after the restart must be the one
        // read before login.
        cameraSees(null);
        // Restart and resume bring the screen back as after login. The earlier code is sent again,
        // so the opened URL still ends with it.
        controller.restart().resume();
        final Intent[] h5 = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                h5[0] = nextStarted();
                return h5[0] != null;
            }
        });
        assertTrue(h5[0].getStringExtra("url").endsWith("&qrCode=" + KNOWN_CODE));
    }

    @Test
    public void shortOrForeignCodesAreRefusedWithTheirToast() throws Exception {
        signIn();
        // The first frame holds only a leading part of KNOWN_CODE's text, and the second holds an
        // unrelated URL. Each gets its own toast, and each scan screen finishes.
        cameraSees("APP_ANGEL");
        QRCodeScanActivity scan = scanScreen(new Intent(RuntimeEnvironment.getApplication(), QRCodeScanActivity.class)).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("二维码识别错误", toastText());
        assertTrue(scan.isFinishing());

        cameraSees("http://other.example/pay?id=42");
        scan = scanScreen(new Intent(RuntimeEnvironment.getApplication(), QRCodeScanActivity.class)).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("非招投标业务二维码", toastText());
        assertTrue(scan.isFinishing());
        // Neither refused code reaches the server, so the record's scannedBy stays null.
        assertEquals(null, server.getData().getJSONArray("qrCodes").getJSONObject(0).getString("scannedBy"));
    }

    @Test
    public void changeAvatarCropsUploadsAndCallsThePageBack() throws Exception {
        signIn();
        // The gallery opens without camera permission.
        final DefaultWebViewActivity web = openPage();
        ((PhotoJSInterface) page(web).getJavascriptInterface("photo")).changeAvatar();
        // changeAvatar shows a bottom dialog, and clicking its photo choice makes the web activity
        // start a chooser for result.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.talrolor.lib.util.R.id.lib_utils_photo_bottom_photo_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        // A 400×300 solid-colour picture is saved as a PNG and returned as the chooser's result
        // through a file URI.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 111, 217));
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picked image goes on to ClipImageActivity, which is also started for result.
        Intent clipIntent = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(ClipImageActivity.class.getName(), clipIntent.getComponent().getClassName());

        final ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, clipIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("重选", ((TextView) clip.findViewById(R.id.btn_cancel)).getText().toString());
        // The frame shows the photo's own pixels, as the crop reads them.
        ImageView preview = (ImageView) ((ViewGroup) clip.findViewById(R.id.clipViewLayout1)).getChildAt(0);
        // A width of 400 shows the preview holds the picture at its full pixel size.
        assertEquals(400, preview.getDrawable().getIntrinsicWidth());
        // Confirming crops and uploads off the main thread. Once the clip screen finishes, the
        // server holds exactly one upload for user 1001, named with the cropped_ prefix and
        // non-empty.
        clip.findViewById(R.id.bt_ok).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clip.isFinishing();
            }
        });
        assertEquals(1, server.getUploads("1001").size());
        assertTrue(server.getUploads("1001").getJSONObject(0).getString("fileName").startsWith("cropped_"));
        assertTrue(server.getUploads("1001").getJSONObject(0).getIntValue("size") > 0);

        // The clip screen's result code and intent are handed back to the web activity, which then
        // calls the page's onChangeAvatarCallback with success.
        shadowOf(web).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:if(lib && lib.phone && lib.phone.onChangeAvatarCallback){lib.phone.onChangeAvatarCallback(true, '上传成功');}",
                page(web).getLastEvaluatedJavascript());
    }

    /** Job 30 as the code has it: `news.changeAvatar()` answers doing nothing; the helper's dialog closes on a choice. */
    @Test
    public void newsPageObjectAnswersAndPhotoDialogHelperClosesOnChoice() {
        DefaultWebViewActivity web = openPage();
        // The script saved here lets the test show that changeAvatar on news evaluates nothing new
        // and starts nothing.
        String before = page(web).getLastEvaluatedJavascript();
        NewJSInterface news = (NewJSInterface) page(web).getJavascriptInterface("news");
        news.changeAvatar();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        assertEquals(before, page(web).getLastEvaluatedJavascript());
        // Calling the NewsWriteComponent found on the object sends onWriteComplete to the page
        // with the same flag and message.
        news.findJSMethod(NewsWriteComponent.class).notifyWriteComplete(true, "ok");
        assertEquals("javascript:if(lib && lib.news && lib.news.onWriteComplete){lib.news.onWriteComplete(true, 'ok');}",
                page(web).getLastEvaluatedJavascript());

        // PhotoDialogHelper shows a PhotoBottomDialog, and clicking its camera choice must dismiss
        // it.
        new PhotoDialogHelper("news", news).show(web);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PhotoBottomDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(cn.talrolor.lib.util.R.id.lib_utils_photo_bottom_camera_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
