/*
 * Lets the user pick people to invite to a group and returns the picks to the calling screen.
 * onCreate builds the adapter from the PARAM_MEMBER_LIST extra, and getFriendList then loads the
 * friend list asynchronously and appends it to that same adapter. Each row tap flips the row's
 * select flag and keeps friendListItems matching it. The invite button returns that list under
 * PARAM_RESULT_LIST with RESULT_OK. PARAM_IS_CREATE decides whether rows flagged default can be
 * toggled at all.
 */
package com.dorvolio.group.inviteMember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolio.R;
import com.dorvolio.adapter.InviteGroupMemberAdapter;
import com.dorvolio.base.AccountUtils;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.base.BaseListResponse;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.mode.request.UserInfo;
import com.dorvolio.network.mode.response.FriendListItem;
import com.dorvolio.network.mode.response.GroupMemberItem;
import com.dorvolio.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 邀请或直接创建群组的时候邀请成员。
 */
public class GroupInviteMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String PARAM_MEMBER_LIST = "param_member_list";
    public static final String PARAM_RESULT_LIST = "param_result_list";
    public static final String PARAM_SESSION_ID = "param_session_id";
    /**
     * Read with a default of false, so callers that omit it get the stricter mode where default
     * rows are locked.
     */
    public static final String PARAM_IS_CREATE = "param_is_create";  //是否来自创建群页面的邀请。
    private ImageView left_btn;
    private TextView title;
    private TextView right_btn;
    /**
     * Taken from the intent as is and handed straight to the adapter; getSerializableExtra yields
     * null when the extra is absent.
     */
    private ArrayList<GroupMemberItem> groupMemberList;
    /**
     * The current selection in tap order. The contains checks before add and remove keep each item
     * in it at most once; this relies on FriendListItem equality. Tapping A, then B, then A again
     * leaves [B].
     */
    private ArrayList<FriendListItem> friendListItems = new ArrayList<>();
    private ListView lvInviteGroupmember;
    private InviteGroupMemberAdapter inviteGroupMemberAdapter;
    /**
     * When true every row can be toggled. When false, taps on rows whose isDefault is true are
     * ignored.
     */
    private boolean isCreate; //是否是创建群页面跳转过来的，
    /**
     * Kept in a field so onDestroy can cancel a request still in flight.
     */
    private Call<BaseListResponse<FriendListItem>> callFriendList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_invite_member_activity);
        left_btn = (ImageView) findViewById(R.id.title_bar_left_btn);
        title = (TextView) findViewById(R.id.title_bar_text);
        title.setText(App.getInstance().getString(R.string.invite_friend_title));
        left_btn.setOnClickListener(this);

        right_btn = (TextView) findViewById(R.id.title_bar_right_btn);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setText(App.getInstance().getString(R.string.invite_str));
        right_btn.setOnClickListener(this);

        // The unchecked cast assumes the caller put an ArrayList of GroupMemberItem under this
        // key.
        groupMemberList = (ArrayList<GroupMemberItem>) getIntent().getSerializableExtra(PARAM_MEMBER_LIST);
        isCreate = getIntent().getBooleanExtra(PARAM_IS_CREATE, false);
        lvInviteGroupmember = (ListView) findViewById(R.id.lv_invite_friend);
        inviteGroupMemberAdapter = new InviteGroupMemberAdapter(this, R.layout.group_invite_member_list_item_child, groupMemberList);
        lvInviteGroupmember.setAdapter(inviteGroupMemberAdapter);
        lvInviteGroupmember.setOnItemClickListener(this);
        // Started only after the adapter exists, because the callback appends to it.
        getFriendList();
    }

    private void getFriendList() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID(AccountUtils.getInstance().getUserId());
        callFriendList = NetWorkClient.getApiInterface().getFriendList(userInfo);
        callFriendList.enqueue(new Callback<BaseListResponse<FriendListItem>>() {
            @Override
            public void onResponse(Call<BaseListResponse<FriendListItem>> call, Response<BaseListResponse<FriendListItem>> response) {
                if (response.isSuccessful()) {
                    BaseListResponse<FriendListItem> baseListResponse = response.body();
                    int code = baseListResponse.getRetcode();
                    // Only retcode 0 adds rows. Any other code, an unsuccessful HTTP status or a
                    // network failure leaves the list unchanged and shows nothing to the user.
                    if (code == 0) {
                        List<FriendListItem> baseList = baseListResponse.getData();
                        // Appends to the rows built from the member list instead of replacing
                        // them, so tap positions cover both sets.
                        inviteGroupMemberAdapter.addListData(baseList);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseListResponse<FriendListItem>> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops the callback from touching the adapter of a finished screen.
        // The isCanceled check skips a second cancel.
        if (callFriendList != null && !callFriendList.isCanceled()) {
            callFriendList.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                finish();
                break;
            case R.id.title_bar_right_btn:
                Logger.d("获取到的数量：" + friendListItems.size());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The list is put in as Serializable, so the caller gets the items in selection
                // order. It may be empty if nothing was tapped.
                bundle.putSerializable(PARAM_RESULT_LIST, friendListItems);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's full list, so the clicked row and the item fetched
        // here must stay aligned.
        FriendListItem friendItem = inviteGroupMemberAdapter.getAll().get(position);
        // In both branches the select flag and membership in friendListItems change together; this
        // is what keeps the returned list equal to the rows shown as selected.
        if (isCreate) {
            if (friendItem.isSelect()) {
                friendItem.setSelect(false);
                if (friendListItems.contains(friendItem)) {
                    friendListItems.remove(friendItem);
                }
            } else {
                friendItem.setSelect(true);
                if (!friendListItems.contains(friendItem)) {
                    friendListItems.add(friendItem);
                }
            }
        } else {
            if (!friendItem.isDefault()) {
                if (friendItem.isSelect()) {
                    friendItem.setSelect(false);
                    if (friendListItems.contains(friendItem)) {
                        friendListItems.remove(friendItem);
                    }
                } else {
                    friendItem.setSelect(true);
                    if (!friendListItems.contains(friendItem)) {
                        friendListItems.add(friendItem);
                    }
                }
            }
        }
        // Redraws the rows so they reflect the changed select flag.
        inviteGroupMemberAdapter.notifyDataSetChanged();
    }
}
