/*
 * Sets up the IM SDK and the TLS login helpers for the process and reacts to session events.
 * initApp initializes TIMManager, registers a user-status listener, then calls initTls, which
 * fills the static mLoginHelper and mAccountHelper; before that runs both getters return null. A
 * forced logout sends the user to LoginActivity and clears SPUtil, while an expired signature
 * calls refreshSig, which renews it through mLoginHelper and then logs in to IM again through
 * reLoginIM.
 */
package com.dorvolio.presenters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvolio.R;
import com.dorvolio.login.LoginActivity;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.SxbLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;

import tencent.tls.platform.TLSAccountHelper;
import tencent.tls.platform.TLSErrInfo;
import tencent.tls.platform.TLSLoginHelper;
import tencent.tls.platform.TLSRefreshUserSigListener;
import tencent.tls.platform.TLSUserInfo;

public class InitBusinessHelper {
    private static String TAG = InitBusinessHelper.class.getSimpleName();

    /**
     * The same app ID and account type are passed to both TLS helpers and to the TIMUser built in
     * reLoginIM, so changing one constant changes all three.
     */
    private static final int SDK_APPID = 1400012388;
    private static final int SDK_ACCOUNT_TYPE = 6886;

    private static TLSLoginHelper mLoginHelper;
    private static TLSAccountHelper mAccountHelper;
    private static String appVer = "1.0";

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private InitBusinessHelper() {
    }

    public static TLSLoginHelper getmLoginHelper() {
        return mLoginHelper;
    }

    public static TLSAccountHelper getmAccountHelper() {
        return mAccountHelper;
    }

    //IM初始化
    public static void initApp(final Context context) {
        //SDK初始化
        TIMManager.getInstance().disableBeaconReport();
        TIMManager.getInstance().init(context);

        //用户状态监听
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                SxbLog.w(TAG, "onForceOffline->entered!");
                // context is the one passed to initApp and captured by the listener, so it is used
                // here long after initApp has returned.
                Toast.makeText(context, context.getString(R.string.tip_force_offline), Toast.LENGTH_SHORT).show();
                context.sendBroadcast(new Intent("bd_sxb_exit"));
                Intent intent = new Intent(context, LoginActivity.class);
                // NEW_TASK is needed because context need not be an Activity; CLEAR_TASK drops the
                // existing back stack so the login screen is left alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);

                // Stored preferences are cleared only after the login screen has been started.
                SPUtil.clear();
            }

            @Override
            public void onUserSigExpired() {
                SxbLog.w(TAG, "onUserSigExpired->entered!");

                refreshSig();
            }
        });

        //初始化Tls组件
        initTls(context);
    }

    private static void reLoginIM(String identify, String sig) {
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(SDK_ACCOUNT_TYPE));
        user.setAppIdAt3rd(String.valueOf(SDK_APPID));
        user.setIdentifier(identify);

        //发起登录请求
        TIMManager.getInstance().login(SDK_APPID, user, sig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "reLoginIM fail ：" + code + "|" + desc);
            }

            @Override
            public void onSuccess() {
                SxbLog.i(TAG, "reLoginIM IMLogin succ !");
            }
        });
    }

    // 更新票据
    private static void refreshSig() {
        // userId is captured as final so the anonymous listener can reuse it for the re-login; an
        // empty id skips the refresh with only a warning.
        final String userId = MySelfInfo.getInstance().getId();// 当前登录用户的标识

        if (TextUtils.isEmpty(userId)) {
            SxbLog.w(TAG, "refreshSig->with empty identifier");
        } else {
            mLoginHelper.TLSRefreshUserSig(MySelfInfo.getInstance().getId(), new TLSRefreshUserSigListener() {
                @Override
                public void OnRefreshUserSigSuccess(TLSUserInfo tlsUserInfo) {
                    // Reads the fresh signature back from mLoginHelper for the same userId and
                    // hands it to reLoginIM.
                    reLoginIM(userId, mLoginHelper.getUserSig(userId));
                }

                @Override
                public void OnRefreshUserSigFail(TLSErrInfo tlsErrInfo) {
                    // Failure and timeout are only logged; no retry is made.
                    SxbLog.w(TAG, "OnRefreshUserSigFail->" + tlsErrInfo.ErrCode + "|" + tlsErrInfo.Msg);
                }

                @Override
                public void OnRefreshUserSigTimeout(TLSErrInfo tlsErrInfo) {
                    SxbLog.w(TAG, "OnRefreshUserSigTimeout->" + tlsErrInfo.ErrCode + "|" + tlsErrInfo.Msg);
                }
            });
        }
    }

    //Tls组件初始化
    public static void initTls(Context context) {
        //登录管理
        mLoginHelper = TLSLoginHelper.getInstance().init(context, SDK_APPID, SDK_ACCOUNT_TYPE, appVer);
        // 5 * 1000 gives 5000, the same timeout set on the account helper below.
        mLoginHelper.setTimeOut(5 * 1000);

        //账号管理
        mAccountHelper = TLSAccountHelper.getInstance().init(context, SDK_APPID, SDK_ACCOUNT_TYPE, appVer);
        mAccountHelper.setTimeOut(5 * 1000);
    }
}
