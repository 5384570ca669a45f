/* Stand-in for the Tencent IM SDK (not served by any registry): a user's IM profile. The app only
 * names the type. */
package com.tencent;

public class TIMUserProfile {
}
