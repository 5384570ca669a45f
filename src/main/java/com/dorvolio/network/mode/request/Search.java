package com.dorvolio.network.mode.request;

/**
 * Body of searchUser. number is the phone number or user name typed by the user.
 */
public class Search {
    private String userID;
    private String number;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
