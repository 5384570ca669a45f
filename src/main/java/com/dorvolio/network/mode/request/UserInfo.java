package com.dorvolio.network.mode.request;

/**
 * Body for requests about one user. targetID is only set for users/getdetail.
 */
public class UserInfo {
    private String userID;
    private String targetID;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }
}
