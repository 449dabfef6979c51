/*
 * Stand-in for the AutoSize screen-adaptation library (not served here): the members the app calls.
 * Once asked for, it adapts every created activity so that the design width (or height) in dp named
 * by the manifest's meta-data design_width_in_dp / design_height_in_dp fills the screen.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import me.jessyan.autosize.unit.UnitsManager;

public class AutoSizeConfig {

    private static AutoSizeConfig instance;

    private final UnitsManager unitsManager = new UnitsManager();
    private boolean baseOnWidth = true;
    private boolean log;
    private boolean customFragment;
    private int designWidthInDp;
    private int designHeightInDp;

    public static synchronized AutoSizeConfig getInstance() {
        if (instance == null) {
            instance = new AutoSizeConfig();
            instance.init(ActivityThread.currentApplication());
        }
        return instance;
    }

    private void init(Application application) {
        if (application == null) {
            return;
        }
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                designWidthInDp = info.metaData.getInt("design_width_in_dp");
                designHeightInDp = info.metaData.getInt("design_height_in_dp");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Every activity is adapted here, with no opt-out through CancelAdapt as the library
        // gives.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                autoConvertDensity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                autoConvertDensity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void autoConvertDensity(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int designDp = baseOnWidth ? designWidthInDp : designHeightInDp;
        // A missing design size quietly skips adaptation in this stub, whereas the library's init
        // rejects a manifest without design_width_in_dp.
        if (designDp <= 0) {
            return;
        }
        int screenPx = baseOnWidth ? metrics.widthPixels : metrics.heightPixels;
        float density = screenPx * 1.0F / designDp;
        float scaledDensity = unitsManager.isSupportSP() ? density * (metrics.scaledDensity / metrics.density) : metrics.scaledDensity;
        metrics.density = density;
        metrics.densityDpi = (int) (density * 160);
        metrics.scaledDensity = scaledDensity;
        if (log) {
            Log.d("AutoSize", activity.getClass().getName() + " density: " + density);
        }
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        // Stored but never read in this stub, so no fragment is adapted; in the library this turns
        // on adaptation of fragments that give their own parameters.
        this.customFragment = customFragment;
        return this;
    }

    public AutoSizeConfig setLog(boolean log) {
        this.log = log;
        return this;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
        return this;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }
}
