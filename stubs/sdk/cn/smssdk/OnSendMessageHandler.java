// Stand-in for the SMS SDK (cn.smssdk): lets the app stop a verification SMS before it is sent.
package cn.smssdk;

/**
 * Asked by SMSSDK.getVerificationCode before the code goes out. Returning true stops the send, and
 * the request ends with a UserInterruptException.
 */
public interface OnSendMessageHandler {

	boolean onSendMessage(String country, String phone);
}
