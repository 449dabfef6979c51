package cn.talrolor.lib.network.http;

import a.ab;
import a.ac;
import a.ad;
import a.w;
import a.x;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.R;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.ProgressRequestBody;
import cn.talrolor.lib.network.core.model.ResultCode;
import cn.talrolor.lib.network.core.request.Interceptor;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.util.log.Logger;

import java.util.List;
import java.util.Map;

/**
 * 上传请求
 */

@WorkerThread
public class UploadRequest extends BaseHttpHandler {

    public UploadRequest(@NonNull Request request) {
        super(request);
    }

    @Override
    public void configure(ab.a_2 request) {
        super.configure(request);
        addMultipartBody(request);
    }

    private void addMultipartBody(ab.a_2 httpRequest) {
        // Only a non-null file that exists gets a body. Otherwise the request keeps whatever the
        // base configuration set.
        if (request.getFile() != null && request.getFile().exists()) {
            // A file type is required whenever a file is attached, even though the body is always
            // declared multipart/form-data. A missing type fails with NullPointerException.
            if (request.getFileType() == null) {
                throw new NullPointerException("上传文件类型不能为空");
            }
            ac currentBody = ac.a(w.a("multipart/form-data"), request.getFile());
            // With a file key, the params go out as form parts followed by the file part. Without
            // one, the raw file is the whole body and the params are not added here.
            if (request.getFileKey() != null) {
                Map<String, Object> params = request.getParams();
                x.a_2 multipartBody = new x.a_2();
                multipartBody.a(x.e);
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Every value is sent as text through String.valueOf, so a null value becomes
                    // "null".
                    multipartBody.a(entry.getKey(), String.valueOf(entry.getValue()));
                }
                multipartBody.a(request.getFileKey(), request.getFile().getName(), currentBody);
                // Wrapping the body passes the request's progress listener along with it.
                httpRequest.a(new ProgressRequestBody(multipartBody.a(), request.getProgressListener()));
            } else {
                httpRequest.a(new ProgressRequestBody(currentBody, request.getProgressListener()));
            }
        }
    }

    @Override
    @WorkerThread
    public void handleResponse(@NonNull ad response, @NonNull HttpResponse httpResponse) {
        if (response == null) {
            httpResponse.code = ResultCode.NoResponse;
            httpResponse.message = request.getContext().getString(R.string.lib_network_net_msg6);
            return;
        }

        if (!response.d()) {
            return;
        }
        try {
            httpResponse.body = response.h().string();
            httpResponse.code = ResultCode.Success;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The app-wide validator runs before the per-request validators. The first one that leaves
        // the code other than Success stops the chain.
        Interceptor appValidator = request.getConfig().getAppValidator();
        if (null != appValidator) {
            appValidator.intercept(request, httpResponse);
            if (httpResponse.code != ResultCode.Success) {
                Logger.logDebug(request.getTag(), "appValidator校验响应不通过，终止");
                return;
            }
        }
        List<Interceptor> apiValidators = request.getValidators();
        for (Interceptor validator : apiValidators) {
            validator.intercept(request, httpResponse);
            if (httpResponse.code != ResultCode.Success) {
                Logger.logDebug(request.getTag(), "apiValidator校验响应不通过，终止");
                return;
            }
        }
    }
}
