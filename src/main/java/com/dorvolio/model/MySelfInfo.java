package com.dorvolio.model;

import com.dorvolio.base.AccountUtils;

/**
 * The signed-in user. Holds no copy of its own: every call reads the profile that AccountUtils
 * keeps in preferences under "key_my_info", so both always name the same user.
 */
public class MySelfInfo {

    private static MySelfInfo instance = new MySelfInfo();

    private MySelfInfo() {
    }

    public static MySelfInfo getInstance() {
        return instance;
    }

    /**
     * The stored profile's userid, or null when nobody is signed in.
     */
    public String getId() {
        return AccountUtils.getInstance().getMyInfo().getUserid();
    }
}
