/*
 * Callbacks a screen implements to learn whether an IM login succeeded or failed.
 */
package com.dorvolio.login;

import com.dorvolio.presenters.viewinface.MvpView;

public interface LoginView extends MvpView{
    void loginSucc();

    void loginFail();
}
