package com.dorvolio.model;

/**
 * The number and name kept for one phone-book contact.
 */
public class ContactNum {
    private String number;
    private String name;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
