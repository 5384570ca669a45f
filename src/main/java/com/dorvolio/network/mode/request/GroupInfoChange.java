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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
