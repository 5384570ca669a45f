package com.dorvolio.network.mode.request;

/**
 * Body of loginByPhone. openid is the zone code followed by the phone number.
 */
public class ClientInfo {
    private String openid;
    private String zoneCode;
    private String deviceToken;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
