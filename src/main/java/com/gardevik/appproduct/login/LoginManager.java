package com.gardevik.appproduct.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.http.request.SimpleCallback;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.core.model.UpdateTokenEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.gzhjy.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide singleton that checks whether the stored login is still valid for this device and,
 * if not, clears it and shows the sign-out dialog.
 */
@Keep
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Static flag set when the user taps the dialog's login button; read through isIsGoLogin.
     */
    private static boolean isGoLogin = false;

    public static boolean isIsGoLogin() {
        return isGoLogin;
    }

    public static void setIsGoLogin(boolean isGoLogin) {
        LoginManager.isGoLogin = isGoLogin;
    }

    private static AlertDialog ab;

    public static AlertDialog getAb() {
        return ab;
    }

    public static void setAb(AlertDialog ab) {
        LoginManager.ab = ab;
    }

    private LoginManager() {
    }

    /**
     * Keeps checks from overlapping: set before the request is sent, cleared at the end of its
     * response callback.
     */
    private boolean isChecking = false;

    /**
     * With tag "2" and no stored login flag, only the stored token is posted as an event and no
     * request is made. Otherwise a request needs a stored login flag, a user id and no check in
     * flight.
     */
    public void requestIsLogin(String loginTag, final Activity activity) {

        String login = AuthStore.getLogin();
        if (loginTag.equals("2") && ViewUtils.isEmpty(login)) {
            String token = AuthStore.getAuthToken();
            EventBus.getDefault().post(new UpdateTokenEvent(
                    token));
            return;
        }

        if (!this.isChecking && !ViewUtils.isEmpty(login)) {
            String userId = AuthStore.getUserId();
            // Nothing to verify without a user id; isChecking stays false so a later call can try
            // again.
            if (StringUtils.isEmpty(userId)) {
                return;
            }
            this.isChecking = true;
            String url = DomainManager.getApiUrl(AppConstant.PORTVERIFY + "?userId=" + userId);
            new Request.RequestBuilder().url(url).method(HttpMethod.HttpGet).withToken(true)
                    .tag("requestIsLoginApi").async(true).callback(
                    new SimpleCallback() {
                        @Override
                        public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                            super.onResponse(request, response);

                            Logger.logInfo(LogModule.PUSH, "获取regid返回: [%s]", response.resultCode);
                            try {
                                JSONObject jsonObject = JSON.parseObject(response.getBody());
                                if (jsonObject != null) {
                                    boolean success = jsonObject.getBooleanValue("success");

                                    JSONObject json = jsonObject.getJSONObject("data");
                                    // If the response has no data, regId stays the literal "null",
                                    // which differs from any stored id other than "null", so a
                                    // successful response without data still signs the user out.
                                    String regId = "null";
                                    String bindingDate = "";
                                    String phoneName = "";
                                    boolean isUpPhone = false;
                                    if (json != null) {
                                        regId = json.getString("regId");
                                        bindingDate = json.getString("bindingDate");
                                        phoneName = json.getString("phoneName");
                                        isUpPhone = json.getBooleanValue("isUpPhone");
                                    }

                                    // Signs out only when success is true and the server's id
                                    // differs from the stored one or the phone was re-bound.
                                    // Example: stored "A", server "B" signs out; stored "A",
                                    // server "A", isUpPhone false keeps the session.
                                    if (success && (!AuthStore.getRegId().equals(regId) || isUpPhone)) {

                                        //将用户存储信息删除
                                        AuthStore.setRegId("");
                                        // Credentials are cleared before the dialog appears, so
                                        // later checks see no login.
                                        AuthStore.setAuthToken("");
                                        AuthStore.setLogin("");

                                        goLoginPage(bindingDate, phoneName, isUpPhone, AuthStore.getUserName(), activity);
                                        //删除缓存
                                        AppContext.getMainHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                WebStorage.getInstance().deleteAllData();
                                            }
                                        }, 400);
                                    }


                                }
                            } catch (Exception e) {
                                // Parse errors are only printed, so the guard below is still
                                // reset.
                                e.printStackTrace();
                            }
                            LoginManager.this.isChecking = false;
                        }
                    }).build().execute();

        }

    }

    /**
     * Shows the sign-out dialog with one of two messages; the ok button opens the H5 login page,
     * the cancel button returns to HomeActivity.
     */
    public void goLoginPage(String bindingDate, String phoneName, boolean isUpPhone, String userName, final Activity activity) {
        LinearLayout dialogView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.app_islogin_dialog, null);
        TextView ok_bt = dialogView.findViewById(cn.talrolor.container.R.id.ok_bt);
        TextView ok_cancle = dialogView.findViewById(R.id.ok_cancle);
        TextView login_out_content = dialogView.findViewById(R.id.login_out_content);

        String otherDeviceMessage = "您的账号于" + bindingDate + "在另一台" + phoneName + "登录了示例平台，当前设备已做下线处理。如非本人操作，则密码可能已泄露，请及时修改登录密码。";
        String phoneReboundMessage = "原手机号已被其他用户绑定，您可返回登录页，通过用户名 (" + userName + ") 和密码重新登录，并在【设置中】中绑定新手机号。";
        String message = isUpPhone ? phoneReboundMessage : otherDeviceMessage;
        // Text goes through Html.fromHtml, so markup in the server-sent date or phone name is
        // rendered as HTML.
        login_out_content.setText(Html.fromHtml(message));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        // Kept in a static field so the listeners below can reach and dismiss it.
        LoginManager.setAb(builder.show());
        LoginManager.getAb().setCanceledOnTouchOutside(false);
        // Back key and outside touches cannot close it; the user has to pick a button.
        LoginManager.getAb().setCancelable(false);
        LoginManager.getAb().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                LoginManager.getAb().dismiss();
                Activity top = ActivityStack.getInstance().getTop();
                Intent intent = new Intent(top, HomeActivity.class);
                top.startActivity(intent);
            }
        });
        ok_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.setIsGoLogin(true);
                WebComponentRegistry.getHelper().openUrl(activity, DomainManager.getH5LoginUrl());
                activity.overridePendingTransition(cn.talrolor.lib.util.R.anim.anim_bottom_in, cn.talrolor.lib.util.R.anim.anim_bottom_out);
            }
        });
        ok_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to HomeActivity through whatever activity is on top, not necessarily the
                // one passed in.
                LoginManager.getAb().dismiss();
                Activity top = ActivityStack.getInstance().getTop();
                Intent intent = new Intent(top, HomeActivity.class);
                top.startActivity(intent);
            }
        });

    }
}
