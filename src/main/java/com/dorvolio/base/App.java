/*
 * Holds one process-wide instance of the application Context and a main-thread Handler. init must
 * run before any accessor that needs resources, because getResources, getString and getColor all
 * go through the Context it stores. init sets up image loading, global config, business helpers,
 * Umeng analytics, push and share, the SMS SDK, the Retrofit manager and Bugly, in that order. It
 * records a timestamp after each step and logs the durations in one line.
 */
package com.dorvolio.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dorvolio.GlobalConfig;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.network.RetrofitHttpManager;
import com.dorvolio.presenters.InitBusinessHelper;
import com.dorvolio.task.Task;
import com.dorvolio.task.TaskImpl;
import com.dorvolio.thired.fresco.ImageLoader;
import com.dorvolio.thired.mob.SMSSDKManager;
import com.dorvolio.thired.umeng.UmengManager;
import com.dorvolio.utils.AccountUtil;
import com.dorvolio.utils.Logger;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.StringUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

public class App {

    private Context mContext;
    private Handler mHandler;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's
     * class-initialization guarantee keeps that single and thread-safe.
     */
    private static class Single {
        private static final App instance = new App();
    }

    private App() {
        // Bound to the main looper, so anything posted runs on the UI thread no matter which
        // thread first touched App.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static App getInstance() {
        return Single.instance;
    }

    public void init(Context context) {
        Logger.d("isDebug :"+isDebug());
        // Stored before the later steps, because the SMS and Bugly setup read it back through
        // App.getInstance().getContext().
        mContext = context;
        long time1 = System.currentTimeMillis();
        ImageLoader.getInstance().configFresco(context);
        long time2 = System.currentTimeMillis();
        GlobalConfig.instance().init(context);
        long time3 = System.currentTimeMillis();
        InitBusinessHelper.initApp(context);
        long time4 = System.currentTimeMillis();
        // time5 is read right after time4, so the "streming" figure in the log measures no work.
        long time5 = System.currentTimeMillis();
        String channelName = GlobalConfig.instance().getChannelName();
        long time6 = System.currentTimeMillis();
        UmengManager.getInstance().init(context, channelName, isDebug());
        long time7 = System.currentTimeMillis();
        /*umeng统计*/
        UmengManager.getInstance().initUmengAnalytics("YOUR_UMENG_APPKEY");
        long time8 = System.currentTimeMillis();
        /*友盟推送*/
        UmengManager.getInstance().initUmengPush(new UmengManager.RegisterListener() {
            @Override
            public void success(String token) {
                AccountUtil.setPush_token(token);
                SPUtil.putString("key_umeng_token", token);
                if (StringUtil.isNotEmpty(MySelfInfo.getInstance().getId())) {
                    Task task = new TaskImpl();
                    task.postClientInfo(); //更新推送token
                }
            }
        });
        long time9 = System.currentTimeMillis();
        /*友盟分享,第三方登录*/
        UmengManager.getInstance().initUmengShare("YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET",
                "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY",
                "YOUR_SINA_APP_KEY",
                "YOUR_SINA_APP_SECRET");
        long time10= System.currentTimeMillis();

        /*短信验证码*/
        SMSSDKManager.getInstance().init(App.getInstance().getContext(), "YOUR_SMSSDK_APPKEY", "YOUR_SMSSDK_APPSECRET");
        long time11= System.currentTimeMillis();

        /*网络请求*/
        RetrofitHttpManager.getInstance();
        long time12 = System.currentTimeMillis();

        /*更新提示*/
        Bugly.init(App.getInstance().getContext(), "YOUR_BUGLY_APP_ID", App.getInstance().isDebug());
        // Lets Bugly's upgrade module download updates automatically on Wi-Fi.
        Beta.autoDownloadOnWifi = true;

        long time13 = System.currentTimeMillis();

        Logger.d("开始注册 MI Push");
        // Each figure is the difference between two consecutive timestamps. The first, labelled
        // "SP init", covers the Fresco configuration.
        Log.e("dorvolio", "SP init :" + (time2 - time1)
                + " ; globalconfig:" + (time3 - time2)
                + " ; business:" + (time4 - time3)
                + " ; streming: " + (time5 - time4)
                + " ; channelName= " + (time6 - time5)
                + " ; umeng init :" + (time7 - time6)
                + " ; umeng Analytics :" + (time8 - time7)
                + "; umeng push:" + (time9 - time8)
                + " ; umeng share:" + (time10 - time9)
                + " ;sms :" + (time11 - time10)
                + "; retrofit:" +(time12-time11)
                + " bugly:"+(time13-time12));

    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Always false, so Umeng and Bugly are always set up in non-debug mode.
     */
    public boolean isDebug() {
        return false;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * getContext is null until init runs, so this method, getString and getColor require init
     * first.
     */
    public Resources getResources() {
        return getContext().getResources();
    }

    public String getString(int stringId) {
        return getResources().getString(stringId);
    }

    public int getColor(int colorId) {
        return getResources().getColor(colorId);
    }

    /**
     * Resolves the drawable with the caller's context, not the stored one.
     */
    public Drawable getDrawable(Context context, int drawableId){
        return ContextCompat.getDrawable(context, drawableId);
    }

}
