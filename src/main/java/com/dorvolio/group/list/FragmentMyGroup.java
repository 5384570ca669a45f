/*
 * Home grid of the user's video groups. On view creation it loads the groups, registers for
 * group-change events and checks in the background whether the red-packet entry should be shown.
 * Group and dual items fetched from the server, followed by one blank trailing item, fill a
 * three-column grid. A tap on the trailing item opens add-friend. A tap on any other item builds
 * nextIntent and opens the group once camera and audio permissions are held, either at once or
 * later from onRequestPermissionsResult. Refresh, group events and pull-to-refresh all go through
 * clear and then getHomePageData.
 */
package com.dorvolio.group.list;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvolio.R;
import com.dorvolio.adapter.VideoGroupListAdapter;
import com.dorvolio.addFriend.AddFriendsActivity;
import com.dorvolio.base.BaseResponse;
import com.dorvolio.event.Groupevent;
import com.dorvolio.group.detail.PrprVideoGroupActivity;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.request.UserInfo;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.VideoGroup;
import com.dorvolio.network.mode.response.VideoItem;
import com.dorvolio.utils.DensityUtils;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.UIUtils;
import com.dorvolio.views.CreateGroupActivity;
import com.dorvolio.views.RedPacketActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentMyGroup extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, VideoGroupListAdapter.OnItemClickListener {

    /**
     * Drop-down menu with the create-group and add-friend entries. It is built once in initView
     * and shown under ivMore.
     */
    private PopupWindow popupWindow;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rcVideoGroup;
    private VideoGroupListAdapter videoGroupAdapter;
    /**
     * Holds the latest grid request so that getHomePageData can cancel it before issuing a new
     * one.
     */
    Call<BaseResponse<VideoGroup>> call;
    private ImageView ivMore;
    /**
     * Shared between onItemClick and onRequestPermissionsResult: it is built before permissions
     * are asked for and started from the result callback when they are granted.
     */
    private Intent nextIntent = null;
    /**
     * Starts hidden and is shown only when ActivityConfigTask gets retcode 0.
     */
    private ImageView red_packets_enter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_group, container, false);
        initView(view);
        // Registration here is paired with unregistration in onDestroyView, so events arrive only
        // while the view exists.
        EventBus.getDefault().register(this);
        getHomePageData();
        // The request runs off the main thread in doInBackground; onPostExecute then sets the
        // visibility of the red-packet entry.
        new ActivityConfigTask().execute();
        return view;
    }

    private void initView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        rcVideoGroup = (RecyclerView) view.findViewById(R.id.rv_video_group);
        // Three columns, so the trailing add-friend item lands after the last group in the grid.
        rcVideoGroup.setLayoutManager(new GridLayoutManager(getContext(), 3));
        videoGroupAdapter = new VideoGroupListAdapter(getActivity());
        rcVideoGroup.setAdapter(videoGroupAdapter);
        videoGroupAdapter.setOnItemClickListener(this);

        red_packets_enter = (ImageView)view.findViewById(R.id.red_packets_enter);
        red_packets_enter.setOnClickListener(this);
        red_packets_enter.setVisibility(View.GONE);

        ivMore = (ImageView) view.findViewById(R.id.iv_home_create);
        ivMore.setOnClickListener(this);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.window_home_menu, null);
        TextView tvCreateGroup = (TextView) layout.findViewById(R.id.tv_home_create_group);
        TextView tvAddFriend = (TextView) layout.findViewById(R.id.tv_home_add_friend);
        tvCreateGroup.setOnClickListener(this);
        tvAddFriend.setOnClickListener(this);
        // Fixed width of 150 dp converted to pixels, with a height that wraps the menu content.
        popupWindow = new PopupWindow(layout, DensityUtils.dp2px(getActivity(), 150),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background together with focusable and outside-touchable lets a touch
        // outside the window dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here rather than in onDestroy matches the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upGroupList(Groupevent groupevent) {
        // These four group events clear the grid and reload it. Any other value is ignored.
        switch (groupevent) {
            case CREATE_GROUP:
            case DELETE_GROUP:
            case QUIT_GROUP:
            case UPDATE_GROUP:
                // Cleared first because getHomePageData appends to the adapter rather than
                // replacing its contents.
                videoGroupAdapter.clear();
                getHomePageData();
                break;
        }
    }

    private void getHomePageData() {
        // Requires a MyInfo stored under this key; the user id for the request comes from it.
        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID(myInfo.getUserid());
        mSwipeRefreshLayout.setRefreshing(true);
        // An earlier request still pending would append its answer after the clear as well.
        if (call != null) {
            call.cancel();
        }
        call = NetWorkClient.getApiInterface().getAllVideos(userInfo);
        call.enqueue(new Callback<BaseResponse<VideoGroup>>() {
            @Override
            public void onResponse(Call<BaseResponse<VideoGroup>> call, Response<BaseResponse<VideoGroup>> response) {
                if (response.isSuccessful()) {
                    BaseResponse<VideoGroup> baseResponse = response.body();
                    int retCode = baseResponse.getRetcode();
                    if (retCode == 0) {
                        VideoGroup videoGroup = baseResponse.getData();
                        // Groups come first, then dual items, then one blank VideoItem that acts
                        // as the add-friend tile. Null lists are skipped. With two groups and one
                        // dual item the list holds four items, and position 3 is the tile.
                        List<VideoItem> list = new ArrayList<>();
                        List<VideoItem> videoItems = videoGroup.getGroup();
                        List<VideoItem> dualLists = videoGroup.getDual();
                        if (videoItems != null)
                            list.addAll(videoItems);
                        if (dualLists != null)
                            list.addAll(dualLists);
                        list.add(new VideoItem());
                        videoGroupAdapter.addList(list);
                    }
                }
                // The spinner stops after any response, whether it is successful or not.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<BaseResponse<VideoGroup>> call, Throwable t) {
                // A call cancelled for a newer one leaves the spinner to that one.
                if (!call.isCanceled()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Looks at the permissions declared in the package's manifest, read through PackageManager,
     * rather than at runtime grants. It uses the same request codes as checkPermission.
     */
    private boolean checkPermissions() {

        boolean isGrantPermission = false;

        PackageManager pm = getActivity().getPackageManager();

        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo("com.dorvolio", PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // requestedPermissions can be null when nothing is declared; the null check below then
        // leaves the list empty.
        String[] permissions = pi.requestedPermissions;//获取到的就是清单文件中配置的所有权限
        ArrayList<String> permissionList = new ArrayList<>();

        if (permissions != null) {
            for (String permission1 : permissions) {
                permissionList.add(permission1);
            }
        }
        if (!permissionList.contains(Manifest.permission.CAMERA) && !permissionList.contains(Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 10001);
        } else if (!permissionList.contains(Manifest.permission.CAMERA) && permissionList.contains(Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.CAMERA}, 10002);
        } else if (permissionList.contains(Manifest.permission.CAMERA) && !permissionList.contains(Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.RECORD_AUDIO}, 10003);
        } else {
            isGrantPermission = true;
        }
        return isGrantPermission;
    }

    /**
     * Returns true only when both camera and audio are granted. Otherwise it requests just the
     * missing ones and returns false, leaving onRequestPermissionsResult to continue.
     */
    private boolean checkPermission() {
        boolean isGrantPermission = false;

        int perCamera = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);
        int perAudio = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO);
        // The request code tells the callback how many results to expect. 10001 means both
        // permissions were asked for; 10002 means camera only; 10003 means audio only.
        if (perCamera != PackageManager.PERMISSION_GRANTED &&
                perAudio != PackageManager.PERMISSION_GRANTED) {
            // Uses the Fragment's requestPermissions, so the result is delivered to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 10001);
        } else if (perCamera != PackageManager.PERMISSION_GRANTED &&
                perAudio == PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA}, 10002);
        } else if (perAudio != PackageManager.PERMISSION_GRANTED &&
                perCamera == PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    Manifest.permission.RECORD_AUDIO}, 10003);
        } else {
            isGrantPermission = true;
        }
        return isGrantPermission;
    }


    @Override
    // 申请权限回调
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request code chooses how many grants must be checked before nextIntent is
                // started.
                if (requestCode == 10001) {
                    // Results follow request order, so index 0 is camera and index 1 is audio.
                    // Both must be granted.
                    if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        // 拥有两权限之后的操作
                        startActivity(nextIntent);
                    } else {
                        UIUtils.showToast(getActivity(), "申请权限失败");
                    }
                } else {
                    // Every code other than 10001, including 10002 and 10003, asks for a single
                    // permission, so only the first result is checked.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startActivity(nextIntent);
                    } else {
                        UIUtils.showToast(getActivity(), "申请权限失败");
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_home_create:
                // The isShowing check keeps a second tap from showing the window again while it is
                // already open.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    // Drops the menu 12 dp below the icon.
                    popupWindow.showAsDropDown(ivMore, 0, DensityUtils.dp2px(getActivity(), 12));
                }
                break;
            case R.id.red_packets_enter:
                intent = new Intent(getActivity(), RedPacketActivity.class);
                break;
            case R.id.tv_home_create_group:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                intent = new Intent(getActivity(), CreateGroupActivity.class);
                break;
            case R.id.tv_home_add_friend:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                intent = new Intent(getActivity(), AddFriendsActivity.class);
                break;
        }
        // Only the three navigation cases set an intent; the menu-icon case only shows the popup.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Clears before reloading so the appended results do not duplicate old entries.
        videoGroupAdapter.clear();
        getHomePageData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onItemClick(View view, int position) {
        // The last position is always the blank item appended in getHomePageData, so it opens
        // add-friend instead of a group.
        if (position == videoGroupAdapter.getList().size() - 1) {
            startActivity(new Intent(getActivity(), AddFriendsActivity.class));
        } else {
            VideoItem groupItem = videoGroupAdapter.getList().get(position);
            // Stored in a field rather than kept local so that the permission callback can start
            // it.
            nextIntent = new Intent(getActivity(), PrprVideoGroupActivity.class);
            nextIntent.putExtra(PrprVideoGroupActivity.PARAM_GROUP_TYPE, groupItem.getSessionType());
            // The id and session id are passed as strings.
            nextIntent.putExtra(PrprVideoGroupActivity.PARAM_GROUP_ID, String.valueOf(groupItem.getId()));
            nextIntent.putExtra(PrprVideoGroupActivity.PARAM_SESSION_ID, String.valueOf(groupItem.getSessionID()));
            nextIntent.putExtra(PrprVideoGroupActivity.PARAM_GROUP_NAME, groupItem.getTitle());
            nextIntent.putExtra(PrprVideoGroupActivity.PARAM_IS_MY_NEW_CREATE, true);

            // When permissions are already held the screen opens at once. Otherwise
            // checkPermission has requested them, and the callback opens it after they are
            // granted.
            if (checkPermission()) {
                startActivity(nextIntent);
            }
        }
    }

    /**
     * Inner class, so it reaches red_packets_enter directly. onPostExecute runs on the main thread
     * and touches the view there.
     */
    class ActivityConfigTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings){
            HashMap<String, String> para = new HashMap<>();
            // Fixed ID parameter sent with every config request.
            para.put("ID", "1");
            return HttpUtil.getRequest(PrprConstants.JX_ACTIVITY_CONFIG, para);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int retcode = jsonObject.getInt("retcode");
                // Only retcode 0 shows the entry.
                if (retcode == 0) {
                    red_packets_enter.setVisibility(View.VISIBLE);
                }else {
                    red_packets_enter.setVisibility(View.GONE);
                }
            }catch (Exception e){
                // Any failure to parse the result, or to read retcode from it, hides the entry.
                red_packets_enter.setVisibility(View.GONE);
            }
        }
    }

}
