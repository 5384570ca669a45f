/*
 * Has the same two fields as ExitGroup, userID and groupID, and no getters, so only serialization
 * reads them.
 */
package com.dorvolio.network.mode.request;

/**
 * Body of getGroupInfo and getGroupMember.
 */
public class GroupInfo {
    private String userID;
    private String groupID;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
}
