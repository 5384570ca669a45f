/* Stand-in for the Umeng share SDK (not served by any registry): share settings. */
package com.umeng.socialize;

public class UMShareConfig {

    private boolean openShareEditActivity;
    private int sinaAuthType;

    public void isOpenShareEditActivity(boolean open) {
        openShareEditActivity = open;
    }

    public void setSinaAuthType(int type) {
        sinaAuthType = type;
    }
}
