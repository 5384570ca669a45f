/*
 * Holds one invitation to join a group, with sender, receiver and group ids, names, pictures and a
 * send-time string; fromJson fills it from a JSON object, and plain getters and setters read and
 * change it.
 */
package com.dorvolio.model;

import org.json.JSONObject;

public class GroupInvite {
    /**
     * The defaults of 0 and empty strings apply only to instances built with the constructor,
     * since fromJson either overwrites every field or returns null.
     */
    private int id = 0;
    private int sender_id = 0;
    private int recver_id = 0;
    private int group_id = 0;
    private String sender_name = "";
    private String group_name = "";
    private String send_pic = "";
    private String group_pic = "";
    private String time_string = "";

    /**
     * Maps the camelCase JSON keys onto the fields. id, senderID, recverID, groupID, senderName,
     * groupName and sendTime are required. If any of them is missing or of the wrong type, the
     * exception is caught and null is returned, so callers must check for null. The two picture
     * URLs are optional and default to an empty string.
     */
    public static GroupInvite fromJson(JSONObject object) {
        GroupInvite invite = new GroupInvite();
        try {
            invite.setId(object.getInt("id"));
            invite.setSender_id(object.getInt("senderID"));
            invite.setRecver_id(object.getInt("recverID"));
            invite.setGroup_id(object.getInt("groupID"));
            invite.setSender_name(object.getString("senderName"));
            invite.setGroup_name(object.getString("groupName"));
            invite.setSend_pic(object.optString("senderFigureUrl", ""));
            invite.setGroup_pic(object.optString("groupCoverUrl", ""));
            invite.setTime_string(object.getString("sendTime"));
        } catch (Exception e) {
            invite = null;
        }
        return invite;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public String getGroup_pic() {
        return group_pic;
    }

    public void setGroup_pic(String group_pic) {
        this.group_pic = group_pic;
    }

    public String getTime_string() {
        return time_string;
    }

    public void setTime_string(String time_string) {
        this.time_string = time_string;
    }

    public String getSend_pic() {
        return send_pic;
    }

    public void setSend_pic(String send_pic) {
        this.send_pic = send_pic;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getRecver_id() {
        return recver_id;
    }

    public void setRecver_id(int recver_id) {
        this.recver_id = recver_id;
    }
}
