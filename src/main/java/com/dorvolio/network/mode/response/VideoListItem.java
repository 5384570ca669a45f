/*
 * One entry of a video list: ids, playback and snapshot URLs, uploader details and an in-memory
 * snapshot Bitmap. A plain bean whose setters store the given values and references as they are,
 * with no checks.
 */
package com.dorvolio.network.mode.response;

import android.graphics.Bitmap;

public class VideoListItem {
    private int id;
    private int sessionid;
    private int uperid;
    private String url;
    private String originUrl;
    private String snapUrl;
    private String videoKey;
    /**
     * Upload time is kept twice, as text here and as a long below; the two setters are
     * independent, so whoever fills one must keep the other in step.
     */
    private String uptime;
    private long uptimelong;
    private String uperName;
    private String uperFigure;
    /**
     * The field is isLocal but the accessors are isLocal()/setLocal(), so the bean property is
     * "local".
     */
    private boolean isLocal;
    /**
     * Stays null until setSnapbm is called, so getSnapbm callers must handle null; while set, the
     * Bitmap's pixels stay in memory as long as this item is referenced.
     */
    private Bitmap snapbm = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public int getUperid() {
        return uperid;
    }

    public void setUperid(int uperid) {
        this.uperid = uperid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    //原画播放地址
    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getSnapUrl() {
        return snapUrl;
    }

    public void setSnapUrl(String snapUrl) {
        this.snapUrl = snapUrl;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public long getUptimelong() {
        return uptimelong;
    }

    public void setUptimelong(long uptimelong) {
        this.uptimelong = uptimelong;
    }

    public String getUperName() {
        return uperName;
    }

    public void setUperName(String uperName) {
        this.uperName = uperName;
    }

    public String getUperFigure() {
        return uperFigure;
    }

    public void setUperFigure(String uperFigure) {
        this.uperFigure = uperFigure;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public Bitmap getSnapbm() {
        return snapbm;
    }

    public void setSnapbm(Bitmap snapbm) {
        this.snapbm = snapbm;
    }
}
