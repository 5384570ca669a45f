package com.dorvolio.network.mode.response;

/**
 * Result of createGroup: the new group's id, its session and its type.
 */
public class GroupCreated {
    private int id;
    private int sessionID;
    private String groupName;
    private int type;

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

    public int getType() {
        return type;
    }
}
