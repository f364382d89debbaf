/*
 * Reads a system notification into a shared System_Notification. startDocument resets every field
 * and the buffer, and startElement copies the attributes of the content element and starts
 * collecting text. characters gathers the body while inside it, and endElement stores the
 * collected body as text.
 */
package com.velvatra.honey.common;

import com.velvatra.honey.chat.System_Notification;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析系统账号（MainParameter.SYSTEM_ID）发来的通知，写入给定的 System_Notification。
 * 消息形如
 * <content type="liked_notify" userId="..." nick="..." profileThumb="..." dynamicId="..."
 *  thumbUrl="..." fromUserId="..." remainDays="3" channelId="12" channelName="..."
 *  channelThumb="...">正文</content>
 * type 取 System_Notification 里的各个通知类型；各属性按类型需要才带，正文（标签之间的文字）写入 text。
 * 同一个 System_Notification 可能被反复使用，所以每条消息开始时先把各字段恢复为初始值，
 * 频道也换成新的 Channel，以免上一条通知的内容留下来。
 */
public class MySaxHandler_System extends DefaultHandler {
	private System_Notification mSystem_Notification;
	/**
	 * Body text collected across characters calls, which may split one run of text into several
	 * pieces.
	 */
	private StringBuilder text = new StringBuilder();
	/**
	 * True only between the start and end of content, so whitespace or text outside it is not
	 * collected.
	 */
	private boolean inContent = false;

	public MySaxHandler_System(System_Notification mSystem_Notification) {
		this.mSystem_Notification = mSystem_Notification;
	}

	// 接收文档的开始的通知。
	public void startDocument() throws SAXException {
		super.startDocument();
		mSystem_Notification.userId = "";
		mSystem_Notification.nick = "";
		mSystem_Notification.profileThumb = "";
		mSystem_Notification.type = "";
		mSystem_Notification.dynamicId = "";
		mSystem_Notification.thumbUrl = "";
		mSystem_Notification.text = "";
		mSystem_Notification.fromUserId = "";
		// A message without remainDays reads as "0" rather than keeping the last one's days.
		mSystem_Notification.remainDays = "0";
		mSystem_Notification.channel = new Channel();
		// Clearing the buffer here keeps the last message's body from being prepended.
		text.setLength(0);
		inContent = false;
	}

	// 接收字符数据的通知
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (inContent) {
			text.append(ch, start, length);
		}
	}

	// 接收元素开始的通知。
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (!"content".equals(nameOf(localName, qName))) {
			return;
		}
		// From here on characters are kept; the loop below copies each known attribute and skips
		// unknown ones.
		inContent = true;
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = nameOf(attributes.getLocalName(i), attributes.getQName(i));
			String value = attributes.getValue(i);
			if ("type".equals(name)) {
				mSystem_Notification.type = value;
			} else if ("userId".equals(name)) {
				mSystem_Notification.userId = value;
			} else if ("nick".equals(name)) {
				mSystem_Notification.nick = value;
			} else if ("profileThumb".equals(name)) {
				mSystem_Notification.profileThumb = value;
			} else if ("dynamicId".equals(name)) {
				mSystem_Notification.dynamicId = value;
			} else if ("thumbUrl".equals(name)) {
				mSystem_Notification.thumbUrl = value;
			} else if ("fromUserId".equals(name)) {
				mSystem_Notification.fromUserId = value;
			} else if ("remainDays".equals(name)) {
				mSystem_Notification.remainDays = value;
			} else if ("channelId".equals(name)) {
				// Trimmed and parsed, e.g. " 12 " gives 12; a non-numeric channelId throws
				// NumberFormatException and ends the parse.
				mSystem_Notification.channel.channelId = Integer.parseInt(value.trim());
			} else if ("channelName".equals(name)) {
				mSystem_Notification.channel.name = value;
			} else if ("channelThumb".equals(name)) {
				mSystem_Notification.channel.thumbUrl = value;
			}
		}
	}

	// 接收元素末尾的通知。
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if ("content".equals(nameOf(localName, qName))) {
			// The body is written only at the closing tag, so a document that ends early leaves
			// text at its reset value.
			mSystem_Notification.text = text.toString();
			inContent = false;
		}
	}

	/**
	 * 解析器打开命名空间时名字在 localName，没打开时在 qName
	 */
	private static String nameOf(String localName, String qName) {
		return (localName != null && localName.length() > 0) ? localName : qName;
	}
}
