package com.dorvolio.network.mode.request;

/**
 * Body of deleteGroupMember: userID removes targetID from groupID.
 */
public class DeleteGroupMember {
    private String userID;
    private String groupID;
    private String targetID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getTargetID() {
        return targetID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }
}
