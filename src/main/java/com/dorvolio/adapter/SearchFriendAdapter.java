/*
 * Shows user search results and lets the user send a friend request from each row. Each row
 * displays the found user's avatar, name and user ID, taken from the result's nested detail
 * object. Tapping the add button builds a request from the profile cached under "key_my_info" and
 * posts it, showing a toast only when the server returns code 0.
 */
package com.dorvolio.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseListAdapter;
import com.dorvolio.base.BaseResponse;
import com.dorvolio.base.ViewHolder;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.mode.request.AddFriend;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.SearchUser;
import com.dorvolio.network.mode.response.SearchUserDetail;
import com.dorvolio.thired.fresco.ImageLoader;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFriendAdapter extends BaseListAdapter<SearchUser> {


    public SearchFriendAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }

    @Override
    protected void bindView(int position, ViewHolder holder, SearchUser item) {

        // Every view below reads from this detail object, which the click listener also captures
        // for the target ID.
        final SearchUserDetail searchUserDetail = item.getUser();

        SimpleDraweeView ivAvatar = holder.getView(R.id.iv_search_user_avatar);
        TextView tvUsername = holder.getView(R.id.tv_search_user_name);
        TextView tvUserPhone = holder.getView(R.id.tv_search_user_phone);
        TextView tvAddFriend = holder.getView(R.id.tv_search_add_friend);
        ImageLoader.getInstance().display(ivAvatar, searchUserDetail.getFigureURL());
        tvUsername.setText(searchUserDetail.getUserName());
        // The phone field shows the user ID as text.
        tvUserPhone.setText(String.valueOf(searchUserDetail.getUserID()));

        tvAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached profile is read on each tap rather than at bind time, so it reflects
                // whatever was last saved.
                MyInfo myInfo = SPUtil.getObject("key_my_info",MyInfo.class);

                AddFriend addFriend = new AddFriend();
                addFriend.setUserID(myInfo.getUserid());
                addFriend.setTargetID(String.valueOf(searchUserDetail.getUserID()));
                // The request message is the sender's nickname followed by the localized request
                // text.
                addFriend.setMessage(myInfo.getNickname() + App.getInstance().getString(R.string.search_request_add_friend));

                NetWorkClient.getApiInterface().addFriend(addFriend).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // The button stays unchanged after sending, so each tap sends another
                        // request. Non-2xx replies, other codes and failures are silent.
                        if (response.isSuccessful()) {
                            BaseResponse baseResponse = response.body();
                            int code = baseResponse.getRetcode();
                            if (code == 0) {
                                ToastUtil.showShort(App.getInstance().getString(R.string.send_request_success));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {

                    }
                });
            }
        });
    }
}
