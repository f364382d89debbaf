/*
 * Reads a random-chat command from the admin account into a shared RandomChatUserInfo. Each
 * document first blanks type. startElement then takes type from the content element and asks the
 * info object whether that type is a command, and only then copies the user fields named in the
 * attributes.
 */
package com.velvatra.honey.common;

import com.velvatra.honey.chat.RandomChatUserInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析管理员（MainParameter.ADMIN_ID）发来的随机聊天指令，写入给定的 RandomChatUserInfo。
 * 消息形如
 * <content type="random_notify" sessionId="..." userId="..." nick="..." profileThumb="..."
 *  signature="..." sex="2" age="20" isLike="0"/>
 * type 为 random_notify（匹配成功）、match_failed_notify（匹配失败）或 leave_notify（对方离开）。
 * 随机聊天页面把收到的每条消息都交给这里：type 每次都会更新，其余属性只在指令消息里才写入，
 * 所以普通聊天消息（type="text" 等）不会改动已匹配用户的资料；指令里没有的属性保留原值。
 */
public class MySaxHandler_Admin extends DefaultHandler {
	/**
	 * Shared with the caller, which reads the result from this same object after parsing.
	 */
	private RandomChatUserInfo mRandomChatUserInfo;

	public MySaxHandler_Admin(RandomChatUserInfo mRandomChatUserInfo) {
		this.mRandomChatUserInfo = mRandomChatUserInfo;
	}

	// 接收文档的开始的通知。
	public void startDocument() throws SAXException {
		super.startDocument();
		// 没有 type 的消息不是指令
		mRandomChatUserInfo.type = "";
	}

	// 接收元素开始的通知。
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Attributes outside the content element are ignored.
		if (!"content".equals(nameOf(localName, qName))) {
			return;
		}
		// A first pass finds type alone, since the decision on the other fields depends on it
		// whatever order the attributes come in.
		for (int i = 0; i < attributes.getLength(); i++) {
			if ("type".equals(nameOf(attributes.getLocalName(i), attributes.getQName(i)))) {
				mRandomChatUserInfo.type = attributes.getValue(i);
			}
		}
		if (!mRandomChatUserInfo.isAdminInfo()) {
			return;
		}
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = nameOf(attributes.getLocalName(i), attributes.getQName(i));
			String value = attributes.getValue(i);
			if ("sessionId".equals(name)) {
				mRandomChatUserInfo.sessionId = value;
			} else if ("userId".equals(name)) {
				mRandomChatUserInfo.userId = value;
			} else if ("nick".equals(name)) {
				mRandomChatUserInfo.nick = value;
			} else if ("profileThumb".equals(name)) {
				mRandomChatUserInfo.profileThumb = value;
			} else if ("signature".equals(name)) {
				mRandomChatUserInfo.signature = value;
			} else if ("sex".equals(name)) {
				// Numbers are trimmed before parsing, e.g. " 20 " gives 20; a non-numeric value
				// makes parseInt throw NumberFormatException out of the parse.
				mRandomChatUserInfo.sex = Integer.parseInt(value.trim());
			} else if ("age".equals(name)) {
				mRandomChatUserInfo.age = Integer.parseInt(value.trim());
			} else if ("isLike".equals(name)) {
				mRandomChatUserInfo.isLike = Integer.parseInt(value.trim());
			}
		}
	}

	/**
	 * 解析器打开命名空间时名字在 localName，没打开时在 qName
	 */
	private static String nameOf(String localName, String qName) {
		return (localName != null && localName.length() > 0) ? localName : qName;
	}
}
