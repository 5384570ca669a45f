/* Stand-in for the Tencent TLS account SDK (not served by any registry): the result of a sig
 * refresh. */
package tencent.tls.platform;

public interface TLSRefreshUserSigListener {

    void OnRefreshUserSigSuccess(TLSUserInfo userInfo);

    void OnRefreshUserSigFail(TLSErrInfo errInfo);

    void OnRefreshUserSigTimeout(TLSErrInfo errInfo);
}
