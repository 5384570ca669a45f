/* Stand-in for the Tencent Bugly SDK (not served by any registry): update settings. */
package com.tencent.bugly.beta;

public class Beta {

    /** Whether updates download by themselves on Wi-Fi. */
    public static boolean autoDownloadOnWifi;
}
