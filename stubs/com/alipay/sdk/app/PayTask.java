/* Stand-in for the Alipay SDK (not served by any registry): billing. No payment is ever made;
 * every order is logged (tag PayTask) and answers "user did not pay". */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers unpaid (6001, the user left without paying), whatever the order.
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        Log.i("PayTask", "order: " + orderInfo);
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
