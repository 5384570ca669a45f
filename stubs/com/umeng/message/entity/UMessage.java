/* Stand-in for the Umeng push SDK (not served by any registry): a push message. */
package com.umeng.message.entity;

public class UMessage {

    /** The message's custom payload. */
    public String custom;
}
