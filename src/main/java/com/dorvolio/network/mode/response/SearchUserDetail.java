/*
 * Parsed user record with an id, a name, a picture and a gender; the picture field has no setter.
 */
package com.dorvolio.network.mode.response;

/**
 * The user inside a SearchUser result.
 */
public class SearchUserDetail {
    private int userID;
    private String userName;
    /**
     * Spelled figureURL, unlike figureUrl in other responses; the field name is what Gson matches
     * the JSON key against.
     */
    private String figureURL;
    private String gender;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFigureURL() {
        return figureURL;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
