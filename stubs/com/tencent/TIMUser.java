/* Stand-in for the Tencent IM SDK (not served by any registry): the user who signs in to IM. */
package com.tencent;

public class TIMUser {

    private String identifier;

    public void setAccountType(String accountType) {
    }

    public void setAppIdAt3rd(String appIdAt3rd) {
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
