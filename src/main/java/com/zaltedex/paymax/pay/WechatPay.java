package com.zaltedex.paymax.pay;

import android.app.Activity;
import android.content.Intent;

import com.zaltedex.paymax.PayLog;
import com.zaltedex.paymax.PayResult;
import com.zaltedex.paymax.PaymaxCallback;
import com.zaltedex.paymax.PaymaxSDK;
import com.zaltedex.paymax.PaymentActivity;

/**
 * WeChat payment, run through PaymentActivity, which hands on its lifecycle. No WeChat client
 * takes the order in this build, so the payment always ends unpaid.
 */
public class WechatPay extends Pay {

    public WechatPay(PaymaxCallback callback, String json) {
        super(callback, json);
    }

    @Override
    public void pay(Activity activity) {
        activity.startActivity(new Intent(activity, PaymentActivity.class));
    }

    public void onCreate(Activity activity) {
        PayLog.d("Pay is CODE_ERROR_WX_NOT_INSTALL.");
        onPayFinished(PayResult.makeResult(PaymaxSDK.CODE_ERROR_WX_NOT_INSTALL, PaymaxSDK.CHANNEL_WX));
        activity.finish();
    }

    public void onNewIntent(Activity activity, Intent intent) {
        activity.setIntent(intent);
    }

    public void onDestroy() {
        PayLog.d("WechatPay finished.");
    }
}
