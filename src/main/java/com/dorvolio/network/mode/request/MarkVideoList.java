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

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
