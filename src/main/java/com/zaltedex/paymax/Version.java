/*
 * Holds the version string that PaymaxSDK.pay logs before every payment.
 */
package com.zaltedex.paymax;

public class Version {
    public static final String VERSION = "1.2.0";
}
