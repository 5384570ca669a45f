package com.dorvolio.network.mode.request;

/**
 * Body of postContacts. phoneBook holds every number in one comma-joined String.
 */
public class Contacts {
    private String userID;
    private String phoneBook;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setPhoneBook(String phoneBook) {
        this.phoneBook = phoneBook;
    }
}
