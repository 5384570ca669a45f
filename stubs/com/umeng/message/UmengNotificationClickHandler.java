/* Stand-in for the Umeng push SDK (not served by any registry): what a tap on a push notification
 * does. */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /** Called for a notification whose action is custom. */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
