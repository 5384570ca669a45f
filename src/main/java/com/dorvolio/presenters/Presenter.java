package com.dorvolio.presenters;

/**
 * presenter 基类，销毁操作由具体子类实现
 */
public abstract class Presenter {
    /**
     * Subclasses release their resources here. Overrides must keep the spelling onDestory.
     */
    public abstract void onDestory();

}
