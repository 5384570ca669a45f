/*
 * Process-wide configuration singleton filled once by init(context). init reads the package's
 * version name and code and the channel name from application metadata, builds a browser-style
 * user agent carrying the version, and caches the screen's pixel size and density. Until init has
 * run, the client version is "0", the user agent and application context are null, and the screen
 * getters return 0. The class also offers a static MD5 hex helper and builders for the share text
 * and share URL.
 */
package com.dorvolio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import com.dorvolio.base.App;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.utils.DevicesUtil;
import com.dorvolio.utils.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GlobalConfig {
    public static final String PLATFORM = "android";

    public static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL";

    private static GlobalConfig mInstance = null;
    private static boolean isInit = false;
    private static boolean isDebugMode = false;


    private Context mApplicationContext;
    private String curVersion = "0";
    private int versionCode = 0;

    /**
     * 渠道号*
     */
    private String channelName = null;


    private String timeString = "";
    private String prpr_token = "";

    private String share_text = "";// 分享时文本内容
    private String share_url = "";// 分享时url

    private String userAgent;

    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    private int screenDensityDpi;

    private GlobalConfig() {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; init must
     * still be called on it before the cached values are filled.
     */
    public static GlobalConfig instance() {
        if (mInstance == null) {
            mInstance = new GlobalConfig();
        }

        return mInstance;
    }

    /**
     * Hashes the UTF-8 bytes of the input with MD5 and returns 32 lowercase hex digits. Any
     * exception is printed and yields null, including a null input failing at getBytes.
     */
    public static String stringToMD5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xFF makes negative bytes positive, so -1 becomes 255 and prints as ff.
            // Values below 16, such as 0x0A, print as one digit (a), so the leading 0 keeps every
            // byte at two characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    //获取渠道号
    public String getChannelName() {
        return DevicesUtil.getApplicationMetadata(App.getInstance().getContext(), UMENG_CHANNEL_KEY);
    }

    public String getDevice() {
        return "android_phone";
    }

    public String getPlatform() {
        return PLATFORM;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }

        // isInit is static, so only the first call with a non-null context takes effect and later
        // contexts are ignored.
        if (isInit) {
            return;
        }

        isInit = true;
        // Keeps the application context rather than the given one, so the singleton holds no
        // activity.
        mApplicationContext = context.getApplicationContext();
        String pkgName = mApplicationContext.getPackageName();
        try {
            PackageInfo info = mApplicationContext.getPackageManager().getPackageInfo(pkgName, 0);
            this.curVersion = info.versionName;
            this.versionCode = info.versionCode;
        } catch (Exception e) {
        }

        try {
            // 获取版本号和版本描述
            PackageInfo info = mApplicationContext.getPackageManager().getPackageInfo(pkgName, 0);
            this.curVersion = info.versionName;
            this.versionCode = info.versionCode;
        } catch (Exception e) {

        }

        /**获取渠道号*/
        channelName = getChannelName();

        // With versionName 1.3.5 this ends in ZYTV/1.3.5); if both package lookups failed, it ends
        // in ZYTV/0).
        userAgent = "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; WOW64; Trident/6.0; ZYTV/" + curVersion + ")";

        initScreenParam(context.getResources().getDisplayMetrics());
    }


    public String getShareText(String gender, String name) {
        // Replaces the literal substrings gender and name in share_text. A gender of "male" gives
        // 小哥哥 and any other value gives 小姐姐; an empty or null name is replaced with nothing.
        return share_text.replace("gender", StringUtil.isEquals("male", gender) ? "小哥哥" : "小姐姐").replace("name", StringUtil.isEmpty(name) ? "" : name);
    }

    public String getShare_url() {
        // Appends the current user's id as srcid, so share_url must already contain a query string
        // for the & separator to fit.
        return share_url + "&srcid=" + MySelfInfo.getInstance().getId();
    }


    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public String getClientVersion() {
        return this.curVersion;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    private void initScreenParam(DisplayMetrics metric) {
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        screenDensity = metric.density;
        screenDensityDpi = metric.densityDpi;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public int getScreenDensityDpi() {
        return screenDensityDpi;
    }
}
