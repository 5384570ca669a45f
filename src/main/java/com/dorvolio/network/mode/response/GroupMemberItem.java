/*
 * Plain holder for one group member, filled by parsing or through setters. It defines no equals or
 * hashCode, so unlike FriendListItem, two items with the same userID are still distinct in
 * collections.
 */
package com.dorvolio.network.mode.response;

import java.io.Serializable;

/**
 * One member of a group. Serializable, since member lists are passed in Intents.
 */
public class GroupMemberItem implements Serializable {
    private int userID;
    private String userName;
    private String figureUrl;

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
}
