/*
 * Shows the signed-in user's friend list under a header row of four shortcuts. The list is loaded
 * from the server when the view is created and loaded again whenever a FriendEvent.DELETE arrives
 * on the EventBus. onViewCreated builds the header, adapter and listeners, registers with the
 * EventBus and starts getFriendList. onDestroyView cancels the pending request and unregisters, so
 * the two must stay paired. Tapping a row opens UserInfoActivity; the header entries open the
 * search, add-friend and create-group screens.
 */
package com.dorvolio.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvolio.R;
import com.dorvolio.adapter.DorvolioFriendAdapter;
import com.dorvolio.addFriend.AddFriendsActivity;
import com.dorvolio.addFriend.SearchFriendActivity;
import com.dorvolio.base.AccountUtils;
import com.dorvolio.base.BaseFragment;
import com.dorvolio.base.BaseListResponse;
import com.dorvolio.event.FriendEvent;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.mode.request.UserInfo;
import com.dorvolio.network.mode.response.FriendListItem;
import com.dorvolio.utils.ToastUtil;
import com.dorvolio.views.CreateGroupActivity;
import com.dorvolio.views.UserInfoActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private DorvolioFriendAdapter friendAdapter;
    /**
     * Holds the latest friend-list request. Each getFriendList call replaces it, so onDestroyView
     * can only cancel the most recent one.
     */
    private Call<BaseListResponse<FriendListItem>> callFriendList;
    private ListView lvDorvolioFriend;

    public static ContactsFragment newInstance() {
        ContactsFragment fragment = new ContactsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is inflated with no parent and gets its own click listeners, which all route
        // to onClick rather than onItemClick.
        View headerView = View.inflate(getActivity(), R.layout.header_contacts, null);
        headerView.findViewById(R.id.tv_contacts_search).setOnClickListener(this);
        headerView.findViewById(R.id.tv_add_friend).setOnClickListener(this);
        headerView.findViewById(R.id.tv_new_friend).setOnClickListener(this);
        headerView.findViewById(R.id.tv_create_group).setOnClickListener(this);
        lvDorvolioFriend = (ListView) view.findViewById(R.id.lv_dorvolio_friend);
        friendAdapter = new DorvolioFriendAdapter(getActivity(), R.layout.item_dorvolio_friend);
        // The header is added before setAdapter because older platform versions accept header
        // views only at that point. It takes list position 0, which is why onItemClick has to
        // subtract getHeaderViewsCount.
        lvDorvolioFriend.addHeaderView(headerView);
        lvDorvolioFriend.setAdapter(friendAdapter);
        lvDorvolioFriend.setOnItemClickListener(this);
        // Registration here is matched by unregister in onDestroyView, so events only arrive while
        // the view and adapter exist.
        EventBus.getDefault().register(this);
        getFriendList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a late response from filling an adapter whose list view is gone;
        // Retrofit then reports the call through onFailure, which does nothing.
        if (callFriendList != null && !callFriendList.isCanceled()) {
            callFriendList.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFriendList(FriendEvent event) {
        // Only DELETE is handled and other event values are ignored. The list stays empty from the
        // clear until the new response arrives.
        switch (event) {
            case DELETE:
                friendAdapter.clear();
                getFriendList();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The new-friend entry only shows a toast, so intent stays null and nothing is started.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_contacts_search:
                intent = new Intent(getActivity(), SearchFriendActivity.class);
                break;
            case R.id.tv_add_friend:
                intent = new Intent(getActivity(), AddFriendsActivity.class);
                break;
            case R.id.tv_new_friend:
                ToastUtil.showShort("新朋友");
                break;
            case R.id.tv_create_group:
                intent = new Intent(getActivity(), CreateGroupActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void getFriendList() {
        final UserInfo userInfo = new UserInfo();
        userInfo.setUserID(AccountUtils.getInstance().getUserId());
        callFriendList = NetWorkClient.getApiInterface().getFriendList(userInfo);
        callFriendList.enqueue(new Callback<BaseListResponse<FriendListItem>>() {
            @Override
            public void onResponse(Call<BaseListResponse<FriendListItem>> call, Response<BaseListResponse<FriendListItem>> response) {
                // Rows are replaced only when the HTTP call succeeds and retcode is 0. On any
                // other outcome, including onFailure, which is empty, the rows already shown are
                // kept.
                if (response.isSuccessful()) {
                    BaseListResponse<FriendListItem> baseListResponse = response.body();
                    int code = baseListResponse.getRetcode();
                    if (code == 0) {
                        List<FriendListItem> baseList = baseListResponse.getData();
                        // Clearing before adding keeps repeated loads, such as the reload after a
                        // DELETE event, from duplicating rows.
                        friendAdapter.clear();
                        friendAdapter.addListData(baseList);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseListResponse<FriendListItem>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // skip the header row
        position = position - lvDorvolioFriend.getHeaderViewsCount();
        // With one header row, tapping the first friend gives position 1, and 1 minus 1 is 0, so
        // getAll().get(0) is used. Tapping the header gives -1, which is ignored.
        if (position >= 0) {
            FriendListItem item = friendAdapter.getAll().get(position);
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            // Both ids are sent as strings, so UserInfoActivity reads them with string extras.
            intent.putExtra(UserInfoActivity.PARAM_TARGET_ID, String.valueOf(item.getUserID()));
            intent.putExtra(UserInfoActivity.PARAM_SESSION_ID, String.valueOf(item.getSessionID()));
            startActivity(intent);
        }

    }
}
