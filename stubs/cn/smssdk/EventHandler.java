/* Stand-in for the Mob SMSSDK (not served by any registry): the listener that receives SMS events. */
package cn.smssdk;

/**
 * Registered with {@link SMSSDK#registerEventHandler}; receives the result of each request.
 */
public class EventHandler {

    /**
     * @param event  one of SMSSDK.EVENT_*
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   the event's data, or a Throwable on error
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
