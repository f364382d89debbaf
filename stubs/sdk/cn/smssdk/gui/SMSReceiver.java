// Stand-in for the SMS SDK's receiver (cn.smssdk.gui.SMSReceiver): reads incoming SMS and hands the
// verification code of the SDK's message ("...验证码是 1234...") to the listener.
package cn.smssdk.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import cn.smssdk.SMSSDK;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered for android.provider.Telephony.SMS_RECEIVED while a code is awaited.
 */
public class SMSReceiver extends BroadcastReceiver {

	private static final Pattern CODE = Pattern.compile("验证码\\D{0,6}(\\d{4})");

	private final SMSSDK.VerifyCodeReadListener listener;

	public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null)
			return;
		StringBuilder body = new StringBuilder();
		for (SmsMessage m : messages) {
			if (m != null && m.getMessageBody() != null)
				body.append(m.getMessageBody());
		}
		Matcher matcher = CODE.matcher(body);
		if (matcher.find())
			listener.onReadVerifyCode(matcher.group(1));
	}
}
