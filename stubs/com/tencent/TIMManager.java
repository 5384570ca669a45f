/* Stand-in for the Tencent IM SDK (not served by any registry): IM sign-in and sign-out. Login
 * succeeds for a non-empty identifier and sig and fails otherwise; logout succeeds. */
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Callbacks run on the main looper.
 */
public class TIMManager {

    /** The IM SDK's code for invalid parameters. */
    private static final int ERR_INVALID_PARAMETERS = 6017;

    private static final TIMManager instance = new TIMManager();

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return instance;
    }

    public void disableBeaconReport() {
    }

    public void init(Context context) {
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
    }

    public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack callBack) {
        final boolean valid = user != null && !TextUtils.isEmpty(user.getIdentifier())
                && !TextUtils.isEmpty(userSig);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(ERR_INVALID_PARAMETERS, "identifier or userSig is empty");
                }
            }
        });
    }

    public void logout(final TIMCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }
}
