/*
 * Drives a phone-number login that checks an SMS code, with QQ, WeChat and Weibo sign-in as an
 * alternative, then sends the user to profile completion or the main screen. One text field holds
 * first the phone number and then the SMS code. The int `type` tracks which stage it is in, and
 * `commitAction` decides whether a verified code logs in or binds a phone to an account that came
 * back from social login without one. SMS results reach eventHandler, which starts login() or
 * bindPhone(). Those calls and the social path feed the Retrofit callbacks that store the account
 * in SPUtil under "key_my_info" and branch on its flags. A global-layout listener detects the soft
 * keyboard and slides login_views up and back.
 */
package com.dorvolio.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.dorvolio.R;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.base.BaseResponse;
import com.dorvolio.main.MainActivity;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.mode.request.BindPhone;
import com.dorvolio.network.mode.request.ClientInfo;
import com.dorvolio.network.mode.request.ThirdPlatformLogin;
import com.dorvolio.network.mode.request.UserInfo;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.UserDetail;
import com.dorvolio.network.mode.response.UserDetails;
import com.dorvolio.presenters.viewinface.ISoftKeyboardStateChangedListener;
import com.dorvolio.thired.mob.SMSSDKManager;
import com.dorvolio.utils.BasicToolUtil;
import com.dorvolio.utils.DialogUtil;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.ToastUtil;
import com.dorvolio.utils.UIUtils;
import com.dorvolio.views.ImproveUserInformationActivity;
import com.dorvolio.views.RegiestCountrySelectedActivity;
import com.dorvolio.views.customviews.ShapeLoadingDialog;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginView, ISoftKeyboardStateChangedListener {
    /**
     * Height of the content area, measured in onWindowFocusChanged. It stays 0 until the window
     * first gains focus, so keyboard detection reports nothing before that.
     */
    public int screenHeight;
    /**
     * Offset applied by the last push-up animation, reused as the start of the slide-back
     * animation.
     */
    private int moveDistance = 0;
    private int anchorMoveDist = 0;
    /**
     * Set by getBottomStatusHeight so the bottom bar height is measured only on the first focus
     * gain.
     */
    private boolean ifExecuteCollectBottomStatesHeight = false;
    private WXLoginReceiver wxLoginReceiver;
    private static final String ACTION_BIND = "bind";
    private static final String ACTION_LOGIN = "login";
    private static final int REQUEST_COUNTRY_CODE = 1;
    /**
     * Created in initKeyBoardListen, so addSoftKeyboardChangedListener works only after initView
     * has run.
     */
    private ArrayList<ISoftKeyboardStateChangedListener> mKeyboardStateListeners;
    /**
     * Last reported keyboard state; listeners are notified only when a layout pass flips it.
     */
    private boolean mIsSoftKeyboardShowing;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    private TextView tvCountryCode, tvSend;
    private ImageView ivBackToSocialLogin;
    private EditText etPhoneNumber;
    private Button btLoginState;
    /**
     * These call fields are kept so onDestroy can cancel pending requests; callLogin is shared by
     * phone and social login, so only the latest of the two is held.
     */
    private Call<BaseResponse<MyInfo>> callLogin;
    private Call<BaseResponse<UserDetails>> callDetail;
    private Call<BaseResponse> callBind;
    private RelativeLayout rlSocialLogin;
    private View login_views;
    private ProgressDialog waitDialog;
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Stage values for `type`: TYPE_INIT while the number is incomplete, TYPE_GETCODE once it has
     * 11 characters, TYPE_INPUTCODE after a code was sent and the field holds the code.
     */
    private static final int TYPE_INIT = 1;
    private static final int TYPE_GETCODE = 2;
    private static final int TYPE_INPUTCODE = 3;
    private int type = TYPE_INIT;
    /**
     * Compared with == against ACTION_LOGIN and ACTION_BIND elsewhere, so only those two constants
     * should ever be assigned here.
     */
    private String commitAction = ACTION_LOGIN;
    private UMShareAPI mShareAPI;
    private LimitCountDownTimer limitCountDownTimer;
    /**
     * Prefix sent with every SMS request and prepended to the phone number in login() and
     * bindPhone(); replaced by the country picker result.
     */
    private String country_code = "+86";
    private LoginPresenter mLoginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_independent_login);
        initView();
        waitDialog = DialogUtil.getWaitDialog(this, null, "登录中...");
        // The activity is passed as both context and view, so the presenter reports IM login
        // through loginSucc and loginFail.
        mLoginPresenter = new LoginPresenter(this, this);
        mShareAPI = UMShareAPI.get(this);
        openWifi();
        // Registers eventHandler with the SMS SDK; onDestroy unregisters it.
        SMSRegister();

        // Restores a social authorization that was in progress when the activity was recreated,
        // delivering its result to authListener.
        mShareAPI.fetchAuthResultWithBundle(this, savedInstanceState, authListener);
    }

    /**
     * 根据输入框内容更新按钮和第三方登录区域的状态
     *
     * @param strNumber
     */
    private void updateInputState(String strNumber) {
        // Called from the text watcher only in the INIT and GETCODE stages, and it counts raw
        // characters, spaces included. Empty input hides the button and shows the social area.
        // With 1 to 10 characters the button is grey and unclickable in TYPE_INIT. At exactly 11
        // it becomes white and clickable in TYPE_GETCODE. Example: typing the 11th digit moves
        // INIT to GETCODE, and deleting one moves back.
        int count = strNumber.length();  //当前输入框内的文字个数
        if (count > 0) {  //有输入内容
            btLoginState.setVisibility(View.VISIBLE);
            rlSocialLogin.setVisibility(View.GONE);
            btLoginState.setText(getResources().getString(R.string.login_get_code));
            if (count == 11) {  //输入了11位手机号
                type = TYPE_GETCODE;
                btLoginState.setClickable(true);
                btLoginState.setBackgroundColor(getResources().getColor(R.color.white));
                // In bind mode the 11-digit button reads as bind instead of get-code.
                if (commitAction == ACTION_BIND) {
                    btLoginState.setText(App.getInstance().getString(R.string.login_bind));
                    btLoginState.setTextColor(getResources().getColor(R.color.yello));
                }
            } else {  //手机号未输入完整
                type = TYPE_INIT;
                btLoginState.setClickable(false);
                btLoginState.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        } else {
            btLoginState.setVisibility(View.GONE);
            rlSocialLogin.setVisibility(View.VISIBLE);
            etPhoneNumber.setHint(getResources().getString(R.string.login_phone_hint));
        }
    }

    /**
     * 发送验证码
     *
     * @param strNumber
     */
    private void sendCode(String strNumber) {
        // The button stays grey and disabled until eventHandler reports either a sent code or a
        // failure, and both of those paths re-enable it.
        btLoginState.setBackgroundColor(App.getInstance().getColor(R.color.gray));
        btLoginState.setText(App.getInstance().getString(R.string.login_code_sending));
        btLoginState.setClickable(false);

        SMSSDKManager.getInstance().sendMessage(country_code, strNumber, new OnSendMessageHandler() {
            @Override
            public boolean onSendMessage(String s, String s1) {
                return false;
            }
        });
    }

    /**
     * 验证码发送成功之后
     */
    private void sendCodeSuccess() {
        // The stage must change before the field is cleared below; otherwise the watcher would see
        // an empty number in an input stage and call updateInputState, hiding the button.
        type = TYPE_INPUTCODE;
        ivBackToSocialLogin.setVisibility(View.VISIBLE);
        btLoginState.setClickable(true);
        btLoginState.setBackgroundColor(getResources().getColor(R.color.white));

        tvCountryCode.setVisibility(View.GONE);
        etPhoneNumber.setHint(getResources().getString(R.string.login_edit_hint_code));
        etPhoneNumber.getText().clear();
        etPhoneNumber.setFocusable(true);
        etPhoneNumber.setFocusableInTouchMode(true);
        etPhoneNumber.requestFocus();

        if (commitAction == ACTION_BIND) {
            btLoginState.setText(getResources().getString(R.string.login_bind));
        } else if (commitAction == ACTION_LOGIN) {
            btLoginState.setText(getResources().getString(R.string.login));
        }

        // Any running countdown is dropped so only one timer updates tvSend; the new one runs 60 s
        // with 1 s ticks.
        if (limitCountDownTimer != null) {
            limitCountDownTimer.cancel();
            limitCountDownTimer = null;
        }
        limitCountDownTimer = new LimitCountDownTimer(60 * 1000, 1000);
        limitCountDownTimer.start();
    }

    /**
     * 重新发送验证码
     */
    private void sendCodeAgain() {
        // The field now holds the code, so the number is read back from SPUtil, where the
        // code-sent callback stored it.
        if (limitCountDownTimer != null) {
            limitCountDownTimer.cancel();
            limitCountDownTimer = null;
        }
        // tvSend stays disabled until the new countdown finishes or the failure branch of
        // eventHandler re-enables it.
        tvSend.setClickable(false);
        String phoneNumber = SPUtil.getString("key_input_phone");
        sendCode(phoneNumber);
    }

    /**
     * 短信SDK检验验证码
     *
     * @param codeData
     */
    private void submitCode(String codeData) {
        // The wait dialog stays up until the login or bind request finishes, or until the SMS
        // failure branch closes it.
        DialogUtil.safeShowDialog(waitDialog);
        btLoginState.setClickable(false);
        btLoginState.setBackgroundColor(App.getInstance().getColor(R.color.gray));
        String phone = SPUtil.getString("key_input_phone");
        // The outcome arrives asynchronously in eventHandler as EVENT_SUBMIT_VERIFICATION_CODE.
        SMSSDKManager.getInstance().submitMessage(country_code, phone, codeData);
    }


    /**
     * Looks up every view and wires click handlers, the input watcher, the broadcast receiver,
     * keyboard detection and the loading dialog; onCreate calls it before anything touches these
     * fields.
     */
    private void initView() {
        login_views = findViewById(R.id.login_views);
        tvCountryCode = (TextView) findViewById(R.id.tv_country_code);
        tvCountryCode.setOnClickListener(this);

        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);

        btLoginState = (Button) findViewById(R.id.bt_login_state);
        btLoginState.setOnClickListener(this);

        ivBackToSocialLogin = (ImageView) findViewById(R.id.iv_back_to_social_login);
        ivBackToSocialLogin.setOnClickListener(this);

        rlSocialLogin = (RelativeLayout) findViewById(R.id.rl_social_login);
        findViewById(R.id.tv_login_qq).setOnClickListener(this);
        findViewById(R.id.tv_login_weibo).setOnClickListener(this);
        findViewById(R.id.tv_login_weixin).setOnClickListener(this);
        findViewById(R.id.tv_login_messages).setOnClickListener(this);

        //输入框的内容改变时的事件处理
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // TYPE_INPUTCODE is deliberately absent, so typing the SMS code never changes the
                // button or the social area.
                switch (type) {
                    case TYPE_INIT:  //手机号输入阶段，更新输入状态
                        updateInputState(s.toString());
                        break;

                    case TYPE_GETCODE:  //号码改动后重新判断是否完整
                        updateInputState(s.toString());
                        break;
                }
            }
        });
        // Registered here and unregistered in onDestroy.
        wxLoginReceiver = new WXLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_wx_login_secceed");
        registerReceiver(wxLoginReceiver, filter);
        //监听软键盘
        initKeyBoardListen();

        //自定义loading图
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中...");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 打开wifi
     */
    private void openWifi() {
        // Runs only when there is no connection: the left button closes the screen and the right
        // button tries to switch Wi-Fi on.
        if (!BasicToolUtil.isConnectingToInternet(getApplicationContext())) {//判断网络是否已连接
            UIUtils.showDialog(this, "当前无网络.", "退出应用", "设置网络", false, new UIUtils.OnDialogButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                    finish();
                }

                @Override
                public void onRightButtonClick() {
                    BasicToolUtil.openWifi(LoginActivity.this);
                    UIUtils.showToast(getApplicationContext(), "正在为你打开WIFI");
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; the main button's action depends on the current stage in `type`.
        switch (view.getId()) {
            case R.id.tv_country_code:
                //选择国家的按钮
                Intent intent = new Intent(LoginActivity.this, RegiestCountrySelectedActivity.class);
                startActivityForResult(intent, REQUEST_COUNTRY_CODE);
                break;

            case R.id.tv_send:
                sendCodeAgain();
                break;

            case R.id.bt_login_state:
                // Holds the phone number in TYPE_GETCODE and the SMS code in TYPE_INPUTCODE.
                String data = etPhoneNumber.getText().toString().trim();
                switch (type) {
                    // In the initial stage the button only stops any running countdown; no request
                    // is sent.
                    case TYPE_INIT:
                        if (limitCountDownTimer != null) {
                            limitCountDownTimer.cancel();
                            limitCountDownTimer = null;
                        }
                        break;
                    case TYPE_GETCODE:
                        if (limitCountDownTimer != null) {
                            limitCountDownTimer.cancel();
                            limitCountDownTimer = null;
                        }
                        sendCode(data);
                        break;
                    case TYPE_INPUTCODE:
                        submitCode(data);
                        break;
                }
                break;

            //从输入验证码的状态返回第三方登录的状态
            case R.id.iv_back_to_social_login:
                // `type` is reset before the field is cleared, so the watcher runs
                // updateInputState on the empty text. Resetting commitAction also drops any
                // pending bind mode.
                type = TYPE_INIT;
                commitAction = ACTION_LOGIN;
                etPhoneNumber.getText().clear();
                etPhoneNumber.setFocusable(true);
                etPhoneNumber.setFocusableInTouchMode(true);
                etPhoneNumber.requestFocus();
                etPhoneNumber.setHint(App.getInstance().getString(R.string.login_phone_hint));
                btLoginState.setVisibility(View.GONE);
                rlSocialLogin.setVisibility(View.VISIBLE);
                ivBackToSocialLogin.setVisibility(View.GONE);
                tvCountryCode.setVisibility(View.VISIBLE);
                btLoginState.setText(App.getInstance().getString(R.string.login_get_code));
                tvSend.setVisibility(View.GONE);
                //取消倒计时
                if (limitCountDownTimer != null) {
                    limitCountDownTimer.cancel();
                    limitCountDownTimer = null;
                }
                break;

            //新浪登录
            case R.id.tv_login_weibo:
                // getPlatformInfo starts authorization for the platform; every outcome, success or
                // not, arrives in authListener.
                mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, authListener);
                break;

            //微信登录
            case R.id.tv_login_weixin:
                mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                break;

            //QQ登录
            case R.id.tv_login_qq:
                mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
                break;
        }
    }

    /**
     * 短信SDK注册
     */
    private void SMSRegister() {
        SMSSDKManager.getInstance().register(eventHandler);
    }

    /**
     * Receives every SMS SDK event. On RESULT_COMPLETE it branches on the event type. Any other
     * result is treated as an error whose data is a Throwable carrying JSON in its message. UI
     * work in the code-sent and failure branches is posted through App's handler.
     */
    EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(final int event, final int result, final Object data) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功
                    Logger.d("提交验证码成功object=" + new Gson().toJson(data));
                    // The same verified code either logs in or binds the phone, depending on the
                    // mode set by loginResult's bind dialog.
                    if (commitAction == ACTION_LOGIN) {
                        login();
                    } else {
                        bindPhone();
                    }
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    //获取验证码成功  
                    App.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Read before sendCodeSuccess clears the field, and saved only when it
                            // is 11 characters long; sendCodeAgain, submitCode, login and
                            // bindPhone all read this stored copy.
                            String phone = etPhoneNumber.getText().toString().trim();
                            if (phone.length() == 11)
                                SPUtil.putString("key_input_phone", phone);
                            // For this event the data is a Boolean. When it is true the number
                            // passed verification without a code, so login or binding proceeds at
                            // once.
                            boolean smart = (Boolean) data;
                            //验证码发送成功之后进行相应的页面转化
                            sendCodeSuccess();
                            if (smart) {
                                //通过智能验证
                                Logger.d("智能验证通过");
                                if (commitAction == ACTION_BIND) {
                                    btLoginState.setText(getResources().getString(R.string.login_bind));
                                    bindPhone();
                                } else if (commitAction == ACTION_LOGIN) {
                                    btLoginState.setText(getResources().getString(R.string.login));
                                    login();
                                }
                            }
                        }
                    });
                } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                    //返回支持发送验证码的国家列表  
                    Logger.d("返回支持发送验证码的国家列表：object=" + new Gson().toJson(data));
                }
            } else {
                App.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure path undoes the sending state: it closes the wait dialog,
                        // stops the countdown, re-enables resend and restores the main button for
                        // the current stage.
                        DialogUtil.safeCloseDialog(LoginActivity.this, waitDialog);
                        if (limitCountDownTimer != null) {
                            limitCountDownTimer.cancel();
                            limitCountDownTimer = null;
                        }
                        tvSend.setClickable(true);
                        tvSend.setText(App.getInstance().getString(R.string.login_send_code_again));
                        if (type == TYPE_GETCODE) {
                            btLoginState.setClickable(true);
                            btLoginState.setBackgroundColor(App.getInstance().getColor(R.color.white));
                            btLoginState.setText(getResources().getString(R.string.login_get_code));
                        }

                        if (type == TYPE_INPUTCODE) {
                            btLoginState.setClickable(true);
                            btLoginState.setBackgroundColor(App.getInstance().getColor(R.color.white));
                        }
                        // If the message is not JSON or has no "detail" key, the exception is only
                        // printed and no toast appears.
                        Throwable throwable = (Throwable) data;
                        try {
                            btLoginState.setBackgroundColor(getResources().getColor(R.color.white));
                            JSONObject object = new JSONObject(throwable.getMessage());
                            String des = object.getString("detail");//错误描述

                            if (!TextUtils.isEmpty(des)) {
                                ToastUtil.showShort(des);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * 验证码发送或者验证倒计时
     */
    private class LimitCountDownTimer extends CountDownTimer {

        /**
         * Drives the resend countdown shown in tvSend; sendCodeSuccess creates it and several
         * paths cancel it.
         */
        public LimitCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 45,800 ms left shows as "45 s".
            tvSend.setText(millisUntilFinished / 1000 + " s");
            tvSend.setVisibility(View.VISIBLE);
            tvSend.setClickable(false);
        }

        @Override
        public void onFinish() {
            // Clearing the field marks that no countdown is running, so later cancel checks skip
            // it.
            limitCountDownTimer = null;
            tvSend.setClickable(true);
            tvSend.setText(App.getInstance().getString(R.string.login_send_code_again));
        }
    }


    /**
     * Turns social platform data into a ThirdPlatformLogin. Avatar and nickname use shared keys.
     * The openid comes from "openid" for QQ and WEIXIN but from "id" for SINA, and only WEIXIN
     * adds a unionid. For any other platform, openid and `from` stay unset.
     */
    private void resultSocializeLogin(final SHARE_MEDIA platForm, final Map<String, String> info) {
        Iterator<String> it = info.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Logger.d(key);
        }
        if (info != null) {
            ThirdPlatformLogin platformLogin = new ThirdPlatformLogin();
            platformLogin.setDeviceToken(SPUtil.getString("key_umeng_token"));
            platformLogin.setFigureurl(info.get("profile_image_url"));
            platformLogin.setNickname(info.get("name"));

            switch (platForm) {
                case QQ:
                    platformLogin.setOpenid(info.get("openid"));
                    platformLogin.setFrom("qq");
                    break;

                case WEIXIN:
                    platformLogin.setOpenid(info.get("openid"));
                    platformLogin.setFrom("wechat");
                    platformLogin.setUnionid(info.get("unionid"));
                    break;

                case SINA:
                    platformLogin.setOpenid(info.get("id"));
                    platformLogin.setFrom("weibo");
                    break;
            }
            Logger.e("提交的信息是：" + new Gson().toJson(platformLogin));
            loginBySocial(platformLogin);
        }
    }

    /**
     * Shows the wait dialog from start to any outcome; only onComplete continues the login, while
     * errors and cancels just close it.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            DialogUtil.safeShowDialog(waitDialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            DialogUtil.safeCloseDialog(LoginActivity.this, waitDialog);
            resultSocializeLogin(platform, data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            DialogUtil.safeCloseDialog(LoginActivity.this, waitDialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            DialogUtil.safeCloseDialog(LoginActivity.this, waitDialog);
        }
    };

    @Override
    protected void onDestroy() {
        // Releases everything tied to this screen: presenter, SMS registration, pending login and
        // detail calls, the receiver, the countdown and the share API.
        super.onDestroy();
        mLoginPresenter.onDestroy();
        SMSSDKManager.getInstance().unregister(eventHandler);
        if (callLogin != null) {
            callLogin.cancel();
        }
        if (callDetail != null) {
            callDetail.cancel();
        }
        if (wxLoginReceiver != null) {
            unregisterReceiver(wxLoginReceiver);
        }
        if (limitCountDownTimer != null) {
            limitCountDownTimer.cancel();
            limitCountDownTimer = null;
        }
        mShareAPI.release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the share API save its state so fetchAuthResultWithBundle in onCreate can resume
        // after recreation.
        mShareAPI.onSaveInstanceState(outState);
    }

    /**
     * 手机号登录
     */
    private void login() {
        // The account id sent is the country prefix followed by the stored number, for example
        // "+86" plus the 11 stored digits; the prefix is also sent on its own as the zone code.
        ClientInfo clientInfo = new ClientInfo();
        String phone = SPUtil.getString("key_input_phone");
        clientInfo.setOpenid(country_code + phone);
        clientInfo.setZoneCode(country_code);
        clientInfo.setDeviceToken(SPUtil.getString("key_umeng_token"));
        callLogin = NetWorkClient.getUserApiService().loginByPhone(clientInfo);
        callLogin.enqueue(new Callback<BaseResponse<MyInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<MyInfo>> call, Response<BaseResponse<MyInfo>> response) {
                loginResult(response);
            }

            @Override
            public void onFailure(Call<BaseResponse<MyInfo>> call, Throwable t) {
                // On network failure only the dialog closes, and the user stays on the code entry
                // stage.
                Logger.d("error : " + t.getMessage());
                DialogUtil.safeCloseDialog(LoginActivity.this, waitDialog);
            }
        });
    }

    /**
     * 用第三方登录
     *
     * @param platformLogin
     */
    private void loginBySocial(ThirdPlatformLogin platformLogin) {
        // No dialog is handled here, because authListener has already closed it before this
        // request starts.
        callLogin = NetWorkClient.getUserApiService().loginBySocial(platformLogin);
        callLogin.enqueue(new Callback<BaseResponse<MyInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<MyInfo>> call, Response<BaseResponse<MyInfo>> response) {
                loginResult(response);
            }

            @Override
            public void onFailure(Call<BaseResponse<MyInfo>> call, Throwable t) {
                Logger.d("error:" + t.getMessage());
            }
        });
    }

    /**
     * On HTTP success with retcode 0, the account is saved and IM login starts. If a phone is
     * bound, the user goes to getUserDetail when the profile is set, or to
     * ImproveUserInformationActivity when it is not. If no phone is bound, a dialog switches the
     * screen into bind mode. A nonzero retcode shows retmsg, and an HTTP error is only logged.
     */
    private void loginResult(Response<BaseResponse<MyInfo>> response) {
        if (response.isSuccessful()) {
            Logger.d("登录成功");
            BaseResponse<MyInfo> baseResponse = response.body();
            int retCode = baseResponse.getRetcode();
            if (retCode == 0) {
                MyInfo myInfo = baseResponse.getData();
                // Saved before anything else, because loginSucc and bindPhone read the account
                // back from SPUtil.
                SPUtil.putObject("key_my_info", myInfo);
                mLoginPresenter.imLogin(myInfo.getUserid(), myInfo.getTLSsig());
                if (myInfo.isPhoneBound()) {
                    if (myInfo.isInfoSet()) {
                        getUserDetail(myInfo.getUserid());
                    } else {
                        Intent intent = new Intent(LoginActivity.this, ImproveUserInformationActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    DialogUtil.safeCloseDialog(LoginActivity.this, waitDialog);
                    DialogUtil.getDialog(this, null, "为了我们更好的为您服务，请绑定手机号", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            etPhoneNumber.setFocusable(true);
                            etPhoneNumber.setFocusableInTouchMode(true);
                            etPhoneNumber.requestFocus();
                            btLoginState.setBackgroundColor(getResources().getColor(R.color.gray));
                            btLoginState.setText(App.getInstance().getString(R.string.login_bind_phone));
                            btLoginState.setVisibility(View.VISIBLE);
                            rlSocialLogin.setVisibility(View.GONE);
                            // `type` is left unchanged, so typing a number goes through
                            // updateInputState, and at 11 digits the button shows the bind label.
                            commitAction = ACTION_BIND;
                        }
                    }).show();
                }
            } else {
                DialogUtil.safeCloseDialog(LoginActivity.this, waitDialog);
                ToastUtil.showShort(baseResponse.getRetmsg());
            }
        } else {
            DialogUtil.safeCloseDialog(LoginActivity.this, waitDialog);
            Logger.d("message=" + response.message() + " ; errorBody" + response.errorBody().toString());
        }
    }

    /**
     * 获取用户详细信息
     *
     * @param userId
     */
    private void getUserDetail(String userId) {
        // The user's own id fills both target and user fields, so the request returns this
        // account's details.
        UserInfo userInfo = new UserInfo();
        userInfo.setTargetID(userId);
        userInfo.setUserID(userId);
        callDetail = NetWorkClient.getUserApiService().getUserDetail(userInfo);
        callDetail.enqueue(new Callback<BaseResponse<UserDetails>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserDetails>> call, Response<BaseResponse<UserDetails>> response) {
                DialogUtil.safeCloseDialog(LoginActivity.this, waitDialog);
                // Only the HTTP status is checked here. On success the detail is cached and the
                // main screen opens; otherwise the dialog is closed and the user stays on this
                // screen.
                if (response.isSuccessful()) {
                    BaseResponse<UserDetails> baseResponse = response.body();
                    UserDetail userDetail = baseResponse.getData().getUser();
                    SPUtil.putObject("key_user_info_detail", userDetail);
                    jumpIntoHomeActivity();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<UserDetails>> call, Throwable t) {
                DialogUtil.safeCloseDialog(LoginActivity.this, waitDialog);
            }
        });
    }

    /**
     * 进入首页
     */
    private void jumpIntoHomeActivity() {
        // Finishing this activity keeps it out of the back stack behind the main screen.
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void loginSucc() {
        // Copies the stored nickname and avatar into the IM profile; both callbacks ignore the
        // outcome.
        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);

        TIMFriendshipManager.getInstance().setNickName(myInfo.getNickname(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });

        TIMFriendshipManager.getInstance().setFaceUrl(myInfo.getFigureurl(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });

    }

    @Override
    public void loginFail() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the country picker updates the prefix; every other result,
        // including social authorization returns, goes to the share API.
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK) {
            country_code = data.getStringExtra("countryCode");
            tvCountryCode.setText(country_code);
        } else {
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Null listeners are ignored.
     */
    public void addSoftKeyboardChangedListener(ISoftKeyboardStateChangedListener softKeyboardStateListener) {
        if (softKeyboardStateListener != null) {
            mKeyboardStateListeners.add(softKeyboardStateListener);
        }
    }

    /**
     * On every layout pass, compares screenHeight with the visible frame height. A difference
     * above one third of screenHeight counts as the keyboard being shown. Example: with
     * screenHeight 1800 and a visible frame of 1000, the difference of 800 exceeds 600, so the
     * keyboard is showing. Listeners are notified only when that state flips, and the activity
     * registers itself as the first listener.
     */
    private void initKeyBoardListen() {
        mIsSoftKeyboardShowing = false;
        mKeyboardStateListeners = new ArrayList<ISoftKeyboardStateChangedListener>();
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int heightDifference = (screenHeight - (r.bottom - r.top));
                boolean isKeyboardShowing = false;
                if (heightDifference > screenHeight / 3) {
                    isKeyboardShowing = true;
                }
                if ((mIsSoftKeyboardShowing && !isKeyboardShowing)
                        || (!mIsSoftKeyboardShowing && isKeyboardShowing)) {
                    mIsSoftKeyboardShowing = isKeyboardShowing;
                    ISoftKeyboardStateChangedListener listener;
                    for (int i = 0; i < mKeyboardStateListeners.size(); i++) {
                        listener = mKeyboardStateListeners.get(i);
                        listener.onSoftKeyboardStateChanged(mIsSoftKeyboardShowing, heightDifference);
                    }
                }
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);

        addSoftKeyboardChangedListener(this);
    }

    /**
     * Measures the drawing rect of the window's content view, which onWindowFocusChanged uses as
     * screenHeight.
     */
    private Dimension getShowingAreaParams(Activity activity) {
        Dimension dimen = new Dimension();
        Rect outRect = new Rect();
        activity.getWindow().findViewById(android.R.id.content).getDrawingRect(outRect);

        dimen.mWidth = outRect.width();
        dimen.mHeight = outRect.height();
        return dimen;
    }

    /**
     * Plain holder for a measured width and height.
     */
    private class Dimension {
        public int mWidth;
        public int mHeight;

        public Dimension() {
        }
    }

    /**
     * Set once by getBottomStatusHeight and subtracted from the measured gap in
     * onSoftKeyboardStateChanged.
     */
    public int bottomStatusHeight = 0;
    public int topStatusHeight = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // screenHeight is refreshed on every focus gain and must be set before
        // getBottomStatusHeight, which subtracts from it.
        if (hasFocus) {
            Dimension d = getShowingAreaParams(this);
            screenHeight = d.mHeight;
            if (!ifExecuteCollectBottomStatesHeight) {
                bottomStatusHeight = getBottomStatusHeight();
            }
        }
    }

    /**
     * 软键盘弹出和隐藏的计算
     *
     * @param isKeyboardShow  是否弹出
     * @param keyboardHeight  键盘的高度
     */
    @Override
    public void onSoftKeyboardStateChanged(boolean isKeyboardShow, int keyboardHeight) {
        // The height passed on is the gap minus both bars, but the push-up distance itself comes
        // from a dimension resource, not from this value.
        mIsSoftKeyboardShowing = isKeyboardShow;
        if (isKeyboardShow) {
            keyBoardShowed(keyboardHeight - bottomStatusHeight - topStatusHeight);
        } else {
            keyBoardHide();
        }
    }

    public void keyBoardShowed(int height) {
        pushUpWhileKeyBoardPoP(height);
    }

    public void keyBoardHide() {
        pushUpWhileKeyBoardBack();
    }

    /**
     * Rounds half up: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The visible frame's top edge is stored as the top bar height. The space below its bottom
     * edge, up to screenHeight, is returned as the bottom bar height. It also sets the flag that
     * stops repeat measurement.
     */
    public int getBottomStatusHeight() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        topStatusHeight = r.top;
        ifExecuteCollectBottomStatesHeight = true;
        return screenHeight - r.bottom;
    }

    /**
     * Slides login_views from 0 up to minus the resource height over 300 ms and remembers that
     * distance for pushUpWhileKeyBoardBack.
     */
    private void pushUpWhileKeyBoardPoP(int keyboardHeight) {
        int contentHeight = getResources().getDimensionPixelSize(R.dimen.social_login_content_height);
        moveDistance = contentHeight;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(login_views, "translationY", 0.0F, -contentHeight);
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }

    private void pushUpWhileKeyBoardBack() {
        // Returns from the last pushed offset to 0 in 250 ms, so it must use the same moveDistance
        // the push-up stored.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(login_views, "translationY", -moveDistance, 0F);
        objectAnimator.setDuration(250);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }


    class WXLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only reads the stored account; no state changes here.
            MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
        }
    }

    /**
     * Needs "key_my_info" saved by an earlier social login, because the user id comes from it. The
     * phone is sent as prefix plus stored number.
     */
    private void bindPhone() {
        String phone = SPUtil.getString("key_input_phone");
        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
        BindPhone bind = new BindPhone();
        bind.setUserID(myInfo.getUserid());
        bind.setPhone(country_code + phone);
        bind.setZoneCode(country_code);
        callBind = NetWorkClient.getUserApiService().bindPhone(bind);
        callBind.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                DialogUtil.safeCloseDialog(LoginActivity.this, waitDialog);
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    int code = baseResponse.getRetcode();
                    // On retcode 0, the stored account is marked as phone-bound and saved again,
                    // then branches like loginResult. Any other code shows the phone-exists dialog
                    // and leaves the screen in bind mode.
                    if (code == 0) {
                        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
                        myInfo.setPhoneBound(true);
                        SPUtil.putObject("key_my_info", myInfo);
                        if (myInfo.isInfoSet()) {
                            getUserDetail(myInfo.getUserid());
                        } else {
                            Intent intent = new Intent(LoginActivity.this, ImproveUserInformationActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {

                        DialogUtil.getDialog(LoginActivity.this, null, App.getInstance().getString(R.string.login_phone_exist), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // On network failure only the dialog closes; commitAction stays ACTION_BIND, so
                // the next verified code tries binding again.
                DialogUtil.safeCloseDialog(LoginActivity.this, waitDialog);
            }
        });
    }
}
