package com.dorvolio.presenters;

import android.content.Intent;
import android.os.AsyncTask;

import com.dorvolio.GlobalConfig;
import com.dorvolio.base.PrprApplication;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.model.UserInfo;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.utils.BasicToolUtil;
import com.dorvolio.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that caches fans, followed users and followed user ids. It broadcasts
 * "refresh_user_social_data" when they change.
 */
public class UserSocialManager {

    private ArrayList<UserInfo> fansList = new ArrayList<UserInfo>();
    private ArrayList<UserInfo> friendList = new ArrayList<UserInfo>();
    private ArrayList<String> friendsUserids = new ArrayList<String>();
    private static UserSocialManager mInstance = null;
    private OnUpdateFansResponseListener mOnUpdateFansResponseListener;
    private OnUpdateFollowsResponseListener mOnUpdateFollowsResponseListener;
    private OnAddResponseListener mOnAddResponseListener;
    private OnRemoveResponseListener mOnRemoveResponseListener;

    private UserSocialManager() {

    }

    public static UserSocialManager instance() {
        if (mInstance == null)
            mInstance = new UserSocialManager();
        return mInstance;
    }

    /**
     * The listener is kept in a shared field and read when the thread finishes, so a later call
     * replaces the callback of a refresh still running.
     */
    public void updateFanList(OnUpdateFansResponseListener mOnUpdateFansResponseListener) {
        this.mOnUpdateFansResponseListener = mOnUpdateFansResponseListener;
        new UpdateFansListThread().start();
    }

    /**
     * Refreshes with no callback. Receivers learn of the change only through the broadcast.
     */
    public void updateFanList() {
        this.mOnUpdateFansResponseListener = null;
        new UpdateFansListThread().start();
    }

    private void sendUpdateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("refresh_user_social_data");
        intent.putExtra("reason", "reason_refresh_user_social_data");
        PrprApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Empties all three caches and notifies receivers so their views reload.
     */
    public void clearSocialData() {
        this.fansList = new ArrayList<UserInfo>();
        this.friendList = new ArrayList<UserInfo>();
        this.friendsUserids = new ArrayList<String>();
        sendUpdateBroadcast();
    }

    public void updateFollowList(OnUpdateFollowsResponseListener mOnUpdateFollowsResponseListener) {
        this.mOnUpdateFollowsResponseListener = mOnUpdateFollowsResponseListener;
        new UpdateFriendListThread().start();
    }


    public void updateFollowList() {
        this.mOnUpdateFollowsResponseListener = null;
        new UpdateFriendListThread().start();
    }

    /**
     * Counts the id list. addFollow and removeFollow update this list right away, while friendList
     * changes only on a full refresh or through removeLocalFriend.
     */
    public int getFriendNum() {
        return friendsUserids.size();
    }

    /**
     * Ids are stored as strings, so uid 42 must be passed as "42".
     */
    public boolean isUserFriend(String userid) {
        return friendsUserids.contains(userid);
    }

    /**
     * With an empty uid or no network, the listener is called at once with a failure message and
     * no request is sent. The listener must be non-null in every path.
     */
    public void addFollow(String uid, OnAddResponseListener mOnAddResponseListener) {
        this.mOnAddResponseListener = mOnAddResponseListener;
        if (StringUtil.isEmpty(uid)) {
            mOnAddResponseListener.onResponse(false, "用户信息获取失败,请稍后再试");
        } else {
            if (BasicToolUtil.isConnectingToInternet(GlobalConfig.instance().getApplicationContext())) {
                new AddFollowTask(uid).execute();
            } else {
                mOnAddResponseListener.onResponse(false, "网络异常,请检查您的网络状态");
            }
        }

    }

    public void removeFollow(String uid, OnRemoveResponseListener mOnRemoveResponseListener) {
        this.mOnRemoveResponseListener = mOnRemoveResponseListener;
        if (StringUtil.isEmpty(uid)) {
            mOnRemoveResponseListener.onResponse(false, "用户信息获取失败,请稍后再试");
        } else {
            if (BasicToolUtil.isConnectingToInternet(GlobalConfig.instance().getApplicationContext())) {
                new RemoveFollowTask(uid).execute();
            } else {
                mOnRemoveResponseListener.onResponse(false, "网络异常,请检查您的网络状态");
            }
        }
    }

    /**
     * Returns a shallow copy. Callers may change the list freely, but the UserInfo objects inside
     * are shared.
     */
    public ArrayList<UserInfo> getFansList() {
        return (ArrayList<UserInfo>) fansList.clone();
    }

    public ArrayList<UserInfo> getFriendList() {
        return (ArrayList<UserInfo>) friendList.clone();
    }

    /**
     * Changes only the local cache and sends no request. The int is turned into its string form to
     * match friendsUserids, and remove drops only the first matching id.
     */
    public void removeLocalFriend(int uid) {
        Iterator<UserInfo> iterator = friendList.iterator();
        while (iterator.hasNext()) {
            UserInfo userInfo = iterator.next();
            if (uid == userInfo.getUid()) {
                iterator.remove();
            }
        }
        friendsUserids.remove("" + uid);
    }

    /**
     * onPostExecute runs on the main thread, so the listener and broadcast below are called there.
     */
    class RemoveFollowTask extends AsyncTask<String, Void, String> {

        String mUserId = "";
        // The listener of the call that started this task, kept from later calls.
        OnRemoveResponseListener mOnRemoveResponseListener = UserSocialManager.this.mOnRemoveResponseListener;

        public RemoveFollowTask(String userId) {
            this.mUserId = userId;
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("vid", mUserId);
            para.put("uid", MySelfInfo.getInstance().getId());
            String jsonStr = HttpUtil.postRequest(PrprConstants.PRPR_URL_REMOVE_FOLLOW, para, null);
            return jsonStr;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject obj = new JSONObject(result);
                int ret = obj.getInt("retcode");
                String desc = obj.getString("retmsg");
                // A retcode of 0 is success. Only the id list is updated; friendList keeps the
                // user until the next refresh.
                if (ret == 0) {
                    synchronized (friendsUserids) {
                        friendsUserids.remove(mUserId);
                    }
                    mOnRemoveResponseListener.onResponse(true, "取消关注成功");
                    sendUpdateBroadcast();
                } else {
                    mOnRemoveResponseListener.onResponse(false, desc);
                }

            } catch (JSONException e) {
                mOnRemoveResponseListener.onResponse(false, "取消关注失败,请稍后再试");
            }

        }
    }

    class AddFollowTask extends AsyncTask<String, Void, String> {

        String mUserId = "";
        // The listener of the call that started this task, kept from later calls.
        OnAddResponseListener mOnAddResponseListener = UserSocialManager.this.mOnAddResponseListener;

        public AddFollowTask(String userId) {
            this.mUserId = userId;
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("vid", mUserId);
            para.put("uid", MySelfInfo.getInstance().getId());
            String jsonStr = HttpUtil.postRequest(PrprConstants.PRPR_URL_ADD_FOLLOW, para, null);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject obj = new JSONObject(result);
                int ret = obj.getInt("retcode");
                String desc = obj.getString("retmsg");
                if (ret == 0) {
                    synchronized (friendsUserids) {
                        friendsUserids.add(mUserId);
                    }
                    mOnAddResponseListener.onResponse(true, "关注成功");
                    sendUpdateBroadcast();
                } else {
                    mOnAddResponseListener.onResponse(false, desc);
                }

            } catch (JSONException e) {
                mOnAddResponseListener.onResponse(false, "关注失败,请稍后再试");
            }
        }
    }

    /**
     * Runs on a plain thread, so the broadcast and listener are called off the main thread. The
     * listener must switch to the UI thread itself.
     */
    class UpdateFansListThread extends Thread {

        @Override
        public void run() {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("userid", MySelfInfo.getInstance().getId());
            String jsonStr = HttpUtil.getRequest(PrprConstants.PRPR_URL_MY_FANS, para);
            try {
                JSONObject obj = new JSONObject(jsonStr);
                int ret = obj.getInt("retcode");
                if (ret == 0) {
                    ArrayList<UserInfo> temList = new ArrayList<UserInfo>();
                    JSONArray arr = obj.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject entry = arr.getJSONObject(i);
                        UserInfo info = UserInfo.fromJson(entry);
                        if (info != null) {
                            temList.add(info);
                        }
                    }
                    // The new list is fully built before the swap, so readers never see a partly
                    // filled list.
                    synchronized (fansList) {
                        fansList = temList;
                    }
                    sendUpdateBroadcast();

                    if (mOnUpdateFansResponseListener != null) {
                        mOnUpdateFansResponseListener.onResponse(true);
                    }
                } else {
                    // A nonzero retcode or malformed JSON empties the fans list without sending a
                    // broadcast.
                    fansList = new ArrayList<UserInfo>();
                    if (mOnUpdateFansResponseListener != null) {
                        mOnUpdateFansResponseListener.onResponse(false);
                    }
                }
            } catch (JSONException e) {
                fansList = new ArrayList<UserInfo>();
                if (mOnUpdateFansResponseListener != null) {
                    mOnUpdateFansResponseListener.onResponse(false);
                }
            }
        }
    }

    class UpdateFriendListThread extends Thread {

        @Override
        public void run() {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("userID", MySelfInfo.getInstance().getId());
            String jsonStr = HttpUtil.postRequest(PrprConstants.PRPR_URL_MY_FRIENDS, para);
            try {
                JSONObject obj = new JSONObject(jsonStr);
                int ret = obj.getInt("retcode");
                if (ret == 0) {
                    ArrayList<UserInfo> temList = new ArrayList<UserInfo>();
                    ArrayList<String> temIDList = new ArrayList<String>();
                    JSONArray arr = obj.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject entry = arr.getJSONObject(i);
                        UserInfo info = UserInfo.fromGroupJson(entry);
                        if (info != null) {
                            temList.add(info);
                            temIDList.add("" + info.getUid());
                        }
                    }
                    // Both lists come from the same response, and each id is "" + uid.
                    synchronized (friendList) {
                        friendList = temList;
                    }
                    synchronized (friendsUserids) {
                        friendsUserids = temIDList;
                    }
                    sendUpdateBroadcast();
                    if (mOnUpdateFollowsResponseListener != null) {
                        mOnUpdateFollowsResponseListener.onResponse(true);
                    }
                } else {
                    // On failure only friendList is cleared. friendsUserids keeps the last
                    // successful load, so getFriendNum and isUserFriend can disagree with
                    // getFriendList.
                    friendList = new ArrayList<UserInfo>();
                    if (mOnUpdateFollowsResponseListener != null) {
                        mOnUpdateFollowsResponseListener.onResponse(false);
                    }
                }
            } catch (JSONException e) {
                friendList = new ArrayList<UserInfo>();
                if (mOnUpdateFollowsResponseListener != null) {
                    mOnUpdateFollowsResponseListener.onResponse(false);
                }
            }
        }
    }

    public interface OnUpdateFansResponseListener {
        public void onResponse(boolean isSuccess);
    }

    public interface OnUpdateFollowsResponseListener {
        public void onResponse(boolean isSuccess);
    }

    public interface OnAddResponseListener {
        public void onResponse(boolean isSuccess, String message);
    }

    public interface OnRemoveResponseListener {
        public void onResponse(boolean isSuccess, String message);
    }
}
