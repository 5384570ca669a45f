/*
 * Lists group members for management and, in edit mode, shows a delete button on each row except
 * the group owner's. Tapping it sends a delete request for that member, with the current account
 * as the acting user. When the server answers with code 0, a toast is shown and the member's row
 * is dropped from the base adapter's list. The edit flag is shared by all rows and read at bind
 * time.
 */
package com.dorvolio.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.base.AccountUtils;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseListAdapter;
import com.dorvolio.base.BaseResponse;
import com.dorvolio.base.ViewHolder;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.mode.request.DeleteGroupMember;
import com.dorvolio.network.mode.response.GroupMemberItem;
import com.dorvolio.thired.fresco.ImageLoader;
import com.dorvolio.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManagerGroupMemberAdapter extends BaseListAdapter<GroupMemberItem> {

    /**
     * Owner and group IDs are fixed for the adapter's life, and groupId goes into every delete
     * request.
     */
    private String ownerId;
    private String groupId;

    /**
     * Starts false, so no delete button shows until setEdit(true) is called and the rows are
     * rebound.
     */
    private boolean isEdit;

    public ManagerGroupMemberAdapter(Activity activity, int itemViewId, String groupId, String ownerId) {
        super(activity, itemViewId);
        this.ownerId = ownerId;
        this.groupId = groupId;
    }

    @Override
    protected void bindView(final int position, ViewHolder holder, final GroupMemberItem item) {
        ImageView ivDelete = holder.getView(R.id.delete_btn);
        SimpleDraweeView userAvatar = holder.getView(R.id.user_avatar);
        TextView userName = holder.getView(R.id.user_name);
        userName.setText(item.getUserName());
        ImageLoader.getInstance().display(userAvatar, item.getFigureUrl());

        // the group owner can never be removed
        if (isEdit && !String.valueOf(item.getUserID()).equals(ownerId)) {
            // The owner check compares the member's user ID as a string with ownerId, so both
            // must use the same text form.
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not the button
            // shows.
            ivDelete.setVisibility(View.INVISIBLE);
        }
        // The listener is attached on every bind, hidden or not. It captures this bind's item
        // rather than the position, so a recycled row deletes the member it currently shows.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteGroupMember deleteGroupMember = new DeleteGroupMember();
                deleteGroupMember.setGroupID(groupId);
                // The acting user comes from the signed-in account, the target from this row's
                // member.
                deleteGroupMember.setUserID(AccountUtils.getInstance().getUserId());
                deleteGroupMember.setTargetID(String.valueOf(item.getUserID()));
                NetWorkClient.getApiInterface().deleteGroupMember(deleteGroupMember).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // A non-2xx reply, a non-zero retcode or a network failure changes nothing
                        // and shows no message.
                        if (response.isSuccessful()) {
                            BaseResponse baseResponse = response.body();
                            int code = baseResponse.getRetcode();
                            if (code == 0) {
                                ToastUtil.showShort(App.getInstance().getString(R.string.group_member_delete_success));
                                // Removes this member's row where it is now; earlier removals
                                // may have moved it since it was bound.
                                ManagerGroupMemberAdapter.super.deleteItem(getAll().indexOf(item));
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

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Only stores the flag, and rows pick it up when next bound, so callers must refresh the list
     * to show or hide the buttons.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }
}
