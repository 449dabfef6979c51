/*
 * Fills an update screen from a VersionBean passed in the arguments and turns its two buttons into
 * actions. The left button tells VersionChecker to ignore this version name and reports false to
 * the ActionCallback. The right button starts a download through VersionChecker with a
 * DownloadListener that drives the progress bar and button label. When the download completes, it
 * opens the file. Views are bound in onActivityCreated before listeners and content, and the
 * activity cast in onAttach is what the listener and title code use later.
 */
package cn.talrolor.lib.version.updatedialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.system.IntentUtils;
import cn.talrolor.lib.version.R;
import cn.talrolor.lib.version.check.VersionChecker;
import cn.talrolor.lib.version.model.VersionBean;
import cn.talrolor.lib.widget.callback.ActionCallback;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpdateVersionFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only by newInstance and not kept in the arguments; it may be null, so every use is
     * guarded.
     */
    private ActionCallback callback;

    private TextView versionView;
    private TextView contentView;
    protected ImageView iconView;
    protected TextView titleView;

    protected TextView leftButton;
    protected TextView rightButton;
    protected ProgressBar progressBar;

    private VersionBean versionBean;

    /**
     * Assigned in onAttach and used for the download listener's application context and for the
     * version name in the title.
     */
    private FragmentActivity activity;


    public static UpdateVersionFragment newInstance(@NonNull VersionBean bean, ActionCallback callback) {
        UpdateVersionFragment fragment = new UpdateVersionFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("versionInfo", bean);
        fragment.setArguments(bundle);

        fragment.callback = callback;

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a FragmentActivity.
        this.activity = (FragmentActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_version_update, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: bindListeners and loadVersionInfo dereference the fields bindViews
        // assigns, and getView() returns the view inflated in onCreateView.
        bindViews(getView());
        bindListeners();
        loadVersionInfo();
    }

    private void bindViews(View rootView) {
        versionView = rootView.findViewById(R.id.lib_version_view);
        iconView = rootView.findViewById(R.id.lib_version_icon_img);
        titleView = rootView.findViewById(R.id.lib_version_title_iv);
        contentView = rootView.findViewById(R.id.content_textview);
        leftButton = rootView.findViewById(R.id.lib_version_banner_left_btn);
        rightButton = rootView.findViewById(R.id.lib_version_banner_right_btn);
        progressBar = rootView.findViewById(R.id.lib_version_banner_action_pb);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();

        // Left button: records this version name as ignored, when a bean was loaded, then reports
        // false to the callback if one is set.
        if (viewID == R.id.lib_version_banner_left_btn) {
            if (versionBean != null) {
                VersionChecker.getInstance().ignoreVersion(versionBean.getVersionName());
            }
            if (callback != null) {
                callback.onResult(false);
            }
        } else if (viewID == R.id.lib_version_banner_right_btn) {
            // The download starts only when a bean is loaded and its URL is non-empty; building
            // the DownloadListener switches the UI to its downloading state right away.
            if (versionBean != null && !TextUtils.isEmpty(versionBean.getVersionUrl())) {
                VersionChecker.getInstance().downloadWithListener(versionBean, new DownloadListener(activity,this));//传入当前类防止内存泄露
            }
        }
    }

    /**
     * When the arguments are missing or hold no VersionBean, versionBean stays null, the views
     * keep their layout defaults, and onClick skips both bean actions.
     */
    private void loadVersionInfo() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Parcelable parcelable = arguments.getParcelable("versionInfo");
            if (parcelable != null && parcelable instanceof VersionBean) {
                versionBean = (VersionBean) parcelable;

                showVersionInfo();
                updateButtons();
            }
        }
    }

    private void showVersionInfo() {
        android.util.Log.d("文本内容", versionBean.getVersionContent());
        String html = "<p>\n" +
                "\t1,请输入<span style=\"color:#006600;\">要编</span><span style=\"color:#E56600;\">辑的内</span>容\n" +
                "</p>\n" +
                "<p>\n" +
                "\t<span style=\"background-color:#FF9900;\">2,请容</span>\n" +
                "</p>\n" +
                "<p>\n" +
                "\t<span><strong>3,请输入</strong></span>\n" +
                "</p>";
        contentView.setText(Html.fromHtml(html));

        //强制更新
        if (versionBean.isForceUpdate()) {
            progressBar.setVisibility(View.VISIBLE);

            rightButton.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.GONE);
            versionView.setVisibility(View.GONE);
            setButtonsMargin(0);
        } else {
            versionView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            setButtonsMargin(0);
        }
    }

    /**
     * Edits the existing layout params objects in place, setting both side margins; the casts
     * assume the parents supply MarginLayoutParams, otherwise a ClassCastException is thrown.
     */
    private void setButtonsMargin(int margin) {
        if (rightButton != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)rightButton.getLayoutParams();
                lp.leftMargin = margin;
                lp.rightMargin = margin;
        }
        if (progressBar != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)progressBar.getLayoutParams();
            lp.leftMargin = margin;
            lp.rightMargin = margin;
        }
    }

    private void updateButtons() {
        // Type 0 uses one label pair and the bean title as is; any other type uses the other pair
        // and prefixes "V" plus the version name read from the activity. For example, "2.1" and "
        // beta" give "V2.1 beta".
        if (versionBean.getType() == 0) {
            leftButton.setText("暂不升级");
            rightButton.setText("马上升级");

            titleView.setText(versionBean.getVersionTitle());
        } else {
            leftButton.setText("取消");
            rightButton.setText("更新");

            String versionName= DevicesUtils.getVersionName(activity);
            titleView.setText("V" + versionName + versionBean.getVersionTitle());
        }
    }

    /**
     * Static and holding only an application context plus a weak reference, so the fragment can be
     * collected while a download runs; each callback re-reads the reference and skips UI work once
     * it is cleared.
     */
    private static class DownloadListener extends FileDownloadListener {

        private Context appContext;
        private WeakReference<UpdateVersionFragment> fragmentRef;

        /**
         * Touches the fragment's views directly, so it must be built after bindViews has run, as
         * it is from onClick.
         */
        public DownloadListener(@NonNull Context context, @NonNull UpdateVersionFragment fragment) {
            this.appContext = context.getApplicationContext();
            this.fragmentRef = new WeakReference<>(fragment);

            fragment.progressBar.setVisibility(View.VISIBLE);
            fragment.leftButton.setVisibility(View.GONE);
            fragment.rightButton.setText(R.string.lib_version_download_progress);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            UpdateVersionFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.progressBar != null) {
                    // Multiplying by 1.0f forces float division: 2,500,000 of 10,000,000 bytes
                    // gives 25.0, so the bar is set to 25. With totalBytes 0 the result is NaN or
                    // Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                    float percent = soFarBytes * 1.0f / totalBytes * 100;
                    Logger.logDebug(LogModule.VERSION, "Download apk, total: [%s], current: [%s], percent: [%s]", totalBytes, soFarBytes, percent);
                    fragment.progressBar.setProgress((int) percent);
                }
            }
        }

        @Override
        protected void completed(final BaseDownloadTask task) {
            // The label changes only while the fragment and its progress bar still exist.
            UpdateVersionFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.progressBar != null) {
                    fragment.progressBar.setProgress(100);
                    fragment.rightButton.setText(R.string.lib_version_download_install);
                }
            }

            // The install step runs 500 ms later on the main thread even if the fragment is gone,
            // using only appContext and the file built from task.getPath().
            AppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The path comes from the finished task, and the file is opened only if it
                    // exists on disk; otherwise only a warning is logged.
                    File file = new File(task.getPath());
                    if (file.exists()) {
                        Logger.logInfo(LogModule.VERSION, "下载已完成，安装APK");
                        IntentUtils.openFile(appContext, file);
                    } else {
                        Logger.logWarn(LogModule.VERSION, "下载文件不存在");
                    }
                }
            }, 500);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            // Repeats the UI state the constructor set. The progressBar check also stands in for
            // the two buttons, since bindViews assigns all three together.
            super.started(task);

            Logger.logInfo(LogModule.VERSION, "开始下载文件");

            UpdateVersionFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.progressBar != null) {
                    fragment.leftButton.setVisibility(View.GONE);
                    fragment.rightButton.setText(R.string.lib_version_download_progress);
                }
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only the label changes; the bar keeps the last progress value.
            Logger.logWarn(LogModule.VERSION, "暂停下载文件");

            UpdateVersionFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.progressBar != null) {
                    fragment.rightButton.setText(R.string.lib_version_download_paused);
                }
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable ex) {
            // Only the label changes: the bar and the hidden left button stay as they were, so the
            // screen stays in its download state with an error label.
            Logger.logWarn(LogModule.VERSION, "下载文件出错");

            UpdateVersionFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.progressBar != null) {
                    fragment.rightButton.setText(R.string.lib_version_download_error);
                }
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            // Logs only and leaves the UI unchanged.
            Logger.logWarn(LogModule.VERSION, "下载文件警告");
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }
    }
}
