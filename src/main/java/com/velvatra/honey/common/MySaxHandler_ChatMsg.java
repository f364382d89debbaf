/*
 * Fills a ChatMessage from the attributes of a content element while SAX parses the same XML
 * string that was given to the constructor. For text and emotion types it also cuts the body
 * straight out of that raw string rather than collecting SAX character events. The message lives
 * in a static field that each construction replaces, so the order is: construct, parse, then call
 * getChatMessage before another handler is built.
 */
package com.velvatra.honey.common;

import com.velvatra.honey.chat.ChatMessage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MySaxHandler_ChatMsg extends DefaultHandler {
	/**
	 * Shared by all instances, so two parses running at once overwrite each other's result.
	 */
	public static ChatMessage mChatMessage;
	private String xml_str;
	public MySaxHandler_ChatMsg(String xml) {//"<content type=\"text\" random=\"95\">在吗</content>"
		mChatMessage = new ChatMessage();
		xml_str = xml;
	}
	
	public static ChatMessage getChatMessage() {
		return mChatMessage;
	}
	// 接收文档的开始的通知。
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	// 接收文档的结尾的通知。
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	// 接收字符数据的通知
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	// 接收元素开始的通知。
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Attributes are checked one by one; voiceUrl and number both write content, so whichever
		// comes later wins.
		if("content".equals(localName)){
			for(int i=0; i<attributes.getLength(); i++){
				if("type".equals(attributes.getLocalName(i))){
					mChatMessage.type = attributes.getValue(i);
				}else if("random".equals(attributes.getLocalName(i))){
					mChatMessage.random = attributes.getValue(i);
				}else if("photoUrl".equals(attributes.getLocalName(i))){
					mChatMessage.photoUrl = attributes.getValue(i);
				}else if("thumbUrl".equals(attributes.getLocalName(i))){
					mChatMessage.thumbUrl = attributes.getValue(i);
				}else if("voiceUrl".equals(attributes.getLocalName(i))){
					mChatMessage.content = attributes.getValue(i);
				}else if("voiceLength".equals(attributes.getLocalName(i))){
					mChatMessage.voiceLength = attributes.getValue(i);
				}else if("begin".equals(attributes.getLocalName(i))){
					mChatMessage.begin = attributes.getValue(i);
				}else if("fromNick".equals(attributes.getLocalName(i))){
					mChatMessage.fromNick = attributes.getValue(i);
				}else if("number".equals(attributes.getLocalName(i))){
					mChatMessage.content = attributes.getValue(i);
				}else if("userId".equals(attributes.getLocalName(i))){
					mChatMessage.userId = attributes.getValue(i);
				}else if("nick".equals(attributes.getLocalName(i))){
					mChatMessage.nick = attributes.getValue(i);
				}else if("profileThumb".equals(attributes.getLocalName(i))){
					mChatMessage.profileThumb = attributes.getValue(i);
				}else if("channelId".equals(attributes.getLocalName(i))){
					// Integer.valueOf throws NumberFormatException for a non-numeric channelId,
					// and this line needs channel to be non-null.
					mChatMessage.channel.channelId = Integer.valueOf(attributes.getValue(i));
				}else if("channelName".equals(attributes.getLocalName(i))){
					mChatMessage.channel.name = attributes.getValue(i);
				}else if("channelThumb".equals(attributes.getLocalName(i))){
					mChatMessage.channel.thumbUrl = attributes.getValue(i);
				}
			}
			// Other message types keep only what the attributes set.
			if(!mChatMessage.type.equals("text") && !mChatMessage.type.equals("emotion"))
				return;
			
			// 文本/表情消息的内容取原始xml中标签之间的部分
			int offset = xml_str.indexOf(">");
			int start = offset + 1;
			int length = xml_str.length() - 1;
			
			// For a self-closing tag, start and end are both the index of "/>", so content becomes
			// an empty string.
			if(xml_str.endsWith("/>")){
				length = start = xml_str.indexOf("/>");
			}else if(xml_str.endsWith("</content>")){
				length = xml_str.indexOf("</content>");
			}
			
			// Here length acts as the end index; when neither ending matches, it stays at the
			// string length minus one and the last character is left out.
			mChatMessage.content = xml_str.substring(start, length);
		}
	}

	// 接收元素末尾的通知。
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
	}
	
}
