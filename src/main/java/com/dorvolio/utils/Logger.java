package com.dorvolio.utils;

import android.util.Log;

/**
 * App-wide log helper over android.util.Log, with one fixed tag.
 */
public class Logger {

    private static final String TAG = "dorvolio";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
