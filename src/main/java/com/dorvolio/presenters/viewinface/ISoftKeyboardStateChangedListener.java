package com.dorvolio.presenters.viewinface;

/**
 * desc   : 软件盘状态
 */
public interface ISoftKeyboardStateChangedListener {
    /**
     * Called when the soft keyboard state changes. The height comes with the new state.
     */
    void OnSoftKeyboardStateChangedListener(boolean isKeyboardShow,int height);
}
