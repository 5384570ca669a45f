/*
 * View callbacks reporting whether a logout succeeded or failed.
 */
package com.dorvolio.presenters.viewinface;

public interface LogoutView extends MvpView {
    void logoutSucc();

    void logoutFail();
}
