/*
 * Pays through the Alipay SDK: pay starts a worker thread that pulls the order string out of the
 * charge JSON, hands it to PayTask, and maps the status code in the returned text to a PaymaxSDK
 * result code passed to onPayFinished.
 */
package com.zaltedex.paymax.pay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.zaltedex.paymax.PayLog;
import com.zaltedex.paymax.PayResult;
import com.zaltedex.paymax.PaymaxCallback;
import com.zaltedex.paymax.PaymaxSDK;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AliPay extends Pay {

    public AliPay(PaymaxCallback callback, String json) {
        super(callback, json);
    }

    @Override
    public void pay(final Activity activity) {
        //1.获取orderInfo
        //2.开启线程进行支付
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = getChargeString(mJson);
                PayTask alipay = new PayTask(activity);
                // PayTask.pay blocks until the payment ends, hence the worker thread; every
                // onPayFinished call below therefore runs on this thread, not the UI thread.
                String aliResult = alipay.pay(str, true);
                Log.d("magical", "aliResult=" + aliResult);
                // For a result such as resultStatus={6001};memo={...}, group 1 is 6001 and group 2
                // the memo text, which leads to CODE_FAIL_CANCEL below.
                Matcher m = sPattern.matcher(aliResult);
                if (m.find()) {
                    int err = Integer.parseInt(m.group(1));
                    String msg = m.group(2);
                    switch (err) {
                    case 9000:// 成功。
                        PayLog.d("Pay is CODE_SUCCESS.");
                        onPayFinished(PayResult.makeResult(PaymaxSDK.CODE_SUCCESS, PaymaxSDK.CHANNEL_ALIPAY, err, msg));
                        break;
                    case 4000:// 系统异常
                        PayLog.d("Pay is CODE_ERROR_FAIL.");
                        onPayFinished(PayResult.makeResult(PaymaxSDK.CODE_ERROR_FAIL, PaymaxSDK.CHANNEL_ALIPAY, err, msg));
                        break;
                    case 6001:// 用户中途取消
                        PayLog.d("Pay is CODE_ERROR_CANCEL.");
                        onPayFinished(PayResult.makeResult(PaymaxSDK.CODE_FAIL_CANCEL, PaymaxSDK.CHANNEL_ALIPAY, err, msg));
                        break;
                    case 8000:// 正在处理中
                        PayLog.d("Pay is CODE_ERROR_ALI_DEAL.");
                        onPayFinished(PayResult.makeResult(PaymaxSDK.CODE_ERROR_ALI_DEAL, PaymaxSDK.CHANNEL_ALIPAY, err, msg));
                        break;
                    // Any status not listed is reported as a connection error, still carrying the
                    // raw code and memo.
                    default:
                        PayLog.d("Pay is CODE_ERROR_ALI_CONNECT.");
                        onPayFinished(PayResult.makeResult(PaymaxSDK.CODE_ERROR_ALI_CONNECT, PaymaxSDK.CHANNEL_ALIPAY, err, msg));
                        break;
                    }
                } else {
                    PayLog.d("Pay is CODE_ERROR_FAIL.");
                    onPayFinished(PayResult.makeResult(PaymaxSDK.CODE_ERROR_FAIL, PaymaxSDK.CHANNEL_ALIPAY));
                }
            }
        }).start();
    }

    /**
     * Reads credential.<channel>.orderInfo, where channel is the charge's own channel field; any
     * missing key or bad JSON is logged and yields an empty string, which is still passed to
     * PayTask.
     */
    private String getChargeString(String data) {
        String str = "";
        try {
            JSONObject chargeObject = new JSONObject(data);
            String channel = chargeObject.getString("channel");
            JSONObject credentialObject = chargeObject.getJSONObject("credential");
            JSONObject channelObject = credentialObject.getJSONObject(channel);
            str = channelObject.getString("orderInfo");
        } catch (Exception e) {
            PayLog.e(e);
        }
        return str;
    }

    /**
     * The lazy quantifiers end each group at the first closing brace after it.
     */
    private static final Pattern sPattern = Pattern.compile("resultStatus=\\{(\\d+?)\\};memo=\\{(.+?)\\}");
}
