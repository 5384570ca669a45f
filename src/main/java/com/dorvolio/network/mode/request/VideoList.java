package com.dorvolio.network.mode.request;

/**
 * Body of getVideoList: one page of a session's videos.
 */
public class VideoList {
    private String userID;
    private String sessionID;
    private String pageNo;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }
}
