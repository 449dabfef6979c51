package com.gardevik.appproduct.msg;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.http.request.SimpleCallback;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.ThreadPools;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.constant.AppConstant;

import org.greenrobot.eventbus.EventBus;

/**
 * 未读消息：请求消息摘要接口，把未读总数和摘要通过 {@link MessageEvent} 发出（首页Tab角标、消息页）
 */
@Keep
public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    private MessageManager() {
    }

    /**
     * 带 token 请求消息摘要；未读总数为待办通知和小秘书的未读数之和。没有 token 时未读数为 0（角标清除）。
     * 订阅者会改动界面，所以事件在主线程发出
     */
    public void requestUnReadMsgCount() {
        if (ViewUtils.isEmpty(AuthStore.getAuthToken())) {
            postOnMainThread(0, null);
            return;
        }
        new Request.RequestBuilder().url(DomainManager.getApiUrl(AppConstant.MESSAGE_SUMMARY_PATH))
                .method(HttpMethod.HttpGet)
                .withToken(true)
                .async(true)
                .tag("getNotificationSummary")
                .callback(new SimpleCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            if (!response.isSuccessful()) {
                                return;
                            }
                            JSONObject jsonObject = JSON.parseObject(response.body);
                            final JSONObject data = jsonObject == null ? null : jsonObject.getJSONObject("data");
                            if (data == null) {
                                return;
                            }
                            final int count = data.getIntValue("backlogNum") + data.getIntValue("secretaryNum");
                            Logger.logInfo(LogModule.HOME, "未读消息数[%s]", count);
                            postOnMainThread(count, data.toJSONString());
                        } catch (Exception e) {
                            Logger.logInfo(LogModule.HOME, "未读消息解析出错");
                        }
                    }
                })
                .build()
                .execute();
    }

    private static void postOnMainThread(final int count, final String data) {
        ThreadPools.postToMainThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MessageEvent(count, data));
            }
        });
    }
}
