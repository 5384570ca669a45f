/*
 * Describes one uploaded video: its id, uploader, group, play URL, upload time as text and as a
 * long, a snapshot URL and bitmap, a local flag, a video key and a session id. fromJson fills the
 * fields sent in JSON. It leaves status, snapbm and isLocal at their defaults for callers to set
 * through the setters. Identity rests on the video key alone, through equals and hashCode.
 */
package com.dorvolio.model;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class PiazzaVideoEntry {
    private int id = 0;
    private int uperid = 0;
    private String upername = "";
    private int groupid = 0;

    private String url = "";
    private String updateTimeString = "";
    private long updateTime = 0;
    /**
     * Stays -1 until a caller sets it, because fromJson never writes status.
     */
    private int status = -1;

    private String snapurl = "";
    /**
     * fromJson never sets this, so it stays null until a caller supplies a bitmap.
     */
    private Bitmap snapbm = null;

    private boolean isLocal = false;

    private String video_key = "";
    private int session_id = -1;
    private String session_id_str = "";

    /**
     * The required keys are id, sessionid, uperid, uptime, uptimelong and videoKey; if one is
     * missing or of the wrong type, the catch returns null. groupid, url, snapUrl and uperName are
     * optional and fall back to 0 or an empty string.
     */
    public static PiazzaVideoEntry fromJson(JSONObject js) {
        PiazzaVideoEntry pve = new PiazzaVideoEntry();
        try {
            pve.setId(js.getInt("id"));
            pve.setSession_id(js.getInt("sessionid"));
            // sessionid is read again and kept as text too; for example, 42 gives session_id 42
            // and session_id_str "42".
            pve.setSession_id_str("" + js.getInt("sessionid"));
            pve.setUperid(js.getInt("uperid"));
            pve.setGroupid(js.optInt("groupid", 0));
            pve.setUrl(js.optString("url", ""));
            pve.setUpdateTimeString(js.getString("uptime"));
            pve.setUpdateTime(js.getLong("uptimelong"));
            pve.setSnapurl(js.optString("snapUrl", ""));
            pve.setUpername(js.optString("uperName", ""));
            pve.setVideo_key(js.getString("videoKey"));
        } catch (Exception e) {
            pve = null;
        }
        return pve;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUperid() {
        return uperid;
    }

    public void setUperid(int uperid) {
        this.uperid = uperid;
    }

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdateTimeString() {
        return updateTimeString;
    }

    public void setUpdateTimeString(String updateTimeString) {
        this.updateTimeString = updateTimeString;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSnapurl() {
        return snapurl;
    }

    public void setSnapurl(String snapurl) {
        this.snapurl = snapurl;
    }

    public String getUpername() {
        return upername;
    }

    public void setUpername(String upername) {
        this.upername = upername;
    }

    public Bitmap getSnapbm() {
        return snapbm;
    }

    public void setSnapbm(Bitmap snapbm) {
        this.snapbm = snapbm;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public String getVideo_key() {
        return video_key;
    }

    public void setVideo_key(String video_key) {
        this.video_key = video_key;
    }

    public int getSession_id() {
        return session_id;
    }

    public void setSession_id(int session_id) {
        this.session_id = session_id;
    }

    public String getSession_id_str() {
        return session_id_str;
    }

    public void setSession_id_str(String session_id_str) {
        this.session_id_str = session_id_str;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PiazzaVideoEntry that = (PiazzaVideoEntry) o;

        // Two entries are equal when their video keys are equal or both null, whatever their ids
        // or URLs. Sets and maps therefore treat entries sharing one key as the same video.
        // hashCode follows the key and gives 0 for a null key.
        return !(getVideo_key() != null ? !getVideo_key().equals(that.getVideo_key()) : that.getVideo_key() != null);

    }

    @Override
    public int hashCode() {
        return getVideo_key() != null ? getVideo_key().hashCode() : 0;
    }

    @Override
    public String toString() {
        // session_id and session_id_str are left out, and snapbm prints through the Bitmap's own
        // toString.
        return "PiazzaVideoEntry{" +
                "id=" + id +
                ", uperid=" + uperid +
                ", upername='" + upername + '\'' +
                ", groupid=" + groupid +
                ", url='" + url + '\'' +
                ", updateTimeString='" + updateTimeString + '\'' +
                ", updateTime=" + updateTime +
                ", status=" + status +
                ", snapurl='" + snapurl + '\'' +
                ", snapbm=" + snapbm +
                ", isLocal=" + isLocal +
                ", video_key='" + video_key + '\'' +
                '}';
    }
}
