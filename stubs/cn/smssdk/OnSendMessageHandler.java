/* Stand-in for the Mob SMSSDK (not served by any registry): the hook asked before a code is sent. */
package cn.smssdk;

public interface OnSendMessageHandler {

    /**
     * @return true to stop the code from being sent
     */
    boolean onSendMessage(String country, String phone);
}
