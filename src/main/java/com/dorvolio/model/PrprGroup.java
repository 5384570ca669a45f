/*
 * Describes a chat session whose type 1 carries owner and member data and whose type 2 carries a
 * target id. fromJson reads the fields common to both types, then branches on the type to read the
 * extra ones. Ids arrive as integers but are also kept as strings. Plain getters and setters
 * expose every field.
 */
package com.dorvolio.model;

import org.json.JSONObject;

public class PrprGroup {
    private String group_id = "";
    private int group_id_int = 0;
    /**
     * -1 marks a session id that was never set; fromJson replaces it with the sessionID value.
     */
    private int session_id = -1;
    private String session_id_str = "";
    private String group_name = "";
    /**
     * Starts at 1, but fromJson always overwrites it because sessionType is required.
     */
    private int group_type = 1;
    private String cover_url = "";
    private int member_num = 0;
    private String last_update_time = "";
    private long last_update_long = 0;
    private String owner_id = "";
    private int owner_id_int = 0;
    private String owner_name = "";
    private String owner_figure = "";
    private int targetID = 0;
    private String targetStr = "";

    /**
     * The required keys for every type are id, sessionID, sessionType, title and lastUpdateLong,
     * while imageUrl and lastUpdate default to an empty string. A missing or mistyped required key
     * is caught and null is returned.
     */
    public static PrprGroup fromJson(JSONObject js) {
        PrprGroup pg = new PrprGroup();
        try {
            pg.setGroup_id_int(js.getInt("id"));
            // The same id is stored twice; for example, 15 gives group_id_int 15 and group_id
            // "15". The two stay in step only if later setters change both.
            pg.setGroup_id("" + js.getInt("id"));
            pg.setSession_id(js.getInt("sessionID"));
            pg.setSession_id_str("" + js.getInt("sessionID"));
            pg.setGroup_type(js.getInt("sessionType"));
            pg.setGroup_name(js.getString("title"));
            pg.setCover_url(js.optString("imageUrl", ""));
            pg.setLast_update_long(js.getLong("lastUpdateLong"));
            pg.setLast_update_time(js.optString("lastUpdate", ""));
            // The type read just above picks the extra keys. Type 1 also requires owner and
            // ownerName, with memberNum and ownerFigureUrl optional. Type 2 requires targetID; for
            // example, 7 gives targetID 7 and targetStr "7", while the owner fields stay 0 and
            // empty. Any other type reads neither set.
            if (pg.getGroup_type() == 1) {
                pg.setMember_num(js.optInt("memberNum", 0));
                pg.setOwner_id_int(js.getInt("owner"));
                pg.setOwner_id("" + js.getInt("owner"));
                pg.setOwner_name(js.getString("ownerName"));
                pg.setOwner_figure(js.optString("ownerFigureUrl", ""));
            } else if (pg.getGroup_type() == 2) {
                pg.setTargetID(js.getInt("targetID"));
                pg.setTargetStr("" + js.getInt("targetID"));
            }
        } catch (Exception e) {
            pg = null;
        }
        return pg;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getOwner_figure() {
        return owner_figure;
    }

    public void setOwner_figure(String owner_figure) {
        this.owner_figure = owner_figure;
    }

    public int getOwner_id_int() {
        return owner_id_int;
    }

    public void setOwner_id_int(int owner_id_int) {
        this.owner_id_int = owner_id_int;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }

    public int getMember_num() {
        return member_num;
    }

    public void setMember_num(int member_num) {
        this.member_num = member_num;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getGroup_id_int() {
        return group_id_int;
    }

    public void setGroup_id_int(int group_id_int) {
        this.group_id_int = group_id_int;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getGroup_type() {
        return group_type;
    }

    public void setGroup_type(int group_type) {
        this.group_type = group_type;
    }

    public int getTargetID() {
        return targetID;
    }

    public void setTargetID(int targetID) {
        this.targetID = targetID;
    }

    public String getTargetStr() {
        return targetStr;
    }

    public void setTargetStr(String targetStr) {
        this.targetStr = targetStr;
    }

    public long getLast_update_long() {
        return last_update_long;
    }

    public void setLast_update_long(long last_update_long) {
        this.last_update_long = last_update_long;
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
    public String toString() {
        // Session ids, the target fields and last_update_long are not printed.
        return "PrprGroup{" +
                "group_id='" + group_id + '\'' +
                ", group_id_int=" + group_id_int +
                ", group_name='" + group_name + '\'' +
                ", group_type=" + group_type +
                ", cover_url='" + cover_url + '\'' +
                ", member_num=" + member_num +
                ", last_update_time='" + last_update_time + '\'' +
                ", owner_id='" + owner_id + '\'' +
                ", owner_id_int=" + owner_id_int +
                ", owner_name='" + owner_name + '\'' +
                ", owner_figure='" + owner_figure + '\'' +
                '}';
    }
}
