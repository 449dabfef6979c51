package com.gardevik.appproduct.jsmethod;

import android.net.Uri;
import android.support.annotation.Keep;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.controller.BaseJsMethod;

import com.gardevik.appproduct.model.TabClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Keep
public class AppTabJSMethod extends BaseJsMethod {

    @Override
    public void onControllerCreate(WebViewComponent component, Uri uri, long eventId) {
        // Paired with the matching call in onControllerDestroy, after super in both.
        super.onControllerCreate(component, uri, eventId);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onControllerDestroy() {
        super.onControllerDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onReceiveTabClickEvent(TabClickEvent event) {
        // Tab events reach every live subscriber; only an event whose id equals this controller's
        // id runs a script here, others are ignored.
        if (event.getEventId() == getEventId()) {
            Logger.logInfo(LogModule.APP, "Receive TabClickEvent, event: [%s]", event);
            switch (event.getTabType()) {
                case HOME:
                    onHomeTabClickCallback();
                    break;
                case MSG:
                    onMsgTabClickCallback();
                    break;
                case ME:
                    onMeTabClickCallback();
                    break;
                // Unknown tab types run no script.
                default:
                    break;
            }
        }
    }

    /**
     * Each callback runs a fixed script on the page's lib.appTab object, which the page must
     * define.
     */
    public void onHomeTabClickCallback() {
        executeScript("lib.appTab.onHomeTabClickCallback();");
    }

    public void onMsgTabClickCallback() {
        executeScript("lib.appTab.onMsgTabClickCallback();");
    }

    public void onMeTabClickCallback() {
        executeScript("lib.appTab.onMeTabClickCallback();");
    }
}
