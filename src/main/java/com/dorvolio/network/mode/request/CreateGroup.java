package com.dorvolio.network.mode.request;

/**
 * Body of createGroup. recverIDs is a comma-joined String of the invited user ids and
 * stays null when nobody else is invited.
 */
public class CreateGroup {
    private String userID;
    private String groupName;
    private String coverUrl;
    private String recverIDs;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setRecverIDs(String recverIDs) {
        this.recverIDs = recverIDs;
    }
}
