/*
 * Callbacks a home screen implements to get unread counts by kind, tab and menu switches, and
 * incoming XMPP messages.
 */
package com.velvatra.honey.common;

import org.jivesoftware.smack.packet.Message;

public  interface HomeListenerCallBack

{
	public void updataContactCount(int unreadCount, int commentCount, int supportCount,int systemNoticeCount);
	
	public void switchTabMenu(int tabSelectedId,int selectedMenuId,int status);

	void updataUI(int type, Message msg);
}
