/*
 * Takes all its behaviour from the social library's share-callback activity it extends.
 */
package com.dorvolio;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
