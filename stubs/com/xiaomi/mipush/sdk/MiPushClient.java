/* Stand-in for the Xiaomi push SDK (not served by any registry): aliases. Nothing is registered
 * anywhere. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void setAlias(Context context, String alias, String category) {
    }
}
