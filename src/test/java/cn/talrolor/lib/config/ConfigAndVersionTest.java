/*
 * Drives the app end to end under Robolectric against AppServer, a local HTTP server whose JSON
 * data the tests change while holding its lock. Setup clears state left by earlier tests: the
 * VersionChecker instance, FileProvider's root cache and every instance field of the ConfigManager
 * singleton. It then starts the server. Activities opened through open are destroyed newest first
 * after each test. The tests cover config directory syncing, the config bridge callback, when the
 * update dialog shows, and APK download with its install intent and notification pause and resume.
 * Background work is awaited by polling: waitUntil idles the main looper and sleeps until a
 * condition holds or 60 seconds pass.
 */
package cn.talrolor.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.jsinterface.VersionJSInterface;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.splash.NativeSplashActivity;
import com.gardevik.gzhjy.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import appserver.AppServer;
import cn.talrolor.lib.config.jsinterface.ConfigJSInterface;
import cn.talrolor.lib.util.digest.Md5Util;
import cn.talrolor.lib.version.check.VersionChecker;
import cn.talrolor.lib.version.dialog.UpdateVersionDialog;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Remote config, version check and APK update against the server replacement. The application is
 * created lazily, so the server (and its data) is up before the app's start requests version info.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConfigAndVersionTest {

    /**
     * The MD5 of this URL names the downloaded file under files/file_download, and the install
     * intent's content URI is built from the same hash.
     */
    private static final String APK_URL = "http://image.service.example/files/app-release.apk";

    /**
     * A new server for each test, started at the end of setUp and shut down in tearDown.
     */
    private AppServer server;

    /**
     * Controllers of activities started through open, kept newest first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static state between tests; each test is a new process start.
        Field instance = VersionChecker.class.getDeclaredField("instance");
        // Clears VersionChecker's static instance field, which otherwise still holds the checker
        // of the previous test.
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps its path strategies in this static map; emptying it stops an entry
        // built in an earlier test from being reused.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        // A new ConfigManager made through its private constructor supplies the starting value of
        // every instance field.
        Constructor<ConfigManager> constructor = ConfigManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        ConfigManager fresh = constructor.newInstance();
        // Each non-static field is copied from the fresh object into the existing singleton, so
        // code that already holds getInstance sees the reset state; static fields are left as they
        // are.
        for (Field field : ConfigManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(ConfigManager.getInstance(), field.get(fresh));
            }
        }
        // Started after the resets, so requests made once the lazy application is created reach
        // this server.
        server = AppServer.start();
    }

    /** Starts an activity; it is destroyed when the test ends, as the other tests expect an empty activity stack. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume to a visible window.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Inserted at the front so tearDown destroys the most recently opened activity first.
        opened.add(0, controller);
        return controller.get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Each activity goes through pause, stop and destroy in order, as a real finish would.
            controller.pause().stop().destroy();
        }
        // The process ends: the download service goes with it.
        FileDownloader.getImpl().unBindService();
        // Shut down last, after the activities and the download service that may still be talking
        // to it.
        server.shutdown();
    }

    // ---- config ----

    @Test
    public void assetsCopiedThenOnlyChangedConfigFilesAreFetched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's synced copy of the config directory lives under files/config.
        final File root = new File(app.getFilesDir(), "config");
        // First start: assets/config is copied before any answer arrives.
        assertEquals(new String(Files.readAllBytes(new File("src/main/assets/config/huijiaoyi/version.config").toPath()), StandardCharsets.UTF_8),
                read(new File(root, "huijiaoyi/version.config")));

        // The test relies on an activity start to fetch the server's dir.config and the files it
        // lists.
        open(FragmentActivity.class, null);
        // serverText marks its own requests with X-Test, so drainPaths leaves them out of the
        // app's request list.
        final String firstRoot = serverText("dir.config");
        // Once the local dir.config equals the served one, the files it lists are checked against
        // the server.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return firstRoot.equals(read(new File(root, "dir.config")));
            }
        });
        // The version file now carries the server's versionName rather than the copy from assets.
        assertTrue(read(new File(root, "huijiaoyi/version.config")).contains("\"versionName\":\"1.1.0\""));
        assertEquals(serverText("huijiaoyi/share.config"), read(new File(root, "huijiaoyi/share.config")));
        assertEquals(serverText("common.config"), read(new File(root, "common.config")));
        // Collects the paths the app requested during this first sync, which include share.config.
        List<String> first = drainPaths();
        assertTrue(first.toString(), first.contains("/ali-test-1/business/shared/huijiaoyi/share.config"));

        // Only home.config changes in the server data; the lock keeps the server from reading the
        // data mid-change.
        JSONObject home = new JSONObject();
        home.put("bannerChannelId", "changed");
        synchronized (server.getData()) {
            server.getData().getJSONObject("configFiles").put("huijiaoyi/home.config", home);
        }
        open(FragmentActivity.class, null);
        final String secondRoot = serverText("dir.config");
        // The served dir.config differs once any listed file changes, which is what sends the app
        // to fetch again.
        assertNotEquals(firstRoot, secondRoot);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return secondRoot.equals(read(new File(root, "dir.config")));
            }
        });
        assertEquals(serverText("huijiaoyi/home.config"), read(new File(root, "huijiaoyi/home.config")));
        List<String> second = drainPaths();
        assertTrue(second.toString(), second.contains("/ali-test-1/business/shared/huijiaoyi/home.config"));
        // Unchanged files are not requested again: of the three paths checked, only the changed
        // home.config was requested.
        assertFalse(second.toString(), second.contains("/ali-test-1/business/shared/huijiaoyi/share.config"));
        assertFalse(second.toString(), second.contains("/ali-test-1/business/shared/common.config"));
    }

    @Test
    public void pageGetsConfigStringThroughCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Opened from the application context, so the intent is recorded on the application's
        // shadow and the page is built from it.
        WebComponentRegistry.getHelper().openUrlWithTitle(app, "http://portal.example/gzyuiview/#/home", "", null);
        Activity page = open(DefaultWebViewActivity.class, shadowOf(app).getNextStartedActivity());
        final File common = new File(app.getFilesDir(), "config/common.config");
        // Waiting for common.config on disk makes the callback carry the synced content, which is
        // compared below.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return common.exists();
            }
        });
        final WebView webView = find(page.getWindow().getDecorView(), WebView.class);
        // The page's WebView has the config bridge registered under the name "config".
        final ConfigJSInterface config = (ConfigJSInterface) shadowOf(webView).getJavascriptInterface("config");
        onBridgeThread(new Runnable() {
            public void run() {
                config.getConfigString("common.config");
            }
        });
        // The answer reaches the page through evaluated JavaScript, which may be posted to the
        // main looper, so the wait idles it while polling.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("onGetConfigStringCallback");
            }
        });
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // Inside the single-quoted JavaScript argument the file's double quotes appear escaped
        // with a backslash; for example a file holding {"a":1} gives ('{\"a\":1}').
        assertTrue(script, script.contains("lib.config.onGetConfigStringCallback('" + read(common).replace("\"", "\\\"") + "')"));
    }

    /** The page calls in on the WebView's bridge thread, not the main thread. */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        // join makes the call return before the test goes on; anything the call posts to the main
        // looper only runs in later idles.
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
    }

    /**
     * Depth-first search in child order: returns the first view of the type, the root included, or
     * null when none exists.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The loop condition tests for ViewGroup on every pass, so a plain View runs no iterations
        // and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- version ----

    @Test
    public void newerVersionShowsDialogAfterSplash() {
        // With the server data as served at start, the home screen shows an update dialog.
        UpdateVersionDialog dialog = startToHome();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The title names the server's version 1.1.0.
        assertTrue(text(dialog, R.id.lib_version_title_iv).contains("1.1.0"));
        // The decline button carries this text when the dialog comes from the automatic check; the
        // page-triggered dialog below shows different text.
        assertEquals("暂不升级", text(dialog, R.id.lib_version_banner_left_btn));
    }

    @Test
    public void olderVersionShowsNoDialog() {
        // A server version code of 1 with force off gives no dialog, per the assertion below.
        setServerVersion(1, 0);
        assertNull(startToHome());
    }

    @Test
    public void ignoredVersionStaysAwayUnlessForced() {
        UpdateVersionDialog dialog = startToHome();
        // The left button dismisses the dialog and marks this version as ignored.
        dialog.findViewById(R.id.lib_version_banner_left_btn).performClick();
        assertFalse(dialog.isShowing());
        // Later activity starts check again: the ignored version is not offered.
        open(FragmentActivity.class, null);
        // After 100 ms of looper time the latest dialog is still the old one, so the new start
        // offered nothing.
        idle(Duration.ofMillis(100));
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // The same version, now forced, as the next start downloads it.
        setServerVersion(2, 1);
        // Asks for the version config directly instead of through an app start, then waits until
        // the saved file shows the forced flag.
        ConfigManager.getInstance().requestVersionConfig();
        final File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config/huijiaoyi/version.config");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return read(config).contains("\"isForceUpdating\":1");
            }
        });
        open(FragmentActivity.class, null);
        idle(Duration.ofMillis(100));
        Dialog forced = ShadowDialog.getLatestDialog();
        // A new dialog appears despite the ignore, because the update is now forced.
        assertNotSame(dialog, forced);
        assertTrue(forced.isShowing());
        // A forced dialog hides the decline button, so the user cannot dismiss the update.
        assertEquals(View.GONE, forced.findViewById(R.id.lib_version_banner_left_btn).getVisibility());
    }

    @Test
    public void updateDialogComesBackWhenItsActivityEndedUndismissed() {
        UpdateVersionDialog first = startToHome();
        // Home goes (e.g. recreated) with the dialog still up; the next activity offers the update again.
        opened.remove(0).pause().stop().destroy();
        open(FragmentActivity.class, null);
        Dialog next = ShadowDialog.getLatestDialog();
        assertNotSame(first, next);
        assertTrue(next.isShowing());
    }

    @Test
    public void apkDownloadsWithProgressAndInstallIntentNamesIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The service binding must exist before the download starts.
        ComponentName service = hostDownloadService(app);
        UpdateVersionDialog dialog = startToHome();
        // The right button starts the APK download.
        dialog.findViewById(R.id.lib_version_banner_right_btn).performClick();
        // The install intent appears once the download has finished, so it is awaited before the
        // progress and file are checked.
        assertInstallIntent(app);
        // FileDownloader started the very component that hostDownloadService registered.
        assertEquals(service, shadowOf(app).getNextStartedService().getComponent());
        // The dialog's progress bar reads 100 once the download has finished.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.lib_version_banner_action_pb)).getProgress());
        File apk = new File(app.getFilesDir(), "file_download/" + Md5Util.md5(APK_URL) + ".apk");
        // A readable zip whose first entry is AndroidManifest.xml shows that the saved bytes form
        // an APK archive.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(apk.toPath()))) {
            assertEquals("AndroidManifest.xml", zip.getNextEntry().getName());
        }
    }

    @Test
    public void notificationDownloadPausesAndResumesThroughReceiver() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        hostDownloadService(app);
        synchronized (server.getData()) {
            // The test relies on this per-file rate to keep the download running until the
            // notification is tapped.
            server.getData().getJSONObject("files").getJSONObject("/files/app-release.apk").put("bytesPerSecond", 60);
        }
        VersionChecker.getInstance().downloadUrl(APK_URL, false);
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<Notification> all = notifications.getAllNotifications();
                // Waits for the first notification to report progress above zero, meaning bytes
                // have already arrived.
                return !all.isEmpty() && all.get(0).extras.getInt(Notification.EXTRA_PROGRESS) > 0;
            }
        });
        // A tap on the notification pauses the running download...
        notifications.getAllNotifications().get(0).contentIntent.send();
        // FileDownloader looks up a task's status by both URL and target path.
        final String path = new File(app.getFilesDir(), "file_download/" + Md5Util.md5(APK_URL) + ".apk").getPath();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return FileDownloader.getImpl().getStatus(APK_URL, path) == FileDownloadStatus.paused;
            }
        });
        // The notification's text switches to the paused string once the download has stopped.
        assertEquals(app.getString(R.string.lib_version_download_paused),
                String.valueOf(notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // ...and the next one resumes it where it stopped.
        notifications.getAllNotifications().get(0).contentIntent.send();
        // Waits for the install intent, which appears only after the resumed download finishes.
        assertInstallIntent(app);
        boolean resumed = false;
        // Drains every recorded request until takeRequest returns null. A Range of the form
        // bytes=N- with N of at least 1 shows a resumed request: for example "bytes=30720-"
        // matches and "bytes=0-" does not.
        for (RecordedRequest request = server.takeRequest(200); request != null; request = server.takeRequest(200)) {
            String range = request.getHeader("Range");
            resumed |= range != null && range.matches("bytes=[1-9][0-9]*-");
        }
        assertTrue(resumed);
    }

    @Test
    public void pageVersionObjectGivesVersionAndOffersUpdateEvenIfIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateVersionDialog automatic = startToHome();
        // The automatic dialog's version is ignored first, to show that the page's request still
        // offers it.
        automatic.findViewById(R.id.lib_version_banner_left_btn).performClick();
        WebComponentRegistry.getHelper().openUrlWithTitle(app, "http://portal.example/gzyuiview/#/mine", "", null);
        Activity page = open(DefaultWebViewActivity.class, shadowOf(app).getNextStartedActivity());
        final VersionJSInterface version = (VersionJSInterface) shadowOf(find(page.getWindow().getDecorView(), WebView.class))
                .getJavascriptInterface("version");
        // The page bridge reports the app's own version, not the server's.
        assertEquals("1.0.0", version.getVersion());
        onBridgeThread(new Runnable() {
            public void run() {
                // The page calls in on a bridge thread, as a real page would.
                version.updateVersion("");
            }
        });
        idle(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(automatic, dialog);
        assertTrue(dialog.isShowing());
        // This dialog's decline button carries different text from the automatic one asserted
        // earlier.
        assertEquals("取消", text(dialog, R.id.lib_version_banner_left_btn));
        assertEquals("v1.1.0新版本发布", text(dialog, R.id.lib_version_title_iv));
    }

    /** The host's part: storage with free space, and the download service FileDownloader binds to runs in this process. */
    private static ComponentName hostDownloadService(Application app) {
        // Registers 1024 blocks for the files directory, all of them free and available.
        ShadowStatFs.registerStats(app.getFilesDir(), 1024, 1024, 1024);
        // Binding to this component returns the binder of a service built in this JVM, so no
        // separate process is needed.
        ComponentName service = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, Robolectric
                .buildService(FileDownloadService.SeparateProcessService.class).create().get()
                .onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));
        // Service and app share this JVM (and its statics): the service's messages go straight to the app side.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        return service;
    }

    /** Waits for the install intent: the APK through the app's file provider, readable by the installer. */
    private static void assertInstallIntent(final Application app) {
        // getNextStartedActivity consumes each intent it returns, so the intents are kept in a
        // list across polls.
        final List<Intent> started = new ArrayList<>();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = shadowOf(app).getNextStartedActivity();
                if (intent != null) {
                    started.add(intent);
                }
                return !started.isEmpty();
            }
        });
        Intent install = started.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI combines the app's provider authority with the same file_download path
        // and MD5 name that the APK is saved under.
        assertEquals("content://com.gardevik.gzhjy.fileProvider/file_download/" + Md5Util.md5(APK_URL) + ".apk", install.getData().toString());
        // The read-grant bit lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Starts the app through the splash to the home screen; returns the update dialog shown, if any. */
    private UpdateVersionDialog startToHome() {
        // Waits until the local version.config equals the served version info, so the splash and
        // home screen check against the server's data.
        final File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config/huijiaoyi/version.config");
        final String expected = serverText(null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(read(config));
            }
        });
        final Application app = RuntimeEnvironment.getApplication();
        // The splash starts the home screen on its own; its intent is caught and the home activity
        // is built from it.
        open(NativeSplashActivity.class, null);
        final List<Intent> home = new ArrayList<>();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = shadowOf(app).getNextStartedActivity();
                if (intent != null) {
                    home.add(intent);
                }
                return !home.isEmpty();
            }
        });
        open(HomeActivity.class, home.get(0));
        // 1100 ms of main-looper time lets delayed work posted by the home screen run before
        // dialogs are searched.
        idle(Duration.ofMillis(1100));
        // Returns the first UpdateVersionDialog among those shown, or null when none is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateVersionDialog) {
                return (UpdateVersionDialog) dialog;
            }
        }
        return null;
    }

    private void setServerVersion(int versionCode, int force) {
        synchronized (server.getData()) {
            // Changes only the first entry of the versions array; for example (2, 1) sets version
            // code 2 and turns force on.
            JSONObject version = server.getData().getJSONArray("versions").getJSONObject(0);
            version.put("versionCode", versionCode);
            version.put("isForceUpdating", force);
        }
    }

    /** A config file as the server serves it (null: the version info). */
    private String serverText(String configName) {
        try {
            // A null name selects the version-info URL; any other name is appended to the shared
            // config path.
            String path = configName == null ? "http://portal.example/gzapi/app/user-version/getAppUserVersion?type=1"
                    : "http://config.service.example/ali-test-1/business/shared/" + configName;
            // The X-Test header marks this request as the test's own, so drainPaths leaves it out.
            return new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(path).header("X-Test", "1").build())
                    .execute().body().string();
        } catch (java.io.IOException e) {
            // Network failure fails the test rather than comparing against an empty string.
            throw new AssertionError(e);
        }
    }

    private List<String> drainPaths() {
        List<String> paths = new ArrayList<>();
        // Drains every recorded request until takeRequest returns null, so each call empties the
        // server's queue.
        for (RecordedRequest request = server.takeRequest(200); request != null; request = server.takeRequest(200)) {
            String target = request.getRequestLine().split(" ")[1];
            if (request.getHeader("X-Test") == null) {
                paths.add(target.replaceFirst("^http://[^/]+", "").split("\\?")[0]);
            }
        }
        return paths;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String read(File file) {
        try {
            // A missing file reads as "", so the polling comparisons keep waiting instead of
            // throwing.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void waitUntil(Callable<Boolean> condition) {
        // Deadline of 60 seconds of wall time.
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                // The timeout assertion throws an AssertionError, which is not an Exception, so it
                // passes the catch below unwrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Each round gives 20 ms of looper time to posted tasks and 20 ms of real time to
                // background threads.
                idle(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition or the sleep fail the test as assertion errors.
            throw new AssertionError(e);
        }
    }
}
