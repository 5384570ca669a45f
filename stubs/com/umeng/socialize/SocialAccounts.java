/* Part of the stand-in for the Umeng share SDK (not served by any registry): the social accounts
 * that sign-in answers with, one per platform. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The profile each platform gives, with the keys the real SDK uses: QQ and WeChat name the user
 * by "openid" (WeChat adds "unionid"), Weibo by "id".
 */
final class SocialAccounts {

    private static final Map<SHARE_MEDIA, Map<String, String>> accounts =
            new EnumMap<SHARE_MEDIA, Map<String, String>>(SHARE_MEDIA.class);

    static {
        Map<String, String> qq = new HashMap<String, String>();
        qq.put("openid", "qq-openid-0001");
        qq.put("name", "QQ User");
        qq.put("profile_image_url", "https://example.com/avatar/qq-0001.png");
        accounts.put(SHARE_MEDIA.QQ, qq);

        Map<String, String> weixin = new HashMap<String, String>();
        weixin.put("openid", "wx-openid-0001");
        weixin.put("unionid", "wx-unionid-0001");
        weixin.put("name", "WeChat User");
        weixin.put("profile_image_url", "https://example.com/avatar/wx-0001.png");
        accounts.put(SHARE_MEDIA.WEIXIN, weixin);

        Map<String, String> sina = new HashMap<String, String>();
        sina.put("id", "weibo-id-0001");
        sina.put("name", "Weibo User");
        sina.put("profile_image_url", "https://example.com/avatar/weibo-0001.png");
        accounts.put(SHARE_MEDIA.SINA, sina);
    }

    private SocialAccounts() {
    }

    /**
     * @return a copy of the platform's profile, or null when it has no account
     */
    static Map<String, String> get(SHARE_MEDIA platform) {
        Map<String, String> account = accounts.get(platform);
        return account == null ? null : new HashMap<String, String>(account);
    }
}
