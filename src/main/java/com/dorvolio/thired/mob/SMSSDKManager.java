/*
 * Singleton wrapper over SMSSDK's static calls for sending and checking SMS verification codes.
 * init must run first, so SMSSDK has its app key and secret. sendMessage reports through the
 * OnSendMessageHandler passed in. submitMessage takes no callback, so its outcome has to be read
 * from an EventHandler added with register.
 */
package com.dorvolio.thired.mob;

import android.content.Context;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

/**
 * SMSSDK的相关操作
 */
public class SMSSDKManager {
    
    interface OnRegister {
        void getVerificationCode();

        void submitVerificationCode();

        void getSupportedCountries();
    }
    
    /**
     * Holder class: the JVM creates INSTANCE once, when getInstance first touches Singleton.
     */
    static class Singleton {
        static final SMSSDKManager INSTANCE = new SMSSDKManager();
    }
    /**
     * 默认的国家代码
     */
    public static final String DEFAULT_COUNTRY_CODE = "86";

    private SMSSDKManager() {
    }

    public static SMSSDKManager getInstance() {
        return Singleton.INSTANCE;
    }

    public void init(Context context,String appKey,String appSecret) {
        SMSSDK.initSDK(context,appKey,appSecret);
    }

    /**
     * 注册监听
     * @param eventHandler
     */
    public void register(EventHandler eventHandler) {
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * 反注册监听
     * @param eventHandler
     */
    public void unregister(EventHandler eventHandler) {
        // Pass the same handler instance that was given to register; otherwise the registered one
        // keeps receiving events.
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    public void sendMessage(String country,String phone,OnSendMessageHandler onSendMessageHandler) {
        SMSSDK.getVerificationCode(country,phone,onSendMessageHandler);
    }

    public void submitMessage(String country,String phone,String code) {
        SMSSDK.submitVerificationCode(country,phone,code);
    }


}
