/* Stand-in for the Umeng share SDK (not served by any registry): the social platforms. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    SINA
}
