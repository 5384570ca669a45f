/* Stand-in for the Tencent TLS account SDK (not served by any registry): an error of a TLS call. */
package tencent.tls.platform;

public class TLSErrInfo {

    public int ErrCode;
    public String Msg;

    public TLSErrInfo(int errCode, String msg) {
        ErrCode = errCode;
        Msg = msg;
    }
}
