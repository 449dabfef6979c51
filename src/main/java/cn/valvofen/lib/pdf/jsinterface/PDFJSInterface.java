/*
 * Connects a web page's JavaScript to PDF download and viewing; each @JavascriptInterface method
 * takes a JSON string or a URL from the page. gotoPDFReader and getPdfExists build the same local
 * path, pdfName + "_" + projectCode passed to DownFileActivity.buildFilePath, and use it only if
 * isInsideDir places it under the file_download directory. goDownPDF turns the JSON into intent
 * extras and starts DownFileActivity. goDownBrowser hands a raw URL to IntentUtils. Bad JSON is
 * only logged, except in getPdfExists, which returns "false".
 */
package cn.valvofen.lib.pdf.jsinterface;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.IOException;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.storage.AppDirs;
import cn.talrolor.lib.util.storage.AssetFileUtils;
import cn.talrolor.lib.util.system.IntentUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.valvofen.lib.pdf.PdfOpenerHolder;
import cn.valvofen.lib.pdf.caltemex.DownFileActivity;
import cn.valvofen.lib.pdf.model.GotoDownPdfJSParameter;
import cn.valvofen.lib.pdf.model.GotoPDFReaderJSParameter;

@Keep
public class PDFJSInterface extends SimpleJSInterface {

    /**
     * Opens "<pdfName>_<projectCode>.pdf" from the download directory through the registered
     * opener, named as DownFileActivity.buildFilePath saves it. The work runs via
     * execute(), and nothing is reported back to the page.
     */
    @JavascriptInterface
    public void gotoPDFReader(final String json) {
        Logger.logInfo(LogModule.PDF, "打开pdfjson: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                // Parsing runs inside the Runnable. A null result or one that fails isValid
                // reaches the else branch, which only logs a warning, and the page gets no reply.
                GotoPDFReaderJSParameter parameter = JsonUtils.parseObject(json, GotoPDFReaderJSParameter.class);
                if (parameter != null && parameter.isValid()) {
                    String projectCode = parameter.getProjectCode();
                    String downloadDir = AppDirs.getDir(AppContext.getApplication(), "file_download") + "/";
                    String filePath = DownFileActivity.buildFilePath(AppContext.getApplication(), parameter.getPdfName() + "_" + projectCode);
                    // pdfName and projectCode come from page JSON. As DownFileActivity saves it, only
                    // the last path segment is kept: pdfName "第3卷/QL-0932清单" with code "1" gives
                    // ".../file_download/QL-0932清单_1.pdf". A path outside the directory is rejected.
                    if (!isInsideDir(downloadDir, filePath)) {
                        Logger.logWarn(LogModule.PDF, "参数不合法");
                        return;
                    }
                    // The opener comes from whatever provider PdfOpenerHolder holds at call time.
                    // Title, size and url pass through unchanged from the JSON.
                    PdfOpenerHolder.getProvider().getOpener().openPdf(parameter.getTitle(),
                            filePath,
                            parameter.getSize(),
                            parameter.getUrl());
                } else {
                    Logger.logWarn(LogModule.PDF, "参数不合法");
                }
            }
        });
    }

    /**
     * The url goes straight to IntentUtils.openUrl on the thread that called this method. There is
     * no JSON parsing and no execute().
     */
    @JavascriptInterface
    public void goDownBrowser(final String url) {
        Logger.logInfo(LogModule.PDF, "下载跳转路径: [%s]", url);
        IntentUtils.openUrl(AppContext.getApplication(),url, true);
    }

    /**
     * Only url is required, through isValid. Every other field goes into the intent even when
     * null, and DownFileActivity can read each value only under the key string used below.
     */
    @JavascriptInterface
    public void goDownPDF(final String json) {
        Logger.logInfo(LogModule.PDF, "下载pdfjson: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                GotoDownPdfJSParameter parameter = JsonUtils.parseObject(json, GotoDownPdfJSParameter.class);
                if (parameter != null && parameter.isValid()) {
                    // The activity is whatever is on top of ActivityStack when the Runnable runs,
                    // not when the page made the call.
                    Activity activity = ActivityStack.getInstance().getTop();
                    Intent intent = new Intent(getActivity(), DownFileActivity.class);
                    intent.putExtra("title", parameter.getTitle());
                    intent.putExtra("url", parameter.getUrl());
                    intent.putExtra("size", parameter.getSize());
                    intent.putExtra("dataId", parameter.getDataId() );
                    intent.putExtra("pdf_id",  parameter.getPdf_id());
                    intent.putExtra("end_time", parameter.getEnd_time());
                    intent.putExtra("pdf_name", parameter.getPdfName());
                    intent.putExtra("projectCode", parameter.getProjectCode());
                    activity.startActivity(intent);
                } else {
                    Logger.logWarn(LogModule.PDF, "参数不合法");
                }
            }
        });
    }

    /**
     * Answers synchronously, without execute(). It returns "true" only when the JSON parses, the
     * path passes isInsideDir and AssetFileUtils.exists finds it. A null parse, an outside path, a
     * missing file or any exception all give "false". Unlike gotoPDFReader, it does not check
     * isValid.
     */
    @JavascriptInterface
    public String getPdfExists(final String json) {
        String result = "false";
        try {
            Logger.logInfo(LogModule.PDF, "getPdfExistsJson: [%s]", json);
            GotoPDFReaderJSParameter parameter = JsonUtils.parseObject(json, GotoPDFReaderJSParameter.class);
            if (parameter != null) {
                String projectCode = parameter.getProjectCode();
                String downloadDir = AppDirs.getDir(AppContext.getApplication(), "file_download") + "/";
                String filePath = DownFileActivity.buildFilePath(AppContext.getApplication(), parameter.getPdfName() + "_" + projectCode);
                boolean isExists = isInsideDir(downloadDir, filePath) && AssetFileUtils.exists(filePath);
                Logger.logInfo(LogModule.PDF, "pdf是否存在: [%s]", isExists+"");
                if(isExists) {
                    result = "true";
                }
            } else {
                Logger.logWarn(LogModule.PDF, "参数不合法");
            }
        } catch (Exception e) {
            // 出错时按不存在处理
        }
        return result;
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. With dir
     * "/d/file_download/", "/d/file_download/a_1.pdf" passes, but "/d/file_download/../x.pdf"
     * becomes "/d/x.pdf" and fails. The appended separator also rejects "/d/file_download2/a.pdf"
     * and the directory itself. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dirPath, String filePath) {
        try {
            String dir = new File(dirPath).getCanonicalPath();
            String file = new File(filePath).getCanonicalPath();
            return file.startsWith(dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
