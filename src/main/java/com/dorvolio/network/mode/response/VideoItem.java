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

    public void setId(int id) {
        this.id = id;
    }

    public int getSessionID() {
        return sessionID;
    }

    public void setSessionID(int sessionID) {
        this.sessionID = sessionID;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getLastUpdateLong() {
        return lastUpdateLong;
    }

    public void setLastUpdateLong(long lastUpdateLong) {
        this.lastUpdateLong = lastUpdateLong;
    }
}
