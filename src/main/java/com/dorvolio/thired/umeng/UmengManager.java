/*
 * Singleton that sets up Umeng analytics, push and social sharing, and performs shares. init
 * stores the context, channel name and debug flag that initUmengAnalytics, initUmengPush and
 * initUmengShare read, so it must be called first; until then context is null. Push setup
 * registers the device, hands the device token to a RegisterListener and installs a notification
 * click handler. toShare builds a web link card with a thumbnail from a Share and sends it to one
 * platform.
 */
package com.dorvolio.thired.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.dorvolio.login.WelcomeActivity;
import com.dorvolio.umeng.Share;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.PackageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class UmengManager {
    private Context context;
    private boolean isDebug;
    private String channelName;

    /**
     * Holder class, initialised by the JVM on the first getInstance call, so a single UmengManager
     * is created.
     */
    private static class Single {
        static UmengManager umengManager = new UmengManager();
    }

    public static UmengManager getInstance() {
        return Single.umengManager;
    }

    private UmengManager() {

    }

    /**
     * Calling init again replaces all three values; later setup calls use whatever was stored
     * last.
     */
    public void init(Context context, String channelName, boolean isDebug) {
        this.context = context;
        this.channelName = channelName;
        this.isDebug = isDebug;
    }

    public void initUmengAnalytics(String uMengAppKey) {
        MobclickAgent.enableEncrypt(true);//所有请求加密
        MobclickAgent.setDebugMode(isDebug);
        // channelName is reported with analytics and, in initUmengPush, also set as the push
        // message channel.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, uMengAppKey, channelName);
        MobclickAgent.startWithConfigure(config);
    }

    public interface RegisterListener {
        void success(String result);
    }


    /**
     * listener is dereferenced in onSuccess, so a null listener throws when registration succeeds.
     */
    public void initUmengPush(final RegisterListener listener) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDebugMode(isDebug);
        mPushAgent.setMessageChannel(channelName);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // 注册成功会返回device token
                listener.success(deviceToken);
            }

            // On failure the listener is not called; code and desc are dropped.
            @Override
            public void onFailure(String code, String desc) {
            }
        });
        // The click handler is installed right after registration is requested, without waiting
        // for it to succeed.
        dealNotificationClick(mPushAgent);
    }

    public void initUmengShare(String weixinAppId, String weixinAppSecret, String QQZoneOpenId, String QQZoneAppKey, String sinaAppKey, String sinaAppSecret) {
        UMShareConfig umShareConfig = new UMShareConfig();
        umShareConfig.isOpenShareEditActivity(true);
        //设置新浪授权方式
        umShareConfig.setSinaAuthType(1);
        UMShareAPI.get(context).setShareConfig(umShareConfig);
        PlatformConfig.setWeixin(weixinAppId, weixinAppSecret);
        // Each platform gets its own key pair; this call also passes the fixed redirect address
        // used for its authorisation.
        PlatformConfig.setSinaWeibo(sinaAppKey, sinaAppSecret, "https://api.weibo.com/oauth2/default.html");
        PlatformConfig.setQQZone(QQZoneOpenId, QQZoneAppKey);
    }

    /**
     * The thumbnail comes from the local file when getFile() is non-null, otherwise from
     * getImage(). For example, a Share with both set uses the file. The title, text and target URL
     * fill the web card.
     */
    public void toShare(Activity activity, Share share, SHARE_MEDIA platform, UMShareListener listener) {
        UMImage image;
        if (share.getFile() != null) {
            image = new UMImage(activity, share.getFile());//本地文件
        } else {
            image = new UMImage(activity, share.getImage());//图片
        }
        image.compressStyle = UMImage.CompressStyle.SCALE;
        UMWeb web = new UMWeb(share.getTargeturl());
        web.setTitle(share.getTitle());
        web.setThumb(image);
        web.setDescription(share.getText());//描述
        // The share is only started here; its outcome reaches listener asynchronously.
        new ShareAction(activity).setPlatform(platform).setCallback(listener).withMedia(web).share();
    }

    /**
     * 处理点击后的操作
     *
     * @param mPushAgent
     */
    private void dealNotificationClick(PushAgent mPushAgent) {
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // In the foreground the custom payload is only logged; otherwise the app is
                // launched at WelcomeActivity.
                boolean isOnForGround = PackageUtils.isAppOnForeground(context);
                if (isOnForGround) {
                    //程序在前台运行
                    String custom = msg.custom;
                    Gson gson = new Gson();
                    // custom is already a String, so toJson turns it into a quoted, escaped JSON
                    // string: ab"c becomes "ab\"c".
                    String json = gson.toJson(custom);
                    Logger.d(json);
                } else {
                    // 程序不在前台
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    // Required because context may not be an Activity, and starting an activity
                    // from a non-Activity context needs NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);//设置点击通知的响应
    }
}
