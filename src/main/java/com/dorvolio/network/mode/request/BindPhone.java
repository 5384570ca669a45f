package com.dorvolio.network.mode.request;

/**
 * Body of bindPhone. phone carries the zone code in front, e.g. "+8613800000000".
 */
public class BindPhone {
    private String userID;
    private String phone;
    private String zoneCode;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }
}
