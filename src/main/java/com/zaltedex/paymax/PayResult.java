package com.zaltedex.paymax;

/**
 * Outcome of a payment: the library's code (PaymaxSDK.CODE_*), the channel (PaymaxSDK.CHANNEL_*),
 * and the channel's own status and message where it gave them.
 */
public class PayResult {
	private int code;
	private int channel;
	private int thirdPartyCode;
	private String message;

	public static PayResult makeResult(int code, int channel) {
		return makeResult(code, channel, 0, null);
	}

	public static PayResult makeResult(int code, int channel, int thirdPartyCode, String message) {
		PayResult result = new PayResult();
		result.code = code;
		result.channel = channel;
		result.thirdPartyCode = thirdPartyCode;
		result.message = message;
		return result;
	}

	public int getCode() {
		return code;
	}

	public int getChannel() {
		return channel;
	}

	public int getThirdPartyCode() {
		return thirdPartyCode;
	}

	public String getMessage() {
		return message;
	}
}
