/*
 * List adapter for the user's friend list, with an edit mode. In edit mode each row shows a delete
 * button, and clicking it starts a background thread that posts a delete request. The reply is
 * handled on the main thread through the App handler. On success the friend list is refreshed
 * through UserSocialManager, and the adapter is cleared and refilled from that friend list.
 */
package com.dorvolio.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseListAdapter;
import com.dorvolio.base.ViewHolder;
import com.dorvolio.model.UserInfo;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.presenters.UserSocialManager;
import com.dorvolio.thired.fresco.ImageLoader;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowListAdapter extends BaseListAdapter<UserInfo> {

    /**
     * bindView reads this field, and setEdit only changes it, so the delete buttons change only
     * when rows are bound again.
     */
    private boolean isEdit;

    public FollowListAdapter(Activity activity, int itemResId) {
        super(activity, itemResId);
    }

    @Override
    protected void bindView(int position, ViewHolder holder, final UserInfo item) {
        TextView member_view = holder.getView(R.id.user_name);
        ImageView delete_view = holder.getView(R.id.delete_btn);
        SimpleDraweeView avatar_view = holder.getView(R.id.user_avatar);

        member_view.setText(item.getUname());
        ImageLoader.getInstance().display(avatar_view, item.getFigUrl());

        if (isEdit) {
            delete_view.setVisibility(View.VISIBLE);
        } else {
            // Using INVISIBLE rather than GONE keeps the row layout the same in both modes.
            delete_view.setVisibility(View.INVISIBLE);
        }

        // The listener is set in both modes, but an invisible view receives no touches, so
        // deleting works only in edit mode.
        delete_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteFriendThread(String.valueOf(item.getUid())).start();
            }
        });
    }

    /**
     * Runs the blocking HTTP post off the main thread, then posts the result handling back to the
     * main thread because that handling shows toasts and changes adapter data.
     */
    class DeleteFriendThread extends Thread {

        String mMemberId = "";

        DeleteFriendThread(String memberId) {
            mMemberId = memberId;
        }

        @Override
        public void run() {
            MyInfo userData = SPUtil.getObject("key_my_info", MyInfo.class);
            Map<String, String> param = new HashMap<>();
            param.put("userID", userData.getUserid());
            param.put("targetID", mMemberId);
            // Sends the user's own id from key_my_info and the target uid to the delete URL; data
            // holds whatever HttpUtil returns.
            final String data = HttpUtil.postRequest(PrprConstants.PRPR_FRIEND_DELETE_URL, param);

            App.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failed request, a reply that is not JSON and a non-zero retcode show
                        // the delete failure.
                        JSONObject jsonObject = new JSONObject(data);
                        int retCode = jsonObject.getInt("retcode");
                        if (retCode == 0) {
                            ToastUtil.showShort(App.getInstance().getString(R.string.delete_success));
                            // isSucceed is not checked, so the list is cleared and refilled from
                            // getFriendList whether or not the refresh succeeded, again on the
                            // main thread.
                            UserSocialManager.instance().updateFollowList(new UserSocialManager.OnUpdateFollowsResponseListener() {
                                @Override
                                public void onResponse(boolean isSucceed) {
                                    App.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<UserInfo> allFriendslist = UserSocialManager.instance().getFriendList();
                                            clear();
                                            addListData(allFriendslist);
                                        }
                                    });
                                }
                            });
                        } else {
                            ToastUtil.showShort(App.getInstance().getString(R.string.delete_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showShort(App.getInstance().getString(R.string.delete_fail));
                    }
                }
            });
        }
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }
}
