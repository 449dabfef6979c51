/*
 * Chooses between a string request, a file upload and a file download.
 */
package cn.talrolor.lib.network.core.model;

/**
 * 请求类型，决定由哪个Handler处理
 */
public enum RequestType {
    String,
    UploadFile,
    DownloadFile
}
