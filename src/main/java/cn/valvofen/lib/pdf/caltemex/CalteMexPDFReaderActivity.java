/*
 * Shows one PDF in a full-screen page with back and share buttons. It reads the title and location
 * from the launching intent. An http location is first downloaded through PdfDownloader; any other
 * location is used as a local path. The DJContentView is created lazily on the container's first
 * pre-draw. The file is opened by whichever of two events comes second: the first pre-draw, if the
 * path is already known, or the download result, if the view already exists. When the load fails,
 * an error view covers the page, and tapping it loads again.
 */
package cn.valvofen.lib.pdf.caltemex;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.dialog.SharePdfBottomDialog;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.x.ToastUtils;
import cn.talrolor.lib.widget.errorview.ErrorView;
import cn.talrolor.lib.widget.textview.BlodTextview;
import cn.valvofen.lib.pdf.R;
import cn.valvofen.lib.pdf.download.DownloadCallback;
import cn.valvofen.lib.pdf.download.PdfDownloader;

import com.caltemex.showpdf.DJContentView;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CalteMexPDFReaderActivity extends FragmentActivity {
    private DJContentView contentView;
    private SharePdfBottomDialog shareDialog;
    private String url;
    private String title;
    /**
     * Set either by loadPdf for a local location or by the download result, and read by sharing
     * and by openLocalPdf. It is null until one of those runs.
     */
    private String localPath; // 本地路径
    private ErrorView errorView;
    /**
     * One-shot flag, so the reader view is built on the first pre-draw only.
     */
    private boolean pageReady;
    private String downloadUrl;
    private String size;

    private FrameLayout container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DevicesUtils.initWindow(this);
        setContentView(R.layout.lib_pdf_reader);
        readIntent();
        initViews();
        // The error view must exist before loadPdf, because loadPdf sets its visibility first
        // thing.
        initErrorView();
        setupPreDrawListener();
        loadPdf();
    }

    private void initViews() {
        ImageView shareImage = findViewById(R.id.layout_toolbar_iv_share);
        ImageView backImage = findViewById(R.id.layout_toolbar_iv_back);
        BlodTextview headerTitle = findViewById(R.id.layout_toolbar_tv_title);
        headerTitle.setText(title);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap that comes too soon after the first.
                if(ToastUtils.isRapidRepeat()) {
                    return;
                }
                // While a download is still running, localPath is null. new File(null) then throws
                // inside shareFile, the catch takes it, and nothing is shared.
                shareFile(localPath);
            }
        });
    }


    public void shareFile(String path) {
        try {

            // The analytics event is counted before the URI is built, so it is counted even when
            // sharing later fails.
            HashMap<String, String> map = new HashMap<>();
            map.put("ContentName", "采购文件");
            map.put("ContentType", "文件");
            map.put("ShareMedia", "系统分享");
            UMengManager.getInstance().addClickTypeSuccessNumber("btn_app_share",map);

            //由文件得到uri
            Uri fileUri = FileProvider.getUriForFile(this, AppContext.getApplication().getApplicationInfo().packageName + ".fileProvider", new File(path));
            Log.d("share", "uri:" + fileUri);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent, "分享到"));
        } catch (Exception e) {

        }
    }


    /**
     * 授权登录或者分享的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed on to the share SDK after the default handling, so the SDK's
        // own callbacks can fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    private void readIntent() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        size = getIntent().getStringExtra("size");
        downloadUrl = getIntent().getStringExtra("down_url");
        Logger.logInfo(LogModule.PDF, "intent parameter, title: [%s], url: [%s]", title, url);
    }

    private void loadPdf() {
        errorView.setVisibility(View.GONE);
        // A null or empty location never starts a download; the error view shows straight away.
        if (StringUtils.isNotEmpty(url)) {
            // The "http" prefix also matches "https". Any other string is kept as a path and
            // opened later by the pre-draw.
            if (url.startsWith("http")) {
                PdfDownloader.download(url, new DownloadResultCallback(this));
            } else {
                localPath = url;
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, and holding the activity only weakly, so a pending download does not keep a closed
     * page in memory.
     */
    private static class DownloadResultCallback implements DownloadCallback {
        private WeakReference<CalteMexPDFReaderActivity> activityRef;

        public DownloadResultCallback(CalteMexPDFReaderActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResult(boolean success, String url, File saveFile) {
            CalteMexPDFReaderActivity activity = activityRef.get();
            // Results that arrive after the page is gone are dropped.
            if (activity == null || activity.isDestroyed()) return;

            if (success) {
                activity.localPath = saveFile.getAbsolutePath();
                // If the pre-draw has not built the view yet, this call does nothing. The pre-draw
                // later opens the file using the localPath set just above.
                activity.openLocalPdf();
            } else {
                activity.errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupPreDrawListener() {
        // Set before the listener is added, then cleared on the first pre-draw.
        pageReady = true;
        container = findViewById(R.id.lib_pdf_reader_container_fl);

        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 此方法在页面显示到最终位置后才会执行，如不显示，则不执行，所以需此监听
                if (pageReady) {//确定所在页面可显示时才加载
                    // Cleared first, because pre-draw runs before every draw, and the view must be
                    // built only once.
                    pageReady = false;

                    contentView = new DJContentView(CalteMexPDFReaderActivity.this);
                    contentView.setPageSplitColor(Color.parseColor("#F6F8FB"));
                    contentView.setBackgroundColor(Color.parseColor("#F6F8FB"));
                    contentView.freshPDF(); // adjust View PageSplitLine
                    if (StringUtils.isNotEmpty(localPath)) {
                        openLocalPdf();
                    }
                    // The view is added only after the open is attempted, so it appears with its
                    // content.
                    container.addView(contentView);
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    private void openLocalPdf() {
        // contentView is null before the first pre-draw and after onDestroy, and both cases skip
        // the open.
        if (contentView != null) {
            contentView.openFile(localPath);
        }
    }

    private void initErrorView() {
        errorView = new ErrorView(this);
        errorView.setText("加载失败请重试");
        errorView.setVisibility(View.GONE);
        errorView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry runs the whole load again: it hides the error view and, for an http
                // location, downloads again.
                loadPdf();
            }
        });
        ViewGroup contentFl = findViewById(R.id.lib_pdf_reader_other_fl);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        contentFl.addView(errorView,layoutParams);


    }

    @Override
    public void finish() {
        super.finish();
        // Swaps in the slide-out animation for every way the page closes, including the back
        // button.
        overridePendingTransition(R.anim.lib_widget_push_right_in, R.anim.lib_widget_push_right_out);
    }

    @Override
    protected void onDestroy() {
        // The reader's resources are released before super.onDestroy, and the field is cleared so
        // openLocalPdf skips any later call.
        if (contentView != null) {
            contentView.saveFile("");
            contentView.disposeResource();
            contentView = null;
        }
        super.onDestroy();
    }
}
