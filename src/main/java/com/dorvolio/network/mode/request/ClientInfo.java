package com.dorvolio.network.mode.request;

/**
 * Body of loginByPhone. openid is the zone code followed by the phone number.
 */
public class ClientInfo {
    private String openid;
    private String zoneCode;
    private String deviceToken;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
