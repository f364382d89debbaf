// Stand-in for the SMS SDK (cn.smssdk): the callback that SMSSDK hands each event's outcome to.
package cn.smssdk;

/**
 * Receives the result of every SMSSDK request once it is registered with
 * {@link SMSSDK#registerEventHandler(EventHandler)}. Called on an SDK worker thread.
 */
public class EventHandler {

	/**
	 * @param event  one of the SMSSDK.EVENT_* constants
	 * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
	 * @param data   the event's payload, or a Throwable when result is RESULT_ERROR
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
