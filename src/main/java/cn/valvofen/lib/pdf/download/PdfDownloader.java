/*
 * Downloads a PDF from a URL into app-private storage, naming the file by the MD5 of the URL, and
 * reports the result through a DownloadCallback. The byte length of each finished download is
 * stored in preferences. A later call whose file exists with that same nonzero length is answered
 * at once from the file, without any request.
 */
package cn.valvofen.lib.pdf.download;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.core.listener.ProgressListener;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.RequestType;
import cn.talrolor.lib.util.digest.Md5Util;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.storage.PrefsEditor;

import java.io.File;
import java.util.Map;

public class PdfDownloader {
    /**
     * Subdirectory of the app's files directory; it is created when missing.
     */
    private static final String FILE_DIR = "file";
    /**
     * The key is "pdf_" plus the file name, so a hash h gives the key "pdf_h".
     */
    private static final String LENGTH_KEY_FORMAT = "pdf_%s";

    public static void download(String url, DownloadCallback callback) {
        String filename = Md5Util.md5(url);
        File dir = new File(AppContext.getApplication().getFilesDir(), FILE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File saveFile = new File(dir, filename);

        // A missing key reads as 0, which never counts as cached. A file with no recorded length
        // is therefore always fetched again.
        long currentLength = PrefsEditor.create(AppContext.getApplication()).getLong(String.format(LENGTH_KEY_FORMAT, filename), 0L);
        // The length comparison catches a changed or partial file. If 2048 bytes were recorded but
        // the file now holds 1024, the check fails and the file is downloaded again.
        if (saveFile.exists() && currentLength > 0 && currentLength == saveFile.length()) {//已文件缓存
            Logger.logInfo(LogModule.DOWNLOADER, "File already exists, url: [%s], saveFile: [%s]", url, saveFile);
            // On a cache hit, the callback runs on the caller's thread before download returns.
            callback.onResult(true, url, saveFile.getAbsoluteFile());
            return;
        }

        Logger.logInfo(LogModule.DOWNLOADER, "Start download file, url: [%s], saveFile: [%s]", url, saveFile);

        Request request = new Request.Builder()
                .url(url)
                .method(HttpMethod.HttpsGet)
                .requestType(RequestType.DownloadFile)
                .file(saveFile)
                .setSilent(true)
                .callback(new ProgressListener() {

                    @Override
                    public void onRequest(@NonNull Request request) {
                    }

                    @Override
                    public boolean onHeaders(@NonNull Request request, @NonNull Map<String, Object> headers) {
                        return true;
                    }

                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        boolean success = false;
                        // Success needs both a successful response and a file on disk. Only then
                        // is the length recorded, so a failed download never marks a file as
                        // cached.
                        if (response.isSuccessful() && saveFile.exists()) {
                            PrefsEditor.create(AppContext.getApplication()).putAndApply(String.format(LENGTH_KEY_FORMAT, filename), saveFile.length());
                            success = true;
                            Logger.logInfo(LogModule.DOWNLOADER, "Download file success, url: [%s], saveFile: [%s]", url, saveFile);
                        } else {
                            Logger.logWarn(LogModule.DOWNLOADER, "Download file fail, url: [%s], saveFile: [%s]", url, saveFile);
                        }

                        // On the network path, a null callback is allowed; the download still runs
                        // and records its length.
                        if (callback != null) {
                            callback.onResult(success, url, saveFile);
                        }
                    }

                    @Override
                    public void onProgress(long currentLength, long totalLength) {
                    }
                }).build();

        request.execute();
    }

}
