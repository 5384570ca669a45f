/*
 * Lists friends to invite into a group, showing each friend's avatar, name and a selection tag.
 * The member list passed to the constructor marks friends already in the group: bindView compares
 * user IDs against it and, on a match, sets the friend item's default and select flags, which then
 * stay on the item for later binds. The tag image finally shown comes only from those two flags.
 */
package com.dorvolio.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.base.BaseListAdapter;
import com.dorvolio.base.ViewHolder;
import com.dorvolio.network.mode.response.FriendListItem;
import com.dorvolio.network.mode.response.GroupMemberItem;
import com.dorvolio.thired.fresco.ImageLoader;

import java.util.List;

public class InviteGroupMemberAdapter extends BaseListAdapter<FriendListItem> {

    private List<GroupMemberItem> selectedList;


    public InviteGroupMemberAdapter(Activity activity, int itemViewId, List<GroupMemberItem> groupMemberList) {
        super(activity, itemViewId);
        selectedList = groupMemberList;
    }

    @Override
    protected void bindView(int position, ViewHolder holder, FriendListItem item) {
        ImageView imageView = holder.getView(R.id.selected_tag);
        SimpleDraweeView userAvatar = holder.getView(R.id.user_avatar);
        TextView tvName = holder.getView(R.id.user_name);
        ImageLoader.getInstance().display(userAvatar, item.getFigureUrl());
        tvName.setText(item.getUserName());
        imageView.setImageResource(R.drawable.selected_tag_false);
        // A null member list skips the marking, and the tag then rests on the item's own flags
        // alone.
        if (selectedList != null) {
            for (int i = 0; i < selectedList.size(); i++) {
                if (selectedList.get(i).getUserID() == item.getUserID()) {
                    imageView.setImageResource(R.drawable.selected_tag_true);
                    item.setDefault(true);
                    item.setSelect(true);
                } else {
                    imageView.setImageResource(R.drawable.selected_tag_false);
                }
            }
        }

        // This decides the shown tag and overrides the images set inside the loop, so a friend who
        // matched any member shows as selected even if later members did not match.
        if (item.isDefault() || item.isSelect()) {
            imageView.setImageResource(R.drawable.selected_tag_true);
        } else {
            imageView.setImageResource(R.drawable.selected_tag_false);
        }
    }
}
