/*
 * Result of a PDF download: a success flag, the source URL and the saved file.
 */
package cn.valvofen.lib.pdf.download;

import java.io.File;

public interface DownloadCallback {
    void onResult(boolean success, String url, File saveFile);
}
