/*
 * Gives singleton access to the signed-in user's profile, which is kept in preferences under
 * "key_my_info". getMyInfo reads preferences on every call and returns a new empty MyInfo when
 * nothing is stored. setMyInfo ignores null.
 */
package com.dorvolio.base;

import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.utils.SPUtil;

public class AccountUtils {

    /**
     * The holder class creates the instance on the first getInstance call, guarded by class
     * initialization.
     */
    static class Singleton {
        static AccountUtils INSTANCE = new AccountUtils();
    }

    private AccountUtils(){}

    public static AccountUtils getInstance(){
        return Singleton.INSTANCE;
    }

    private MyInfo myInfo;

    public MyInfo getMyInfo() {
        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
        if (myInfo == null){
            myInfo = new MyInfo();
        }
        return myInfo;
    }

    public void setMyInfo(MyInfo myInfo) {
        if(null != myInfo){
            SPUtil.putObject("key_my_info", myInfo);
        }
    }

    /**
     * Both getters go through getMyInfo, so they return the empty profile's values when none is
     * stored.
     */
    public String getUserId(){
        return getMyInfo().getUserid();
    }

    public String getNickName(){
        return getMyInfo().getNickname();
    }
}
