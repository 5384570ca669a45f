package com.dorvolio.network.mode.request;

/**
 * Body of getUserDetail and deleteFriend: userID asks about, or removes, targetID.
 */
public class UserDetail {
    private String userID;
    private String targetID;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }
}
