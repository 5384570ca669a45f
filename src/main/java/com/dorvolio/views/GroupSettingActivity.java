/*
 * Shows one chat group's settings and sends the changes a user makes to the server. onCreate
 * builds a single GroupInfo request and starts two Retrofit calls in parallel. The group-info
 * reply fills the name, id label and cover, records the owner, and sets isGroupInfoLoaded, which
 * onClick checks before acting. Each click either opens another screen or asks to confirm a
 * disband or quit, and the results return through onActivityResult to the invite, rename and
 * crop-then-upload paths. A second path posts form requests through HttpUtil on a WorkerThread and
 * passes the raw JSON to WorkerHandler on the main thread; both paths share groupId, groupName,
 * group_url, recverIDs and selectedList, and onDestroy cancels any stored Retrofit call.
 */
package com.dorvolio.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.base.AccountUtils;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.base.BaseListResponse;
import com.dorvolio.base.BaseResponse;
import com.dorvolio.event.Groupevent;
import com.dorvolio.group.inviteMember.GroupInviteMemberActivity;
import com.dorvolio.main.MainActivity;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.model.UserInfo;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.request.ExitGroup;
import com.dorvolio.network.mode.request.GroupInfo;
import com.dorvolio.network.mode.request.GroupInfoChange;
import com.dorvolio.network.mode.request.InviteGroupMember;
import com.dorvolio.network.mode.response.FriendListItem;
import com.dorvolio.network.mode.response.GroupMemberItem;
import com.dorvolio.network.mode.response.ResponseGroupInfo;
import com.dorvolio.thired.fresco.ImageLoader;
import com.dorvolio.utils.DensityUtils;
import com.dorvolio.utils.DialogUtil;
import com.dorvolio.utils.GetPictureActivity;
import com.dorvolio.utils.ImageLoaderUtil;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.PictureUploadUtil;
import com.dorvolio.utils.StringUtil;
import com.dorvolio.utils.ToastUtil;
import com.dorvolio.utils.UIUtils;
import com.dorvolio.views.customviews.CircleImageView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Description : 群设置页面（管理成员，修改头像，修改群名称）
 */

public class GroupSettingActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Intent extra key that onCreate reads to get the group id; the string value is used exactly
     * as written.
     */
    public static final String PARAM_GROUP_ID = "param_grop_id";
    /**
     * Set from the group-info reply and again after a successful rename; it is passed to the
     * rename editor and returned by pageFinish.
     */
    private String groupName;
    /**
     * Each Retrofit call is kept in a field so onDestroy can cancel it; rename and cover change
     * share callChangeInfo, and quit and disband share callExitGroup, so only the latest call of
     * each pair is held.
     */
    private Call<BaseResponse<ResponseGroupInfo>> callGroupInfo;
    private Call<BaseListResponse<GroupMemberItem>> callGroupMember;
    private Call<BaseResponse> callInvite;
    private Call<BaseResponse> callChangeInfo;
    private Call<BaseResponse> callExitGroup;
    /**
     * Created on the first upload and reused by later uploads.
     */
    ProgressDialog pDialog;
    /**
     * Users whose avatars fillGroupMember has already added to llUserList; it checks this list by
     * uid so the same user is not shown twice.
     */
    private List<UserInfo> userinfos;
    /**
     * Empty until the member-list reply replaces it. It is passed to the member-manager and invite
     * screens and is used to leave existing members out of an invite.
     */
    private ArrayList<GroupMemberItem> memberList = new ArrayList<>();
    /**
     * Request codes that onActivityResult checks to tell the invite result from the rename result.
     */
    private static final int REQUEST_CODE_ADD = 1;
    private static final int REQUEST_CODE_CHANGE_NAME = 2;
    private SimpleDraweeView groupPic;
    private SimpleDraweeView groupPicbg;
    private ImageView back_btn;
    private CircleImageView groupMemberAdd;
    /**
     * Starts as the intent extra and is overwritten with the server's id, as a string, once group
     * info arrives; every later request sends this value.
     */
    private String groupId;
    /**
     * String form of the owner from the group-info reply; it is compared with the current user's
     * id to choose between disband and quit.
     */
    private String owner_id;
    private TextView tvGroupId;
    private TextView tvGroupName;
    private TextView groupMemberCount;
    private String sessionId;
    private View group_member_content;
    private TextView btn_delete;
    private TextView change_group_name;
    private TextView change_group_pic;

    /**
     * These codes serve as the WorkerThread option and as Message.what, so WorkerHandler can match
     * each raw reply to the request that produced it.
     */
    private static final int OPTION_DELETE_GROUP = 1001;
    private static final int OPTION_QUIT_GROUP = 1002;// 退出群
    private static final int OPTION_CHANGE_GROUP_PIC = 1003;// 修改群头像
    private static final int OPTION_CHANGE_GROUP_NAME = 1004;// 修改群名称
    private static final int OPTION_INVITE_GROUP_MEMBER = 1005;// 邀请群成员
    /**
     * Cover URL, set after an upload succeeds and read when WorkerThread sends a cover change.
     */
    private String group_url = "";
    private WorkerHandler workerHandler;
    /**
     * Set only when group info has been parsed; onClick refuses every action while it is false.
     */
    private boolean isGroupInfoLoaded = false;
    private LinearLayout llUserList;
    /**
     * One request body shared by getGroupInfo and getGroupMember, built once in onCreate.
     */
    private GroupInfo groupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_setting_activity);
        // getStringExtra returns null when the extra is missing, and the null id is then sent in
        // both requests.
        groupId = getIntent().getStringExtra(PARAM_GROUP_ID);
        // The no-argument Handler binds to the looper of the thread that creates it, which here is
        // the main thread, so WorkerHandler runs its messages on the UI thread.
        workerHandler = new WorkerHandler();
        // 返回
        back_btn = (ImageView) findViewById(R.id.back_btn);
        // The back arrow goes through pageFinish instead of finish so that a rename can be
        // reported to the caller.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageFinish();
            }
        });
        // 解散群
        btn_delete = (TextView) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        //  群图片
        groupPicbg = (SimpleDraweeView) findViewById(R.id.iv_group_cover);
        groupPic = (SimpleDraweeView) findViewById(R.id.group_pic);

        //  群名称
        tvGroupName = (TextView) findViewById(R.id.group_name);
        tvGroupId = (TextView) findViewById(R.id.group_id);

        // 管理群成员
        group_member_content = findViewById(R.id.group_member_content);
        group_member_content.setOnClickListener(this);
        llUserList = (LinearLayout) findViewById(R.id.ll_user_list);
        userinfos = new ArrayList<>();

        // 群成员统计
        groupMemberAdd = (CircleImageView) findViewById(R.id.group_member_add);
        groupMemberAdd.setOnClickListener(this);
        groupMemberCount = (TextView) findViewById(R.id.group_member_count);
        groupMemberCount.setOnClickListener(this);
        change_group_name = (TextView) findViewById(R.id.change_group_name);
        change_group_pic = (TextView) findViewById(R.id.change_group_pic);
        change_group_name.setOnClickListener(this);
        change_group_pic.setOnClickListener(this);

        // Both requests are started together, so their replies can arrive in either order; neither
        // reply depends on the other.
        groupInfo = new GroupInfo();
        groupInfo.setUserID(AccountUtils.getInstance().getUserId());
        groupInfo.setGroupID(groupId);
        getGroupInfo();
        getGroupMember();
    }

    private void getGroupInfo() {
        // The call is stored before it is enqueued so onDestroy can cancel it while it is in
        // flight.
        callGroupInfo = NetWorkClient.getApiInterface().getGroupInfo(groupInfo);
        callGroupInfo.enqueue(new Callback<BaseResponse<ResponseGroupInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<ResponseGroupInfo>> call, Response<BaseResponse<ResponseGroupInfo>> response) {
                // A non-2xx reply or a non-zero retcode is dropped without any message. The screen
                // stays open, and clicks keep being refused.
                if (response.isSuccessful()) {
                    BaseResponse<ResponseGroupInfo> baseResponse = response.body();
                    int code = baseResponse.getRetcode();
                    if (code == 0) {
                        // The flag is set before the views are filled, so clicks are accepted from
                        // this reply onward.
                        isGroupInfoLoaded = true;
                        // This local variable hides the request field of the same name; the
                        // request field is not changed.
                        ResponseGroupInfo groupInfo = baseResponse.getData();
                        // Replaces the intent's id with the server's id, and invites, renames and
                        // exits all send this value.
                        groupId = String.valueOf(groupInfo.getId());
                        // The cover is loaded into both the background and the round picture only
                        // when the URL is non-empty; otherwise both keep what the layout shows.
                        if (!TextUtils.isEmpty(groupInfo.getCoverUrl())) {
                            ImageLoader.getInstance().display(groupPicbg, groupInfo.getCoverUrl());
                            ImageLoader.getInstance().display(groupPic, groupInfo.getCoverUrl());
                        }
                        groupName = groupInfo.getGroupName();
                        tvGroupName.setText(groupName);
                        // The id label shows the session id, not the group id held in groupId.
                        tvGroupId.setText(String.valueOf(groupInfo.getSessionID()));
                        owner_id = String.valueOf(groupInfo.getOwner());
                        // For example, if the owner is 42 and the current user's id is "42", the
                        // button reads disband_group; any other user sees exit_group.
                        btn_delete.setText(StringUtil.isEquals(owner_id, MySelfInfo.getInstance().getId()) ?
                                App.getInstance().getString(R.string.disband_group) : App.getInstance().getString(R.string.exit_group));
                        // The rename and change-picture links are shown only after group info has
                        // loaded.
                        change_group_name.setVisibility(View.VISIBLE);
                        change_group_pic.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<ResponseGroupInfo>> call, Throwable t) {
                // Without the group info every click is refused, so the screen closes.
                if (!call.isCanceled()) {
                    UIUtils.showToast(GroupSettingActivity.this, "获取群信息失败");
                    finish();
                }
            }
        });
    }

    private void getGroupMember() {
        // Uses the same request body as getGroupInfo, so both calls carry the same user and group
        // ids.
        callGroupMember = NetWorkClient.getApiInterface().getGroupMember(groupInfo);
        callGroupMember.enqueue(new Callback<BaseListResponse<GroupMemberItem>>() {
            @Override
            public void onResponse(Call<BaseListResponse<GroupMemberItem>> call, Response<BaseListResponse<GroupMemberItem>> response) {
                if (response.isSuccessful()) {
                    BaseListResponse<GroupMemberItem> baseListResponse = response.body();
                    int retCode = baseListResponse.getRetcode();
                    if (retCode == 0) {
                        // The server's list replaces memberList, so later invites and the two
                        // member screens use this copy.
                        memberList = (ArrayList<GroupMemberItem>) baseListResponse.getData();
                        // The count is the list size followed by a localized suffix; for example,
                        // three members give "3" plus the group_member_count text.
                        groupMemberCount.setText(memberList.size() + App.getInstance().getString(R.string.group_member_count));
                        for (int i = 0; i < memberList.size(); i++) {
                            GroupMemberItem member = memberList.get(i);
                            CircleImageView circleImageView = new CircleImageView(GroupSettingActivity.this);
                            // A newly built view has no layout params yet, so the null branch runs
                            // and creates a 45dp square.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) circleImageView.getLayoutParams();
                            if (layoutParams == null) {
                                int width = DensityUtils.dp2px(GroupSettingActivity.this, 45.0f);
                                int height = DensityUtils.dp2px(GroupSettingActivity.this, 45.0f);
                                layoutParams = new LinearLayout.LayoutParams(width, height);
                            }
                            int marginTop = DensityUtils.dp2px(GroupSettingActivity.this, 8.0f);
                            int marginLeft = DensityUtils.dp2px(GroupSettingActivity.this, 4.0f);
                            // The margins are 4dp on the left and right and 8dp on the top and
                            // bottom, converted to pixels for the screen density.
                            layoutParams.setMargins(marginLeft, marginTop, marginLeft, marginTop);
                            circleImageView.setLayoutParams(layoutParams);
                            ImageLoaderUtil.displayImage(GroupSettingActivity.this, circleImageView, member.getFigureUrl());
                            // Inserting at index i keeps the members in list order at the front of
                            // llUserList, ahead of any child views already there.
                            llUserList.addView(circleImageView, i);
                        }
                    }
                }
            }

            // On failure the count text and avatars stay empty and memberList stays an empty list.
            @Override
            public void onFailure(Call<BaseListResponse<GroupMemberItem>> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches group info and then the member list with two blocking HttpUtil posts, so it must run
     * off the main thread. It fills group_url, owner_id and selectedList from the raw JSON and
     * asks the UI thread to draw the members.
     */
    class GetGroupInfoThread extends Thread {
        public void run() {
            Map<String, String> param = new HashMap<String, String>();

            param.put("userID", AccountUtils.getInstance().getUserId());
            param.put("groupID", groupId);

            // The two posts run one after the other on this thread and send the same userID and
            // groupID form fields.
            String dataString = HttpUtil.postRequest(
                    PrprConstants.PRPR_GET_GROUP_INFO, param);

            String dataString2 = HttpUtil.postRequest(
                    PrprConstants.PRPR_GROUP_MEMBER_LIST, param);
            try {
                // Any failure, including a JSON parse error or a null response string, jumps to
                // the catch block, which shows a toast and closes the screen.
                JSONObject jsonObject = new JSONObject(dataString);
                JSONObject dataObj = jsonObject.getJSONObject("data");
                group_url = dataObj.getString("coverUrl");
                owner_id = dataObj.getString("owner");
                JSONArray array = new JSONObject(dataString2)
                        .getJSONArray("data");
                ArrayList<UserInfo> temList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    UserInfo info = UserInfo.fromGroupJson(array
                            .getJSONObject(i));
                    // Entries that fromGroupJson cannot turn into a UserInfo are skipped.
                    if (info != null) {
                        temList.add(info);
                    }
                }
                // selectedList is set before the Runnable is posted, so fillGroupMember sees the
                // new list.
                selectedList = temList;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillGroupMember();
                    }
                });

                // The flag is set on the worker thread after the drawing has been posted to the UI
                // thread.
                isGroupInfoLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showToast(GroupSettingActivity.this, "获取群信息失败");
                        GroupSettingActivity.this.finish();
                    }
                });
            }
        }
    }

    /**
     * A cancelled Retrofit call still reports onFailure with isCanceled true, which is why
     * getGroupInfo's failure handler checks that flag before it closes the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callGroupInfo != null && !callGroupInfo.isCanceled()) {
            callGroupInfo.cancel();
        }
        if (callGroupMember != null && !callGroupMember.isCanceled()) {
            callGroupMember.cancel();
        }
        if (callInvite != null && !callInvite.isCanceled()) {
            callInvite.cancel();
        }
        if (callChangeInfo != null && !callChangeInfo.isCanceled()) {
            callChangeInfo.cancel();
        }
        if (callExitGroup != null && !callExitGroup.isCanceled()) {
            callExitGroup.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is refused until getGroupInfo has succeeded once, because owner_id and the
        // server's groupId come from that response. isGroupInfoLoaded does not track
        // getGroupMember.
        if (!isGroupInfoLoaded) {
            UIUtils.showToast(this, "群组信息获取中，请稍后再试");
        } else {
            Intent intent;
            Bundle bundle;
            switch (v.getId()) {
                // The member manager receives the server group id, the owner id and the current
                // memberList.
                case R.id.group_member_count:
                    // 群成员管理 --点击跳转到 "群聊人列表界面"
                    intent = new Intent(GroupSettingActivity.this, GroupMemberManagerActivity.class);
                    bundle = new Bundle();
                    bundle.putString(GroupMemberManagerActivity.PARAM_GROUP_ID, groupId);
                    bundle.putString(GroupMemberManagerActivity.PARAM_OWNER_ID, owner_id);
                    bundle.putSerializable(GroupMemberManagerActivity.PARAM_MEMBER_LIST, memberList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // The invite screen gets memberList and the group id under its session-id key, and
                // its choice comes back as REQUEST_CODE_ADD.
                case R.id.group_member_add:
                    // 添加群成员
                    intent = new Intent(GroupSettingActivity.this, GroupInviteMemberActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable(GroupInviteMemberActivity.PARAM_MEMBER_LIST, memberList);
                    bundle.putString(GroupInviteMemberActivity.PARAM_SESSION_ID, groupId);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_ADD);
                    break;
                // The editor starts with the current name, and the new name comes back under
                // REQUEST_CODE_CHANGE_NAME.
                case R.id.change_group_name:
                    // 修改群名称
                    intent = new Intent(GroupSettingActivity.this,
                            PersonalMsgDetailItemEditActivity.class);
                    intent.putExtra("ACTION", PersonalMsgDetailItemEditActivity.EDIT_GROUP_NAME);
                    intent.putExtra(PersonalMsgDetailItemEditActivity.PARAM_GROUP_NAME, groupName);
                    startActivityForResult(intent, REQUEST_CODE_CHANGE_NAME);
                    break;
                case R.id.change_group_pic:
                    // 修改群照片
                    DialogUtil.getPictureDialog(GroupSettingActivity.this).show();
                    break;
                case R.id.btn_delete:
                    // 解散或退出群聊
                    final ExitGroup exitGroup = new ExitGroup();
                    exitGroup.setUserID(AccountUtils.getInstance().getUserId());
                    exitGroup.setGroupID(groupId);
                    String strOk = App.getInstance().getString(R.string.str_ok);
                    String strCancel = App.getInstance().getString(R.string.str_cancel);
                    // The owner is asked to confirm a disband and anyone else is asked to confirm
                    // a quit; the left button is cancel and does nothing, and the right button
                    // sends the request.
                    if (StringUtil.isEquals(owner_id, MySelfInfo.getInstance().getId())) {
                        UIUtils.showPopupwindow(this, back_btn, App.getInstance().getString(R.string.confirm_delete_group), strCancel, strOk, new UIUtils.OnPopupWindowButtonClickListener() {
                            @Override
                            public void onLeftButtonClick() {
                            }

                            @Override
                            public void onRightButtonClick() {
                                deleteGroup(exitGroup);
                            }
                        });
                    } else {
                        UIUtils.showPopupwindow(this, back_btn, App.getInstance().getString(R.string.confirm_exit_group), strCancel, strOk, new UIUtils.OnPopupWindowButtonClickListener() {
                            @Override
                            public void onLeftButtonClick() {

                            }

                            @Override
                            public void onRightButtonClick() {
                                quitGroup(exitGroup);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the server to remove the current user from the group. On retcode 0 it posts QUIT_GROUP
     * so listeners can refresh, then closes the screen without setting a result. A non-zero
     * retcode or a network failure shows delete_group_fail, and a non-2xx reply shows nothing.
     */
    private void quitGroup(ExitGroup exitGroup) {
        callExitGroup = NetWorkClient.getApiInterface().quitGroup(exitGroup);
        callExitGroup.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    int code = baseResponse.getRetcode();
                    if (code == 0) {
                        //退出群成功，刷新群列表
                        EventBus.getDefault().post(Groupevent.QUIT_GROUP);
                        ToastUtil.showShort(App.getInstance().getString(R.string.quit_group_success));
                        finish();
                    } else {
                        ToastUtil.showShort(App.getInstance().getString(R.string.delete_group_fail));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ToastUtil.showShort(App.getInstance().getString(R.string.delete_group_fail));
            }
        });
    }

    /**
     * Asks the server to disband the group. On success it posts DELETE_GROUP, opens MainActivity
     * and closes this screen, so the user does not return to a group that no longer exists.
     * Failures show the same message as quitGroup.
     */
    private void deleteGroup(ExitGroup exitGroup) {
        callExitGroup = NetWorkClient.getApiInterface().deleteGroup(exitGroup);
        callExitGroup.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    int code = baseResponse.getRetcode();
                    if (code == 0) {
                        //解散群成功，刷新群列表
                        EventBus.getDefault().post(Groupevent.DELETE_GROUP);
                        ToastUtil.showShort(App.getInstance().getString(R.string.delete_group_success));
                        Intent intent = new Intent(GroupSettingActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showShort(App.getInstance().getString(R.string.delete_group_fail));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ToastUtil.showShort(App.getInstance().getString(R.string.delete_group_fail));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two request codes are also passed to the share SDK; they then go on to the switch
        // below, where they fall to default.
        if (requestCode == 10103 || requestCode == 10104) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        // Any result other than RESULT_OK, such as a cancel, is ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {// 返回結果成功
            switch (requestCode) {
                case REQUEST_CODE_ADD:// 选择群好友
                    ArrayList<FriendListItem> friendListItems = (ArrayList<FriendListItem>) data.getSerializableExtra(GroupInviteMemberActivity.PARAM_RESULT_LIST);
                    if (friendListItems != null) {
                        // Collects the ids of chosen friends who are not yet members as a
                        // comma-separated list. For example, choosing 5, 7 and 9 when 7 is a
                        // member gives "5,9".
                        String ids = null;
                        for (int i = 0; i < friendListItems.size(); i++) {
                            FriendListItem friendListItem = friendListItems.get(i);
                            boolean isMember = false;
                            // Each friend is compared with every member by user id, so the cost
                            // grows with friends times members.
                            for (int j = 0; j < memberList.size(); j++) {
                                if (friendListItem.getUserID() == memberList.get(j).getUserID()) {
                                    isMember = true;
                                }
                            }
                            // 已在群内的好友不再邀请
                            if (isMember) {
                                // Removing the entry shifts the later friends down one place, so i
                                // is decreased to check the friend that now sits at the same
                                // index.
                                friendListItems.remove(i);
                                i--;
                                continue;
                            }
                            if (TextUtils.isEmpty(ids)) {
                                ids = String.valueOf(friendListItem.getUserID());
                            } else {
                                ids += "," + friendListItem.getUserID();
                            }
                        }

                        // When every chosen friend is already a member, or nothing was chosen, ids
                        // stays null and invite_friend_no_more is shown instead of sending a
                        // request.
                        if (!TextUtils.isEmpty(ids)) {
                            InviteGroupMember inviteGroupMember = new InviteGroupMember();
                            inviteGroupMember.setGroupID(groupId);
                            inviteGroupMember.setRecverIDs(ids);
                            inviteGroupMember.setSenderID(AccountUtils.getInstance().getUserId());
                            // On success only a toast is shown; memberList and the avatars are not
                            // refreshed here.
                            callInvite = NetWorkClient.getApiInterface().inviteGroupMember(inviteGroupMember);
                            callInvite.enqueue(new Callback<BaseResponse>() {
                                @Override
                                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                    if (response.isSuccessful()) {
                                        BaseResponse baseresponse = response.body();
                                        int code = baseresponse.getRetcode();
                                        if (code == 0) {
                                            ToastUtil.showShort(App.getInstance().getString(R.string.invite_success));
                                        } else {
                                            ToastUtil.showShort(App.getInstance().getString(R.string.invite_fail));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<BaseResponse> call, Throwable t) {

                                }
                            });

                        } else {
                            ToastUtil.showShort(App.getInstance().getString(R.string.invite_friend_no_more));
                        }
                    }
                    break;
                case REQUEST_CODE_CHANGE_NAME:// 修改群名称
                    // A null name means the editor returned no name, and no request is sent.
                    String newName = data.getStringExtra("new_name");
                    if (newName != null) {
                        changeName(newName);
                    }
                    break;

                case 100:
                case 101:
                    // A non-empty image path is sent to GetPictureActivity in crop mode, and the
                    // cropped file comes back as request 102.
                    String path = data.getStringExtra("image_path");
                    Logger.d("图片路径是：" + path);
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent(GroupSettingActivity.this, GetPictureActivity.class);
                        intent.putExtra("image_type", GetPictureActivity.TYPE_CROP);
                        intent.putExtra("image_path", path);
                        startActivityForResult(intent, 102);
                    }
                    break;
                case 102:
                    if (data != null) {
                        // The crop result returns its file under "path", not "image_path", and an
                        // empty value stops the upload.
                        String imagePath = data.getStringExtra("path");
                        if (!TextUtils.isEmpty(imagePath)) {
                            upLoadImage(imagePath);
                        }
                    }

                    break;
                // selectedList is replaced by the returned list before fillGroupMember, which then
                // adds avatars only for users not yet in userinfos.
                case 10009:
                    if (data != null) {
                        ArrayList<UserInfo> list = (ArrayList<UserInfo>) data
                                .getSerializableExtra("data");
                        selectedList = list;
                        fillGroupMember();
                    }
                    break;
                case 10011:
                    if (data != null) {
                        ArrayList<UserInfo> list = (ArrayList<UserInfo>) data
                                .getSerializableExtra("data");
                        // Two different checks apply here: add_ids gets every returned user that
                        // selectedList.contains rejects, which uses UserInfo.equals, while
                        // selectedList gets only users whose uid matches no entry.
                        String add_ids = "";
                        for (int i = 0; i < list.size(); i++) {
                            if (!selectedList.contains(list.get(i))) {
                                if (StringUtil.isEmpty(add_ids)) {
                                    add_ids = list.get(i).getUid() + "";
                                } else {
                                    add_ids = add_ids + ","
                                            + list.get(i).getUid();
                                }
                            }
                            boolean isSelected = false;
                            for (int j = 0; j < selectedList.size(); j++) {
                                if (list.get(i).getUid() == selectedList.get(j).getUid()) {
                                    isSelected = true;
                                }
                            }
                            if (!isSelected) {
                                selectedList.add(list.get(i));
                            }
                        }
                        // The merged list is drawn first, and fillGroupMember then removes from
                        // selectedList the users it already shows.
                        fillGroupMember();
                        // recverIDs must be set before the thread starts, because WorkerThread
                        // reads the field when it runs; an empty value means no invite is sent.
                        recverIDs = add_ids;
                        if (StringUtil.isNotEmpty(recverIDs)) {
                            new WorkerThread(OPTION_INVITE_GROUP_MEMBER).start();
                        }
                    }

                    break;

                case 10012:
                    ArrayList<UserInfo> list = (ArrayList<UserInfo>) data
                            .getSerializableExtra("data");
                    // As in case 10009, the returned list replaces selectedList before the avatars
                    // are drawn.
                    selectedList = list;
                    fillGroupMember();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Users waiting to be drawn by fillGroupMember; that method also removes already-shown users
     * from this list.
     */
    private ArrayList<UserInfo> selectedList = new ArrayList<UserInfo>();
    /**
     * Comma-separated uids that the invite branch of WorkerThread reads at run time.
     */
    private String recverIDs = "";
    /**
     * Set by a successful rename, either through changeName or through the rename branch of
     * WorkerHandler.
     */
    private boolean isUpdate = false;

    /**
     * Sends a GroupInfoChange that carries only the new name. On retcode 0 it updates the field
     * and label, sets isUpdate so pageFinish returns the name, and posts UPDATE_GROUP. A non-zero
     * retcode shows the server's retmsg, and a network failure shows nothing.
     */
    private void changeName(String newName) {
        GroupInfoChange groupInfoChange = new GroupInfoChange();
        groupInfoChange.setGroupID(groupId);
        groupInfoChange.setUserID(AccountUtils.getInstance().getUserId());
        groupInfoChange.setGroupName(newName);
        callChangeInfo = NetWorkClient.getApiInterface().changeGroupInfo(groupInfoChange);
        callChangeInfo.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    int code = baseResponse.getRetcode();
                    if (code == 0) {
                        groupName = newName;
                        tvGroupName.setText(groupName);
                        isUpdate = true;
                        EventBus.getDefault().post(Groupevent.UPDATE_GROUP);
                        ToastUtil.showShort(App.getInstance().getString(R.string.group_info_change_success));
                    } else {
                        ToastUtil.showShort(baseResponse.getRetmsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Draws the users in selectedList who are not yet in userinfos. For example, with userinfos
     * uids {1,2} and selectedList {2,3}, selectedList becomes {3}, one avatar is added at index 0,
     * and userinfos becomes {1,2,3}. Avatars added by getGroupMember are not recorded in
     * userinfos, so this check does not see them.
     */
    private void fillGroupMember() {

        if (selectedList != null) {
            if (userinfos.size() > 0) {
                for (int i = 0; i < userinfos.size(); i++) {
                    for (int j = 0; j < selectedList.size(); j++) {
                        if (userinfos.get(i).getUid() == selectedList.get(j)
                                .getUid()) {
                            // Decreasing j after a removal re-checks the element that moved into
                            // the freed index.
                            selectedList.remove(j);
                            j--;
                        }
                    }
                }
            }

            for (int i = 0; i < selectedList.size(); i++) {
                UserInfo userInfo = selectedList.get(i);
                CircleImageView circleImageView = new CircleImageView(this);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) circleImageView.getLayoutParams();
                if (layoutParams == null) {
                    int width = DensityUtils.dp2px(this, 45.0f);
                    int height = DensityUtils.dp2px(this, 45.0f);
                    layoutParams = new LinearLayout.LayoutParams(width, height);
                }
                int marginTop = DensityUtils.dp2px(this, 8.0f);
                int marginLeft = DensityUtils.dp2px(this, 4.0f);
                layoutParams.setMargins(marginLeft, marginTop, marginLeft, marginTop);
                circleImageView.setLayoutParams(layoutParams);
                ImageLoaderUtil.displayImage(this, circleImageView, userInfo.getFigUrl());
                // Inserting at index i puts the new avatars at the front of the row, ahead of
                // avatars drawn earlier.
                llUserList.addView(circleImageView, i);
                userinfos.add(userInfo);
            }

        }
    }


    /**
     * Shows a progress dialog, uploads the file, and on success saves the returned URL as the
     * group cover. Because PictureUploadUtil is a shared instance, each call replaces the upload
     * listener before uploadFile starts.
     */
    private void upLoadImage(String path) {
        PictureUploadUtil pictureUploadUtil = PictureUploadUtil.getInstance();
        if (pDialog == null) {
            pDialog = ProgressDialog.show(GroupSettingActivity.this, null,
                    App.getInstance().getString(R.string.pic_is_up), false);
        } else {
            pDialog.show();
        }
        pictureUploadUtil
                .setOnUploadProcessListener(new PictureUploadUtil.OnUploadProcessListener() {
                    @Override
                    public void onUploadDone(int responseCode, String message) {
                        // The upload counts as successful only when responseCode is 1 and a
                        // non-empty URL can be read from the message. Any other outcome shows
                        // group_change_pic_fail. Every outcome dismisses the dialog.
                        if (responseCode == 1) {
                            final String url = PictureUploadUtil.getImageUrlFromResult(message);
                            if (StringUtil.isNotEmpty(url)) {
                                // The URL is stored and the dialog is closed on the UI thread,
                                // while the cover-change request is enqueued straight from the
                                // callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        group_url = url;
                                        pDialog.dismiss();
                                    }
                                });
                                // The change request carries only the cover URL. Success posts
                                // UPDATE_GROUP but does not set isUpdate, so pageFinish returns no
                                // result for a cover change.
                                GroupInfoChange groupInfoChange = new GroupInfoChange();
                                groupInfoChange.setGroupID(groupId);
                                groupInfoChange.setUserID(AccountUtils.getInstance().getUserId());
                                groupInfoChange.setCoverUrl(url);
                                callChangeInfo = NetWorkClient.getApiInterface().changeGroupInfo(groupInfoChange);
                                callChangeInfo.enqueue(new Callback<BaseResponse>() {
                                    @Override
                                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                        if (response.isSuccessful()) {
                                            BaseResponse baseResponse = response.body();
                                            int code = baseResponse.getRetcode();
                                            if (code == 0) {
                                                EventBus.getDefault().post(Groupevent.UPDATE_GROUP);
                                                ToastUtil.showShort(App.getInstance().getString(R.string.group_info_change_success));
                                            } else {
                                                ToastUtil.showShort(baseResponse.getRetmsg());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<BaseResponse> call, Throwable t) {

                                    }
                                });
                            } else {
                                pDialog.dismiss();
                                ToastUtil.showShort(App.getInstance().getString(R.string.group_change_pic_fail));
                            }
                        } else {
                            pDialog.dismiss();
                            ToastUtil.showShort(App.getInstance().getString(R.string.group_change_pic_fail));
                        }
                    }

                    @Override
                    public void onUploadProcess(int uploadSize) {

                    }

                    @Override
                    public void initUpload(int fileSize) {

                    }
                });
        // The file is sent under the form field "file" to the image-upload endpoint with no extra
        // parameters.
        pictureUploadUtil.uploadFile(path, "file",
                PrprConstants.PRPR_URL_UPLOAD_IMG, null);
    }


    /**
     * A result is returned only when isUpdate is true. Only a successful rename sets it. The back
     * arrow and the back key both come through here.
     */
    private void pageFinish() {
        if (isUpdate) {
            // The caller receives action "update" and the current name under "new_name".
            Intent intent = new Intent();
            intent.putExtra("action", "update");
            intent.putExtra("new_name", groupName);
            setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same path as the back arrow, so a rename is reported either
        // way.
        pageFinish();
    }

    /**
     * Runs one blocking HttpUtil form post per thread, choosing the endpoint by mOption. Each
     * branch sends the current user's id from MySelfInfo together with groupId, then passes the
     * raw response string to workerHandler as a Message whose what equals the option.
     */
    class WorkerThread extends Thread {
        int mOption = 0;

        WorkerThread(int option) {
            mOption = option;
        }

        @Override
        public void run() {
            Map<String, String> param = new HashMap<String, String>();
            String data;

            if (mOption == OPTION_DELETE_GROUP) {
                param.put("userID", MySelfInfo.getInstance().getId());
                param.put("groupID", groupId);

                data = HttpUtil.postRequest(PrprConstants.PRPR_HOST_DELETE_GROUP,
                        param);

                Message message = workerHandler
                        .obtainMessage(OPTION_DELETE_GROUP);
                message.obj = data;
                workerHandler.sendMessage(message);
            } else if (mOption == OPTION_QUIT_GROUP) {
                param.put("userID", MySelfInfo.getInstance().getId());
                param.put("groupID", groupId);

                data = HttpUtil.postRequest(PrprConstants.PRPR_MEMBER_QUIT_GROUP,
                        param);

                Message message = workerHandler.obtainMessage(OPTION_QUIT_GROUP);
                message.obj = data;
                workerHandler.sendMessage(message);
            } else if (mOption == OPTION_CHANGE_GROUP_PIC) {
                param.put("userID", MySelfInfo.getInstance().getId());
                param.put("groupID", groupId);

                // group_url is read when the thread runs, not when it is created.
                param.put("coverUrl", group_url);
                data = HttpUtil.postRequest(
                        PrprConstants.PRPR_SET_GROUP_INFO, param);

                Message message = workerHandler.obtainMessage(OPTION_CHANGE_GROUP_PIC);
                message.obj = data;
                workerHandler.sendMessage(message);
            } else if (mOption == OPTION_CHANGE_GROUP_NAME) {
                param.put("userID", MySelfInfo.getInstance().getId());
                param.put("groupID", groupId);

                // groupName is read when the thread runs, so it must already hold the new name.
                param.put("groupName", groupName);
                data = HttpUtil.postRequest(
                        PrprConstants.PRPR_SET_GROUP_INFO, param);

                Message message = workerHandler.obtainMessage(OPTION_CHANGE_GROUP_NAME);
                message.obj = data;
                workerHandler.sendMessage(message);
            } else if (mOption == OPTION_INVITE_GROUP_MEMBER) {
                param.put("senderID", MySelfInfo.getInstance().getId());
                param.put("groupID", groupId);

                // recverIDs is read when the thread runs; the caller sets it before calling start.
                param.put("recverIDs", recverIDs);

                data = HttpUtil.postRequest(
                        PrprConstants.PRPR_GROUP_INVITE_MUTIPLE, param);

                Message message = workerHandler.obtainMessage(OPTION_INVITE_GROUP_MEMBER);
                message.obj = data;
                workerHandler.sendMessage(message);
            }
        }
    }

    /**
     * 执行网络相关操作的handler
     */
    class WorkerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every branch parses msg.obj as JSON and treats retcode 0 as success, and any other
            // retcode shows the server's retmsg. A parse failure, including a null response
            // string, shows that branch's retry message.
            switch (msg.what) {
                case OPTION_DELETE_GROUP:// 解散
                    String data = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(data);
                        if (object.getInt("retcode") == 0) {
                            UIUtils.showToast(GroupSettingActivity.this, "解散成功");
                            // A disband returns action "finish" so the caller can tell it apart
                            // from the "update" result that pageFinish sends.
                            Intent intent = new Intent();
                            intent.putExtra("action", "finish");
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            UIUtils.showToast(GroupSettingActivity.this,
                                    object.getString("retmsg"));
                        }
                    } catch (Exception e) {
                        UIUtils.showToast(GroupSettingActivity.this, "解散失败,请稍后再试");
                    }
                    break;
                case OPTION_QUIT_GROUP:// 退出
                    String datas = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(datas);
                        if (object.getInt("retcode") == 0) {
                            UIUtils.showToast(GroupSettingActivity.this, "退出成功");
                            // A quit returns RESULT_OK with no data.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            UIUtils.showToast(GroupSettingActivity.this,
                                    object.getString("retmsg"));
                        }
                    } catch (Exception e) {
                        UIUtils.showToast(GroupSettingActivity.this, "退出失败,请稍后再试");
                    }
                    break;

                case OPTION_CHANGE_GROUP_PIC:
                    String dataString1 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(dataString1);
                        if (jsonObject.getInt("retcode") == 0) {
                            UIUtils.showToast(GroupSettingActivity.this, "修改成功");
                        } else {
                            UIUtils.showToast(GroupSettingActivity.this,
                                    jsonObject.getString("retmsg"));
                        }
                    } catch (Exception e) {
                        UIUtils.showToast(GroupSettingActivity.this, "修改失败,请稍后再试");
                    }
                    break;

                case OPTION_CHANGE_GROUP_NAME:

                    String dataString2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(dataString2);
                        if (jsonObject.getInt("retcode") == 0) {
                            UIUtils.showToast(GroupSettingActivity.this, "修改成功");
                            // Setting isUpdate here makes pageFinish return the current groupName
                            // to the caller.
                            isUpdate = true;
                        } else {
                            UIUtils.showToast(GroupSettingActivity.this,
                                    jsonObject.getString("retmsg"));
                        }
                    } catch (Exception e) {
                        UIUtils.showToast(GroupSettingActivity.this, "修改失败,请稍后再试");
                    }
                    break;

                case OPTION_INVITE_GROUP_MEMBER:

                    String dataString3 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(dataString3);
                        if (jsonObject.getInt("retcode") == 0) {
                            UIUtils.showToast(GroupSettingActivity.this, "邀请成功");
                        } else {
                            UIUtils.showToast(GroupSettingActivity.this,
                                    jsonObject.getString("retmsg"));
                        }
                    } catch (Exception e) {
                        UIUtils.showToast(GroupSettingActivity.this, "邀请失败,请稍后再试");
                    }
                    break;

                default:
                    break;
            }
        }
    }


}
