package com.dorvolio.network.mode.request;

/**
 * Body of bindPhone. phone carries the zone code in front, e.g. "+8613800000000".
 */
public class BindPhone {
    private String userID;
    private String phone;
    private String zoneCode;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }
}
