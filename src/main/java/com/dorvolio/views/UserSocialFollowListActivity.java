/*
 * Lists the current user's friends from the list held by UserSocialManager and opens
 * UserInfoActivity for a tapped row. The list is reloaded from the manager on every resume.
 * Pull-to-refresh asks the manager to update the list, then reloads it. The right title button
 * toggles the adapter's edit mode, using its own label as the state.
 */
package com.dorvolio.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolio.R;
import com.dorvolio.adapter.FollowListAdapter;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.model.UserInfo;
import com.dorvolio.presenters.UserSocialManager;
import com.dorvolio.utils.StringUtil;

import java.util.List;

public class UserSocialFollowListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ImageView left_btn;
    private TextView title_bar_right_btn;
    private TextView title;

    private ListView followListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FollowListAdapter followListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_social_follow_list_activity);
        left_btn = (ImageView) findViewById(R.id.title_bar_left_btn);
        title_bar_right_btn = (TextView) findViewById(R.id.title_bar_right_btn);
        // The label doubles as the edit-mode state that onClick reads: 管理 means not editing, and
        // 完成 means editing.
        title_bar_right_btn.setText("管理");
        title_bar_right_btn.setVisibility(View.VISIBLE);
        title_bar_right_btn.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title_bar_text);
        title.setText("好友");
        title.setOnClickListener(this);

        left_btn.setOnClickListener(this);
        followListView = (ListView) findViewById(R.id.follow_list);
        followListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes straight into the adapter's data, so list rows must map
                // one to one onto getAll().
                UserInfo userInfo = followListAdapter.getAll().get(position);
                Intent intent = new Intent(UserSocialFollowListActivity.this, UserInfoActivity.class);
                // Both IDs are sent as strings because UserInfoActivity reads them with
                // getStringExtra.
                intent.putExtra(UserInfoActivity.PARAM_TARGET_ID, String.valueOf(userInfo.getUid()));
                intent.putExtra(UserInfoActivity.PARAM_SESSION_ID,String.valueOf(userInfo.getSession_id()));
                UserSocialFollowListActivity.this.startActivity(intent);
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        followListAdapter = new FollowListAdapter(this, R.layout.user_social_follow_list_item);
        followListView.setAdapter(followListAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                finish();
                break;
            case R.id.title_bar_right_btn:
                // Flips between the two labels and tells the adapter to redraw its rows in or out
                // of edit mode.
                if (StringUtil.isEquals(title_bar_right_btn.getText().toString(), "管理")) {
                    title_bar_right_btn.setText("完成");
                    followListAdapter.setEdit(true);
                    followListAdapter.notifyDataSetChanged();
                } else if (StringUtil.isEquals(title_bar_right_btn.getText().toString(), "完成")) {
                    title_bar_right_btn.setText("管理");
                    followListAdapter.setEdit(false);
                    followListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queued on the app-wide handler rather than run inline. It replaces all rows with the
        // manager's current list and stops any refresh spinner.
        App.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                List<UserInfo> userList = UserSocialManager.instance().getFriendList();
                followListAdapter.clear();
                mSwipeRefreshLayout.setRefreshing(false);
                followListAdapter.addListData(userList);
                followListAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onRefresh() {
        UserSocialManager.instance().updateFollowList(new UserSocialManager.OnUpdateFollowsResponseListener(){
            @Override
            public void onResponse(boolean isSucceed) {
                // The thread this callback runs on isn't set here, so the view updates are moved
                // to the UI thread. The list is reloaded whether or not isSucceed is true.
                UserSocialFollowListActivity.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        followListAdapter.clear();
                        List<UserInfo> userList = UserSocialManager.instance().getFriendList();
                        followListAdapter.addListData(userList);
                    }
                });
            }
        });

    }
}
