/*
 * Decorates another RequestBody: content type and length come from it, and writeTo streams it
 * through a counting sink that reports the running byte total against the full length after each
 * write. The listener is held weakly, so a null reference or a collected listener only skips the
 * report while the bytes still go out.
 */
package cn.talrolor.lib.network.core.model;

import android.support.annotation.Nullable;

import cn.talrolor.lib.network.core.listener.ProgressListener;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 包装上传请求体，写出时在工作线程回调上传进度
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    @Nullable
    private final WeakReference<ProgressListener> listenerRef;

    public ProgressRequestBody(RequestBody requestBody, @Nullable WeakReference<ProgressListener> listenerRef) {
        this.requestBody = requestBody;
        this.listenerRef = listenerRef;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing; OkHttp uses -1 for an unknown length, and that value reaches
        // the listener unchanged.
        final long total = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            private long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                ProgressListener listener = listenerRef != null ? listenerRef.get() : null;
                if (listener != null) {
                    listener.onProgress(written, total);
                }
            }
        });
        requestBody.writeTo(progressSink);
        // Needed because the counting sink is buffered; without the flush, trailing bytes could
        // stay unwritten and unreported.
        progressSink.flush();
    }
}
