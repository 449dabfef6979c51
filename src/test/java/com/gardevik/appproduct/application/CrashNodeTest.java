/*
 * Checks the uncaught-exception handler that CrashNode installs: after the first two crashes an
 * alarm is scheduled to restart through NativeSplashActivity, after the third none is, and the
 * "crash_count" preference reaches 3. crash() runs the handler under a temporary SecurityManager
 * that allows everything except exiting, and firedRestart() takes each alarm off the list so the
 * next crash is checked on its own. The previous default handler is put back in finally.
 */
package com.gardevik.appproduct.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        // Both checkPermission overrides allow everything so the runner keeps working; only
        // checkExit throws, carrying the exit status in its message.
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
            // Reached only if the handler returns without trying to exit.
            fail("the handler must end the process");
        } catch (SecurityException expected) {
            // System.exit reached
        } finally {
            // Cleared in finally, so exits behave normally again even if the handler throws
            // something else.
            System.setSecurityManager(null);
        }
    }

    /** The restart the crash left behind, taken off the alarm list as if it had fired (null when none). */
    private static Intent firedRestart(AlarmManager alarmManager) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        if (alarm == null) {
            return null;
        }
        // Android 12 and up refuse a PendingIntent without a mutability flag.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        // Cancelling it leaves the list empty for the next crash, so each call sees only a newly
        // scheduled restart.
        alarmManager.cancel(alarm.operation);
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void firstTwoCrashesRestartThroughSplashThenTheAppOnlyExits() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            new CrashNode().onCreate(app, app.getPackageName(), true);
            // onCreate installed the handler as the thread default; it is read back here.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            crash(handler);
            Intent restart = firedRestart(alarmManager);
            assertEquals(NativeSplashActivity.class.getName(), restart.getComponent().getClassName());
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

            crash(handler);
            assertNotNull(firedRestart(alarmManager));
            crash(handler);
            // The third crash schedules no restart.
            assertNull(firedRestart(alarmManager));
            // A count of 3 shows that every one of the three crashes was recorded.
            assertEquals(3, PrefsEditor.create(app).getInt("crash_count", 0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
