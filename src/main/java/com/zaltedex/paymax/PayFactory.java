package com.zaltedex.paymax;

import com.zaltedex.paymax.pay.AliPay;
import com.zaltedex.paymax.pay.Pay;
import com.zaltedex.paymax.pay.WechatPay;

import org.json.JSONObject;

/**
 * Picks the payment for the charge's "channel"; null when the channel is unknown or the charge
 * cannot be read.
 */
public class PayFactory {
	public static final String CHANNEL_ALIPAY = "alipay_app";
	public static final String CHANNEL_WX = "wechat_app";

	public static Pay createPay(PaymaxCallback callback, String data) {
		String channel;
		try {
			channel = new JSONObject(data).getString("channel");
		} catch (Exception e) {
			PayLog.e(e);
			return null;
		}
		if (CHANNEL_ALIPAY.equals(channel)) {
			return new AliPay(callback, data);
		} else if (CHANNEL_WX.equals(channel)) {
			return new WechatPay(callback, data);
		}
		return null;
	}
}
