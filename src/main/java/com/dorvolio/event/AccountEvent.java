package com.dorvolio.event;

/**
 * Kinds of account change; each constant's comment gives its meaning.
 */
public enum AccountEvent {
    UPDATE_AVATAR,  //修改了头像
    UPDATE_NAME,    //更新名字
    LOGOUT          //退出登录
}
