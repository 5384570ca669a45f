/* Stand-in for the Pili player SDK (not served by any registry): the player's option holder. */
package com.pili.pldroid.player;

/**
 * The VideoView the stand-in plays with takes no options, so none are kept.
 */
public class AVOptions {

    public void setInteger(String key, int value) {
    }
}
