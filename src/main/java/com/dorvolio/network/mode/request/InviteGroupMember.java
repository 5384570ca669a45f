/*
 * Request body for inviting people into a group, sent by HttpInterface.inviteGroupMember; the
 * three fields are plain strings with no checks.
 */
package com.dorvolio.network.mode.request;

public class InviteGroupMember {
    private String senderID;
    private String groupID;
    /**
     * Several receiver IDs travel in one String; how they are joined is left to whoever fills it.
     */
    private String recverIDs;

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getRecverIDs() {
        return recverIDs;
    }

    public void setRecverIDs(String recverIDs) {
        this.recverIDs = recverIDs;
    }
}
