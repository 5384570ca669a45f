/* Stand-in for the Umeng share SDK (not served by any registry): social sign-in. Profiles come
 * from the account table in SocialAccounts; a platform without an account is cancelled. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One per process. Listeners are called on the main looper: onStart, then onComplete, or
 * onCancel when the platform has no account.
 */
public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    /**
     * Answers with the platform's profile (action ACTION_GET_PROFILE).
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_GET_PROFILE, SocialAccounts.get(platform), listener);
    }

    /**
     * Authorizes the platform's account (action ACTION_AUTHORIZE): the answer carries its ids and
     * a new access token.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> account = SocialAccounts.get(platform);
        Map<String, String> auth = null;
        if (account != null) {
            auth = new HashMap<String, String>();
            for (String key : new String[]{"openid", "unionid", "id"}) {
                if (account.containsKey(key)) {
                    auth.put(key, account.get(key));
                }
            }
            auth.put("access_token", UUID.randomUUID().toString());
        }
        answer(platform, UMAuthListener.ACTION_AUTHORIZE, auth, listener);
    }

    /** No sign-in is ever left pending, so there is nothing to restore. */
    public void fetchAuthResultWithBundle(Activity activity, Bundle savedInstanceState, UMAuthListener listener) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }

    private void answer(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                        final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    listener.onCancel(platform, action);
                } else {
                    listener.onStart(platform);
                    listener.onComplete(platform, action, data);
                }
            }
        });
    }
}
