package com.gardevik.appproduct.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.model.GotoMainPageEvent;

import org.greenrobot.eventbus.EventBus;

import cn.talrolor.extension.base.splash.SplashHelperFactory;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

/**
 * 启动页：冷启动时至少展示 SPLASH_SHOW_MS，之后进入首页并通知 GotoMainPageEvent
 */
public class NativeSplashActivity extends Activity {

    private static final long SPLASH_SHOW_MS = 1500L;

    private final Runnable gotoMainPage = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(NativeSplashActivity.this, HomeActivity.class));
            EventBus.getDefault().post(new GotoMainPageEvent());
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long delay = SplashHelperFactory.createHelper().getDelaySplashTime(SPLASH_SHOW_MS);
        Logger.logInfo(LogModule.SPLASH, "Splash shows for [%s] MS", delay);
        getWindow().getDecorView().postDelayed(gotoMainPage, delay);
    }

    @Override
    protected void onDestroy() {
        getWindow().getDecorView().removeCallbacks(gotoMainPage);
        super.onDestroy();
    }
}
