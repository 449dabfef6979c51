/*
 * Runs app start-up setup only in the main process: screen-size adaptation, the push receiver, a
 * Tab web plugin, EventBus, and the activity names known to the web component registry. It
 * subscribes to login-complete events and sends the user back to HomeActivity. Its activity
 * callbacks handle work on each resume: analytics, a token refresh at most once per saved day, a
 * login check on non-splash screens, and the unread-message count on the home screen.
 * goRefreshToken and getDateRefresh share the date kept in AuthStore. The refresh stores today's
 * date, which makes getDateRefresh return false until the day changes.
 */
package com.gardevik.appproduct.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.network.http.model.BodyType;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.RequestBodies;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.http.request.SimpleCallback;
import cn.talrolor.lib.util.activity.ActivityLifecycleAdapter;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.core.model.LoginCompleteEvent;

import cn.valvofen.lib.push.PushManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.jsmethod.AppTabJSMethod;
import com.gardevik.appproduct.login.LoginManager;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.msg.MessageManager;
import com.gardevik.appproduct.push.AppPushReceiver;
import com.gardevik.appproduct.splash.NativeSplashActivity;
import com.sankuai.waimai.router.annotation.RouterService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@RouterService(interfaces = AppLifecycle.class)
@Priority(100)
public class AppNode extends AppLifecycleAdapter {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        // Other processes of the app get none of this setup, including the EventBus subscription
        // and the push receiver.
        if (!isMainProcess) {
            return;
        }

        Logger.logInfo(LogModule.APP, "AppNode begin initialization");

        long startMillis = System.currentTimeMillis();

        initAutoSize();

        // 设置Push接收器
        PushManager.getInstance().setReceiver(new AppPushReceiver());

        // 注册自定义的Tab组件
        WebComponentRegistry.addWebViewPlugin(AppTabJSMethod.class);
        // Without this registration, onReceiveLoginCompleteEvent is never called and
        // login-complete events do not reach this node.
        EventBus.getDefault().register(this);

        // 注册Activity名称
        WebComponentRegistry.addName(HomeActivity.class.getName());
        WebComponentRegistry.addName(NativeSplashActivity.class.getName());

        long endMillis = System.currentTimeMillis();
        Logger.logInfo(LogModule.APP, "AppNode complete initialization, it takes [%s] MS",
                String.valueOf(endMillis - startMillis));
    }

    @Subscribe
    public void onReceiveLoginCompleteEvent(LoginCompleteEvent event) {
        // 回到首页
        Context context = ActivityStack.getInstance().getBottom();
        if (context == null) {
            context = AppContext.getApplication();
        }

        Intent intent = new Intent(context, HomeActivity.class);
        if (!(context instanceof Activity)) {
            // 如果context是非Activity的，需要添加new task的标记，否则会弹错误
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Layouts are scaled from the screen width, custom fragment handling is off, and AutoSize
     * logging is on.
     */
    private void initAutoSize() {
        // 配置日志打印
        AutoSizeConfig.getInstance().setCustomFragment(false).setLog(true)
                .setBaseOnWidth(true);
        // SP 不根据 dp 进行适配
        AutoSizeConfig.getInstance().getUnitsManager().setSupportSP(false);
    }

    /**
     * Supplies the callbacks below, so each activity's resume and pause runs through
     * AppActivityCallbacks.
     */
    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        List<Application.ActivityLifecycleCallbacks> list = new ArrayList<>();
        list.add(new AppActivityCallbacks());
        return list;
    }

    private class AppActivityCallbacks extends ActivityLifecycleAdapter {
        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            // Paired with MobclickAgent.onPause in onActivityPaused.
            MobclickAgent.onResume(activity);
            try {
                String token = AuthStore.getAuthToken();
                // 如果日期对不上，刷新token
                boolean dateChanged = getDateRefresh();
                // A refresh needs both a new day and a non-empty token. Without a token, the
                // refresh and the login check are skipped.
                if (dateChanged && !ViewUtils.isEmpty(token)) {
                    goRefreshToken();
                }
                // The splash screen is skipped, so the login check and prompt dismissal run only
                // once a normal screen resumes.
                if (!(activity instanceof NativeSplashActivity)) {
                    if (!ViewUtils.isEmpty(token)){
                        // Runs on every resume of a non-splash screen while a token exists.
                        LoginManager.getInstance().requestIsLogin("0", activity);
                    }
                    // When the go-login flag is set and a token now exists, the object returned by
                    // getAb is dismissed and the flag is cleared, so this happens once.
                    if (LoginManager.isIsGoLogin() && !ViewUtils.isEmpty(token)) {
                        LoginManager.getAb().dismiss();
                        LoginManager.setIsGoLogin(false);
                    }
                }

                // The unread count is requested whenever the home screen resumes; without a token
                // it is 0, so the badges are cleared after a sign-out.
                if (activity instanceof HomeActivity) {
                    // 设置tab消息红点
                    MessageManager.getInstance().requestUnReadMsgCount();
                }

            } catch (Exception e) {
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            MobclickAgent.onPause(activity);
        }
    }

    /**
     * 刷新token
     */
    private void goRefreshToken() {
        // Any failure while building or sending the request is caught and ignored, leaving the
        // stored token and date unchanged.
        try {
            String url = DomainManager.goRefreshTokenUrl;
            String info = AuthStore.getUserInfo();
            JSONObject object = JSON.parseObject(info);
            // Stays null when no user info is saved or it lacks userId; the request is still sent
            // with that value.
            String userid = null;
            if (object != null) {
                userid = object.getString("userId");
            }
            Map<String,String> map = new HashMap<>();
            map.put("username",userid);
            String params = JsonUtils.toJson(map);
            Log.d("\u5237\u65b0token\u83b7\u53d6\u8def\u5f84", url + "::" + params);

            // Posts {"username": userid} as a JSON body, tagged "goRefreshToken", and asks for a
            // progress indicator while it runs.
            Request request = new Request.RequestBuilder()
                    .url(url)
                    .method(HttpMethod.HttpPost)
                    .body(RequestBodies.create(BodyType.JSON, params))
                    .tag("goRefreshToken")
                    .setShowProgress(true)
                    .callback(new SimpleCallback() {
                        @Override
                        public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                            super.onResponse(request, response);
                            try {
                                // 返回数据含有token，只打印长度
                                String body = response.getBody();
                                Log.d("\u5237\u65b0token\u8fd4\u56de\u6570\u636e", (body != null ? body.length() : 0) + "::");
                                // If the body cannot be parsed, the catch skips the date save
                                // below, so a later resume tries again.
                                JSONObject jsonObject = JSON.parseObject(response.getBody());
                                if (jsonObject != null) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (data != null) {
                                        // The token and user info are replaced only when the
                                        // response carries a "data" object.
                                        AuthStore.setAuthToken(data.getString("access_token"));
                                        AuthStore.setUserInfo(data.toString());
                                    }
                                }
                                // Saved whenever parsing succeeds, even when there is no "data"
                                // object, so getDateRefresh returns false for the rest of that
                                // day.
                                String date = DateUtils.formatDate(DateUtils.currentServerTimeMillis());
                                Log.d("\u83b7\u53d6\u65f6\u95f4\u6233", date + "::");
                                AuthStore.setDate("" + date);
                            } catch (Exception e) {
                            }

                        }
                    }).build();
            // Sends the request; the callback above handles the reply.
            request.execute();
        } catch (Exception e) {
        }
    }

    /**
     * 当前日期与保存的日期不同（或未保存）时，返回true，需要刷新token
     */
    public boolean getDateRefresh() {
        // Builds today's string from server time, not the device clock. Any exception while
        // formatting or reading falls through to false, so a failure here never triggers a
        // refresh.
        Logger.logInfo(LogModule.HOME, "getDateRefresh");
        try {
            String date = DateUtils.formatDate(DateUtils.currentServerTimeMillis());
            String oldDate = AuthStore.getDate();
            if (oldDate == null || ViewUtils.isEmpty(oldDate)) {
                return true;
            } else if (!date.equals(oldDate)) {// 日期不同，刷新token
                return  true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
