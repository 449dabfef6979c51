/*
 * Receives the bytes written so far and the total, as ProgressRequestBody reports them.
 */
package cn.talrolor.lib.network.core.listener;

import cn.talrolor.lib.network.core.request.RequestListener;

/**
 * 带上传/下载进度的请求监听，onProgress在工作线程回调
 */
public interface ProgressListener extends RequestListener {
    void onProgress(long currentLength, long totalLength);
}
