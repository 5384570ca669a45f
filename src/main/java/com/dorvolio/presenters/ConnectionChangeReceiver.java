/*
 * Turns connectivity broadcasts into toasts: one when no network is active, one when a mobile
 * connection is on GPRS or EDGE. Other network types, faster mobile ones included, show nothing.
 * It only reads system services and keeps no state.
 */
package com.dorvolio.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dorvolio.utils.UIUtils;

/**
 * 网络变化监听器
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is connected, which is the case
            // that triggers the disconnect toast.
            if (activeNetInfo == null) {
                UIUtils.showToast(context, "网络已断开");
            } else {
                switch (activeNetInfo.getType()) {
                    // The five mobile types fall through to one shared branch.
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        // 移动网络，2G（GPRS/EDGE）时提示网速较慢
                        try {
                            // Wrapped in its own try, so a failed telephony lookup only prints a
                            // stack trace and the outer catch is not reached.
                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            switch (telephonyManager.getNetworkType()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:            // 2.5G的2G网络
                                case TelephonyManager.NETWORK_TYPE_EDGE:            // 2.75G的2G网络
                                    UIUtils.showToast(context, "您正在使用的网络速度较慢，建议在wifi下进行使用");
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            // 以防万一出现异常
                            e.printStackTrace();
                        }
                        break;
                    // Wi-Fi and every other type land here without a message.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
