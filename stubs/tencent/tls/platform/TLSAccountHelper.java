/* Stand-in for the Tencent TLS account SDK (not served by any registry): account management. */
package tencent.tls.platform;

import android.content.Context;

public class TLSAccountHelper {

    private static final TLSAccountHelper instance = new TLSAccountHelper();

    private TLSAccountHelper() {
    }

    public static TLSAccountHelper getInstance() {
        return instance;
    }

    public TLSAccountHelper init(Context context, long sdkAppId, int accountType, String appVer) {
        return this;
    }

    /** @param timeOut in milliseconds */
    public void setTimeOut(int timeOut) {
    }
}
