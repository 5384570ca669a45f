/* Stand-in for the Umeng share SDK's WeChat callback (not served by any registry): the activity
 * WeChat returns to. */
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
