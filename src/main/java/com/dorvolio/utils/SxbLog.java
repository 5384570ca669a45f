package com.dorvolio.utils;

import android.util.Log;

/**
 * Tagged log helper used by the IM code; each level maps to the android.util.Log call of the same
 * name.
 */
public class SxbLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
