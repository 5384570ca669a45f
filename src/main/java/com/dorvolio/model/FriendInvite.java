package com.dorvolio.model;

import org.json.JSONObject;

/**
 * A pending friend request built from server JSON. userId is the requesting user, the id that is
 * sent back as targetID to accept or decline.
 */
public class FriendInvite {
    private int userId = 0;
    private String userName = "";
    private String userPic = "";

    /**
     * Returns null when the object is null or when "userID" or "userName" is missing or of the
     * wrong type. "figureUrl" is optional and falls back to "". Callers must check for null.
     */
    public static FriendInvite fromJson(JSONObject object) {
        FriendInvite invite = new FriendInvite();
        try {
            invite.userId = object.getInt("userID");
            invite.userName = object.getString("userName");
            invite.userPic = object.optString("figureUrl", "");
        } catch (Exception e) {
            invite = null;
        }
        return invite;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }
}
