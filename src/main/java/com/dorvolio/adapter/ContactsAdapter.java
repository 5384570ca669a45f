/*
 * List adapter for a contact-matching screen in which each row shows one ContactsFriend. A section
 * header appears where rows switch between local phone contacts and app users. Local contacts get
 * a default avatar and an invite button that opens the SMS app. App users get their own avatar and
 * either an "added" label or an add button that sends a friend request through the Retrofit API.
 */
package com.dorvolio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.dorvolio.network.mode.response.ContactsFriend;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.thired.fresco.ImageLoader;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactsAdapter extends BaseListAdapter<ContactsFriend> {
    public ContactsAdapter(Activity activity, int itemResId) {
        super(activity, itemResId);
    }

    @Override
    protected void bindView(int position, ViewHolder holder, final ContactsFriend item) {
        TextView tv_item_head = holder.getView(R.id.tv_item_title);
        // A header shows on the first row and wherever isLocal differs from the previous row, so
        // the list must be grouped by isLocal. For example, rows local, local, remote get headers
        // on rows 0 and 2.
        if (position == 0) {
            tv_item_head.setVisibility(View.VISIBLE);
            tv_item_head.setText(item.isLocal() ?
                    App.getInstance().getString(R.string.friend_in_contacts) :
                    App.getInstance().getString(R.string.friend_in_dorvolio));
        } else if (getItem(position - 1).isLocal() != item.isLocal()) {
            tv_item_head.setVisibility(View.VISIBLE);
            tv_item_head.setText(item.isLocal() ?
                    App.getInstance().getString(R.string.friend_in_contacts) :
                    App.getInstance().getString(R.string.friend_in_dorvolio));
        } else {
            // Hiding the header here matters because a reused row view may still show a header
            // from its earlier position.
            tv_item_head.setVisibility(View.GONE);
        }

        SimpleDraweeView user_view = holder.getView(R.id.sdv_user_avatar);
        TextView name_view = holder.getView(R.id.tv_user_name);
        TextView phone_view = holder.getView(R.id.tv_user_phone);
        TextView btn_view = holder.getView(R.id.tv_add_friend);
        // Removes every +86 prefix, so +86123 becomes 123. The result is both displayed and used
        // as the SMS target.
        final String phoneNumber = item.getPhone().replace("+86", "");
        name_view.setText(item.getUserName());
        phone_view.setText(phoneNumber);
        // Each branch sets text, background and listener, so a reused row does not keep another
        // row's button state.
        if (item.isLocal()) {
            ImageLoader.getInstance().display(user_view, R.drawable.avatar_default_icon);
            btn_view.setBackground(App.getInstance().getDrawable(getActivity(), R.drawable.app_rounded_rect_btn_selector));
            btn_view.setText(App.getInstance().getString(R.string.str_invite));
            btn_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A smsto: URI with the sms_body extra opens a messaging app with the number
                    // and invite text filled in; the user still has to send the message.
                    Uri uri = Uri.parse("smsto:" + phoneNumber);
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                    sendIntent.putExtra("sms_body", App.getInstance().getString(R.string.sms_content));
                    getActivity().startActivity(sendIntent);
                }
            });
        } else {
            ImageLoader.getInstance().display(user_view, item.getFigureUrl());
            // ext "friend" marks an existing friend. The button is grey, and this branch drops
            // any click listener a recycled row brought.
            if (item.getExt().equals("friend")) {
                btn_view.setText(App.getInstance().getString(R.string.str_added));
                btn_view.setBackgroundColor(App.getInstance().getColor(R.color.gray));
                btn_view.setOnClickListener(null);
            } else {
                btn_view.setText(App.getInstance().getString(R.string.str_add));
                btn_view.setBackground(App.getInstance().getDrawable(getActivity(), R.drawable.app_rounded_rect_btn_selector));
                btn_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user's own id and nickname come from the MyInfo stored under
                        // key_my_info. The request message is the nickname followed by the request
                        // text.
                        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
                        AddFriend addFriend = new AddFriend();
                        addFriend.setUserID(myInfo.getUserid());
                        addFriend.setTargetID(String.valueOf(item.getUserID()));
                        addFriend.setMessage(myInfo.getNickname() + App.getInstance().getString(R.string.search_request_add_friend));
                        // The request runs asynchronously. Only an HTTP success with retcode 0
                        // shows a toast; other codes and failures are silent, and the button keeps
                        // its add state.
                        NetWorkClient.getApiInterface().addFriend(addFriend).enqueue(new Callback<BaseResponse>() {
                            @Override
                            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                if (response.isSuccessful()) {
                                    BaseResponse responseBody = response.body();
                                    int errCode = responseBody.getRetcode();
                                    if (errCode == 0) {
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
    }
}
