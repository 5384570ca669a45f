package com.dorvolio.presenters;

/**
 * presenter 基类，销毁操作由具体子类实现
 */
public abstract class Presenter {
    /**
     * Subclasses release their resources here.
     */
    public abstract void onDestroy();

}
