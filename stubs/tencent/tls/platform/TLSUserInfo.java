/* Stand-in for the Tencent TLS account SDK (not served by any registry): the signed-in account. */
package tencent.tls.platform;

public class TLSUserInfo {
}
