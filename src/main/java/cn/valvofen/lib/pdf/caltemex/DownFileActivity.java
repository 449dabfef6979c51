/*
 * A download page for one tender file. It reads the title, URL, size, end time, name, id and
 * project code from the intent, then shows the name, the size and the time left to download. If a
 * file built from the name and project code already exists, the page hands it to the PDF opener
 * and closes at once. Otherwise the action button starts a FileDownloader task into that same path
 * and shows progress in a bar. On completion, the download is reported to the server, the button
 * switches to viewing, and the file is opened. The delete button and closing the page both pause
 * download tasks.
 */
package cn.valvofen.lib.pdf.caltemex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.http.request.SimpleCallback;
import cn.talrolor.lib.network.http.model.BodyType;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.RequestBodies;
import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.storage.AppDirs;
import cn.talrolor.lib.util.storage.AssetFileUtils;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.widget.textview.BlodTextview;
import cn.valvofen.lib.pdf.PdfOpenerHolder;
import cn.valvofen.lib.pdf.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownFileActivity extends AppCompatActivity implements View.OnClickListener {

    private BlodTextview titleView;
    private ImageView backButton;
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView downTimeView;
    private Button actionButton; // 按钮
    private ProgressBar progressBar; // 进度条
    private ImageView deleteButton; // 删除按钮
    /**
     * True while the progress layout is shown and the idle layout is hidden. toggleProgress flips
     * it, and so does the download report once.
     */
    private boolean showingProgress = false; // 是否显示进度
    private LinearLayout missLayout;
    private LinearLayout progressLayout;
    private String size;
    private String title;
    private String url; // 地址
    private String projectCode;
    private String pdfId;
    private String pdfName;
    private String endTime;
    private String dataId;
    /**
     * Set only after a finished download is reported. It stays empty when the file was already
     * found at startup, because that path closes the page.
     */
    private String localPath = "";//本地文件地址
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.initWindow(this);
        setContentView(R.layout.activity_down_file);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        pdfId = intent.getStringExtra("pdf_id");
        size = intent.getStringExtra("size");
        dataId = intent.getStringExtra("dataId");
        endTime = intent.getStringExtra("end_time");
        pdfName = intent.getStringExtra("pdf_name");
        projectCode = intent.getStringExtra("projectCode");

        initViews();
    }

    private void initViews() {
        // Every view below registers this activity as its click listener. onClick acts only on the
        // action button, the back button and the delete button, so taps on the other views do
        // nothing.
        backButton = findViewById(R.id.layout_toolbar_iv_back);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.layout_toolbar_tv_title);
        titleView.setOnClickListener(this);

        fileNameView = findViewById(R.id.down_file_name);
        fileNameView.setOnClickListener(this);

        fileSizeView = findViewById(R.id.down_file_size);
        fileSizeView.setOnClickListener(this);

        progressBar = findViewById(R.id.down_pb);
        progressBar.setOnClickListener(this);

        deleteButton = findViewById(R.id.down_file_delete);
        deleteButton.setOnClickListener(this);

        progressLayout = findViewById(R.id.pd_show_ll);
        progressLayout.setOnClickListener(this);
        actionButton = findViewById(R.id.down_file_bt);
        actionButton.setOnClickListener(this);
        missLayout = findViewById(R.id.pd_miss_ll);
        missLayout.setOnClickListener(this);

        downTimeView = findViewById(R.id.app_down_down_time);
        downTimeView.setOnClickListener(this);


        titleView.setText(title);
        fileNameView.setText(pdfName);
        fileSizeView.setText("文件大小: " + size);
        downTimeView.setText("文件将在" + DateUtils.daysUntilText(endTime) + "后无法下载");

        try {
            // Without both name and project code there is no existing-file check, and the page
            // waits for the button.
            if (pdfName != null && projectCode != null) {

                // The name follows the same rule as buildFilePath: baseName of pdfName + "_" +
                // projectCode, plus ".pdf". For example, pdfName "a/b" and projectCode "7" give
                // "b_7.pdf", the name appPDF.getPdfExists and gotoPDFReader look up.
                String fileName = buildFilePath(this, pdfName + "_" + projectCode);
                if (AssetFileUtils.exists(fileName)) {
                    actionButton.setText("查看招标文件");
                    // Opens the built path, not localPath. If no provider was set, getProvider
                    // returns null, the exception is caught below, and the page stays open.
                    PdfOpenerHolder.getProvider().getOpener().openPdf(title,fileName, size,url);
                    finish();
                    // Zero animations make the hand-off look like the reader opened directly.
                    overridePendingTransition(0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.down_file_bt) { // 下载按钮
            try {
                // The button text doubles as the page state: once it shows the view label, taps
                // open the file instead of downloading it.
                if (actionButton.getText().toString().equals("查看招标文件")) {

                    PdfOpenerHolder.getProvider().getOpener().openPdf(pdfName, localPath, size, url);
                } else {
                    toggleProgress();
                    startDownload();
                }
            } catch (Exception e) {
                e.printStackTrace();
                toggleProgress();
                startDownload();
            }
        } else if (viewId == R.id.layout_toolbar_iv_back) {
            finish();
        } else if (viewId == R.id.down_file_delete) {
            // 删除任务
            FileDownloader.getImpl().pauseAll();
            // The pause above stops every task in the downloader, not just this page's. The toggle
            // then brings back the idle layout.
            toggleProgress();
        }
    }

    @Override
    protected void onDestroy() {
        // After super, all downloader tasks are paused, so leaving the page stops a download in
        // progress.
        super.onDestroy();
        // 清除下载任务
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * 切换和进度
     */
    private void toggleProgress() {
        // Two calls return the layouts to where they started, so each call must pair with the real
        // state of showingProgress.
        showingProgress = !showingProgress;
        if (showingProgress) {
            missLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            missLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 开始下载
     */
    private void startDownload(){
        // Uses the same path rule as initViews, so a finished file is found the next time the page
        // opens. A null project code still builds a name, for example "b_null.pdf" for pdfName
        // "b".
        FileDownloader.getImpl().create(url).setPath(buildFilePath(this, pdfName + "_" + projectCode)).setListener(new FileDownloadListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                // Only completion and progress are acted on. Errors, pauses and retries leave the
                // progress layout showing.
                reportDownloaded(task);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Float division: 512 of 2048 bytes gives 0.25 × 100 = 25. Because it is float
                // division, a zero total does not throw.
                progressBar.setProgress((int) ((soFarBytes * 1f / totalBytes) * 100));
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
            }
        }).start();
    }

    /**
     * Tells the server this user downloaded the file (status "1"). Whatever the server answers,
     * the page then shows the view button and opens the downloaded file.
     */
    private void reportDownloaded(BaseDownloadTask task) {
        // The body is a small JSON object with the download status, the project id taken from the
        // pdf_id extra, and the current user id.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("fileDownStatus", "1");
        paramMap.put("projectId", pdfId);
        paramMap.put("userId", AuthStore.getUserId());
        String param = JsonUtils.toJson(paramMap);

        // A silent POST to the API domain, tagged "updatePdf"; its callback runs the rest of the
        // flow.
        Request request = new Request.Builder()
                .url(DomainManager.getApiUrl("/tender/upFileDownStatus"))
                .method(HttpMethod.HttpPost)
                .body(RequestBodies.create(BodyType.JSON, param))
                .tag("updatePdf")
                .setSilent(true)
                .callback(new SimpleCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // Parse failures are only logged, and the block after this one runs either
                        // way.
                        try {
                            Log.d("文件上传返回数据", response.getBody() + "::");
                            JSONObject body = JSON.parseObject(response.getBody());
                            if (body != null) {
                                body.getJSONObject("data");
                            }
                        } catch (Exception e) {
                            Logger.logWarn(LogModule.PDF, e, "下载上报的返回数据无法解析");
                        }
                        try {
                            File file = new File(task.getPath());
                            localPath = file.getAbsolutePath();
                            Log.d("下载文件地址", localPath);
                            // Flips the flag by hand instead of calling toggleProgress, and sets
                            // both layouts explicitly. The flag was true while downloading, so it
                            // ends false, matching the idle layout set below.
                            showingProgress = !showingProgress;
                            actionButton.setText("查看招标文件");
                            missLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                            PdfOpenerHolder.getProvider().getOpener().openPdf(title, localPath, size,url);
                            // If opening throws, the page stays with the view button, which
                            // tries again.
                            finish();
                        } catch (Exception e) {
                            Logger.logError(LogModule.PDF, e, "打开下载的文件失败");
                        }
                    }
                })
                .build();
        request.execute();
    }

    /**
     * Puts the file in the app's "file_download" directory and returns an absolute path. baseName
     * drops any directory parts of name, so name can never choose the folder.
     */
    public static String buildFilePath(@NonNull Context context, @NonNull String name) {
        File dir = AppDirs.getDir(context, "file_download");
        String fileName = String.format("%s.%s", baseName(name), "pdf");
        File saveFile = new File(dir, fileName);
        return saveFile.getAbsolutePath();
    }

    private static String baseName(@NonNull String name) {
        return new File(name).getName();
    }

}
