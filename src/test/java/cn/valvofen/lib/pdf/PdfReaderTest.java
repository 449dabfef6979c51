/*
 * Robolectric tests that drive the PDF module through the app's own screens. Before each test an
 * AppServer is started, user 1001 logs in, and the token and user id go into AuthStore. The first
 * test follows one file from start to finish. A web page's appPDF interface starts
 * DownFileActivity, which downloads and reports the file and then starts the reader. The test then
 * checks the page count, takes a snapshot, and covers the reopen, browser and failed-report paths.
 * The second test checks that the reader fetches a remote URL only once across two opens, and that
 * share hands out the cached file. The helpers waitUntil, showSurface and snapshot pump the main
 * looper, and they read DJContentView's private fields by reflection to know when the engine has
 * finished.
 */
package cn.valvofen.lib.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caltemex.showpdf.DJContentView;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.digest.Md5Util;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.valvofen.lib.pdf.caltemex.CalteMexPDFReaderActivity;
import cn.valvofen.lib.pdf.caltemex.DownFileActivity;
import cn.valvofen.lib.pdf.jsinterface.PDFJSInterface;

/**
 * The PDF module as the app joins it (PdfModule ran at app start): a web page's appPDF object
 * downloads a tender file from the server replacement, the download is reported, and the reader
 * shows it over the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReaderTest {
    /**
     * The file both tests fetch. The second test counts recorded requests whose request line holds
     * this path, and the reader's cache file is named by the MD5 of this whole string.
     */
    private static final String PDF_URL = "http://image.service.example/files/tender-P2026-001.pdf";
    /**
     * Opened through WebComponentRegistry in openPage to get the DefaultWebViewActivity whose
     * WebView carries the appPDF interface.
     */
    private static final String PAGE = "http://portal.example/gzyuiview/#/tender";

    private AppServer server;
    /**
     * What ActivityStack held at setUp, so tearDown removes only the screens this test added.
     */
    private List<Activity> stackBefore;

    @Before
    public void setUp() {
        stackBefore = ActivityStack.getInstance().getAllActivities();
        server = AppServer.start();
        // The server's download reports are read back under the same id "1001", so the login and
        // the stored user id must match it.
        AuthStore.setAuthToken(server.login("1001", null));
        AuthStore.setUserId("1001");
    }

    /** Leaves the activity stack as this test found it. */
    @After
    public void tearDown() {
        // Activities present before the test stay on the stack; every other one is removed before
        // the server stops.
        for (Activity activity : ActivityStack.getInstance().getAllActivities()) {
            if (!stackBefore.contains(activity)) {
                ActivityStack.getInstance().remove(activity);
            }
        }
        server.shutdown();
    }

    @Test
    public void goDownPdfDownloadsReportsAndOpensPageOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: storage with free space, and the download service FileDownloader binds
        // to runs in this process.
        ShadowStatFs.registerStats(app.getFilesDir(), 1024, 1024, 1024);
        // The binder handed out is the onBind result of a service that Robolectric creates. Any
        // bindService to this component then connects to it in-process, with no separate process
        // started.
        ComponentName service = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, Robolectric
                .buildService(FileDownloadService.SeparateProcessService.class).create().get()
                .onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));

        DefaultWebViewActivity web = openPage();
        // appPDF is read from the shadow of the platform WebView that webView() unwraps; the cast
        // fails if another object is registered under that name.
        PDFJSInterface appPdf = (PDFJSInterface) shadowOf(webView(web)).getJavascriptInterface("appPDF");
        String exists = "{\"pdfName\":\"第3卷/QL-0932清单\",\"projectCode\":\"P2026-001\"}";
        // The answer is the string "false", not a boolean. The same JSON returns "true" once the
        // download has finished.
        assertEquals("false", appPdf.getPdfExists(exists));

        // The download name is taken from pdfName and projectCode. As checked below,
        // "第3卷/QL-0932清单" with "P2026-001" becomes file_download/QL-0932清单_P2026-001.pdf, keeping
        // only the part after the slash.
        appPdf.goDownPDF("{\"title\":\"示例项目\",\"url\":\"" + PDF_URL + "\",\"size\":\"12KB\",\"pdf_id\":\"P1\","
                + "\"pdfName\":\"第3卷/QL-0932清单\",\"dataId\":\"88\",\"projectCode\":\"P2026-001\"}");
        // This intent is reused further down, first unchanged for the already-downloaded case and
        // then with another projectCode.
        Intent downIntent = shadowOf(web).getNextStartedActivity();
        final DownFileActivity down = Robolectric.buildActivity(DownFileActivity.class, downIntent).setup().get();
        // The "size" field of the goDownPDF JSON ("12KB") is shown as given, after a fixed label.
        assertEquals("文件大小: 12KB", text(down, R.id.down_file_size));
        down.findViewById(R.id.down_file_bt).performClick();
        // DownFileActivity finishes only after it has downloaded, reported and started the reader,
        // so this wait covers all three steps.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return down.isFinishing();
            }
        });

        // Exactly one report is expected for user 1001, and its projectId comes from the "pdf_id"
        // field ("P1"), not from projectCode.
        assertEquals(1, server.getDownloadReports("1001").size());
        assertEquals("P1", server.getDownloadReports("1001").getJSONObject(0).getString("projectId"));
        assertEquals("true", appPdf.getPdfExists(exists));
        File file = new File(app.getFilesDir(), "file_download/QL-0932清单_P2026-001.pdf");
        // The reader intent carries the absolute local path as "url", not the remote address.
        Intent open = shadowOf(down).getNextStartedActivity();
        assertEquals(file.getAbsolutePath(), open.getStringExtra("url"));

        // showSurface must run before the page checks, because the view only opens the document
        // once it has a surface size.
        CalteMexPDFReaderActivity reader = Robolectric.buildActivity(CalteMexPDFReaderActivity.class, open).setup().get();
        DJContentView view = showSurface(reader);
        try (PDDocument document = PDDocument.load(file)) {
            // The page count is compared with PDFBox's count for the same downloaded file, and
            // then with the fixed value 3.
            assertEquals(document.getNumberOfPages(), view.getPageCount());
        }
        assertEquals(3, view.getPageCount());
        // getCurrPage is zero-based, so 0 means page one.
        assertEquals(0, view.getCurrPage());
        snapshot(reader, view, new File("target/screens/pdf-reader.png"));

        // The download page for a file already there opens it at once.
        DownFileActivity again = Robolectric.buildActivity(DownFileActivity.class, downIntent).setup().get();
        // For a file that already exists, setup alone finishes the activity; no click and no
        // download happen.
        assertTrue(again.isFinishing());
        assertEquals(file.getAbsolutePath(), shadowOf(again).getNextStartedActivity().getStringExtra("url"));

        // The page opens the same file again through appPDF.gotoPDFReader, and a link in the
        // system browser through goDownBrowser.
        appPdf.gotoPDFReader(exists);
        // gotoPDFReader starts the reader from the web activity with the same local path.
        assertEquals(file.getAbsolutePath(), shadowOf(web).getNextStartedActivity().getStringExtra("url"));
        appPdf.goDownBrowser(PDF_URL);
        // goDownBrowser starts its ACTION_VIEW intent through the application, so it is read from
        // the application's shadow rather than the activity's.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PDF_URL, browser.getDataString());
        reader.finish();

        // A report answer that is no JSON (the path is not found there) still opens the file.
        DomainManager.setApiDomain("portal.example/gone");
        final DownFileActivity unreported = Robolectric.buildActivity(DownFileActivity.class,
                downIntent.putExtra("projectCode", "P2026-002")).setup().get();
        unreported.findViewById(R.id.down_file_bt).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return unreported.isFinishing();
            }
        });
        // The new file sits in the same directory, with only the projectCode part of its name
        // changed.
        assertEquals(new File(file.getParentFile(), "QL-0932清单_P2026-002.pdf").getAbsolutePath(),
                shadowOf(unreported).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void readerDownloadsOnceThenUsesTheCache() throws Exception {
        // With a remote "url" extra, the reader downloads the file itself instead of going through
        // DownFileActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalteMexPDFReaderActivity.class)
                .putExtra("title", "招标文件").putExtra("url", PDF_URL);
        CalteMexPDFReaderActivity reader = null;
        // The first round fetches the file and the second must be served from the cache; each
        // reader is finished before the next is built.
        for (int i = 0; i < 2; i++) {
            reader = Robolectric.buildActivity(CalteMexPDFReaderActivity.class, intent).setup().get();
            assertEquals(3, showSurface(reader).getPageCount());
            reader.finish();
        }
        // The cache path is files/file/ plus the MD5 of the full URL, as the reader names it.
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "file/" + Md5Util.md5(PDF_URL));
        // Share sends the downloaded file through the app's FileProvider.
        reader.findViewById(R.id.layout_toolbar_iv_share).performClick();
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI is the app's FileProvider authority, then the "file" path segment, then
        // the cached file's name.
        assertEquals("content://com.gardevik.gzhjy.fileProvider/file/" + cached.getName(),
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue(cached.length() > 0);
        int fetches = 0;
        // This drains every request the server recorded and stops at the first null. Each take
        // waits at most 200 units of AppServer's takeRequest.
        for (okhttp3.mockwebserver.RecordedRequest request = server.takeRequest(200); request != null; request = server.takeRequest(200)) {
            // The trailing space matches the path exactly as it stands in the request line before
            // the protocol, so a longer path with this prefix is not counted.
            fetches += request.getRequestLine().contains("/files/tender-P2026-001.pdf ") ? 1 : 0;
        }
        // Two reader opens produce one fetch.
        assertEquals(1, fetches);
    }

    private static DefaultWebViewActivity openPage() {
        // openUrl needs an activity to start from. The intent this plain activity starts is then
        // used to build the web screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebComponentRegistry.getHelper().openUrl(host, PAGE);
        return Robolectric.buildActivity(DefaultWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static WebView webView(Activity activity) {
        ViewGroup parent = activity.findViewById(cn.talrolor.lib.webview.core.R.id.lib_webview_component_fragment_webview_parent);
        // The view parent's first child is the SDK WebView wrapper. getView returns the platform
        // WebView whose shadow holds the JavaScript interfaces.
        return (WebView) ((com.tencent.smtt.sdk.WebView) parent.getChildAt(0)).getView();
    }

    /**
     * The host's part for a SurfaceView: the window system gives the view its surface size. Waits
     * until the view has drawn the opened document into its frame.
     */
    private static DJContentView showSurface(CalteMexPDFReaderActivity reader) {
        final ViewGroup container = reader.findViewById(R.id.lib_pdf_reader_container_fl);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The content view is added to the container only after the reader has begun
                // opening the file.
                return container.getChildCount() > 0;
            }
        });
        final DJContentView view = (DJContentView) container.getChildAt(0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A non-zero page count shows the document has been read, and it comes before the
                // surface is given a size.
                return view.getPageCount() > 0;
            }
        });
        // Robolectric gives a SurfaceView no surface, so the surface size is emitted by hand using
        // the container's laid-out size.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, container.getWidth(), container.getHeight());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // "isopened" is a private field of DJContentView. It is read instead of a public
                // method, and is taken as true once the view has drawn the document.
                return Boolean.TRUE.equals(field(view, "isopened"));
            }
        });
        return view;
    }

    /**
     * Draws the reader's window and lays the content view's frame over its place (Robolectric
     * composes no surfaces), checks the frame holds the page's text, and writes the PNG.
     */
    private static void snapshot(Activity activity, View view, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // The decor is drawn at its own size; the content view's surface part stays empty until
        // the frame is laid over it below.
        decor.draw(canvas);
        // "bitmap" is the view's private frame, the one the engine draws pages into.
        final Bitmap frame = (Bitmap) field(view, "bitmap");
        assertNotNull(frame);
        // The page's text appears once the engine has drawn page 1 into the frame.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                int dark = 0;
                // Every second pixel in both directions is sampled, a quarter of the frame. For a
                // 100 x 100 frame that is 2500 pixels.
                for (int y = 0; y < frame.getHeight(); y += 2) {
                    for (int x = 0; x < frame.getWidth(); x += 2) {
                        dark += Color.red(frame.getPixel(x, y)) < 100 ? 1 : 0;
                    }
                }
                // A pixel counts as ink when its red channel is below 100. More than 20 such
                // samples means page text has been drawn.
                return dark > 20;
            }
        });
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The frame is laid at the view's position in the window, so it lands where the surface
        // would be composed.
        canvas.drawBitmap(frame, at[0], at[1], null);
        // mkdirs creates target/screens on the first run.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Object field(Object target, String name) throws Exception {
        // Only fields declared on DJContentView itself are looked up, so the target must be a
        // DJContentView and the name cannot refer to a superclass field.
        Field field = DJContentView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (downloads and the engine work off it). */
    private static void waitUntil(Callable<Boolean> condition) {
        // The deadline is 60 seconds from the first call.
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // idleFor moves the main looper's clock on by 20 ms, so delayed posts run. The
                // real sleep gives download and engine threads time to finish.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
