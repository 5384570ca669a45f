/*
 * Hosts the screen of a payment in progress, forwarding onCreate, onNewIntent and onDestroy to the
 * pending payment in PaymaxSDK.mPay, but only when that payment is a WechatPay.
 */
package com.zaltedex.paymax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltedex.paymax.pay.WechatPay;

public class PaymentActivity extends Activity {
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		if (PaymaxSDK.mPay != null && PaymaxSDK.mPay instanceof WechatPay) {
			((WechatPay) PaymaxSDK.mPay).onCreate(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (PaymaxSDK.mPay != null && PaymaxSDK.mPay instanceof WechatPay) {
			((WechatPay) PaymaxSDK.mPay).onNewIntent(this, intent);
		}
	}

	@Override
	public void onDestroy() {
		// The shared field is cleared here only for a WechatPay; any other pending payment stays
		// set after this activity is destroyed.
		if (PaymaxSDK.mPay != null && PaymaxSDK.mPay instanceof WechatPay) {
			((WechatPay) PaymaxSDK.mPay).onDestroy();
			PaymaxSDK.mPay = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (PaymaxSDK.mPay != null) {
			// Reports a cancel for any pending payment before the activity closes.
			PaymaxSDK.mPay.onPayFinished(PayResult.makeResult(PaymaxSDK.CODE_FAIL_CANCEL, PaymaxSDK.CHANNEL_WX));
		}
		super.onBackPressed();
	}
}
