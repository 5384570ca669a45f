/*
 * Holds two ids, user and group; an id left unset stays null, which Gson leaves out of the body.
 */
package com.dorvolio.network.mode.request;

/**
 * Body of quitGroup and deleteGroup.
 */
public class ExitGroup {
    private String userID;
    private String groupID;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
}
