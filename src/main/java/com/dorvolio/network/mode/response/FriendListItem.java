package com.dorvolio.network.mode.response;

import java.io.Serializable;

/**
 * One friend from friend/list. Serializable, since selections are passed back in an Intent.
 * select and isDefault are screen state only: picked in the invite list, or already a member.
 */
public class FriendListItem implements Serializable {
    private int userID;
    private String userName;
    private String figureUrl;
    private int sessionID;
    private boolean select;
    private boolean isDefault;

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

    public void setFigureUrl(String figureUrl) {
        this.figureUrl = figureUrl;
    }

    public int getSessionID() {
        return sessionID;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Friends compare equal by userID alone, so the selected list holds each friend once.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FriendListItem that = (FriendListItem) o;

        return userID == that.userID;
    }

    @Override
    public int hashCode() {
        return userID;
    }
}
