/* Stand-in for the Tencent Bugly SDK (not served by any registry): crash reports and updates.
 * Does nothing. */
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static void init(Context context, String appId, boolean isDebug) {
    }
}
