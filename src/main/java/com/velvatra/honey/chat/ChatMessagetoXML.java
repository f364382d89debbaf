/*
 * Converts ChatMessage objects to and from the small XML payloads exchanged as chat messages.
 * toXML writes one content element whose attributes depend on the message type, escapes field
 * values with escapeXml, and joins the pieces with createContinueString. toXMLforInputStatus
 * builds the typing indicator, and needShowInList checks whether a type string is one of the known
 * kinds. toChatMessage parses incoming XML with a namespace-aware SAX parser that feeds
 * MySaxHandler_ChatMsg. It then returns whatever that handler class's static getChatMessage
 * yields, not a value read from the handler instance.
 */
package com.velvatra.honey.chat;

import com.velvatra.honey.common.MySaxHandler_ChatMsg;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ChatMessagetoXML {
	public static final String TYPE_CHAT = "text";
	public static final String TYPE_PHOTO = "photo";
	public static final String TYPE_VOICE = "voice";
	public static final String TYPE_EMOTION = "emotion";
	public static final String TYPE_DICE = "dice";
	public static final String TYPE_COMMON_NOTIFY = "common_notify";
	public static final String TYPE_LIKED_NOTIFY = "liked_notify";
	public static final String TYPE_COMMENT_NOTIFY = "comment_notify";
	public static final String TYPE_FAVED_NOTIFY = "faved_notify";
	public static final String TYPE_TYPING = "typing";
	public static final String TYPE_REFUSE_MSG = "refuse_msg";
	public static final String TYPE_REFUSE_NOTIFY = "refuse_notify";
	public static final String TYPE_REPLY_COMMENT_NOTIFY = "reply_comment_notify";	
	public static String TYPE_PICTURE_NOTIFY = "hot_picture_notify";//动态被选入热门
	public static String TYPE_PEOPLE_NOTIFY = "hot_people_notify";	//用户被选为达人
	public static String RATE_NOTIFY = "rate_notify"; //给好评通知
	public static String REVOKE_MEDAL= "revoke_medal"; //未来会被收回达人勋章的通知
	public static String TYPE_CHANNEL_PASS_NOTIFY = "channel_pass_notify"; //频道通过审核
	public static String TYPE_CHANNEL_REJECT_NOTIFY = "channel_reject_notify"; //频道未能通过审核
	public static String TYPE_CHANNEL_JOIN_NOTIFY = "channel_join_notify"; //用户加入频道
	public static String TYPE_REPORT_SUCCESS_NOTIFY = "report_success_notify"; //举报成功通知
	public static String TYPE_INVITE_CHANNEL = "invite_channel"; //邀请进入频道
	public static String TYPE_CHANNEL_MANAGER_NOTIFY = "channel_manager_notify"; //成为频道管理员
	public static String TYPE_NEW_FEED_NOTIFY = "new_feed_notify"; //好友发表动态
	public static String TYPE_FEED_AT_NOTIFY = "feed_at_notify"; //好友@自己
	public static String TYPE_NEARBY_FEED_NOTIFY = "nearby_feed_notify"; //附近好友发表动态
	
	/**
	 * Returns true only when type equals one of the type names declared in this class. Each check
	 * calls equals on the constant, so null, empty or unknown types give false.
	 */
	public static boolean needShowInList(String type){
		if ( TYPE_PHOTO.equals(type) ||
			 TYPE_CHAT.equals(type) ||
			 TYPE_VOICE.equals(type) ||
			 TYPE_EMOTION.equals(type) ||
			 TYPE_DICE.equals(type) ||
			 TYPE_COMMON_NOTIFY.equals(type) ||
			 TYPE_LIKED_NOTIFY.equals(type) ||
			 TYPE_COMMENT_NOTIFY.equals(type) ||
			 TYPE_FAVED_NOTIFY.equals(type) ||
			 TYPE_TYPING.equals(type) ||
			 TYPE_REFUSE_MSG.equals(type) ||
			 TYPE_REFUSE_NOTIFY.equals(type) ||
			 TYPE_REPLY_COMMENT_NOTIFY.equals(type) ||
			 TYPE_PICTURE_NOTIFY.equals(type) ||
			 TYPE_PEOPLE_NOTIFY.equals(type) ||
			 RATE_NOTIFY.equals(type) ||
			 REVOKE_MEDAL.equals(type) ||
			 TYPE_CHANNEL_PASS_NOTIFY.equals(type) ||
			 TYPE_CHANNEL_REJECT_NOTIFY.equals(type) ||
			 TYPE_CHANNEL_JOIN_NOTIFY.equals(type)||
			 TYPE_REPORT_SUCCESS_NOTIFY.equals(type)||
			 TYPE_INVITE_CHANNEL.equals(type) ||
			 TYPE_CHANNEL_MANAGER_NOTIFY.equals(type) ||
			 TYPE_NEW_FEED_NOTIFY.equals(type)  ||
			 TYPE_FEED_AT_NOTIFY.equals(type) ||
			 TYPE_NEARBY_FEED_NOTIFY.equals(type)
				){
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns an empty string for any type without a branch here, such as typing or any notify
	 * kind other than invite_channel and feed_at_notify. msg.type is written unescaped; it reaches
	 * the output only when it equals one of the constants. For example, a text message with
	 * content a<b and random no gives <content type="text" random="no">a&lt;b</content>.
	 */
	public static String toXML(ChatMessage msg) {
		String str = "";
		
		if (msg.type.equals(TYPE_CHAT)){
			str = createContinueString(
					"<content",
					" type=\"", msg.type,
					"\" random=\"",escapeXml(msg.random),"\">",
					escapeXml(msg.content), "</content>");
		}
		else if(msg.type.equals(TYPE_VOICE)){
			// Voice messages keep the voice URL in content and write it as the voiceUrl attribute,
			// so the element body stays empty.
			str = createContinueString(
					"<content",
					" type=\"", msg.type,
					"\" voiceUrl=\"",escapeXml(msg.content),
					"\" voiceLength=\"",escapeXml(msg.voiceLength),
					"\" random=\"",escapeXml(msg.random),"\">",
					"</content>");
		}
		else if (msg.type.equals(TYPE_PHOTO)){
			// Photo URLs go in attributes, which leaves the element body empty.
			str = createContinueString(
					"<content",
					" type=\"", msg.type,
					"\" photoUrl=\"",escapeXml(msg.photoUrl),
					"\" thumbUrl=\"",escapeXml(msg.thumbUrl),
					"\" random=\"",escapeXml(msg.random),"\">",
					"</content>");
		}
		else if(msg.type.equals(TYPE_EMOTION)){
			str = createContinueString(
					"<content",
					" type=\"", msg.type,
					"\" random=\"",escapeXml(msg.random),"\">",
					escapeXml(msg.content), "</content>");
		}
		else if(msg.type.equals(TYPE_DICE)){
			// Dice messages send the sender nick plus the value held in unsend_content.
			str = createContinueString(
					"<content",
					" type=\"", msg.type,
					"\" fromNick=\"",escapeXml(msg.fromNick),
					"\" number=\"",escapeXml(msg.unsend_content+""),
					"\" random=\"",escapeXml(msg.random),"\">",
					escapeXml(msg.content), "</content>");
		}
		else if(msg.type.equals(TYPE_REFUSE_MSG)){
			str = createContinueString(
					"<content",
					" type=\"", msg.type,
					"\" fromUserId =\"",escapeXml(msg.fromUserId),
					"\" random=\"",escapeXml(msg.random),"\">",
					escapeXml(msg.content), "</content>");
		}
		else if (msg.type.equals(TYPE_INVITE_CHANNEL)){
			// Channel invitations copy the name, id and thumbnail from msg.channel, which must be
			// non-null. Unlike the other branches, this one has no random attribute.
			str = createContinueString(
					"<content",
					" type=\"", msg.type,
					"\" channelName =\"", escapeXml(msg.channel.name),
					"\" channelId =\"", escapeXml(msg.channel.channelId + ""),
					"\" channelThumb =\"", escapeXml(msg.channel.thumbUrl),
					"\">",escapeXml(msg.content), "</content>");
		}
		else if (msg.type.equals(TYPE_FEED_AT_NOTIFY)){
			str = createContinueString(
					"<content",
					" type=\"", msg.type,
					"\" userId =\"", escapeXml(msg.userId),
					"\" nick =\"", escapeXml(msg.nick+""),
					"\" dynamicId =\"", msg.dynamicId+"",
					"\" thumbUrl=\"",escapeXml(msg.thumbUrl),"\">",
					escapeXml(msg.content), "</content>");
		}
		return str;
	}
	
	/**
	 * Null becomes an empty string. Replaces the five predefined XML entities so a value can
	 * neither close an attribute nor open a tag, e.g. a<"b" becomes a&lt;&quot;b&quot;.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds a self-closing typing element. For example, status 1 joins to <content type="typing"
	 * random="yes" begin="1"/>.
	 */
	public static String toXMLforInputStatus(int status) {
		String str = createContinueString(
				"<content",
				" type=\"", "typing",
				"\" random=\"","yes","\" begin=\"", status+"\"","/>");
		return str;
	}
	
	/**
	 * Appends the arguments in order, so calling it with no arguments returns an empty string.
	 * StringBuffer appends a null argument as the text null.
	 */
	public static String createContinueString(String... strings) {
		StringBuffer sb = new StringBuffer();
		for ( String string : strings ) {
			sb.append(string);
		}
		return sb.toString();
	}
	
	/**
	 * 用于接收消息，将消息解析至MySaxHandler_ChatMsg实例中
	 * @param xml_str 接收的消息String
	 * @return 解析得到的 ChatMessage
	 */
	public static ChatMessage toChatMessage(String xml_str) {
		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// MySaxHandler_ChatMsg reads localName, which the JDK's parser fills only with namespaces on
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// external entities are never loaded
			xmlReader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// The handler receives the raw string as well as the parse events.
			MySaxHandler_ChatMsg mySaxHandler_Demo = new MySaxHandler_ChatMsg(
					xml_str);
			xmlReader.setContentHandler(mySaxHandler_Demo);
			xmlReader.parse(new InputSource(new StringReader(xml_str)));

		} catch (Exception e) {
			e.printStackTrace();
		}
				
		// The result comes from a static method of the handler class rather than from the instance
		// built above.
		return MySaxHandler_ChatMsg.getChatMessage();
	}
}
