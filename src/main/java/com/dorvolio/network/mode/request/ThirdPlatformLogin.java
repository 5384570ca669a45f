package com.dorvolio.network.mode.request;

/**
 * Body of loginBySocial. from names the platform ("qq", "wechat" or "weibo"); unionid is
 * only set for WeChat.
 */
public class ThirdPlatformLogin {
    private String openid;
    private String from;
    private String unionid;
    private String nickname;
    private String figureurl;
    private String deviceToken;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFigureurl(String figureurl) {
        this.figureurl = figureurl;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
