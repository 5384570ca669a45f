/* Stand-in for the Umeng share SDK's Weibo callback (not served by any registry): the activity
 * Weibo returns to after sharing. */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
