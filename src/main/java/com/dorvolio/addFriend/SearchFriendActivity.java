/*
 * Lets the user search for other users by a typed number and lists the results. onCreate connects
 * the back icon, the search button and the list adapter. Each tap on search reads the current user
 * id from stored preferences, cancels any earlier request, and enqueues a new one. When the reply
 * succeeds, its rows become the list's contents.
 */
package com.dorvolio.addFriend;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolio.R;
import com.dorvolio.adapter.SearchFriendAdapter;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.base.BaseListResponse;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.mode.request.Search;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.SearchUser;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.ToastUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFriendActivity extends BaseActivity implements View.OnClickListener{

    private TextView search_btn;
    private EditText search_edit_text;
    /**
     * Adapter for the result rows; the response callback clears and refills it.
     */
    SearchFriendAdapter searchFriendAdapter;

    /**
     * The search button and the back icon both use this activity as their listener; onClick tells
     * them apart by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        findViewById(R.id.iv_search_back).setOnClickListener(this);
        search_btn = (TextView) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(this);
        search_edit_text = (EditText) findViewById(R.id.search_edit_text);
        searchFriendAdapter = new SearchFriendAdapter(this,R.layout.search_friend_list_item);
        ListView listView = (ListView) findViewById(R.id.lv_search_friend);
        listView.setAdapter(searchFriendAdapter);

    }

    /**
     * Holds the most recent search request; each click cancels and replaces it.
     */
    Call<BaseListResponse<SearchUser>> callSearch;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_search_back:
                finish();
                break;
            case  R.id.search_btn:
                // Whitespace is trimmed, but empty text is still sent.
                String s = search_edit_text.getEditableText().toString().trim();
                // Reads the profile under the same key that AccountUtils uses, but directly
                // through SPUtil, without AccountUtils' empty-profile fallback.
                MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
                Search search = new Search();
                search.setUserID(myInfo.getUserid());
                search.setNumber(s);
                // Cancelling the earlier call sends it to onFailure with isCanceled true, so a
                // later request cannot be overwritten by a stale reply and the cancelled one shows
                // no toast.
                if (callSearch != null) {
                    callSearch.cancel();
                }
                callSearch = NetWorkClient.getApiInterface().searchUser(search);
                callSearch.enqueue(new Callback<BaseListResponse<SearchUser>>() {
                    @Override
                    public void onResponse(Call<BaseListResponse<SearchUser>> call, Response<BaseListResponse<SearchUser>> response) {
                        // HTTP errors and a non-zero retcode leave the list unchanged without a
                        // message. Network failures are logged and shown.
                        if(response.isSuccessful()){
                            BaseListResponse<SearchUser> baseListResponse = response.body();
                            int code = baseListResponse.getRetcode();
                            if(code == 0){
                                List<SearchUser> userList = baseListResponse.getData();
                                // A non-empty result replaces the previous rows (clear, then add).
                                // An empty result clears them and shows a toast.
                                if(userList.size() > 0){
                                   searchFriendAdapter.clear();
                                   searchFriendAdapter.addListData(userList);
                                }else{
                                    searchFriendAdapter.clear();
                                    ToastUtil.showShort(App.getInstance().getString(R.string.search_none));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseListResponse<SearchUser>> call, Throwable t) {
                        // Every failure is logged, including cancellations; only non-cancelled
                        // ones reach the toast.
                        Logger.d("error :"+t.getMessage());
                        if (!call.isCanceled()) {
                            ToastUtil.showShort("网络异常,请检查您的网络状态");
                        }
                    }

                });
                break;
        }
    }


}
