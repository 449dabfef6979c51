/*
 * Centered dialog that presents one VersionBean as an update prompt and drives its download.
 * onCreate inflates the layout. initView then wires both buttons, renders the HTML release notes
 * and picks the forced or optional layout, and setBasicData sets the texts according to the bean's
 * type. The left button records the version as ignored and closes the dialog. The right button
 * passes the bean to VersionChecker.downloadWithListener with an inner DownloadListener, which
 * writes progress and state into this dialog's views and finally opens the downloaded file.
 */
package cn.talrolor.lib.version.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.system.IntentUtils;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.version.R;
import cn.talrolor.lib.version.check.VersionChecker;
import cn.talrolor.lib.version.model.VersionBean;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;
import java.lang.ref.WeakReference;

@Keep
public class UpdateVersionDialog extends Dialog implements View.OnClickListener {

    /**
     * Activity the dialog was built for; used for string resources and dp conversion, and handed
     * to DownloadListener as both its context and its weakly held activity.
     */
    private Activity mContext;
    private VersionBean versionInfo;
    private TextView libVersionTitleIv;
    private TextView tv;
    private TextView content_textview;
    private TextView libVersionBannerLeftBtn;
    private TextView libVersionBannerRightBtn;
    private ProgressBar libVersionBannerActionPb;
    private DialogListener listener;
    private TextView lib_version_view;
    private ImageView libVersionIconImg;


    /**
     * Views exist only after onCreate inflates the layout, so everything shown comes from the bean
     * passed here.
     */
    public UpdateVersionDialog(Activity context, VersionBean versionInfo) {
        super(context, R.style.Theme_Light_Dialog);
        this.mContext = context;
        this.versionInfo = versionInfo;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_version_update);
        setCanceledOnTouchOutside(false);
        initView();
    }


    /**
     * 初始化显示数据
     * content_textview 更新内容
     * lib_version_title_iv 标题
     * lib_version_banner_left_btn 左按钮
     * lib_version_banner_right_btn 右按钮
     */
    private void initView() {
        lib_version_view = findViewById(R.id.lib_version_view);
        libVersionTitleIv = findViewById(R.id.lib_version_title_iv);
        content_textview = findViewById(R.id.content_textview);

        libVersionBannerLeftBtn = findViewById(R.id.lib_version_banner_left_btn);
        libVersionBannerRightBtn = findViewById(R.id.lib_version_banner_right_btn);
        libVersionBannerActionPb = findViewById(R.id.lib_version_banner_action_pb);
        libVersionBannerLeftBtn.setOnClickListener(this);
        libVersionBannerRightBtn.setOnClickListener(this);

        // Raw newline and tab characters are removed before HTML rendering, so line breaks must
        // come from tags in the content; a null content throws here.
        String versionContent = versionInfo.getVersionContent().replace("\n", "").replace("\t", "");
        content_textview.setText(Html.fromHtml(versionContent));
        //强制更新处理
        if (versionInfo.isForceUpdate()) {
            // Forced updates hide the decline button and the separator view and show the progress
            // bar at once, leaving only the update action.
            libVersionBannerActionPb.setVisibility(View.VISIBLE);
            libVersionBannerRightBtn.setVisibility(View.VISIBLE);
            libVersionBannerLeftBtn.setVisibility(View.GONE);
            lib_version_view.setVisibility(View.GONE);

            setBottomBtnHorMargin(0);
        }
        //非强制
        else {

            // Optional updates show both buttons and the separator, and keep the progress bar
            // hidden until a download starts.
            lib_version_view.setVisibility(View.VISIBLE);
            libVersionBannerRightBtn.setVisibility(View.VISIBLE);
            libVersionBannerLeftBtn.setVisibility(View.VISIBLE);
            libVersionBannerActionPb.setVisibility(View.GONE);

            setBottomBtnHorMargin(0);
        }

        setBasicData();
    }

    /**
     * Edits the existing layout params in place without calling setLayoutParams. It runs during
     * onCreate, before the first layout pass, and both callers pass 0.
     */
    private void setBottomBtnHorMargin(int margin) {
        if (null != libVersionBannerRightBtn) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) libVersionBannerRightBtn.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
        }
        if (null != libVersionBannerActionPb) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) libVersionBannerActionPb.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
        }
    }

    private void setBasicData() {
        //UI Version Name
        String versionName = versionInfo.getVersionName();


        // Type 0 gets the app name in the title: versionName 2.1.0 gives 发现 + app name + v2.1.0 +
        // 新版本. Any other type gets a shorter title without the app name and plain cancel and
        // update labels.
        if (versionInfo.getType() == 0) {
            if (versionInfo.isForceUpdate()) {
                libVersionBannerRightBtn.setText("立即更新");
            } else {
                libVersionBannerRightBtn.setText("马上升级");

            }
            libVersionBannerLeftBtn.setText("暂不升级");

            String appName = mContext.getString(R.string.app_name);
            libVersionTitleIv.setText("发现" + appName + "v" + versionName + "新版本");
        } else {
            libVersionBannerLeftBtn.setText("取消");
            libVersionBannerRightBtn.setText("更新");
            libVersionTitleIv.setText("v" + versionName + "新版本发布");
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Declining records the version name as ignored before closing, so a later type 0 check
        // skips it unless that version becomes forced.
        if (viewId == R.id.lib_version_banner_left_btn) {
            if (versionInfo != null) {
                VersionChecker.getInstance().ignoreVersion(versionInfo.getVersionName());
            }
            this.dismiss();
        } else if (viewId == R.id.lib_version_banner_right_btn) {
            // Starts only when a URL exists. The listener constructor switches the buttons to the
            // progress state at once, and the dialog stays open to show progress.
            if (versionInfo != null && !ViewUtils.isEmpty(versionInfo.getVersionUrl())) {
                VersionChecker.getInstance().downloadWithListener(versionInfo, new DownloadListener(mContext, mContext));
            }
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        /*** 设置动画 ***/
        window.setWindowAnimations(R.style.dialogStyle);
        window.setBackgroundDrawable(new ColorDrawable(0));
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        // With 46 dp of decor padding on each side and MATCH_PARENT width, the dialog spans the
        // screen width minus 92 dp. The transparent background lets the layout draw its own shape.
        int padding = DevicesUtils.dp2px(mContext, 46);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setAttributes(layoutParams);
    }


    public interface DialogListener {
        void onResult(Dialog dialog, boolean isConfirm);
    }

    /**
     * An inner class, so it writes directly into the enclosing dialog's view fields and reads its
     * versionInfo.
     */
    private class DownloadListener extends FileDownloadListener {

        /**
         * Held weakly so a running download does not keep the activity alive; each callback that
         * touches views first checks that it is still reachable.
         */
        private WeakReference<Activity> activityRef;
        private Context appContext;

        public DownloadListener(@NonNull Context context, @NonNull Activity activity) {
            // The application context is what opens the downloaded file, so installation does not
            // depend on the activity.
            this.appContext = context.getApplicationContext();
            this.activityRef = new WeakReference<>(activity);
            libVersionBannerActionPb.setVisibility(View.VISIBLE);
            libVersionBannerLeftBtn.setVisibility(View.GONE);
            libVersionBannerRightBtn.setText(R.string.lib_version_download_progress);
        }

        @Override
        protected void pending(final BaseDownloadTask task, int soFar, int total) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFar, int total) {
            // Computed in float before scaling: 512 of 2048 bytes gives 0.25 * 100 = 25.0, shown
            // as 25 on the bar.
            Activity activity = activityRef.get();
            if (activity != null && libVersionBannerActionPb != null) {
                float percentage = 1.0f * soFar / total * 100;
                Logger.logDebug(LogModule.VERSION, "Download apk, total: [%s], current: [%s], percent: [%s]", total, soFar, percentage);
                libVersionBannerActionPb.setProgress((int) percentage);
            }
        }

        @Override
        protected void completed(final BaseDownloadTask task) {
            Activity activity = activityRef.get();
            // Marks the version ignored as soon as the download finishes, even if the activity is
            // gone, so optional prompts for it stop.
            VersionChecker.getInstance().ignoreVersion(versionInfo.getVersionName());
            if (activity != null && libVersionBannerActionPb != null) {
                libVersionBannerActionPb.setProgress(100);
                libVersionBannerActionPb.setVisibility(View.INVISIBLE);
                libVersionBannerRightBtn.setText(R.string.lib_version_download_install);
            }
            // The file check and install run 500 ms later on the main handler; a missing file is
            // only logged.
            AppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    File file = new File(task.getPath());
                    if (file.exists()) {
                        // Dismisses only when getIsForceUpdating returns 0; for any other value
                        // the dialog stays on screen behind the installer.
                        if (versionInfo.getIsForceUpdating() == 0) {
                            dismiss();
                        }
                        Logger.logInfo(LogModule.VERSION, "下载已完成，安装APK");
                        IntentUtils.openFile(appContext, file);
                    } else {
                        Logger.logWarn(LogModule.VERSION, "下载文件不存在");
                    }
                }
            }, 500);
        }

        @Override
        protected void started(final BaseDownloadTask task) {
            super.started(task);
            Logger.logInfo(LogModule.VERSION, "开始下载文件");
            Activity activity = activityRef.get();
            // Sets the downloading text again when the task actually starts, after the constructor
            // set it first.
            if (activity != null && libVersionBannerActionPb != null) {
                libVersionBannerRightBtn.setText(R.string.lib_version_download_progress);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFar, int total) {
            Logger.logWarn(LogModule.VERSION, "暂停下载文件");
            Activity activity = activityRef.get();
            if (activity != null && libVersionBannerActionPb != null) {
                // Paused and error states change only the button text; the progress bar keeps its
                // last value.
                libVersionBannerRightBtn.setText(R.string.lib_version_download_paused);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Logger.logWarn(LogModule.VERSION, "下载文件出错");
            Activity activity = activityRef.get();
            if (activity != null && libVersionBannerActionPb != null) {
                libVersionBannerRightBtn.setText(R.string.lib_version_download_error);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            Logger.logWarn(LogModule.VERSION, "下载文件警告");
        }
    }

}
