/*
 * Answers questions about network connectivity and the system default proxy. The application
 * context is taken from the App instance when the class loads, so that instance must exist before
 * first use. The proxy methods read only the system-wide default proxy.
 */
package com.soldatix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.soldatix.sjb.App;

/**
 * 网络工具类
 */
public final class NetworkUtil {

    private static Context context = null;
    static {
        context = App.getInstance().getApplicationContext();
    }

    /**
     * 私有化构造函数
     */
    private NetworkUtil() {
        
    }

    /**
     * The system service is looked up again on every call instead of being cached.
     */
    private static ConnectivityManager getConnectivityManager() {
        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return con;
    }

    // 检测当前的网络连接情况
    public static boolean isNetworkAvailable() {
        ConnectivityManager con = getConnectivityManager();
        NetworkInfo info = con.getActiveNetworkInfo();
        // No active network gives false; otherwise a network that is available or still connecting
        // counts as usable.
        return info != null ? (info.isAvailable() || info.isConnectedOrConnecting())
                : false;
    }

    /**
     * 判断是否是wap方式联网，true为wap，false为net，默认false
     */
    public static boolean isWapNetwork() {
        // Any non-empty default proxy host counts as wap; with no proxy set, false.
        String proxyHost = Proxy.getDefaultHost();
        return !TextUtils.isEmpty(proxyHost);
    }

    /**
     * 获取当前网络代理地址
     */
    public static String getWapProxyHost() {
        return Proxy.getDefaultHost();
    }

    /**
     * 获取当前网络端口
     */
    public static int getWapProxyPort() {
        // The result is -1 when no default proxy is set.
        return Proxy.getDefaultPort();
    }

}
