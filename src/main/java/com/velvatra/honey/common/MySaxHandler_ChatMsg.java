package com.velvatra.honey.common;

import com.velvatra.honey.chat.ChatMessage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MySaxHandler_ChatMsg extends DefaultHandler {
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
		if("content".equals(localName)){
			for(int i=0; i<attributes.getLength(); i++){
				if(attributes.getLocalName(i) == "type"){
					mChatMessage.type = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "random"){
					mChatMessage.random = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "photoUrl"){
					mChatMessage.photoUrl = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "thumbUrl"){
					mChatMessage.thumbUrl = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "voiceUrl"){
					mChatMessage.content = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "voiceLength"){
					mChatMessage.voiceLength = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "begin"){
					mChatMessage.begin = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "fromNick"){
					mChatMessage.fromNick = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "number"){
					mChatMessage.content = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "userId"){
					mChatMessage.userId = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "nick"){
					mChatMessage.nick = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "profileThumb"){
					mChatMessage.profileThumb = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "channelId"){
					mChatMessage.channel.channelId = Integer.valueOf(attributes.getValue(i));
				}else if(attributes.getLocalName(i) == "channelName"){
					mChatMessage.channel.name = attributes.getValue(i);
				}else if(attributes.getLocalName(i) == "channelThumb"){
					mChatMessage.channel.thumbUrl = attributes.getValue(i);
				}
			}
			if(!mChatMessage.type.equals("text") && !mChatMessage.type.equals("emotion"))
				return;
			
			// 文本/表情消息的内容取原始xml中标签之间的部分
			int offset = xml_str.indexOf(">");
			int start = offset + 1;
			int length = xml_str.length() - 1;
			
			if(xml_str.endsWith("/>")){
				length = xml_str.indexOf("/>");
			}else if(xml_str.endsWith("</content>")){
				length = xml_str.indexOf("</content>");
			}
			
			mChatMessage.content = xml_str.substring(start, length);
		}
	}

	// 接收元素末尾的通知。
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
	}
	
}
