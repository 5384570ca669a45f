package com.zaltedex.paymax;

/**
 * Told once when a payment ends, whatever its outcome.
 */
public interface PaymaxCallback {
	void onPayFinished(PayResult result);
}
