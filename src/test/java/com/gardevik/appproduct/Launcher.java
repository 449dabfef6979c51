package com.gardevik.appproduct;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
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

    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        System.out.println("== Server replacement on 127.0.0.1:" + server.getPort());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== App started: " + app.getClass().getName());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("[NODE_CONTAINER]")) {
                System.out.println("   " + item.msg.substring(item.msg.indexOf(" - ") + 3));
            }
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 0; intent != null && i < MAX_SCREENS; i++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> clazz;
            try {
                clazz = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("== " + name + " is not built yet; the start ends here");
                break;
            }
            Activity activity = Robolectric.buildActivity(clazz, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            View decor = activity.getWindow().getDecorView();
            File png = new File(dir, String.format("%02d-%s.png", i, clazz.getSimpleName()));
            snapshot(decor, png);
            System.out.println("== Screen " + clazz.getName() + " -> " + png);
            printTexts(decor, "   ");
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        server.shutdown();
    }

    private static void snapshot(View view, File file) throws Exception {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
