/*
 * Shows a group's members in a list and lets the group owner switch the list into edit mode.
 * Members, group id and owner id come from intent extras and are handed to
 * ManagerGroupMemberAdapter. When the owner id equals the current user's id, the title-bar button
 * is shown, and each tap flips isEdit, swaps the label between manage and complete, and redraws
 * the adapter in the new mode.
 */
package com.dorvolio.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolio.R;
import com.dorvolio.adapter.ManagerGroupMemberAdapter;
import com.dorvolio.base.AccountUtils;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.network.mode.response.GroupMemberItem;

import java.util.ArrayList;

public class GroupMemberManagerActivity extends BaseActivity implements
        View.OnClickListener {
    private ListView group_members;
    private ManagerGroupMemberAdapter adapter;
    private ArrayList<GroupMemberItem> groupMemberList;
    private TextView right_btn, title;
    private ImageView left_btn;
    private String ownerId, groupId;

    private boolean isEdit;

    public static final String PARAM_GROUP_ID = "param_group_id";
    public static final String PARAM_OWNER_ID = "param_owner_id";
    /**
     * The key string is spelled "parma_member_list", so senders must use this constant rather than
     * retyping the key.
     */
    public static final String PARAM_MEMBER_LIST = "parma_member_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_group_member_manager);

        // Expects an ArrayList of GroupMemberItem under PARAM_MEMBER_LIST; the cast is unchecked.
        groupMemberList = (ArrayList<GroupMemberItem>) getIntent()
                .getSerializableExtra(PARAM_MEMBER_LIST);

        groupId = getIntent().getStringExtra(PARAM_GROUP_ID);
        ownerId = getIntent().getStringExtra(PARAM_OWNER_ID);

        left_btn = (ImageView) findViewById(R.id.title_bar_left_btn);
        title = (TextView) findViewById(R.id.title_bar_text);
        title.setText("群组好友");

        left_btn.setOnClickListener(this);
        right_btn = (TextView) findViewById(R.id.title_bar_right_btn);
        // PARAM_OWNER_ID must be present; a missing owner id throws here.
        if (ownerId.equals(AccountUtils.getInstance().getUserId())) {
            right_btn.setVisibility(View.VISIBLE);
            right_btn.setText(App.getInstance().getString(
                    R.string.group_member_manage));
        } else {
            right_btn.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is GONE, and a hidden button receives no
        // clicks.
        right_btn.setOnClickListener(this);

        adapter = new ManagerGroupMemberAdapter(this,
                R.layout.group_member_manager_item, groupId, ownerId);
        group_members = (ListView) findViewById(R.id.group_members);
        group_members.setAdapter(adapter);
        adapter.addListData(groupMemberList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                finish();
                break;
            case R.id.title_bar_right_btn:
                // Each tap flips the mode, so consecutive taps alternate between edit and view.
                isEdit = !isEdit;
                if (isEdit) {
                    right_btn.setText(App.getInstance().getString(
                            R.string.group_member_complete));
                } else {
                    right_btn.setText(App.getInstance().getString(
                            R.string.group_member_manage));
                }
                adapter.setEdit(isEdit);
                // Rows are redrawn so every visible item reflects the new edit state.
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
