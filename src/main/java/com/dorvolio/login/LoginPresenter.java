/*
 * Runs Tencent IM login and logout and reports each outcome to a view interface. imLogin builds a
 * TIMUser from the account type, the app id and the caller's identifier, then sends it with the
 * user signature. Success reaches loginSucc through startAVSDK, and an error reaches loginFail.
 * imLogout reaches logoutSucc through stopAVSDK. The constructor used decides which view is set,
 * and onDestroy clears them all.
 */
package com.dorvolio.login;

import android.content.Context;

import com.dorvolio.presenters.Presenter;
import com.dorvolio.presenters.viewinface.LogoutView;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

public class LoginPresenter extends Presenter {

    // 腾讯云IM配置
    private static final int IM_ACCOUNT_TYPE = 0;
    private static final int IM_APPID = 0;

    /**
     * Set only by the constructor that takes a LoginView; with the other two constructors, login
     * results reach no view.
     */
    private LoginView mLoginView;
    private Context mContext;
    private LogoutView mLogoutView;

    public LoginPresenter(Context context) {
        super();
        mContext = context;
    }

    public LoginPresenter(Context context, LoginView loginView) {
        super();
        mContext = context;
        mLoginView = loginView;
    }

    public LoginPresenter(Context context, LogoutView logoutView) {
        super();
        mContext = context;
        mLogoutView = logoutView;
    }

    /**
     * 登录IM.
     */
    public void imLogin(String identify, String userSig) {
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(IM_ACCOUNT_TYPE));
        // The user object carries the account type and app id as strings, while login below takes
        // the app id as an int.
        user.setAppIdAt3rd(String.valueOf(IM_APPID));
        user.setIdentifier(identify);
        //发起登录请求
        TIMManager.getInstance().login(IM_APPID, user, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // Null-checked because onDestroy clears the view, and the IM callback can arrive
                // after that.
                if (mLoginView != null) {
                    mLoginView.loginFail();
                }
            }

            @Override
            public void onSuccess() {
                startAVSDK();
            }
        });
    }

    /**
     * 登出IM.
     */
    public void imLogout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onSuccess() {
                stopAVSDK();
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    private void startAVSDK() {
        // 成功后回调
        if (mLoginView != null) {
            mLoginView.loginSucc();
        }
    }


    public void stopAVSDK() {
        // 成功后回调
        if (mLogoutView != null) {
            mLogoutView.logoutSucc();
        }
    }

    @Override
    public void onDestroy() {
        // Clears every view and the context, so a callback that arrives later does nothing.
        mLoginView = null;
        mLogoutView = null;
        mContext = null;
    }

}
