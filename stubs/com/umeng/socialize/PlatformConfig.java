/* Stand-in for the Umeng share SDK (not served by any registry): the app keys of the platforms.
 * Nothing is sent anywhere, so the keys are not kept. */
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
