/*
 * Holds one user's id, name, picture URL, gender, phone number, an ext string and a session id,
 * and is Serializable. Two parsers read two JSON shapes: fromJson reads a basic profile and
 * fromGroupJson a group member entry. Each parser leaves the fields it does not read at their
 * defaults. Equality and hashing use the uid alone.
 */
package com.dorvolio.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {
    private int uid = -1;
    private String uname = "";
    private String figUrl = "";
    private String gender = "female";
    private String phoneNum = "";
    private String ext = "norela";
    private int session_id = -1;

    /**
     * A null input returns null without parsing. userid and nick are required, and if one is
     * missing or mistyped the catch returns null. figureurl and gender fall back to "" and
     * "female". phoneNum, ext and session_id keep "", "norela" and -1.
     */
    public static UserInfo fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        try {
            info.setUid(obj.getInt("userid"));
            info.setUname(obj.getString("nick"));
            info.setFigUrl(obj.optString("figureurl", ""));
            info.setGender(obj.optString("gender", "female"));
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    /**
     * Reads the capitalised keys of the group member shape: userID and userName are required, and
     * the rest are optional with the same defaults as the fields. gender is not read, so it stays
     * "female".
     */
    public static UserInfo fromGroupJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        try {
            info.setUid(obj.getInt("userID"));
            info.setUname(obj.getString("userName"));
            info.setFigUrl(obj.optString("figureUrl", ""));
            info.setPhoneNum(obj.optString("phone", ""));
            info.setExt(obj.optString("ext", "norela"));
            info.setSession_id(obj.optInt("sessionID", -1));
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getFigUrl() {
        return figUrl;
    }

    public void setFigUrl(String figUrl) {
        this.figUrl = figUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Users compare equal by uid alone, so the same uid with a different name or picture is still
     * equal; hashCode follows the uid too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;

        return getUid() == userInfo.getUid();
    }

    @Override
    public int hashCode() {
        // Returns the uid itself, so equal users always share a hash; for example, uid 7 hashes to
        // 7.
        return getUid();
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getSession_id() {
        return session_id;
    }

    public void setSession_id(int session_id) {
        this.session_id = session_id;
    }

    @Override
    public String toString() {
        // session_id is not printed.
        return "UserInfo{" +
                "uid=" + uid +
                ", uname='" + uname + '\'' +
                ", figUrl='" + figUrl + '\'' +
                ", gender='" + gender + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }
}
