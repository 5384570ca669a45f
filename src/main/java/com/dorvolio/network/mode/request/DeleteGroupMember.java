/*
 * Plain request body with setters only; Gson writes each field under its own name, so userID,
 * groupID and targetID are the keys sent.
 */
package com.dorvolio.network.mode.request;

/**
 * Body of deleteGroupMember: userID removes targetID from groupID.
 */
public class DeleteGroupMember {
    private String userID;
    private String groupID;
    private String targetID;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }
}
