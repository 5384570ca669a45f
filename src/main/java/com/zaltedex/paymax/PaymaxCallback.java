package com.zaltedex.paymax;

/**
 * Told the outcome of a payment.
 */
public interface PaymaxCallback {
	void onPayFinished(PayResult result);
}
