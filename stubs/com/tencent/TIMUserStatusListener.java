/* Stand-in for the Tencent IM SDK (not served by any registry): the listener for the signed-in
 * user's status. */
package com.tencent;

public interface TIMUserStatusListener {

    void onForceOffline();

    void onUserSigExpired();
}
