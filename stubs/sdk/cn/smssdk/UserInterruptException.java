// Stand-in for the SMS SDK (cn.smssdk): the error a code request ends with when the app stopped it.
package cn.smssdk;

/**
 * Payload of a failed EVENT_GET_VERIFICATION_CODE when the OnSendMessageHandler cancelled the send.
 */
public class UserInterruptException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserInterruptException() {
		super("The user interrupted sending the verification code");
	}
}
