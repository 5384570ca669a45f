/*
 * Entry point for a payment: pay asks PayFactory for a Pay matching the charge data, keeps it in
 * the shared mPay field and starts it, or reports a channel error straight to the callback when no
 * Pay can be made.
 */
package com.zaltedex.paymax;

import android.app.Activity;

import com.zaltedex.paymax.pay.Pay;

public class PaymaxSDK {
	public static final int CHANNEL_NOT_SUPPORT = -1;
	public static final int CHANNEL_WX = 1;
	public static final int CHANNEL_ALIPAY = 2;
	public static final int CHANNEL_LKL = 4;
	public static final int CODE_SUCCESS = 2000;
	public static final int CODE_ERROR_CHARGE_JSON = 4001;
	public static final int CODE_ERROR_CHARGE_PARAMETER = 4002;
	public static final int CODE_ERROR_CHANNEL = 4003;
	public static final int CODE_FAIL_CANCEL = 4004;
	public static final int CODE_ERROR_FAIL = 4005;
	public static final int CODE_ERROR_WX_NOT_INSTALL = 4101;
	public static final int CODE_ERROR_WX_NOT_SUPPORT_PAY = 4102;
	public static final int CODE_ERROR_WX_UNKNOW = 4103;
	public static final int CODE_ERROR_ALI_DEAL = 4201;
	public static final int CODE_ERROR_ALI_CONNECT = 4202;
	public static final int CODE_ERROR_LAK_USER_NO_NULL = 4301;

	/**
	 * Shared with PaymentActivity, which forwards its lifecycle to the current payment through
	 * this field and reports a cancel through it on back press.
	 */
	protected static Pay mPay;

	public static void pay(Activity activity, String data, PaymaxCallback callback) {
		PayLog.i("PaymaxSDK version:" + Version.VERSION);
		PayLog.d("Start Pay : " + data);
		Pay pay = PayFactory.createPay(callback, data);
		if (pay == null) {
			callback.onPayFinished(PayResult.makeResult(PaymaxSDK.CODE_ERROR_CHANNEL, PaymaxSDK.CHANNEL_NOT_SUPPORT, 0, "渠道错误"));
			// Cleared so PaymentActivity does not pick up the Pay left by an earlier call.
			mPay = null;
		} else {
			mPay = pay;
			pay.pay(activity);
		}
	}
}
