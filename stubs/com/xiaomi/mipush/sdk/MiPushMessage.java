/* Stand-in for the Xiaomi push SDK (not served by any registry): a push message. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
}
