/*
 * Splash screen that asks for the phone-state and storage permissions, then decides where to go on
 * each resume. With no stored profile, or one lacking a bound phone or profile info, it opens the
 * login screen after a delay. Otherwise, when online, it starts the IM login through the presenter
 * and fetches the user's detail. A return code of 0 caches the detail and opens the main screen,
 * and any other code wipes saved data and opens login. The routed flag keeps onResume from routing
 * twice, and next keeps the pending move so onDestroy can cancel it.
 */
package com.dorvolio.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvolio.R;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.base.BaseResponse;
import com.dorvolio.main.MainActivity;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.mode.request.UserInfo;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.UserDetail;
import com.dorvolio.network.mode.response.UserDetails;
import com.dorvolio.utils.BasicToolUtil;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 欢迎页
 */

public class WelcomeActivity extends BaseActivity implements LoginView {
    /**
     * Milliseconds to wait before opening the login screen; the main screen waits two thirds of
     * this.
     */
    private static final int DELAY = 3000;
    private final int REQUEST_PHONE_PERMISSIONS = 0;
    private LoginPresenter mLoginPresenter;
    private boolean autoLoginSucceed = false;
    /**
     * Set once the routing has started, so a resume after the permission dialog does not route
     * again.
     */
    private boolean routed = false;
    /** The delayed move to the next screen, removed when this screen is destroyed first. */
    private Runnable next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_welcome_activity);

        checkPermission();

        // The two-argument constructor makes this activity the LoginView that receives the IM
        // login result.
        mLoginPresenter = new LoginPresenter(this, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (routed) {
            return;
        }
        if (needLogin()) {
            routed = true;
            // Runs on the app-wide handler after 3000 ms, and finish() ensures Back does not
            // return here.
            App.getInstance().getHandler().postDelayed(next = new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                }
            }, DELAY);
        } else {
            //网络判断
            if (!BasicToolUtil.isConnectingToInternet(getApplicationContext())) {
                // routed stays false on this path, so when the user comes back from network
                // settings the next resume checks the connection again.
                UIUtils.showDialog(this, "当前无网络.",
                        "退出应用", "设置网络", false, new UIUtils.OnDialogButtonClickListener() {
                            @Override
                            public void onLeftButtonClick() {
                                finish();
                            }

                            @Override
                            public void onRightButtonClick() {
                                BasicToolUtil.openWifi(WelcomeActivity.this);
                            }
                        });
            } else {
                //登录逻辑
                routed = true;
                // needLogin returned false, so myInfo is not null here. The IM login and the
                // detail request start together, and only the detail response decides where to go.
                MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
                mLoginPresenter.imLogin(myInfo.getUserid(), myInfo.getTLSsig());
                getUserDetail(myInfo.getUserid());
            }
        }
    }

    @Override
    public void loginSucc() {
        autoLoginSucceed = true;
    }

    @Override
    public void loginFail() {
        autoLoginSucceed = false;
    }

    /**
     * True when no profile is stored, or when the stored one lacks a bound phone or lacks profile
     * info. For example, a profile with a bound phone but no profile info still needs login.
     */
    public boolean needLogin() {
        boolean status = false;
        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
        Logger.d("myinfo==null : " + (myInfo == null));
        if (myInfo == null) {
            status = true;
        } else {
            Logger.d("返回值：" + myInfo.isPhoneBound() + myInfo.isInfoSet());
            //绑定了手机号并设置了头像、名字等才认为是完全登录
            if (!myInfo.isPhoneBound() || !myInfo.isInfoSet()) {
                status = true;
            }
        }
        return status;
    }

    /**
     * 检测权限（读取手机状态、写外部存储）
     */
    void checkPermission() {
        List<String> permissionList = new ArrayList<>();
        // Runtime permission requests exist only from API 23. On older versions nothing is asked
        // here.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Only the permissions still missing are requested, and no dialog appears when both
            // are already granted.
            if (permissionList.size() != 0) {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), REQUEST_PHONE_PERMISSIONS);
            }
        }
    }

    private void getUserDetail(String targetId) {
        UserInfo userInfo = new UserInfo();
        // The signed-in user's id fills both the user and the target fields of the request.
        userInfo.setTargetID(targetId);
        userInfo.setUserID(targetId);
        Call<BaseResponse<UserDetails>> callDetail = NetWorkClient.getUserApiService().getUserDetail(userInfo);
        callDetail.enqueue(new Callback<BaseResponse<UserDetails>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserDetails>> call, Response<BaseResponse<UserDetails>> response) {
                if (response.isSuccessful()) {
                    final BaseResponse<UserDetails> baseResponse = response.body();
                    int code = baseResponse.getRetcode();
                    if (code == 0) {
                        UserDetails userDetails = baseResponse.getData();
                        final UserDetail userDetail = userDetails.getUser();
                        if (userDetail != null) {
                            SPUtil.putObject("key_user_info_detail", userDetail);

                            // Kept in next so onDestroy can cancel it. The wait is DELAY / 3 * 2,
                            // so 3000 / 3 = 1000, times 2 = 2000 ms.
                            App.getInstance().getHandler().postDelayed(next = new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, DELAY / 3 * 2);

                        }
                    } else {
                        // Sends the code, plus the message when it is not empty, as a "getDetail"
                        // analytics event.
                        HashMap<String, String> connectmap = new HashMap<String, String>();
                        connectmap.put("errorCode", String.valueOf(code));
                        String msg = baseResponse.getRetmsg();
                        if (!TextUtils.isEmpty(msg)) {
                            connectmap.put("errorMessage", msg);
                        }
                        MobclickAgent.onEvent(WelcomeActivity.this, "getDetail", connectmap);
                        SPUtil.clear();
                        // After SPUtil.clear, the login screen opens at once, with no welcome
                        // delay.
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<UserDetails>> call, Throwable t) {
                // A network failure is only logged, and the welcome screen stays; the next resume
                // tries again.
                Logger.d("登录失败：" + t.getMessage());
                routed = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler belongs to the app and outlives this screen, so the pending move is removed
        // here. Otherwise it would still open the next screen after this one is gone. Only the
        // runnable last stored in next is removed.
        App.getInstance().getHandler().removeCallbacks(next);
    }
}
