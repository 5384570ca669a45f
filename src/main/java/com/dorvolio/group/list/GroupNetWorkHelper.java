/*
 * A lazily created singleton that runs group-invite and friend-request answers on new threads and
 * reports success through a listener. inviteOption and friendOption store the caller's listener in
 * a field and then start a worker thread. The thread posts a form with the user's id and the
 * target id, reads retcode from the JSON reply and calls the listener on that worker thread. A
 * static list of groups is kept as a copy on both set and get.
 */
package com.dorvolio.group.list;

import android.os.Handler;
import android.os.Message;

import com.dorvolio.model.MySelfInfo;
import com.dorvolio.model.PrprGroup;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.PrprConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupNetWorkHelper {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GroupNetWorkHelper mInstance = null;

    /**
     * Static, so it is shared across the whole process.
     */
    private static ArrayList<PrprGroup> group_list = new ArrayList<>();

    /**
     * The option codes: 1001 and 1002 are handled by InviteWorkerThread, and 1003 and 1004 by
     * FriendWorkerThread. A worker given any other value sends no request.
     */
    public final static int ACCEPT = 1001;
    public final static int DECLINE = 1002;
    public final static int FRIEND_ACCEPT = 1003;
    public final static int FRIEND_DECLINE = 1004;


    private DataCenterHandler dataCenterHandler = null;
    private static final int MESSAGE_COMMON_UPDATE = 0;

    /**
     * Written by the DataCenter thread with the raw response body.
     */
    private String dataString = "";
    private OnGroupResponseListener mOnGroupResponseListener;
    private OnFriendResponseListener mOnFriendResponseListener;

    private GroupNetWorkHelper() {
        // The no-argument Handler binds to the looper of the calling thread, so the first
        // getInstance call must come from a thread that has one, such as the main thread.
        dataCenterHandler = new DataCenterHandler();
    }

    public static GroupNetWorkHelper getInstance() {
        if (null == mInstance) {
            mInstance = new GroupNetWorkHelper();
        }
        return mInstance;
    }

    public ArrayList<PrprGroup> getMyGroupList() {
        // ArrayList.clone makes a shallow copy. Callers can reorder their copy without changing
        // the stored list, but they share the PrprGroup objects with it.
        return (ArrayList<PrprGroup>) group_list.clone();
    }

    public void setMyGroupList(ArrayList<PrprGroup> ar) {
        // Stores a copy, so later changes to the caller's list do not reach the stored one.
        group_list = (ArrayList<PrprGroup>) ar.clone();
    }


    public void inviteOption(int opt, int groupid, OnGroupResponseListener onGroupResponseListener) {
        // The listener is held in a field. A later call replaces it, and any thread still running
        // then reports to the newer listener.
        mOnGroupResponseListener = onGroupResponseListener;
        new InviteWorkerThread(opt, groupid).start();
    }

    public void friendOption(int opt, int friendid, OnFriendResponseListener onFriendResponseListener) {
        mOnFriendResponseListener = onFriendResponseListener;
        // Same pattern as inviteOption, using the separate friend-listener field.
        new FriendWorkerThread(opt, friendid).start();
    }

    class DataCenter extends Thread {

        @Override
        public void run() {
            Map<String, String> param = new HashMap<>();
            param.put("userID", MySelfInfo.getInstance().getId());
            // The blocking post runs on this thread; the handler message is posted only once the
            // body has been stored.
            dataString = HttpUtil.postRequest(PrprConstants.PRPR_ALL_GROUP_LIST, param);
            dataCenterHandler.obtainMessage(MESSAGE_COMMON_UPDATE).sendToTarget();
        }
    }


    class DataCenterHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }

    }


    class InviteWorkerThread extends Thread {

        /**
         * The -1 defaults are replaced by the constructor arguments.
         */
        int mOption = -1;
        int mID = -1;

        InviteWorkerThread(int opt, int groupid) {
            mOption = opt;
            mID = groupid;

        }

        @Override
        public void run() {

            // ACCEPT and DECLINE differ only in the endpoint they post to.
            if (mOption == ACCEPT) {
                Map<String, String> param = new HashMap<>();
                param.put("ID", "" + mID);
                param.put("userID", MySelfInfo.getInstance().getId());
                String data = HttpUtil.postRequest(PrprConstants.PRPR_GROUP_ACCEPT_INVITE, param);
                try {
                    // Calls back with true when retcode is 0. A body that is not JSON or has no
                    // retcode raises an exception that is reported as false. Either way the
                    // callback runs on this worker thread.
                    if (new JSONObject(data).getInt("retcode") == 0) {
                        mOnGroupResponseListener.onResponse(true);
                    }
                } catch (Exception e) {
                    mOnGroupResponseListener.onResponse(false);
                }

            } else if (mOption == DECLINE) {
                Map<String, String> param = new HashMap<>();
                param.put("ID", "" + mID);
                param.put("userID", MySelfInfo.getInstance().getId());
                String data = HttpUtil.postRequest(PrprConstants.PRPR_GROUP_DECLINE_INVITE, param);
                try {
                    if (new JSONObject(data).getInt("retcode") == 0) {
                        mOnGroupResponseListener.onResponse(true);
                    }
                } catch (Exception e) {
                    mOnGroupResponseListener.onResponse(false);
                }
            }
        }
    }

    class FriendWorkerThread extends Thread {

        int mOption = -1;
        int mID = -1;

        FriendWorkerThread(int opt, int friendid) {
            mOption = opt;
            mID = friendid;

        }

        @Override
        public void run() {

            if (mOption == FRIEND_ACCEPT) {
                Map<String, String> param = new HashMap<>();
                // Friend requests send the other user's id as targetID, where group invites send
                // the group id as ID.
                param.put("targetID", "" + mID);
                param.put("userID", MySelfInfo.getInstance().getId());
                String data = HttpUtil.postRequest(PrprConstants.PRPR_FRIEND_ACCEPT_INVITE, param);
                try {
                    if (new JSONObject(data).getInt("retcode") == 0) {
                        mOnFriendResponseListener.onResponse(true);
                    }
                } catch (Exception e) {
                    mOnFriendResponseListener.onResponse(false);
                }

            } else if (mOption == FRIEND_DECLINE) {

                Map<String, String> param = new HashMap<>();
                param.put("targetID", "" + mID);
                param.put("userID", MySelfInfo.getInstance().getId());
                String data = HttpUtil.postRequest(PrprConstants.PRPR_FRIEND_DECLINE_INVITE, param);
                try {
                    // The reply is read the same way as in the accept branch, so retcode 0 reports
                    // true and a parse exception reports false.
                    if (new JSONObject(data).getInt("retcode") == 0) {
                        mOnFriendResponseListener.onResponse(true);
                    }
                } catch (Exception e) {
                    mOnFriendResponseListener.onResponse(false);
                }
            }
        }
    }

    public interface OnGroupResponseListener {
        void onResponse(boolean success);
    }

    public interface OnFriendResponseListener {
        void onResponse(boolean success);
    }
}
