/* Stand-in for the Tencent TLS account SDK (not served by any registry): user sigs. A refresh
 * succeeds for a non-empty identifier and issues a new sig, made on the device. */
package tencent.tls.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Callbacks run on the main looper.
 */
public class TLSLoginHelper {

    /** The code given for an empty identifier. */
    private static final int ERR_INVALID_INPUT = -1;

    private static final TLSLoginHelper instance = new TLSLoginHelper();

    private final Map<String, String> userSigs = new HashMap<String, String>();

    private TLSLoginHelper() {
    }

    public static TLSLoginHelper getInstance() {
        return instance;
    }

    public TLSLoginHelper init(Context context, long sdkAppId, int accountType, String appVer) {
        return this;
    }

    /** @param timeOut in milliseconds */
    public void setTimeOut(int timeOut) {
    }

    public void TLSRefreshUserSig(final String identifier, final TLSRefreshUserSigListener listener) {
        final boolean valid = !TextUtils.isEmpty(identifier);
        if (valid) {
            synchronized (userSigs) {
                userSigs.put(identifier, UUID.randomUUID().toString());
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.OnRefreshUserSigSuccess(new TLSUserInfo());
                } else {
                    listener.OnRefreshUserSigFail(new TLSErrInfo(ERR_INVALID_INPUT, "identifier is empty"));
                }
            }
        });
    }

    /**
     * @return the last sig issued for the identifier, or null
     */
    public String getUserSig(String identifier) {
        synchronized (userSigs) {
            return userSigs.get(identifier);
        }
    }
}
