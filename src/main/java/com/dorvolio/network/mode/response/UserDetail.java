/*
 * Parsed profile: id and nick are read-only after parsing, while both image URLs, gender and
 * birthday have setters. It shares its simple name with the request class UserDetail, so imports
 * must pick the right package.
 */
package com.dorvolio.network.mode.response;

/**
 * A user's profile from users/getdetail. The signed-in user's copy is also kept in preferences
 * under "key_user_info_detail".
 */
public class UserDetail {
    /**
     * An int here, whereas the request bodies carry user ids as Strings.
     */
    private int id;
    private String nick;
    private String figureurl;
    private String coverurl;
    private String gender;
    private String birthday;

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getFigureurl() {
        return figureurl;
    }

    public void setFigureurl(String figureurl) {
        this.figureurl = figureurl;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
