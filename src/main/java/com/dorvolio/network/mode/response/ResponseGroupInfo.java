/*
 * Parsed group record; only the name and cover have setters, so they are the only fields that can
 * change after parsing.
 */
package com.dorvolio.network.mode.response;

/**
 * Result of getGroupInfo. owner is the owner's user id.
 */
public class ResponseGroupInfo {
    private int id;
    private int sessionID;
    private String groupName;
    private String coverUrl;
    /**
     * Stored as an int, while MySelfInfo.getId returns a String, so an ownership check needs a
     * conversion.
     */
    private int owner;

    public int getId() {
        return id;
    }

    public int getSessionID() {
        return sessionID;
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

    public int getOwner() {
        return owner;
    }
}
