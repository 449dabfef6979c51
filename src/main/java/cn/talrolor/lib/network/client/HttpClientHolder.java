/*
 * Holds one process-wide OkHttpClient and checks whether a mobile or Wi-Fi link is up. init and
 * getClient both lock the class, so a client set by init is visible to later getClient calls on
 * other threads. init has to run before any caller needs the client.
 */
package cn.talrolor.lib.network.client;

import okhttp3.OkHttpClient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpClientHolder {

    // http client
    protected static OkHttpClient client;

    /**
     * 初始化OkHttpClient对象
     */
    public synchronized static void init(final OkHttpClient.Builder builder) {

        client = builder.build();
    }

    /**
     * 获取OkHttpClient对象
     *
     * @return OkHttpClient
     */
    public synchronized static OkHttpClient getClient() {
        return client;
    }

    /**
     * 检测网络是否可用
     *
     * @return 是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager) {
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // True if either link is connected or still connecting; a missing manager or two null
            // infos give false.
            if ((null != mobNetInfo && mobNetInfo.isConnectedOrConnecting())
                    || (null != wifiNetInfo && wifiNetInfo.isConnectedOrConnecting())) {
                return true;
            }
        }
        return false;
    }
}
