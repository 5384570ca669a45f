package com.dorvolio.network.mode.request;

/**
 * Body of addFriend: a friend request from userID to targetID with a short message.
 */
public class AddFriend {
    private String userID;
    private String targetID;
    private String message;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
