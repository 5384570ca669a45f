/*
 * Shows friend suggestions built from the phone's address book, with a header row that opens the
 * search screen. onCreate reads the contacts into a phone-to-name map, sets up the list and its
 * header, then posts every phone number to the server in one request. The reply lists contacts
 * that are already users. Their phones are removed from the map, and each remaining phone becomes
 * a local entry appended after them, so no phone is listed twice. The contacts request and the
 * search request are kept in fields so that onDestroy can cancel them.
 */
package com.dorvolio.addFriend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolio.R;
import com.dorvolio.adapter.ContactsAdapter;
import com.dorvolio.adapter.GroupExpandableAdapter;
import com.dorvolio.base.AccountUtils;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.base.BaseListResponse;
import com.dorvolio.model.UserInfo;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.mode.request.Contacts;
import com.dorvolio.network.mode.request.Search;
import com.dorvolio.network.mode.response.ContactsFriend;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.SearchUser;
import com.dorvolio.network.mode.response.SearchUserDetail;
import com.dorvolio.utils.DevicesUtil;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the title-bar back button and the header's search entry,
 * dispatching on view id in onClick.
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener{

    private TextView right_btn;
    private TextView search_btn;
    private EditText search_edit_text;
    private ExpandableListView exListView;
    private GroupExpandableAdapter adapter;
    private List<GroupModel> data;
    private TextView test;
    private ListView lvAddFriend;
    /**
     * Kept so onDestroy can cancel the contacts upload if it is still running.
     */
    private Call<BaseListResponse<ContactsFriend>> callAddFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_prpr_add_friends);
        TextView title = (TextView) findViewById(R.id.title_bar_text);
        title.setText(App.getInstance().getString(R.string.add_friend_title));
        findViewById(R.id.title_bar_left_btn).setOnClickListener(this);

        // Times the address-book read and logs the duration together with the number of entries
        // read.
        long time1 = System.currentTimeMillis();
        // Keys are phone numbers and values are contact names, as getContactFriend uses them when
        // it builds the request and the local entries.
        Map<String, String> phoneMap = DevicesUtil.getContactsPhones(AddFriendsActivity.this);
        long time2 = System.currentTimeMillis();
        Logger.d("读取联系人耗时："+(time2-time1)+": size="+phoneMap.size());

        lvAddFriend = (ListView) findViewById(R.id.lv_add_friend);
        contactsAdapter = new ContactsAdapter(this, R.layout.item_add_friend);
        // The header is added before setAdapter; on platform versions before KitKat, adding a
        // header after the adapter is set throws.
        View headerView = View.inflate(this, R.layout.header_add_friend, null);
        headerView.findViewById(R.id.tv_search).setOnClickListener(this);
        lvAddFriend.addHeaderView(headerView);
        lvAddFriend.setAdapter(contactsAdapter);
        // Runs after the adapter exists, because the response callback fills contactsAdapter.
        getContactFriend(phoneMap);
    }

    /**
     * Declared after onCreate but assigned there before any request can complete.
     */
    private ContactsAdapter contactsAdapter;

    /**
     * Sends no request for a null or empty map. The parameter is final because the callback reads
     * and changes the same map after the response arrives.
     */
    private void getContactFriend(final Map<String, String> phoneMap){
        if(phoneMap != null && phoneMap.size() > 0){
            //获取拼接手机号
            String contactStr = null;
            Set<String> phones = phoneMap.keySet();
            // Joins the keys with commas in the map's iteration order. For example, keys "111" and
            // "222" give "111,222".
            for (String key:phones){
                if (TextUtils.isEmpty(contactStr)){//第一次不需要逗号
                    contactStr = key;
                }else {
                    contactStr = contactStr + ","+key;
                }
            }
            Contacts contacts = new Contacts();
            // The user id comes from AccountUtils, which reads the stored profile on each call.
            contacts.setUserID(AccountUtils.getInstance().getUserId());
            contacts.setPhoneBook(contactStr);
            callAddFriend = NetWorkClient.getApiInterface().postContacts(contacts);
            callAddFriend.enqueue(new Callback<BaseListResponse<ContactsFriend>>() {
                @Override
                public void onResponse(Call<BaseListResponse<ContactsFriend>> call, Response<BaseListResponse<ContactsFriend>> response) {
                    // Only an HTTP success with retcode 0 changes the list. Any other outcome leaves
                    // it as it was with no message; onFailure shows one.
                    if(response.isSuccessful()){
                        BaseListResponse<ContactsFriend> baseListResponse = response.body();
                        int code = baseListResponse.getRetcode();
                        if(code == 0){
                            List<ContactsFriend> friendList = baseListResponse.getData();
                            // Drops every phone the server matched, so that only contacts that are
                            // not users stay in the map.
                            for (ContactsFriend friend : friendList) {
                                if(phoneMap.containsKey(friend.getPhone())){
                                    phoneMap.remove(friend.getPhone());
                                }
                            }
                            // Each leftover contact becomes a local entry with its phone and
                            // address-book name, appended after the server entries. For example,
                            // with the map {A: Ann, B: Bob} and a server reply that matches A, the
                            // list holds the server entry for A, then a local entry for B named
                            // Bob.
                            Set<String> phones = phoneMap.keySet();
                            for (String key : phones) {
                                ContactsFriend contactsFriend = new ContactsFriend();
                                contactsFriend.setLocal(true);
                                contactsFriend.setPhone(key);
                                contactsFriend.setUserName(phoneMap.get(key));
                                friendList.add(contactsFriend);
                            }
                            // Hands the combined list to the adapter in one call.
                            contactsAdapter.addListData(friendList);
                        }

                    }
                }

                @Override
                public void onFailure(Call<BaseListResponse<ContactsFriend>> call, Throwable t) {
                    // A call cancelled in onDestroy also ends up here, so the network toast is
                    // shown only for failures that were not cancelled.
                    if (!call.isCanceled()) {
                        ToastUtil.showShort("网络异常,请检查您的网络状态");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished contacts or search request when the screen is destroyed.
        if (callAddFriend != null && !callAddFriend.isCanceled()){
            callAddFriend.cancel();
        }
        if (callSearch != null && !callSearch.isCanceled()){
            callSearch.cancel();
        }
    }

    /**
     * Holds the search request started from onClick so onDestroy can cancel it.
     */
    Call<BaseListResponse<SearchUser>> callSearch;

    /**
     * The header's search entry opens SearchFriendActivity and the back button closes this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_search:
                Intent intent = new Intent(this,SearchFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.title_bar_left_btn:
                finish();
                break;
            case  R.id.search_btn:
                // Sends the trimmed text as the number to search, with the user id read from the
                // profile stored under "key_my_info".
                String s = search_edit_text.getEditableText().toString().trim();
                MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
                Search search = new Search();
                search.setUserID(myInfo.getUserid());
                search.setNumber(s);
                callSearch = NetWorkClient.getApiInterface().searchUser(search);
                callSearch.enqueue(new Callback<BaseListResponse<SearchUser>>() {
                    @Override
                    public void onResponse(Call<BaseListResponse<SearchUser>> call, Response<BaseListResponse<SearchUser>> response) {
                        if(response.isSuccessful()){
                            BaseListResponse<SearchUser> baseListResponse = response.body();
                            int code = baseListResponse.getRetcode();
                            if(code == 0){
                                List<SearchUser> userList = baseListResponse.getData();
                                // Only the first result is used, and it is converted into a
                                // UserInfo with id, gender and name.
                                if(userList.size() > 0){
                                    SearchUser searchUser = userList.get(0);
                                    if(null != searchUser){
                                        SearchUserDetail searchUserDetail = searchUser.getUser();
                                        UserInfo info = new UserInfo();
                                        info.setUid(searchUserDetail.getUserID());
                                        info.setGender(searchUserDetail.getGender());
                                        info.setUname(searchUserDetail.getUserName());
                                        // Adds the user to the first group only if contains, which
                                        // uses UserInfo.equals, finds no match there. The adapter
                                        // is refreshed either way.
                                        if (!data.get(0).childs.contains(info)) {
                                            data.get(0).childs.add(info);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }else{
                                    // A successful reply with no results shows the "none found"
                                    // message. HTTP errors and non-zero retcodes are silent, and
                                    // failures are only logged.
                                    ToastUtil.showShort(App.getInstance().getString(R.string.search_none));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseListResponse<SearchUser>> call, Throwable t) {
                        Logger.d("error :"+t.getMessage());
                    }

                });
                break;
        }
    }

    /**
     * Builds three groups in a fixed order, each with a name, a description and an empty child
     * list. The first group is the one the search branch adds to.
     */
    private List<GroupModel> getGroupModel(){
        List<GroupModel> groups = new ArrayList<>();
        GroupModel groupModel = new GroupModel();
        groupModel.name = "搜索好友";
        groupModel.desc = "搜索好友";
        groupModel.childs = new ArrayList<>();
        groups.add(groupModel);

        groupModel = new GroupModel();
        groupModel.name = "见信中的好友";
        groupModel.desc = "见信好友";
        groupModel.childs = new ArrayList<>();
        groups.add(groupModel);

        groupModel = new GroupModel();
        groupModel.name = "邀请通讯录中的好友";
        groupModel.desc = "我的好友";
        groupModel.childs = new ArrayList<>();
        groups.add(groupModel);
        return groups;
    }

    /**
     * A named group with a description and its UserInfo children. It is an inner class, so each
     * instance is tied to an activity instance.
     */
    public class GroupModel {
        public String name;
        public String desc;
        public List<UserInfo> childs;
    }
}
