/*
 * Receives MiPush callbacks, and handles only the registration result. When a "register" command
 * succeeds, the first command argument is kept as the registration id. If a MyInfo object is
 * stored in preferences under "key_my_info", its user id is set as this device's push alias
 * through MiPushClient. Every other callback is passed straight to PushMessageReceiver.
 */
package com.dorvolio.receiver;

import android.content.Context;

import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.SPUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送
 */

public class MiMessageReceiver extends PushMessageReceiver {

    /**
     * Registration id from the last successful register result handled by this instance; it is
     * also logged with the alias.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;

    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;

    /**
     * This override and the next three only delegate to PushMessageReceiver.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Logger.d("收到消息");
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are read by position, with bounds checks. For ["abc"], cmdArg1 is "abc" and
        // cmdArg2 is null; a null or empty list leaves both null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // A result code of 0 counts as success; any other code skips both storing the id and
            // setting the alias.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                MyInfo loginResponse = SPUtil.getObject("key_my_info", MyInfo.class);
                // With no stored MyInfo, mRegId is still kept, but no alias is set and nothing is
                // logged.
                if (loginResponse != null) {
                    String alias = loginResponse.getUserid();
                    MiPushClient.setAlias(context, alias, null);
                    Logger.d(" regId=" + mRegId + " ; alias=" + alias);
                }

            }
        }

    }
}
