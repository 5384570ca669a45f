/*
 * Binds one friend row, loading the portrait through the shared image loader and showing the user
 * name, using views the base adapter's holder finds by ID in the given item layout.
 */
package com.dorvolio.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.base.BaseListAdapter;
import com.dorvolio.base.ViewHolder;
import com.dorvolio.network.mode.response.FriendListItem;
import com.dorvolio.thired.fresco.ImageLoader;

public class DorvolioFriendAdapter extends BaseListAdapter<FriendListItem> {
    public DorvolioFriendAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }

    @Override
    protected void bindView(int position, ViewHolder holder, FriendListItem item) {
        SimpleDraweeView sdvUserPortrait = holder.getView(R.id.sdv_user_portrait);
        TextView tvUserName = holder.getView(R.id.tv_user_name);
        // With an empty or null URL no load is made, so a recycled row keeps whatever portrait it
        // showed before.
        if (!TextUtils.isEmpty(item.getFigureUrl())) {
            ImageLoader.getInstance().display(sdvUserPortrait,item.getFigureUrl());
        }
        tvUserName.setText(item.getUserName());

    }
}
