/*
 * Callback for refreshing a chat view and one message's send state.
 */
package com.velvatra.honey.common;

public interface ChatMsgSendListenerCallBack {
	public void updateChat();
	public void updateChatNoteSendstate(String messageId, int sendstate);
}
