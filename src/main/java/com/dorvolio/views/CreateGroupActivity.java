/*
 * Screen for creating a group: the user picks and crops a cover image, which is uploaded to obtain
 * a URL, enters a name, and builds a member list that starts with themselves and grows through the
 * invite screen. Image results move from request codes 100/101 to crop request 102 and then to
 * upLoadImage, which sets pic_url. The invite screen's result extends groupMemberItems, which
 * updateUserList redraws. Submit validates the cover and name, sends a Retrofit create request,
 * posts a CREATE_GROUP event on success and opens the new group. callCreateGroup is the in-flight
 * guard shared by onClick, both callbacks and onDestroy. CreateGroupThread is a separate path that
 * posts the same data as form parameters and parses the JSON itself.
 */
package com.dorvolio.views;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.base.AccountUtils;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.base.BaseResponse;
import com.dorvolio.event.Groupevent;
import com.dorvolio.group.detail.PrprVideoGroupActivity;
import com.dorvolio.group.inviteMember.GroupInviteMemberActivity;
import com.dorvolio.model.UserInfo;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.request.CreateGroup;
import com.dorvolio.network.mode.response.FriendListItem;
import com.dorvolio.network.mode.response.GroupCreated;
import com.dorvolio.network.mode.response.GroupMemberItem;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.thired.fresco.ImageLoader;
import com.dorvolio.utils.DensityUtils;
import com.dorvolio.utils.DialogUtil;
import com.dorvolio.utils.GetPictureActivity;
import com.dorvolio.utils.ImageLoaderUtil;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.PhotoCaptureUtil;
import com.dorvolio.utils.PictureUploadUtil;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.StringUtil;
import com.dorvolio.utils.ToastUtil;
import com.dorvolio.utils.UIUtils;
import com.dorvolio.views.customviews.BottomDialog;
import com.dorvolio.views.customviews.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateGroupActivity extends BaseActivity implements
        View.OnClickListener {
    private SimpleDraweeView group_upload_pic;
    private EditText etGroupName;
    private TextView other_num;
    private View group_member_content;
    private TextView btn_commit;

    BottomDialog dialog;

    /**
     * 是否是公开群
     */
    private boolean is_public_group = false;
    private LinearLayout llMemberGroup;
    List<UserInfo> userInfoList;
    /**
     * Ordered members; the first entry is the current user, added in onCreate. It is rendered as
     * avatars, sent to the invite screen and turned into recipient ids on submit.
     */
    private ArrayList<GroupMemberItem> groupMemberItems = new ArrayList<>();

    /**
     * Empty until a cover upload succeeds; submit refuses to proceed while it is empty.
     */
    private String pic_url = "";
    /**
     * Assigned only once the name passes the 2–10 character check.
     */
    private String group_name = "";
    /**
     * Read only by CreateGroupThread, where an empty value leaves recverIDs out of the form.
     */
    private String member_string = "";

    /**
     * Kept apart from the image request codes 100, 101 and 102 that onActivityResult also routes.
     */
    private static final int REQUEST_CODE_INVITE = 1010;

    /**
     * Non-null only while a create request is in flight. Both callbacks reset it, and onDestroy
     * cancels it.
     */
    private Call<BaseResponse<GroupCreated>> callCreateGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_create_group_activity);

        findViewById(R.id.title_bar_left_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_bar_text)).setText("创建群组");

        group_upload_pic = (SimpleDraweeView) findViewById(R.id.group_upload_pic);
        group_upload_pic.setOnClickListener(this);

        etGroupName = (EditText) findViewById(R.id.group_name_edit);
        other_num = (TextView) findViewById(R.id.other_num);

        group_member_content = (View) findViewById(R.id.group_member_content);
        group_member_content.setOnClickListener(this);

        btn_commit = (TextView) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        llMemberGroup=(LinearLayout) findViewById(R.id.ll_member_group);

        // The current user is seeded before the first render, so the avatar strip and count start
        // at one member.
        GroupMemberItem groupMemberItem=getMyself();
        groupMemberItems.add(groupMemberItem);
        updateUserList();
    }

    @NonNull
    private GroupMemberItem getMyself() {
        // Requires a cached profile under "key_my_info" with a numeric user id. A missing profile
        // or a non-numeric id throws here and stops onCreate.
        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
        GroupMemberItem groupMemberItem=new GroupMemberItem();
        groupMemberItem.setFigureUrl(myInfo.getFigureurl());
        groupMemberItem.setUserID(Integer.valueOf(myInfo.getUserid()));
        groupMemberItem.setUserName(myInfo.getNickname());
        return groupMemberItem;
    }

    /**
     * Appends one avatar per member at index i, then the invite tile at the end, and shows the
     * count (three members give "3人"). It never clears the container, so a caller must remove
     * existing views first.
     */
    private void updateUserList() {
        for (int i = 0; i < groupMemberItems.size(); i++) {
            CircleImageView circleImageView = new CircleImageView(this);

            // A freshly built view has no layout params yet, so this is null and a 45dp square is
            // built. The start margin of 15 is in pixels, not dp.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) circleImageView.getLayoutParams();
            if (layoutParams == null) {
                int width = DensityUtils.dp2px(this, 45f);
                int height = DensityUtils.dp2px(this, 45f);
                layoutParams = new LinearLayout.LayoutParams(width, height);
            }
            layoutParams.setMarginStart(15);
            circleImageView.setLayoutParams(layoutParams);
            ImageLoaderUtil.displayImage(this, circleImageView, groupMemberItems.get(i).getFigureUrl());
            llMemberGroup.addView(circleImageView, i);
        }
        // Trailing invite tile; tapping it opens the invite screen and returns through
        // REQUEST_CODE_INVITE.
        CircleImageView circleImageView = new CircleImageView(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) circleImageView.getLayoutParams();
        if (layoutParams == null) {
            int width = DensityUtils.dp2px(this, 45f);
            int height = DensityUtils.dp2px(this, 45f);
            layoutParams = new LinearLayout.LayoutParams(width, height);
        }
        layoutParams.setMarginStart(15);
        circleImageView.setLayoutParams(layoutParams);
        ImageLoaderUtil.displayImage(this, circleImageView, R.drawable.group_invite_member);
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateGroupActivity.this,
                        GroupInviteMemberActivity.class);
                Bundle bundle = new Bundle();
                // Sends the current list so the invite screen knows who is already a member;
                // PARAM_IS_CREATE marks the creation flow.
                bundle.putSerializable(GroupInviteMemberActivity.PARAM_MEMBER_LIST, groupMemberItems);
                bundle.putBoolean(GroupInviteMemberActivity.PARAM_IS_CREATE, true);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_INVITE);
            }
        });
        llMemberGroup.addView(circleImageView);
        other_num.setText(groupMemberItems.size() + "人");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes Retrofit report onFailure with isCanceled true, which that callback
        // uses to stay silent.
        if (callCreateGroup != null && !callCreateGroup.isCanceled()) {
            callCreateGroup.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_upload_pic:// 上传图片
                // The chosen picture returns through onActivityResult and then goes through
                // cropping and upload.
                DialogUtil.getPictureDialog(this).show();
                break;
            case R.id.btn_commit:// 创建群组，跳转到 群组详情页
                // A create request still pending is not sent again.
                if (callCreateGroup != null) {
                    break;
                }
                // Set only by a successful upload callback, so a local preview alone does not
                // satisfy this check.
                if (StringUtil.isEmpty(pic_url)) {
                    UIUtils.showToast(CreateGroupActivity.this, "请上传群组封面");
                    break;
                }
                String title = etGroupName.getEditableText().toString();
                if (StringUtil.isEmpty(title)) {
                    UIUtils.showToast(CreateGroupActivity.this, "请输入群组名称");
                    break;
                }
                // Accepts 2 to 10 UTF-16 chars, untrimmed, so spaces count: "ab" passes, while "a"
                // or an 11-char name is rejected.
                if (title.length() > 10 || title.length() < 2) {
                    UIUtils.showToast(CreateGroupActivity.this, "群组名称不合法");
                    break;
                } else {
                    group_name=title;
                }

                // Builds comma-separated ids of every member except the current user. Members 5
                // (me), 7 and 9 give "7,9"; with only the current user it stays null and recverIDs
                // is left unset.
                String ids = null;
                for (int i = 0; i < groupMemberItems.size(); i++) {
                    GroupMemberItem groupMemberItem = groupMemberItems.get(i);
                    // Compared as strings because AccountUtils holds the user id as a String while
                    // members hold a number.
                    if (!String.valueOf(groupMemberItem.getUserID()).equals(AccountUtils.getInstance().getUserId())) {
                        if (ids == null) {
                            ids = String.valueOf(groupMemberItem.getUserID());
                        } else {
                            ids = ids + "," + groupMemberItem.getUserID();
                        }
                    }
                }
                CreateGroup createGroup = new CreateGroup();
                createGroup.setUserID(AccountUtils.getInstance().getUserId());
                createGroup.setCoverUrl(pic_url);
                createGroup.setGroupName(group_name);
                if(!TextUtils.isEmpty(ids)) {
                    createGroup.setRecverIDs(ids);
                }
                // Assigned before enqueue so the pending-request guard above blocks repeat taps at
                // once.
                callCreateGroup = NetWorkClient.getApiInterface().createGroup(createGroup);
                callCreateGroup.enqueue(new Callback<BaseResponse<GroupCreated>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<GroupCreated>> call, Response<BaseResponse<GroupCreated>> response) {
                        // Reset first so any outcome, success or not, allows another submit.
                        callCreateGroup = null;
                        // Retcode 0 in an HTTP success means the group was created; an HTTP error
                        // shows the generic failure.
                        if (response.isSuccessful()) {
                            BaseResponse<GroupCreated> baseResponse = response.body();
                            int code = baseResponse.getRetcode();
                            if(code == 0){
                                // Subscribers get CREATE_GROUP before this screen opens the new
                                // group and finishes itself.
                                EventBus.getDefault().post(Groupevent.CREATE_GROUP);
                                GroupCreated groupCreated = baseResponse.getData();
                                Intent intent = new Intent(CreateGroupActivity.this,
                                        PrprVideoGroupActivity.class);
                                intent.putExtra(PrprVideoGroupActivity.PARAM_GROUP_ID, String.valueOf(groupCreated.getId()));
                                intent.putExtra(PrprVideoGroupActivity.PARAM_SESSION_ID, String.valueOf(groupCreated.getSessionID()));
                                intent.putExtra(PrprVideoGroupActivity.PARAM_GROUP_NAME, groupCreated.getGroupName());
                                intent.putExtra(PrprVideoGroupActivity.PARAM_IS_MY_NEW_CREATE, true);
                                intent.putExtra(PrprVideoGroupActivity.PARAM_GROUP_TYPE, groupCreated.getType());
                                startActivity(intent);
                                // Finishing keeps Back from returning to the completed creation
                                // form.
                                CreateGroupActivity.this.finish();
                            } else {
                                // A non-zero retcode shows "code message", for example "3 name
                                // taken". An empty message shows nothing.
                                String message = baseResponse.getRetmsg();
                                if (!TextUtils.isEmpty(message)) {
                                    ToastUtil.showShort(code+" " + message);
                                }
                            }
                        } else {
                            UIUtils.showToast(CreateGroupActivity.this, "创建群组失败,请稍后再试");
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<GroupCreated>> call, Throwable t) {
                        // Reset so the user can tap submit again after a network failure.
                        callCreateGroup = null;
                        // A call cancelled in onDestroy is no failure to report.
                        if (!call.isCanceled()) {
                            UIUtils.showToast(CreateGroupActivity.this, "创建群组失败,请稍后再试");
                        }
                    }
                });
                break;
            case R.id.title_bar_left_btn:// 取消
                finish();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera (100) and gallery (101) results both carry "image_path" and are sent on
                // to the crop screen as request 102.
                case 100:
                case 101:
                    String path = data.getStringExtra("image_path");
                    Logger.d("图片路径是：" + path);
                    if (!TextUtils.isEmpty(path)) {
                        Intent imgIntent = new Intent(this,
                                GetPictureActivity.class);
                        imgIntent.putExtra("image_type", GetPictureActivity.TYPE_CROP);
                        imgIntent.putExtra("image_path", path);
                        startActivityForResult(imgIntent, 102);
                    }
                    break;
                case 102:
                    // The cropped image is previewed at once, but pic_url changes only after the
                    // upload reports success.
                    if (data == null)
                        return;
                    String imgPath = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(imgPath)) {
                        ImageLoader.getInstance().display(group_upload_pic, imgPath);
                        upLoadImage(imgPath);
                    }
                    break;
                case REQUEST_CODE_INVITE:
                    ArrayList<FriendListItem> friendListItems = (ArrayList<FriendListItem>)(data.getSerializableExtra(GroupInviteMemberActivity.PARAM_RESULT_LIST));
                    if (friendListItems != null) {
                        Logger.d("的数量：" + friendListItems.size());
                        // Each existing member is compared by user id with each returned friend,
                        // and matching friends are removed from the returned list; those left are
                        // then appended as new members.
                        for(int i =0;i < groupMemberItems.size();i++) {
                            GroupMemberItem groupMemberItem = groupMemberItems.get(i);
                            for(int j =0;j< friendListItems.size();j++) {
                                FriendListItem friendListItem = friendListItems.get(j);
                                if(groupMemberItem.getUserID() == friendListItem.getUserID()) {
                                    friendListItems.remove(j);
                                }
                            }
                        }
                        if(friendListItems != null ) {
                            for (int i = 0; i < friendListItems.size(); i++) {
                                FriendListItem friendListItem = friendListItems.get(i);
                                GroupMemberItem groupMemberItem = new GroupMemberItem();
                                groupMemberItem.setFigureUrl(friendListItem.getFigureUrl());
                                groupMemberItem.setUserID(friendListItem.getUserID());

                                groupMemberItem.setUserName(friendListItem.getUserName());
                                groupMemberItems.add(groupMemberItem);
                            }
                        }
                        // The count is only logged.
                        int count = llMemberGroup.getChildCount();
                        Logger.d("之前 child="+count+" : 现在list"+groupMemberItems.size());
                        // Needed because updateUserList appends without clearing; skipping it
                        // would duplicate every avatar and the invite tile.
                        llMemberGroup.removeAllViews();
                        updateUserList();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * URI returned by PhotoCaptureUtil when the camera is launched after permission is granted.
     */
    Uri mCaptureUri;

    /**
     * Returns true below API 23 or when CAMERA is already granted. Otherwise it requests the
     * permission with code 10001 and returns false, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    private boolean checkCameraPermission() {// 检测相机权限
        boolean bl = false;
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            if (checkCallPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] { Manifest.permission.CAMERA },
                        10001);
            } else {
                return true;
            }
        } else {
            return true;
        }
        return bl;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On grant for 10001, starts capture with request code 100, which onActivityResult
        // forwards to cropping; a denial or empty result shows a toast.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (requestCode == 10001) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 表示同意权限申请

                        mCaptureUri = PhotoCaptureUtil.photoCapture(
                                CreateGroupActivity.this, 100);
                    } else {
                        // 权限被拒绝
                        UIUtils.showToast(CreateGroupActivity.this, "申请权限失败");
                    }
                }
            }
        });
    }

    /**
     * Created lazily on the first upload and reused afterwards.
     */
    ProgressDialog pDialog;

    /**
     * Shows the progress dialog, registers a listener on the shared PictureUploadUtil instance
     * (replacing any earlier one), then uploads the file under field name "file". UI work in the
     * listener goes through runOnUiThread in case the callback arrives off the main thread.
     */
    private void upLoadImage(String path) {
        PictureUploadUtil pictureUploadUtil = PictureUploadUtil.getInstance();
        if (pDialog == null) {
            pDialog = ProgressDialog.show(this, null, "正在上传封面图片", false);
        } else {
            pDialog.show();
        }
        pictureUploadUtil
                .setOnUploadProcessListener(new PictureUploadUtil.OnUploadProcessListener() {

                    @Override
                    public void onUploadProcess(int uploadSize) {

                    }

                    @Override
                    public void initUpload(int fileSize) {

                    }

                    @Override
                    public void onUploadDone(int responseCode, String message) {
                        // Only responseCode 1 with a non-empty URL parsed from the message counts
                        // as success. Every branch dismisses the dialog, and a failure leaves
                        // pic_url at its previous value.
                        if (responseCode == 1) {
                            final String url = PictureUploadUtil
                                    .getImageUrlFromResult(message);
                            if (StringUtil.isNotEmpty(url)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pic_url = url;
                                        pDialog.dismiss();
                                    }

                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pDialog.dismiss();
                                        UIUtils.showToast(
                                                CreateGroupActivity.this, "封面图片上传失败,请重试");
                                    }

                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pDialog.dismiss();
                                    UIUtils.showToast(
                                            CreateGroupActivity.this, "封面图片上传失败,请重试");
                                }

                            });

                        }
                    }
                });

        pictureUploadUtil.uploadFile(path, "file",
                PrprConstants.PRPR_URL_UPLOAD_IMG, null);
    }

    /**
     * Posts userID, type ("1" when is_public_group, else "2"), coverUrl, groupName and the
     * optional recverIDs as form data, then parses the JSON reply. Retcode 0 opens the group
     * screen with literal extra keys, and any other code shows retmsg. Any exception, including a
     * reply that is not JSON, shows the generic failure toast.
     */
    class CreateGroupThread extends Thread {

        public void run() {

            MyInfo myInfo = SPUtil
                    .getObject("key_my_info", MyInfo.class);
            Map<String, String> param = new HashMap<String, String>();
            param.put("userID", myInfo.getUserid());
            param.put("type", is_public_group ? "1" : "2");
            param.put("coverUrl", pic_url);
            param.put("groupName", group_name);
            if (StringUtil.isNotEmpty(member_string)) {
                param.put("recverIDs", member_string);
            }
            String dataString = HttpUtil.postRequest(
                    PrprConstants.PRPR_CREATE_GROUP_URL, param);
            try {
                JSONObject obj = new JSONObject(dataString);
                final String retmsg = obj.getString("retmsg");
                int retcode = obj.getInt("retcode");
                if (retcode == 0) {
                    JSONObject data = obj.getJSONObject("data");
                    final String group_id = data.getString("id");
                    // This local group_name shadows the field of the same name inside the success
                    // branch.
                    final String group_name = data.getString("groupName");
                    final String session_id = data.getString("sessionID");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CreateGroupActivity.this,
                                    PrprVideoGroupActivity.class);
                            intent.putExtra("group_id", group_id);
                            intent.putExtra("session_id", session_id);
                            intent.putExtra("group_name", group_name);
                            intent.putExtra("is_my_new_create", true);
                            startActivity(intent);
                            CreateGroupActivity.this.finish();
                        }

                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UIUtils.showToast(CreateGroupActivity.this,
                                    retmsg);
                        }

                    });
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showToast(CreateGroupActivity.this,
                                "创建群组失败,请稍后再试");
                    }

                });
            }
        }
    }
}
