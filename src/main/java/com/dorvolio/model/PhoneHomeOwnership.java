package com.dorvolio.model;

/**
 * One calling region of the country list: its English name (a leading '#' marks a pinned row),
 * its code without '+', e.g. "86", and its Chinese name.
 */
public class PhoneHomeOwnership {
    private String mCountryName;
    private String mCountryCode;
    private String mCountryNameCN;

    public PhoneHomeOwnership(String countryName, String countryCode, String countryNameCN) {
        mCountryName = countryName;
        mCountryCode = countryCode;
        mCountryNameCN = countryNameCN;
    }

    public String getmCountryName() {
        return mCountryName;
    }

    public String getmCountryCode() {
        return mCountryCode;
    }

    public String getmCountryNameCN() {
        return mCountryNameCN;
    }
}
