/*
 * Reports whether Wi-Fi or mobile data is connected as one of the three int constants, preferring
 * Wi-Fi when both are connected.
 */
package com.bradelin.hdwificambrazil.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <p>描述：网络工具类
 * <pre>
 * </pre>
 * <p>
 */
@SuppressLint("WrongConstant")
public class NetConnUtil {
    /**
     * Kept as given; each check looks up ConnectivityManager through it anew on every call.
     */
    private Context mContext;
    public static final int WIFI_CONN = 1;
    public static final int MOB_CONN = 2;
    public static final int NO_CONN = 0;

    public NetConnUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 查看手机的网络连接状态(wifi优先)
     */
    public int checkConn() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 仅有移动网络且已连接
        // 仅有wifi网络且已连接
        if ((mobNetInfo != null && wifiNetInfo == null && mobNetInfo
                .isConnected())
                || (mobNetInfo == null && wifiNetInfo != null && wifiNetInfo
                .isConnected())) {

            // Reached only when exactly one of the two network infos exists and is connected, so
            // whichever one exists decides the result.
            if (mobNetInfo != null && wifiNetInfo == null) {
                return MOB_CONN;
            }

            return WIFI_CONN;

        } else if (mobNetInfo != null && wifiNetInfo != null) {
            // 两者均存在时优先wifi
            if(wifiNetInfo.isConnected()){
                // Both infos exist: a connected Wi-Fi wins even if mobile is also connected; with
                // Wi-Fi down and mobile up the result is MOB_CONN, and with both down it falls
                // through to NO_CONN.
                return  WIFI_CONN;
            } else if (mobNetInfo.isConnected()) {
                return MOB_CONN;
            }
        }
        // Also returned when neither network info is available.
        return NO_CONN;
    }

    /**
     * 查看移动网络是否已连接
     */
    public boolean checkMobileConn() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi state is ignored; the result depends only on the mobile network info.
        NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((mobNetInfo != null && mobNetInfo.isConnected())
        ) {
            return true;
        }
        return false;
    }

}
