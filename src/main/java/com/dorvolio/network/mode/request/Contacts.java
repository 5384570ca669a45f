package com.dorvolio.network.mode.request;

/**
 * Body of postContacts. phoneBook holds every number in one comma-joined String.
 */
public class Contacts {
    private String userID;
    private String phoneBook;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPhoneBook() {
        return phoneBook;
    }

    public void setPhoneBook(String phoneBook) {
        this.phoneBook = phoneBook;
    }
}
