package com.gardevik.appproduct.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.RequestBodies;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.http.model.BodyType;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.http.request.SimpleCallback;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.valvofen.lib.push.model.PushMessage;
import cn.valvofen.lib.push.receiver.PushCallback;

import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.msg.MessageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送回调：保存并上报regId，通知到达时刷新未读数，点击通知时打开消息携带的页面。
 * The push callbacks may arrive off the main thread; screens are opened on the main thread.
 */
public class AppPushReceiver implements PushCallback {

    /** 推送扩展参数中要打开的页面（H5路径或完整链接） */
    public static final String EXTRA_URL = "url";

    @Override
    public void onRegisterSuccess(String regId) {
        Logger.logInfo(LogModule.PUSH, "AppPushReceiver onRegisterSuccess, regId: [%s]", regId);
        AuthStore.setRegId(regId);
        Map<String, String> map = new HashMap<>();
        map.put("regId", regId);
        map.put("phoneName", Build.MODEL);
        new Request.RequestBuilder().url(DomainManager.getApiUrl(AppConstant.SAVEREGID))
                .method(HttpMethod.HttpPost)
                .body(RequestBodies.create(BodyType.JSON, JsonUtils.toJson(map)))
                .withToken(AuthStore.hasAuthToken())
                .tag("saveRegId")
                .callback(new SimpleCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        Logger.logInfo(LogModule.PUSH, "saveRegId response: [%s]", response.getBody());
                    }
                }).build().execute();
    }

    @Override
    public void onReceivePush(final PushMessage message) {
        Logger.logInfo(LogModule.PUSH, "AppPushReceiver onReceivePush: [%s]", message);
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity top = ActivityStack.getInstance().getTop();
                Context context = top != null ? top : AppContext.getApplication();
                String url = message.getExtraMap().get(EXTRA_URL);
                if (StringUtils.isNotEmpty(url)) {
                    WebComponentRegistry.getHelper().openUrl(context, url.startsWith("http") ? url : DomainManager.getH5Url(url));
                    return;
                }
                // 没有页面时打开应用：启动入口把已有的任务带到前台，没有时从启动页进入
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onNotificationArrived(PushMessage pushMessage) {
        Logger.logInfo(LogModule.PUSH, "AppPushReceiver onNotificationArrived: [%s]", pushMessage);
        if (AuthStore.hasAuthToken()) {
            MessageManager.getInstance().requestUnReadMsgCount();
        }
    }
}
