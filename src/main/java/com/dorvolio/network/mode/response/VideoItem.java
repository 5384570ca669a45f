package com.dorvolio.network.mode.response;

/**
 * One cell of the groups grid: a group or a one-to-one (dual) session. sessionType is passed
 * on as the group type.
 */
public class VideoItem {
    private int id;
    private int sessionID;
    private int sessionType;
    private String title;
    private String imageUrl;
    private long lastUpdateLong;

    public int getId() {
        return id;
    }

    public int getSessionID() {
        return sessionID;
    }

    public int getSessionType() {
        return sessionType;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getLastUpdateLong() {
        return lastUpdateLong;
    }
}
