/*
 * One search hit from HttpInterface.searchUser: the found user and their relation to the caller,
 * held as a String whose expected values are the four constants.
 */
package com.dorvolio.network.mode.response;

public class SearchUser {
    /**
     * Compare rela against these with equals; nothing here stops other text or null being stored.
     */
    public static final String real_friend  = "friend";
    public static final String real_sent    = "sent";
    public static final String real_recv    = "recv";
    public static final String real_norela  = "norela";

    SearchUserDetail user;
    String rela;                // 朋友关系      未知 默认null  friend 好友   sent 申请中  recv 收到好友申请

    public SearchUserDetail getUser() {
        return user;
    }

    public void setUser(SearchUserDetail user) {
        this.user = user;
    }

    public String getRela() {
        return rela;
    }

    public void setRela(String rela) {
        this.rela = rela;
    }
}
