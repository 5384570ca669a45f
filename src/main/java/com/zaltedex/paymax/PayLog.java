package com.zaltedex.paymax;

import android.util.Log;

/**
 * Log output of the payment library, under one tag.
 */
public class PayLog {
	private static final String TAG = "Paymax";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(Throwable e) {
		Log.e(TAG, e.getMessage(), e);
	}
}
