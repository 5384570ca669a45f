/* Stand-in for the Umeng push SDK (not served by any registry): the result of push registration. */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String desc);
}
