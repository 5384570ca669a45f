/* Stand-in for the Tencent IM SDK (not served by any registry): the signed-in user's IM profile.
 * Setters report success. */
package com.tencent;

import android.os.Handler;
import android.os.Looper;

/**
 * Callbacks run on the main looper.
 */
public class TIMFriendshipManager {

    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void setNickName(String nickName, TIMCallBack callBack) {
        succeed(callBack);
    }

    public void setFaceUrl(String faceUrl, TIMCallBack callBack) {
        succeed(callBack);
    }

    private void succeed(final TIMCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }
}
