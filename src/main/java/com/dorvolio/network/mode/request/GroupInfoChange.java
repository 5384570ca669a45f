package com.dorvolio.network.mode.request;

/**
 * Body of changeGroupInfo. Only the fields that are set are sent (Gson skips nulls), so a
 * rename leaves coverUrl out and a cover change leaves groupName out.
 */
public class GroupInfoChange {
    private String userID;
    private String groupID;
    private String groupName;
    private String coverUrl;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
