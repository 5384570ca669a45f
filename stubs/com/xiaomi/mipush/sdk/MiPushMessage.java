/* Stand-in for the Xiaomi push SDK (not served by any registry): a push message. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private boolean notified;

    /** True for a message shown as a notification, false for a pass-through message. */
    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
