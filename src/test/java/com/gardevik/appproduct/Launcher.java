/*
 * Drives the app end to end under Robolectric as a run to watch, not to assert: start() brings up
 * the local AppServer, follows launch intents screen by screen until HomeActivity appears, then
 * tour() clicks through the home screen. Every screen built by show() or touched by click() goes
 * through screen(), which renders its decor view to a PNG with snapshot() and prints its visible
 * texts with printTexts(). The screens counter is the only mutable state and gives each PNG a
 * rising two-digit prefix, so the files sort in the order they were visited.
 */
package com.gardevik.appproduct;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.gzhjy.R;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: the README's start command. It starts the server replacement; Robolectric (the app's host here) creates BSApplication
 * from the manifest; this starts the launcher activity, follows every activity it starts, writes a
 * PNG of each screen to target/screens/ and prints what each shows. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Caps the chain of launches before home, so activities that keep starting one another cannot
     * loop forever.
     */
    private static final int MAX_SCREENS = 10;
    /**
     * A relative path, resolved against the working directory of the run.
     */
    private static final File SCREENS = new File("target/screens");

    /**
     * Incremented once per saved screen: the first file is 00-..., the next 01-..., and so on.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        System.out.println("== Server replacement on 127.0.0.1:" + server.getPort());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== App started: " + app.getClass().getName());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("[NODE_CONTAINER]")) {
                // Keeps only the part after the first " - "; a message without it gives indexOf
                // -1, so substring(2) just drops its first two characters.
                System.out.println("   " + item.msg.substring(item.msg.indexOf(" - ") + 3));
            }
        }
        SCREENS.mkdirs();
        // A null launch intent ends the loop at once, and the tour is then skipped.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = null;
        // Each pass shows one activity and asks what it started; the loop ends at HomeActivity,
        // when nothing new was started, or after MAX_SCREENS screens.
        for (int i = 0; intent != null && i < MAX_SCREENS; i++) {
            Activity activity = show(intent);
            if (activity instanceof HomeActivity) {
                home = activity;
                break;
            }
            intent = next(app, activity);
        }
        if (home != null) {
            tour(app, home);
        }
        server.shutdown();
    }

    /**
     * What a user reaches from the home screen: the three tabs, an app's H5 page, "更多" (all apps),
     * and the QR scan button (the camera permission granted, as the user would).
     */
    private void tour(Application app, Activity home) throws Exception {
        click(home, R.id.app_fragment_main_msg_ll, "message tab");
        click(home, R.id.app_fragment_main_me_ll, "mine tab");
        click(home, R.id.app_fragment_main_home_ll, "home tab");
        RecyclerView apps = (RecyclerView) home.findViewById(R.id.noun_rv);
        // These are positions among the laid-out child views, not adapter positions; child 1 is
        // the second entry shown and the last child is the final entry.
        apps.getChildAt(1).performClick();
        idle();
        // next() checks starts recorded on the application before those of home; show() returns
        // null if neither started anything.
        show(next(app, home));
        apps.getChildAt(apps.getChildCount() - 1).performClick();
        idle();
        show(next(app, home));
        // Granted before the tap, so the click handler already finds the camera permission held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.home_qrcode).performClick();
        idle();
        show(next(app, home));
    }

    /**
     * Captures the same activity after the tap, named from the label with spaces turned to dashes:
     * "mine tab" gives NN-mine-tab.png. A dialog that is still showing is printed and dismissed so
     * it does not cover the next screen; the isShowing check skips an older dialog that is already
     * closed.
     */
    private void click(Activity activity, int id, String what) throws Exception {
        activity.findViewById(id).performClick();
        idle();
        screen(activity, what.replace(' ', '-'));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   (dialog)");
            printTexts(dialog.getWindow().getDecorView(), "   ");
            dialog.dismiss();
            idle();
        }
    }

    private Activity show(Intent intent) throws Exception {
        if (intent == null) {
            return null;
        }
        // The class comes from the intent's component name; asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> clazz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible before
        // it is captured.
        Activity activity = Robolectric.buildActivity(clazz, intent).setup().get();
        idle();
        screen(activity, clazz.getSimpleName());
        return activity;
    }

    private static Intent next(Application app, Activity activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The activity's own starts are read only when the application recorded none and an
        // activity was given.
        return intent != null || activity == null ? intent : shadowOf(activity).getNextStartedActivity();
    }

    private static void idle() {
        // Advances the paused main looper's clock three seconds and runs every post that falls due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void screen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        File png = new File(SCREENS, String.format("%02d-%s.png", screens++, name));
        snapshot(decor, png);
        System.out.println("== Screen " + activity.getClass().getName() + " (" + name + ") -> " + png);
        printTexts(decor, "   ");
    }

    private static void snapshot(View view, File file) throws Exception {
        // A view never laid out has width 0; it is then measured and laid out in a fixed 1080x1920
        // frame.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        // Math.max(1, ...) keeps createBitmap from receiving a zero size, which it rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view, String indent) {
        // An invisible or gone view hides its whole subtree, so texts inside it are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; the indent stays the same at every depth.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
