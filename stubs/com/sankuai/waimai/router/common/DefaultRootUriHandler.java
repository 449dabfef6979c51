/*
 * Stand-in for WMRouter's common.DefaultRootUriHandler. With no annotation processor there is no
 * route table: a URI of the app's scheme and host (native://app/<path>) starts the app's activity
 * whose manifest intent-filter declares that path; any other URI goes to whatever activity views
 * it (e.g. the browser for http).
 */
package com.sankuai.waimai.router.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.waimai.router.components.RouterComponents;
import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.core.OnCompleteListener;
import com.sankuai.waimai.router.core.UriRequest;

public class DefaultRootUriHandler {
    private final Context context;
    private final String defaultScheme;
    private final String defaultHost;
    private OnCompleteListener globalOnCompleteListener;

    public DefaultRootUriHandler(Context context, String defaultScheme, String defaultHost) {
        this.context = context;
        this.defaultScheme = defaultScheme;
        this.defaultHost = defaultHost;
    }

    public void setGlobalOnCompleteListener(OnCompleteListener listener) {
        this.globalOnCompleteListener = listener;
    }

    public void startUri(UriRequest request) {
        Uri uri = request.getUri();
        int resultCode;
        if (request.getContext() == null || uri == null || uri.getScheme() == null) {
            resultCode = 400;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (defaultScheme.equals(uri.getScheme()) && defaultHost.equals(uri.getHost())) {
                // The app's own routes only resolve to the app's own activities.
                intent.setPackage(context.getPackageName());
            }
            intent.putExtras(request.getExtras());
            ComponentName component = intent.resolveActivity(context.getPackageManager());
            if (component == null) {
                resultCode = 404;
            } else {
                intent.setComponent(component);
                resultCode = RouterComponents.getActivityLauncher().startActivity(request, intent);
            }
        }
        Debugger.i("startUri %s -> %s", request, resultCode);
        if (globalOnCompleteListener != null) {
            if (resultCode == 200) {
                globalOnCompleteListener.onSuccess(request);
            } else {
                globalOnCompleteListener.onError(request, resultCode);
            }
        }
    }
}
