/* Stand-in for the Umeng push SDK (not served by any registry): push registration. Registration
 * succeeds with a device token made on the device and kept for the process. */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

    private static final PushAgent instance = new PushAgent();
    private static final String deviceToken = UUID.randomUUID().toString();

    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent() {
    }

    public static PushAgent getInstance(Context context) {
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setMessageChannel(String channel) {
    }

    /**
     * Reports the device token to the callback on the main looper.
     */
    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    /** The handler a tap on a notification goes to. */
    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
