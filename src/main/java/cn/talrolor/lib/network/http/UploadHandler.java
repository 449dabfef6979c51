/*
 * Builds an upload request on top of the base handler's setup and turns its HTTP response into an
 * HttpResponse. configure lets the base class set up the builder first, then attaches a POST body
 * wrapped in ProgressRequestBody so upload progress reaches the request's listener. handleResponse
 * copies the body text on success. It then passes the result through the request's own interceptor
 * and the global interceptors, any of which can change the result code.
 */
package cn.talrolor.lib.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.R;
import cn.talrolor.lib.network.core.GlobalInterceptors;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.ProgressRequestBody;
import cn.talrolor.lib.network.core.model.ResultCode;
import cn.talrolor.lib.network.core.request.Interceptor;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.util.log.Logger;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传请求
 */

@WorkerThread
public class UploadHandler extends BaseHttpHandler {

    public UploadHandler(@NonNull Request request) {
        super(request);
    }

    @Override
    public void configure(okhttp3.Request.Builder requestBuilder) {
        super.configure(requestBuilder);
        // The upload body is added only after the base class's setup has run.
        addMultipartBody(requestBuilder);
    }

    private void addMultipartBody(okhttp3.Request.Builder httpRequest) {
        // With no file, or a file that is not on disk, nothing is posted here and the builder
        // keeps whatever the base class set.
        if (request.getFile() != null && request.getFile().exists()) {
            // A file type is required whenever a file is attached; the file goes out declared as
            // that type. A missing type fails with NullPointerException.
            if (request.getFileType() == null) {
                throw new NullPointerException("上传文件类型不能为空");
            }
            RequestBody currentBody = RequestBody.create(MediaType.get(request.getFileType()), request.getFile());
            // With a file key, every request param goes out as a text form field, followed by the
            // file part under that key with the file's own name. Values pass through
            // String.valueOf, so a null value is sent as "null". Without a key, the raw file is
            // the whole body.
            if (request.getFileKey() != null) {
                Map<String, Object> params = request.getParams();
                MultipartBody.Builder multipartBody = new MultipartBody.Builder();
                multipartBody.setType(MultipartBody.FORM);
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    multipartBody.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
                multipartBody.addFormDataPart(request.getFileKey(), request.getFile().getName(), currentBody);
                httpRequest.post(new ProgressRequestBody(multipartBody.build(), request.getProgressListener()));
            } else {
                httpRequest.post(new ProgressRequestBody(currentBody, request.getProgressListener()));
            }
        }
    }

    @Override
    @WorkerThread
    public void handleResponse(@NonNull Response response, @NonNull HttpResponse httpResponse) {
        // Guards a null response even though the parameter is marked non-null, giving NoResponse
        // with a message from resources.
        if (response == null) {
            httpResponse.resultCode = ResultCode.NoResponse;
            httpResponse.message = request.getContext().getString(R.string.lib_network_net_msg6);
            return;
        }

        // A non-2xx status returns at once: the body is not read and no interceptor runs, so
        // httpResponse keeps whatever the caller set.
        if (!response.isSuccessful()) {
            return;
        }
        try {
            // string() reads the whole body into memory.
            httpResponse.body = response.body().string();
            httpResponse.resultCode = ResultCode.Success;
        } catch (Exception e) {
            e.printStackTrace();
            // 读取响应失败，与StringHandler一样按超时处理，不再交给校验器
            httpResponse.resultCode = ResultCode.Timeout;
            httpResponse.message = request.getContext().getString(R.string.lib_network_net_msg10);
            return;
        }

        // The request's own interceptor runs before the global ones. The first one that leaves
        // the code other than Success stops the chain.
        Interceptor appValidator = request.getBuilder().getInterceptor();
        if (null != appValidator) {
            appValidator.interceptResponse(request, httpResponse);
            if (httpResponse.resultCode != ResultCode.Success) {
                Logger.logDebug(request.getTag(), "appValidator校验响应不通过，终止");
                return;
            }
        }
        // The global interceptors run in list order, and only if the request's interceptor, when
        // there is one, left Success.
        List<Interceptor> apiValidators = GlobalInterceptors.getInterceptors();
        for (Interceptor validator : apiValidators) {
            validator.interceptResponse(request, httpResponse);
            if (httpResponse.resultCode != ResultCode.Success) {
                Logger.logDebug(request.getTag(), "apiValidator校验响应不通过，终止");
                return;
            }
        }
    }
}
