package com.dorvolio.network.mode.response;

/**
 * One phone-book row. Rows from the server carry the user; rows built from the local phone
 * book have isLocal set and only a phone and a name. ext is "friend" for an existing friend.
 */
public class ContactsFriend {
    private int userID;
    private String userName;
    private String figureUrl;
    private String phone;
    private String ext;
    private boolean isLocal;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFigureUrl() {
        return figureUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExt() {
        return ext;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }
}
