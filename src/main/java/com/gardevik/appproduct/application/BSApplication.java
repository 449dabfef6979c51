/*
 * Forwards each of its lifecycle callbacks to a single AppContainer after calling the Android
 * super method.
 */
package com.gardevik.appproduct.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import cn.talrolor.container.AppContainer;

public class BSApplication extends Application {

    /**
     * Created with the Application object, so it exists before attachBaseContext runs.
     */
    private final AppContainer container = new AppContainer();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The application is handed over here, before onCreate, so onAttach already has it;
        // onCreate sets it again before container.onCreate.
        container.setApplication(this);
        container.onAttach();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        container.setApplication(this);
        container.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        container.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        container.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        container.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        container.onTerminate();
    }

}
