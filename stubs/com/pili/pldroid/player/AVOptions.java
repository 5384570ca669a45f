/* Stand-in for the Pili player SDK (not served by any registry): the player's option holder. */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain key/value holder.
 */
public class AVOptions {

    private final Map<String, Integer> values = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }
}
