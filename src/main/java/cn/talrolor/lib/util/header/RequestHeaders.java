/*
 * Builds a fresh five-entry map on each call, so callers can add keys without affecting later
 * results.
 */
package cn.talrolor.lib.util.header;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.talrolor.lib.util.system.DevicesUtils;

/**
 * 公共请求头：用作 HTTP 头，也作为 WebView 的 Cookie。返回的 Map 可修改，调用方会继续 put。
 */
public class RequestHeaders {

    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("platform", "android");
        headers.put("appVersion", DevicesUtils.getVersionName(context));
        // Stored as text. When the package lookup fails, DevicesUtils yields 0 here and an empty
        // appVersion.
        headers.put("appVersionCode", String.valueOf(DevicesUtils.getVersionCode(context)));
        headers.put("osVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
        headers.put("deviceModel", String.valueOf(android.os.Build.MODEL));
        return headers;
    }
}
