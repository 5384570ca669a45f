package com.dorvolio.utils;

import android.util.Log;

/**
 * Writes traces of failures (network errors and the like) to the log.
 */
public class LogOut {

    private static final String TAG = "dorvolio";

    public static void trace(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void trace(String msg, Throwable e) {
        Log.w(TAG, String.valueOf(msg), e);
    }
}
