/*
 * Holds one shared account helper that sends account requests to the server: binding a WeChat
 * unionid through the Retrofit client and flagging the cached profile when the server accepts it,
 * fetching or setting account details through HttpUtil in AsyncTasks, and signing out on a plain
 * thread. Most requests take the user id from MySelfInfo at the moment they are built or run. The
 * push token is kept in a static field, apart from the instance.
 */
package com.dorvolio.utils;

import android.os.AsyncTask;

import com.dorvolio.base.AccountUtils;
import com.dorvolio.login.LoginPresenter;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.network.HttpCallback;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.RetrofitHttpManager;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.presenters.viewinface.LogoutView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtil implements LogoutView {

    private static AccountUtil mInstance = null;
    private OnAccountInfoResponseListener mOnAccountInfoResponseListener;
    private OnThirdPlatformLoginResponseListener mThirdPlatformLoginResponseListener;
    /**
     * Static, so the static accessors below can read and set the token without calling
     * getInstance.
     */
    private static String push_token = "";
    private LoginPresenter mLoginPresenter;

    private AccountUtil() {
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static AccountUtil getInstance() {
        if (mInstance == null) {
            mInstance = new AccountUtil();
        }
        return mInstance;
    }

    public static String getPush_token() {
        return push_token;
    }

    public static void setPush_token(String push_token) {
        AccountUtil.push_token = push_token;
    }

    /**
     * Posts the current user's id together with the given unionid.
     */
    private void bind_wx_unionid(String unionid) {
        Map<String, String> param = new HashMap<>();
        param.put("userID", MySelfInfo.getInstance().getId());
        param.put("unionid", unionid);
        RetrofitHttpManager.getInstance().httpInterface.bind_wx_unionid(RetrofitHttpManager.getInstance().buildParam(param)).enqueue(new HttpCallback() {
            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject jr = new JSONObject(result);
                    // Only a retcode of 0 sets hasUnionid on the cached MyInfo and stores it back
                    // through setMyInfo. A reply that is not valid JSON, or that has no retcode,
                    // throws JSONException; the exception is printed and the profile is left
                    // unchanged.
                    int ret = jr.getInt("retcode");
                    if (ret == 0) {
                        MyInfo myInfo = AccountUtils.getInstance().getMyInfo();
                        myInfo.setHasUnionid(true);
                        AccountUtils.getInstance().setMyInfo(myInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int ret, String result) {

            }
        });

    }

    /**
     * Starts a GetUserAccountDetailTask with the given id. The request runs off the main thread,
     * so this call returns at once.
     */
    public void getUserAccountDetail(String userID) {
        GetUserAccountDetailTask getAccountDetailTask = new GetUserAccountDetailTask(userID);
        getAccountDetailTask.execute();
    }


    /**
     * In the background, posts the current user's id with the cover URL passed to the constructor
     * to the set-account-detail URL.
     */
    class SetCoverUrlDetailTask extends AsyncTask<String, Void, String> {
        String mCoverurl;

        public SetCoverUrlDetailTask(String coverurl) {
            this.mCoverurl = coverurl;
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> para = new HashMap<String, String>();
            // The id is read on the background thread when the task runs, not when the task is
            // created, unlike LogOutThread.
            para.put("userID", MySelfInfo.getInstance().getId());
            para.put("coverurl", mCoverurl);
            return HttpUtil.postRequest(PrprConstants.PRPR_URL_SET_ACCOUNT_DETAIL, para, null);
        }

        @Override
        protected void onPostExecute(String jsonStr) {

        }
    }

    class GetUserAccountDetailTask extends AsyncTask<String, Void, String> {
        String mUserID;

        public GetUserAccountDetailTask(String userID) {
            this.mUserID = userID;
        }


        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> para = new HashMap<String, String>();

            // Uses the id passed in rather than the signed-in user's, so any account can be looked
            // up.
            para.put("userID", mUserID);
            return HttpUtil.postRequest(PrprConstants.PRPR_URL_GET_ACCOUNT_DETAIL, para, null);
        }

        @Override
        protected void onPostExecute(String jsonStr) {

        }
    }


    @Override
    public void logoutSucc() {

    }

    @Override
    public void logoutFail() {

    }


    /**
     * Signs the current user out on the server, off the main thread.
     */
    public void logout() {
        new LogOutThread().start();
    }

    class LogOutThread extends Thread {
        // The id is read when the thread is made, before the caller clears the stored profile.
        private final String userID = MySelfInfo.getInstance().getId();

        @Override
        public void run() {
            // Posts the id captured at construction to the logout URL; the result is not read.
            HashMap<String, String> params = new HashMap<>();
            params.put("userID", userID);
            HttpUtil.postRequest(PrprConstants.PRPR_LOGIN_OUT, params);
        }
    }

    public interface OnThirdPlatformLoginResponseListener {
        //监听登录第三方平台绑定关系的结果
        public void onResponse(boolean bResult, String userID);
    }

    public interface OnAccountInfoResponseListener {
        //监听响应结果
        public void onResponse(boolean bResult, String userID);
    }
}
