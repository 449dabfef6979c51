/*
 * Runs a camera QR scanner and routes each decoded code. Every decode beeps and posts a
 * QRCodeEvent with the caller's actionType and targetEventId to EventBus, then codes shorter than
 * 10 characters or lacking the "APP_ANGEL" marker close the page with a toast. A marked code is
 * sent with the stored token and user id to the scan endpoint. With no token it is kept in
 * pendingQrCode while the H5 login page opens, and onResume sends it once a token exists or else
 * closes the page. The camera starts in onStart, stops in onStop and is released in onDestroy.
 */
package cn.talrolor.lib.qrcode.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.talrolor.lib.network.http.model.BodyType;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.RequestBodies;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.http.request.SimpleCallback;
import cn.talrolor.lib.qrcode.R;
import cn.talrolor.lib.qrcode.beep.BeepManager;
import cn.talrolor.lib.qrcode.model.QRCodeEvent;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.util.x.ToastUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.widget.navigationbar.GravityConverter;
import cn.talrolor.lib.widget.navigationbar.NavigationBarProvider;
import cn.talrolor.lib.widget.navigationbar.style.NavigationStyle;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;
import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码扫码页
 */
public class QRCodeScanActivity extends FragmentActivity implements QRCodeView.Delegate {
    /**
     * 当前页面是否已开始
     */
    private boolean started = false;
    /**
     * 扫码完成后是否需要关闭页面
     */
    private boolean finishClosingPage;
    /**
     * 传递过来的需要回调的各类事件id
     */
    private long targetEventId;
    /**
     * 扫码声音播放
     */
    private BeepManager beepPlayer;
    /**
     * 二维码扫码view
     */
    private ZBarView zbarView;
    /**
     * 扫码但是需要登录的二维码
     */
    private String pendingQrCode = "";
    /**
     * Request code for the crop screen started by gotoClipActivity.
     */
    private static final int REQUEST_CLIP_IMAGE = 0x21;   // 图片裁剪请求码
    private static final int SCAN_ACTION_CODE = 2;
    /**
     * Taken from the "actionType" extra and sent unchanged in every QRCodeEvent.
     */
    private int actionType;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.setTranslucentStatusBar(this);
        setContentView(R.layout.lib_qrcode_scan);
        // zbarView must be assigned here because onStart, which follows onCreate, opens the camera
        // through it.
        initNavigationBar();
        initScanView();
        readIntentExtras();
    }

    /**
     * 初始化navaigationbar
     */
    private void initNavigationBar() {
        NavigationBar navigationBar = NavigationBarProvider.getInstance().createNavigationBar(this);
        ViewGroup navigationBarContainer = findViewById(R.id.lib_qrcode_scan_navbar_fl);
        // The status bar is translucent, so the container's top padding is set to the status bar
        // height to draw the navigation bar below it rather than under it.
        navigationBarContainer.setPadding(
                navigationBarContainer.getPaddingLeft(),
                DevicesUtils.getStatusBarHeight(this),
                navigationBarContainer.getPaddingRight(),
                navigationBarContainer.getPaddingBottom());
        navigationBarContainer.addView(navigationBar.getView(),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        NavigationStyle navigationStyle = NavigationBarProvider.getInstance().getNavigationStyle();
        // Fully transparent ARGB background with a white title, so the camera preview shows
        // through the bar.
        navigationStyle.setBackgroundColor("#00000000");
        navigationStyle.getTitle().setFontColor("#FFFFFF");
        navigationStyle.getLeftButton().setImageResource(R.drawable.lib_qrcode_back);
        GravityConverter.apply(this, navigationBar, navigationStyle);
        navigationBar.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        navigationBar.getTitleView().setText("扫一扫");
    }

    /**
     * 初始化二维码扫码view
     */
    private void initScanView() {
        zbarView = findViewById(R.id.lib_qrcode_scan_view);
        // Decodes QR codes only. Registering this activity as delegate sends decodes to
        // onScanQRCodeSuccess and camera failures to onScanQRCodeOpenCameraError.
        zbarView.setType(BarcodeType.ONLY_QR_CODE, null);
        zbarView.setDelegate(this);
    }

    private void readIntentExtras() {
        // If the caller sends nothing, these default to 0, 0 and false. actionType and
        // targetEventId go back with the scan result; finishClosingPage is only logged.
        actionType = getIntent().getIntExtra("actionType", 0);
        targetEventId = getIntent().getLongExtra("targetEventId", 0);
        finishClosingPage = getIntent().getBooleanExtra("finishClosingPage", false);
        Logger.logInfo(
                LogModule.QRCODE_SCAN,
                "targetEventId: [%s], finishClosingPage: [%s]",
                targetEventId,
                finishClosingPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the scan view once the activity is being destroyed.
        zbarView.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records that the camera was started, so onStop stops it only after a matching onStart.
        started = true;
        zbarView.startCamera();
        zbarView.startSpotAndShowRect();
        // The player is null until the first successful scan creates it, so before then there is
        // nothing to update.
        if (beepPlayer != null) {
            beepPlayer.updateState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (started) {
            zbarView.stopCamera();
        }
        if (beepPlayer != null) {
            // The player object is kept after close, so a later onStart updates it instead of
            // building a new one.
            beepPlayer.close();
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Logger.logInfo(LogModule.QRCODE_SCAN,
                "result: [%s]", result);
        playBeep();
        // 扫码结果交给发起扫码的页面（QRCodeEventComponent 按 targetEventId 过滤）
        EventBus.getDefault().post(new QRCodeEvent(actionType, targetEventId, result));
        // The event is already posted, so the web page receives even codes rejected here; a
        // 6-character result, for example, gets the error toast and closes the page, yet its text
        // still reaches the listener.
        if (result.length() < 10) {
            ToastUtils.showToast(this, "二维码识别错误", false);
            this.finish();
            return;
        }
        // Codes without the marker end in the else branch with a "not a bidding QR code" toast and
        // close the page.
        if (result.contains("APP_ANGEL")) {//专有二维码标识符
            if (ViewUtils.isEmpty(AuthStore.getToken())) {//未登录时先打开登录页
                // Saved so that onResume can send it once the user comes back from the login page.
                pendingQrCode = result;
                WebComponentRegistry.getHelper().openUrl(this, DomainManager.getH5LoginUrl());
                // Counted when the login page is opened, under the label "扫码登录".
                UMengManager.getInstance().addLoginSuccessNumber("扫码登录");
            } else {
                requestScanResult(result);
            }
        } else {
            ToastUtils.showToast(this, "非招投标业务二维码", false);
            this.finish();
        }

    }

    /**
     * 请求扫码结果
     *
     * @param result 扫码得到的二维码内容
     */
    private void requestScanResult(String result) {
        String url = DomainManager.getApiUrl("/scan/scanQrCode");
        // The JSON body carries the code, the current token and the user id; the log line below
        // records only the URL and the code.
        Map map = new HashMap();
        map.put("qrCode", result);
        map.put("token", AuthStore.getToken());
        map.put("userId", AuthStore.getUserId());
        String json = JsonUtils.toJson(map);
        Logger.logInfo(LogModule.QRCODE_SCAN, "扫码接口传参: [%s]+[%s]", url, result);
        new Request.RequestBuilder().url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBodies.create(BodyType.JSON, json))
                .tag("getScanQrCode")
                .callbackOnMainThread(true)
                .callback(new SimpleCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // Any non-successful HTTP response ends the page with the generic QR-code
                        // error toast.
                        if (!response.isSuccessful() || response == null) {
                            ToastUtils.showToast(QRCodeScanActivity.this, "二维码错误", false);
                            QRCodeScanActivity.this.finish();
                            return;
                        }
                        try {
                            Logger.logInfo(LogModule.QRCODE_SCAN, "扫码接口返回: [%s]", response.getBody());
                            JSONObject jsonObject = JSON.parseObject(response.getBody());
                            // A body that does not parse to an object gets the same toast and
                            // closes the page.
                            if (jsonObject == null) {
                                ToastUtils.showToast(QRCodeScanActivity.this, "二维码错误", false);
                                QRCodeScanActivity.this.finish();
                                return;
                            }
                            // A missing "success" field is null here, and unboxing it in the if
                            // throws, which the catch below turns into the generic error toast.
                            Boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");
                            if (success) {//扫码返回成功
                                JSONObject data = jsonObject.getJSONObject("data");
                                // A successful reply with no "data" object returns without a toast
                                // and leaves the page open.
                                if (data == null) {
                                    return;
                                }
                                String systemInfo = data.getString("systemInfo");
                                String entName = data.getString("entname");
                                String qrCodeType = data.getString("qrCodeType");
                                // Only type "1" is handled; any other type leaves the page open,
                                // and a missing type throws into the catch below.
                                if (qrCodeType.equals("1")) {
                                    // Opens the H5 scan page with the system info, company name
                                    // and scanned code in the query, each URL-encoded.
                                    WebComponentRegistry.getHelper().openUrl(QRCodeScanActivity.this, DomainManager.getH5Url("/scan?systemInfo=" + Uri.encode(systemInfo) + "&entname=" + Uri.encode(entName) + "&qrCode=" + Uri.encode(result)));
                                    // The scan page closes 300 ms later on the main handler, after
                                    // the web page has been asked to open.
                                    AppContext.getMainHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            QRCodeScanActivity.this.finish();
                                        }
                                    }, 300);
                                }
                            } else {
                                // On a failure flag the server's own message is shown before the
                                // page closes.
                                ToastUtils.showToast(QRCodeScanActivity.this, message, false);
                                QRCodeScanActivity.this.finish();
                            }
                        } catch (Exception e) {
                            // Parse or field errors end in the generic toast and close.
                            ToastUtils.showToast(QRCodeScanActivity.this, "二维码错误", false);
                            QRCodeScanActivity.this.finish();
                        }

                    }
                })
                .build()
                .execute();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including right after the login page closes. A
        // pending code plus a token sends the scan again. A pending code without a token means
        // login did not complete, so the page closes. With no pending code the field is simply
        // reset to empty.
        super.onResume();
        String authToken = AuthStore.getToken();
        if (!ViewUtils.isEmpty(pendingQrCode) && !ViewUtils.isEmpty(authToken)) {
            requestScanResult(pendingQrCode);//登录后继续请求扫码结果
        } else if (!ViewUtils.isEmpty(pendingQrCode) && ViewUtils.isEmpty(authToken)) {
            this.finish();//当用户登录没有成功的时候关闭当前页面
        } else {
            pendingQrCode = "";
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    /**
     * 播放声音
     */
    private void playBeep() {
        // Created lazily on the first scan with the application context, so it does not hold a
        // reference to this activity.
        if (beepPlayer == null) {
            beepPlayer = new BeepManager(getApplicationContext(), R.raw.lib_qrcode_beep);
        }
        beepPlayer.playBeep();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Logger.logWarn(LogModule.QRCODE_SCAN, "");
        ToastUtils.showToast(this, "打开相机失败", false);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the right-slide transition to every close, including the back button and the
        // delayed close after a scan.
        overridePendingTransition(R.anim.lib_widget_push_right_in, R.anim.lib_widget_push_right_out);
    }


    /**
     * 裁切图片
     *
     * @param uri 待裁切图片的uri
     */
    public void gotoClipActivity(Uri uri) {
        // A null URI is ignored and no crop screen starts.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.setData(uri);
        // The answer comes back under REQUEST_CLIP_IMAGE; ClipImageActivity replies with RESULT_OK
        // or its own cancel code.
        startActivityForResult(intent, REQUEST_CLIP_IMAGE);
    }
}
