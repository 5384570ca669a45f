/*
 * Holds the user record returned by both login calls in UserApiService, inside a BaseResponse. It
 * is a plain bean: each field has one getter and one setter, and nothing is checked or derived.
 */
package com.dorvolio.network.mode.response;

public class MyInfo {
    private String userid;
    private String nickname;
    private String yid;
    private String figureurl;
    /**
     * A String, not a boolean, so callers compare its text rather than test it.
     */
    private String isnew;
    private String TLSsig;
    /**
     * The boolean fields keep an is/has prefix while their accessors follow the bean pattern
     * (isPhoneBound()/setPhoneBound(), isHasUnionid()), so a field's name and the property name
     * derived from its accessors differ; anything that maps by field name sees the prefixed one.
     */
    private boolean isPhoneBound;
    private boolean isInfoSet;
    private boolean hasUnionid;
    private String zoneCode;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    public String getIsnew() {
        return isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public String getTLSsig() {
        return TLSsig;
    }

    public void setTLSsig(String TLSsig) {
        this.TLSsig = TLSsig;
    }

    public boolean isPhoneBound() {
        return isPhoneBound;
    }

    public void setPhoneBound(boolean phoneBound) {
        isPhoneBound = phoneBound;
    }

    public boolean isInfoSet() {
        return isInfoSet;
    }

    public void setInfoSet(boolean infoSet) {
        isInfoSet = infoSet;
    }

    public boolean isHasUnionid() {
        return hasUnionid;
    }

    public void setHasUnionid(boolean hasUnionid) {
        this.hasUnionid = hasUnionid;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getFigureurl() {
        return figureurl;
    }

    public void setFigureurl(String figureurl) {
        this.figureurl = figureurl;
    }
}
