/*
 * Callback telling whether the soft keyboard is shown, with a height.
 */
package com.dorvolio.presenters.viewinface;

/**
 * desc   : 软件盘状态
 */
public interface ISoftKeyboardStateChangedListener {
    void onSoftKeyboardStateChanged(boolean isKeyboardShow,int height);
}
