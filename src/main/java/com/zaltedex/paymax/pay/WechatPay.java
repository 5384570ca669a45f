package com.zaltedex.paymax.pay;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaltedex.paymax.PayLog;
import com.zaltedex.paymax.PayResult;
import com.zaltedex.paymax.PaymaxCallback;
import com.zaltedex.paymax.PaymaxSDK;
import com.zaltedex.paymax.PaymentActivity;

import org.json.JSONObject;

/**
 * WeChat payment, run through PaymentActivity, which hands on its lifecycle: the order goes to the
 * WeChat app, whose answer comes back to the activity (as wxapi.WXPayEntryActivity) by onNewIntent.
 */
public class WechatPay extends Pay implements IWXAPIEventHandler {
    private IWXAPI mApi;
    private Activity mActivity;

    public WechatPay(PaymaxCallback callback, String json) {
        super(callback, json);
    }

    @Override
    public void pay(Activity activity) {
        activity.startActivity(new Intent(activity, PaymentActivity.class));
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
        PayReq req = getPayReq(mJson);
        if (req == null) {
            PayLog.d("Pay is CODE_ERROR_CHARGE_PARAMETER.");
            finish(PaymaxSDK.CODE_ERROR_CHARGE_PARAMETER, 0, null);
            return;
        }
        mApi = WXAPIFactory.createWXAPI(activity, req.appId);
        if (!mApi.isWXAppInstalled()) {
            PayLog.d("Pay is CODE_ERROR_WX_NOT_INSTALL.");
            finish(PaymaxSDK.CODE_ERROR_WX_NOT_INSTALL, 0, null);
        } else if (mApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            PayLog.d("Pay is CODE_ERROR_WX_NOT_SUPPORT_PAY.");
            finish(PaymaxSDK.CODE_ERROR_WX_NOT_SUPPORT_PAY, 0, null);
        } else {
            mApi.registerApp(req.appId);
            mApi.sendReq(req);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        activity.setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            PayLog.d("Pay is CODE_SUCCESS.");
            finish(PaymaxSDK.CODE_SUCCESS, resp.errCode, resp.errStr);
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            PayLog.d("Pay is CODE_FAIL_CANCEL.");
            finish(PaymaxSDK.CODE_FAIL_CANCEL, resp.errCode, resp.errStr);
            break;
        default:
            PayLog.d("Pay is CODE_ERROR_WX_UNKNOW.");
            finish(PaymaxSDK.CODE_ERROR_WX_UNKNOW, resp.errCode, resp.errStr);
            break;
        }
    }

    public void onDestroy() {
        if (mApi != null) {
            mApi.detach();
        }
        PayLog.d("WechatPay finished.");
    }

    private void finish(int code, int errCode, String errStr) {
        onPayFinished(PayResult.makeResult(code, PaymaxSDK.CHANNEL_WX, errCode, errStr));
        mActivity.finish();
    }

    /**
     * Reads credential.<channel> of the charge into a PayReq; null when a key is missing.
     */
    private PayReq getPayReq(String data) {
        try {
            JSONObject chargeObject = new JSONObject(data);
            JSONObject channelObject = chargeObject.getJSONObject("credential").getJSONObject(chargeObject.getString("channel"));
            PayReq req = new PayReq();
            req.appId = channelObject.getString("appid");
            req.partnerId = channelObject.getString("partnerid");
            req.prepayId = channelObject.getString("prepayid");
            req.packageValue = channelObject.getString("package");
            req.nonceStr = channelObject.getString("noncestr");
            req.timeStamp = channelObject.getString("timestamp");
            req.sign = channelObject.getString("sign");
            return req;
        } catch (Exception e) {
            PayLog.e(e);
            return null;
        }
    }
}
