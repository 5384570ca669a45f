package com.zaltedex.paymax.pay;

import android.app.Activity;

import com.zaltedex.paymax.PayResult;
import com.zaltedex.paymax.PaymaxCallback;

/**
 * One payment through one channel: mJson is the charge, and the outcome goes to the callback.
 */
public abstract class Pay {
    protected PaymaxCallback mCallback;
    protected String mJson;

    public Pay(PaymaxCallback callback, String json) {
        mCallback = callback;
        mJson = json;
    }

    public abstract void pay(Activity activity);

    public void onPayFinished(PayResult result) {
        mCallback.onPayFinished(result);
    }
}
