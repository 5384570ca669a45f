/*
 * Shows another user's profile and lets the viewer open a chat with them or remove them as a
 * friend. The target user ID and chat session ID arrive as intent extras. On create, the profile
 * is requested once through the Retrofit API, and the returned nick, ID, gender and avatar fill
 * the views. The pending profile call is kept in a field so onDestroy can cancel it, and the
 * failure callback stays silent for a canceled call. A successful delete posts friend and group
 * events, then closes the screen.
 */
package com.dorvolio.views;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.base.AccountUtils;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.base.BaseResponse;
import com.dorvolio.event.FriendEvent;
import com.dorvolio.event.Groupevent;
import com.dorvolio.group.detail.PrprVideoGroupActivity;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.request.UserDetail;
import com.dorvolio.network.mode.response.UserDetails;
import com.dorvolio.thired.fresco.ImageLoader;
import com.dorvolio.utils.ToastUtil;
import com.dorvolio.utils.UIUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 用户详情页面
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {



    /**
     * Intent extra keys that callers use to pass the target user ID and the session ID, both as
     * strings.
     */
    public static final String PARAM_TARGET_ID = "param_target_id";
    public static final String PARAM_SESSION_ID = "param_session_id";
    private ImageView left_btn;
    private TextView title_bar_right_btn;
    private TextView title;

    private SimpleDraweeView userAvatar;
    private TextView tvUserName;
    private TextView tvUserGender;
    private TextView tvUserId;
    private TextView go_to_chat;
    private TextView delete_btn;

    private WorkerHandler workerHandler;
    private String targetID;
    private String sessionId;
    /**
     * Starts empty and is set from the loaded profile, so a chat opened before the profile arrives
     * gets an empty group name.
     */
    private String userName = "";
    /**
     * Kept so onDestroy can cancel the request while it is still pending.
     */
    private Call<BaseResponse<UserDetails>> callUserDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_info_activity);
        workerHandler = new WorkerHandler();
        targetID = getIntent().getStringExtra(PARAM_TARGET_ID);
        sessionId = getIntent().getStringExtra(PARAM_SESSION_ID);


        left_btn = findViewById(R.id.title_bar_left_btn);
        title_bar_right_btn = findViewById(R.id.title_bar_right_btn);
        title_bar_right_btn.setVisibility(View.INVISIBLE);
        title = findViewById(R.id.title_bar_text);
        title.setText(App.getInstance().getString(R.string.user_detail_title));
        left_btn.setOnClickListener(this);

        userAvatar = findViewById(R.id.user_avatar);
        tvUserName = findViewById(R.id.user_name);
        tvUserGender = findViewById(R.id.user_gender);
        tvUserId = findViewById(R.id.user_id);

        go_to_chat = findViewById(R.id.go_to_chat);
        delete_btn = findViewById(R.id.delete_btn);

        go_to_chat.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        getUserDetail();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                finish();
                break;
            case R.id.go_to_chat:
                // Opens a chat screen with group type 2, passing the target user's ID as the group
                // ID and their nick as the group name.
                Intent nextIntent = new Intent(this, PrprVideoGroupActivity.class);
                nextIntent.putExtra(PrprVideoGroupActivity.PARAM_GROUP_TYPE, 2);
                nextIntent.putExtra(PrprVideoGroupActivity.PARAM_SESSION_ID,sessionId);
                nextIntent.putExtra(PrprVideoGroupActivity.PARAM_GROUP_ID,targetID);
                nextIntent.putExtra(PrprVideoGroupActivity.PARAM_GROUP_NAME,userName);
                startActivity(nextIntent);
                break;
            case R.id.delete_btn:
                deleteFriend();
                break;
        }
    }


    /**
     * Only a successful HTTP response with retcode 0 fills the views. Any other outcome leaves them
     * blank; a network failure also shows a message.
     */
    private void getUserDetail() {
        UserDetail userDetail = new UserDetail();
        userDetail.setUserID(AccountUtils.getInstance().getUserId());
        userDetail.setTargetID(targetID);
        callUserDetail = NetWorkClient.getApiInterface().getUserDetail(userDetail);
        callUserDetail.enqueue(new retrofit2.Callback<BaseResponse<UserDetails>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserDetails>> call, Response<BaseResponse<UserDetails>> response) {
                if (response.isSuccessful()) {
                    BaseResponse<UserDetails> baseResponse = response.body();
                    int code = baseResponse.getRetcode();
                    if (code == 0) {
                        UserDetails userDetails = baseResponse.getData();
                        // Written fully qualified because the request class with the same simple
                        // name, UserDetail, is imported.
                        com.dorvolio.network.mode.response.UserDetail detail = userDetails.getUser();
                        ImageLoader.getInstance().display(userAvatar,detail.getFigureurl());
                        userName = detail.getNick();
                        tvUserName.setText(detail.getNick());
                        tvUserId.setText(String.valueOf(detail.getId()));
                        // Any gender value other than "male" is shown as 女.
                        if(detail.getGender().equals("male")){
                            tvUserGender.setText("男");
                        }else{
                            tvUserGender.setText("女");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<UserDetails>> call, Throwable t) {
                // A call canceled in onDestroy also arrives here; this check keeps it from showing
                // an error after the screen has closed.
                if (!call.isCanceled()) {
                    ToastUtil.showShort("用户信息错误,请稍后再试.");
                }
            }
        });
    }

    private void deleteFriend(){//删除好友
        UserDetail userDetail = new UserDetail();
        userDetail.setUserID(AccountUtils.getInstance().getUserId());
        userDetail.setTargetID(targetID);
        // Sends the same user and target pair as the detail request. On retcode 0 it posts
        // FriendEvent.DELETE and Groupevent.UPDATE_GROUP for subscribers elsewhere, shows a toast
        // and closes. An HTTP error or a non-zero code shows nothing.
        NetWorkClient.getApiInterface().deleteFriend(userDetail).enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(response.isSuccessful()){
                    BaseResponse baseResponse = response.body();
                    int code = baseResponse.getRetcode();
                    if (code == 0){
                        EventBus.getDefault().post(FriendEvent.DELETE);
                        EventBus.getDefault().post(Groupevent.UPDATE_GROUP);
                        ToastUtil.showShort(App.getInstance().getString(R.string.delete_success));
                        finish();
                    }
                }
            }

            // A delete that fails to reach the server leaves the screen open with a message.
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ToastUtil.showShort(App.getInstance().getString(R.string.delete_fail));
            }
        });
    }

    /**
     * Expects msg.obj to be a JSON string. A retcode of 0 shows a deletion toast and closes the
     * screen, while parse errors are only printed.
     */
    class WorkerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            try {
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("retcode") == 0) {
                    UIUtils.showToast(UserInfoActivity.this, "删除成功");
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the target's detail with an HttpUtil POST on a background thread, then on the main
     * thread keeps only the nick, falling back to 未知 when it is absent. Any failure reading
     * data.user shows an error toast and closes the screen.
     */
    class UserDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> param = new HashMap<>();
            param.put("userID", MySelfInfo.getInstance().getId());
            param.put("targetID", targetID);
            String json = HttpUtil.postRequest(PrprConstants.PRPR_URL_GET_ACCOUNT_DETAIL, param);
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                JSONObject data = json.getJSONObject("data");
                JSONObject userObj = data.getJSONObject("user");
                userName = userObj.optString("nick", "未知");
            } catch (Exception e) {
                UIUtils.showToast(getApplicationContext(), "用户信息错误,请稍后再试.");
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a detail request that is still pending when the activity is destroyed, so its
        // callback does not arrive for views that are gone.
        if(callUserDetail != null && !callUserDetail.isCanceled()){
            callUserDetail.cancel();
        }
    }



}
