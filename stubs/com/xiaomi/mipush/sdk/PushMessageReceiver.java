/* Stand-in for the Xiaomi push SDK (not served by any registry): the receiver of push messages
 * and command results. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * onReceive hands on the MiPushCommandMessage in the extra "key_command", or the MiPushMessage in
 * the extra "key_message" (arrived for the action com.xiaomi.mipush.MESSAGE_ARRIVED, else clicked
 * when it was shown as a notification, passed through otherwise).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String KEY_COMMAND = "key_command";
    public static final String KEY_MESSAGE = "key_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable command = intent.getSerializableExtra(KEY_COMMAND);
        if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage message = (MiPushCommandMessage) command;
            onCommandResult(context, message);
            if ("register".equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
        }
        Serializable extra = intent.getSerializableExtra(KEY_MESSAGE);
        if (extra instanceof MiPushMessage) {
            if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
                onNotificationMessageArrived(context, (MiPushMessage) extra);
            } else if (((MiPushMessage) extra).isNotified()) {
                onNotificationMessageClicked(context, (MiPushMessage) extra);
            } else {
                onReceivePassThroughMessage(context, (MiPushMessage) extra);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
