/*
 * Downloads a response body into the request's file, resuming when possible. configure adds a
 * Range header asking for the bytes after the file's current length. handleResponse checks the
 * status, runs interceptors, and opens the file in append or overwrite mode depending on whether
 * the response signals range support. It then copies the body with writeStream, which reports
 * progress and stops if the request is canceled. The result code ends as Success, Canceled or
 * NoResponse, or is left unchanged on a non-successful status or a write error.
 */
package cn.talrolor.lib.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.R;
import cn.talrolor.lib.network.core.GlobalInterceptors;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.RequestType;
import cn.talrolor.lib.network.core.model.ResultCode;
import cn.talrolor.lib.network.core.listener.ProgressListener;
import cn.talrolor.lib.network.core.request.Interceptor;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.util.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * 下载请求
 */
@WorkerThread
public final class DownloadHandler extends BaseHttpHandler {
    private static final int BUFFER_SIZE = 32 * 1024;

    public DownloadHandler(Request request) {
        super(request);
    }

    /**
     * 添加Range Header
     */
    @WorkerThread
    @Override
    public void configure(okhttp3.Request.Builder requestBuilder) {
        super.configure(requestBuilder);
        addRangeHeader(requestBuilder);
    }

    @WorkerThread
    private void addRangeHeader(okhttp3.Request.Builder requestBuilder) {
        if (shouldResume()) {
            // Example: a partial file of 1,048,576 bytes sends "bytes=1048576-", asking only for
            // the remaining bytes.
            requestBuilder.header("RANGE", "bytes=" + request.getFile().length() + "-");
        }
    }

    @WorkerThread
    private boolean shouldResume() {
        File file = request.getFile();
        //在支持续传,且是下载文件的时候
        return request.isResumable() && request.getRequestType() == RequestType.DownloadFile && file != null && file.exists() && file.length() > 0;
    }

    /**
     * 处理下载响应,把内容写入文件
     */
    @WorkerThread
    @Override
    public void handleResponse(@Nullable Response response, @NonNull HttpResponse result) {
        if (response == null) {
            result.resultCode = ResultCode.NoResponse;
            result.message = request.getContext().getString(R.string.lib_network_net_msg6);
            return;
        }
        // A code() of 416 is treated as the file being complete already: the result is Success and
        // the file is left untouched.
        if (response.code() == 416) {
            Logger.logWarn(request.getUrl(), "文件已经下载完毕，不需要再次下载，终止本次请求");
            result.resultCode = ResultCode.Success;
            return;
        }
        // When isSuccessful() is false the result is returned without setting a code here.
        if (!response.isSuccessful()) return;
        boolean success = false;
        boolean canceled = false;
        Interceptor interceptor = request.getBuilder().getInterceptor();
        // Interceptors run before the body is written, the request's own first and then the
        // global ones.
        if (interceptor != null) {
            interceptor.interceptResponse(request, result);
        }
        for (Interceptor globalInterceptor : GlobalInterceptors.getInterceptors()) {
            globalInterceptor.interceptResponse(request, result);
        }
        //通过该变量来确定是否支持续传(并不是最准确的方式)
        boolean isRangeSupported = isRangeSupported(response);
        File file = request.getFile();
        // Appending needs both existing bytes and range support in the response. Otherwise
        // FileOutputStream truncates the file and the body is written from byte zero, even if a
        // Range header was sent.
        boolean useExists = file.length() > 0 && isRangeSupported;
        Logger.logDebug(request.getUrl(), "文件总大小", String.valueOf(response.body().contentLength()), String.format("当前是否断点续传%s", useExists));
        OutputStream output = null;
        try {
            output = new FileOutputStream(file, useExists);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        InputStream input = response.body().byteStream();
        try {
            canceled = !writeStream(response.body().contentLength(), input, output, isRangeSupported);
            success = true;
        } catch (Exception e) {
            // An exception while reading or writing is printed and leaves both flags false, so the
            // result code is not changed here.
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (canceled) {
            result.resultCode = ResultCode.Canceled;
        } else if (success) {
            result.resultCode = ResultCode.Success;
        }
    }

    /**
     * 是否支持Range范围下载
     */
    @WorkerThread
    public boolean isRangeSupported(Response response) {
        if (response == null || !request.isResumable()) return false;
        // Range support is taken from either an Accept-Ranges value of exactly "bytes" or a
        // Content-Range starting with "bytes"; a non-resumable request never counts as ranged.
        if ("bytes".equals(response.header("Accept-Ranges"))) {
            return true;
        }
        String contentRange = response.header("Content-Range");
        return contentRange != null && contentRange.startsWith("bytes");
    }

    /**
     * 写入流
     *
     * @param contentLength 响应内容长度
     * @return 被取消时返回false
     */
    @WorkerThread
    public boolean writeStream(long contentLength, InputStream input, OutputStream output, boolean isRange) throws IOException {
        long downloaded = 0;
        if(contentLength <= 0){
            // available() gives only the bytes readable without blocking, so with an unknown
            // length the progress total can be smaller than the real size.
            contentLength = input.available();
        }
        File file = request.getFile();
        long originalSize = 0;
        // The file length is read before anything is written: in append mode it is the size
        // already on disk, and after truncation it is 0. Example: 400 bytes on disk plus a
        // 600-byte body report progress up to 1000 of 1000.
        if (isRange && file != null && file.exists() && file.length() > 0) {
            originalSize = file.length();//原先下载过多少
            contentLength = contentLength + originalSize;
        }
        int len;
        byte[] buffer = new byte[BUFFER_SIZE];
        while ((len = input.read(buffer, 0, buffer.length)) != -1) {
            // Cancellation is checked after each read and before writing, so up to one 32 KiB
            // buffer is read but not written; bytes written so far stay in the file.
            if (request.isCanceled()) {
                return false;
            }
            output.write(buffer, 0, len);
            downloaded += len;
            //下载进度
            if (request.getProgressListener() != null) {
                ProgressListener progressListener = request.getProgressListener().get();
                if (progressListener != null) {
                    progressListener.onProgress(downloaded + originalSize, contentLength);
                }
            }
        }
        return true;
    }

}
