/*
 * View callback taking an error code, latitude, longitude and place name.
 */
package com.dorvolio.presenters.viewinface;

public interface LocationView extends MvpView {
    void onLocationChanged(int errcode, double latitude, double longitude, String locationName);
}
