package com.gardevik.appproduct.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.gardevik.appproduct.splash.NativeSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;

import cn.talrolor.lib.util.storage.PrefsEditor;

@RunWith(RobolectricTestRunner.class)
public class CrashNodeTest {

    /** Runs the handler up to its System.exit, which is turned into an exception here. */
    @SuppressWarnings("removal")
    private static void crash(Thread.UncaughtExceptionHandler handler) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the handler must end the process");
        } catch (SecurityException expected) {
            // System.exit reached
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void firstTwoCrashesRestartThroughSplashThenTheAppOnlyExits() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            new CrashNode().onCreate(app, app.getPackageName(), true);
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

            crash(handler);
            assertEquals(1, alarms.getScheduledAlarms().size());
            Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
            assertEquals(NativeSplashActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

            crash(handler);
            assertEquals(2, alarms.getScheduledAlarms().size());
            crash(handler);
            assertEquals(2, alarms.getScheduledAlarms().size());
            assertEquals(3, PrefsEditor.create(app).getInt("crash_count", 0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
