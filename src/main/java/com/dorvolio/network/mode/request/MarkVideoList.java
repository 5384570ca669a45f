package com.dorvolio.network.mode.request;

/**
 * Body of getMarkVideoList: up to pageSize videos of a session before ("-") or after ("+")
 * the marker video.
 */
public class MarkVideoList {
    private String userID;
    private String sessionID;
    private String marker;
    private String direction;
    private String pageSize;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
