/* Stand-in for the Umeng share SDK (not served by any registry): share settings. */
package com.umeng.socialize;

public class UMShareConfig {

    public void isOpenShareEditActivity(boolean open) {
    }

    public void setSinaAuthType(int type) {
    }
}
