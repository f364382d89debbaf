/*
 * Binds each PrivateChat row of a swipeable conversation list and handles taps on a row's avatar
 * and its two swipe-revealed panels. getView fills a recycled ViewHolder, stores the row position
 * in the tags of the clickable views, and records the holder by position so setChildOpened and
 * setChildClosed can switch which panel accepts clicks. onClick reads the position back from the
 * tag and opens the user's profile, deletes the conversation, or sends a quick "Yo!" message.
 * After a delete or a send, mFragment.updataUI() is called to refresh the list.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.Activity_Home;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.Fragment_Chats;
import com.velvatra.honey.R;
import com.velvatra.honey.chat.ChatMessage;
import com.velvatra.honey.chat.ChatMessagetoXML;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.swipelistview.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class Fragment_Chats_adapter extends ArrayAdapter<PrivateChat> implements View.OnClickListener {
	private Context mcontext;
	private ArrayList<PrivateChat> chats_list = new ArrayList<PrivateChat>();
	private LayoutInflater mInflater;
	/**
	 * Last holder bound to each position, filled in getView; the open and close methods look
	 * holders up here.
	 */
	private Map<Integer, ViewHolder> items = new HashMap<Integer, ViewHolder>();
	private Fragment_Chats mFragment;
	private SoundPool sndPool;

	/** 关闭item. */
	public void setChildClosed(int position) {
		// If no holder was bound for this position yet, nothing changes.
		ViewHolder holder = items.get(position);
		if (holder != null) {
			holder.left_layout.setClickable(false);
			holder.right_layout.setClickable(false);
		}
	}

	/** 打开Item. */
	public void setChildOpened(int position, boolean isOpenLeft) {
		ViewHolder holder = items.get(position);
		if (holder != null) {
			// Only the revealed panel is clickable: opening the left side enables left_layout
			// (sends "Yo!") and disables right_layout (delete), and opening the right side does
			// the reverse.
			holder.left_layout.setClickable(isOpenLeft ? true : false);
			holder.right_layout.setClickable(isOpenLeft ? false : true);
		}
	}

	public Fragment_Chats_adapter(Context context, ArrayList<PrivateChat> objects, Fragment_Chats fragment_Chats, SoundPool snd_Pool) {
		super(objects);
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		// The list passed in is kept by reference, not copied; position lookups in getView and
		// onClick read it directly.
		chats_list = objects;
		mFragment = fragment_Chats;
		sndPool = snd_Pool;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_chats_listcell, null);
			mViewHolder = new ViewHolder();
			mViewHolder.ChatIcon = (CircleImageView) convertView.findViewById(R.id.ChatIcon);
			mViewHolder.online_icon = (ImageView) convertView.findViewById(R.id.online_icon);
			mViewHolder.chatname_txt = (TextView) convertView.findViewById(R.id.ChatName_txt);
			mViewHolder.chattime_txt = (TextView) convertView.findViewById(R.id.ChatTime_txt);
			mViewHolder.unsend_txt = (TextView) convertView.findViewById(R.id.unsend_txt);
			mViewHolder.latermsg_txt = (TextView) convertView.findViewById(R.id.ChatMsg_txt);
			mViewHolder.chatmsg_count_txt = (TextView) convertView.findViewById(R.id.chatmsg_count_txt);

			mViewHolder.left_layout = (RelativeLayout) convertView.findViewById(R.id.left_layout);
			mViewHolder.right_layout = (RelativeLayout) convertView.findViewById(R.id.right_layout);
			mViewHolder.front = (RelativeLayout) convertView.findViewById(R.id.front);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
			// A recycled row may still have an avatar load pending for its previous chat;
			// cancelling it keeps that image from landing on this row.
			ImageLoader.getInstance().cancelDisplayTask(mViewHolder.ChatIcon);
		}

		mViewHolder.front.setBackgroundResource(R.drawable.normal_whitetogrey_selector);

		items.put(position, mViewHolder);
		PrivateChat mPrivateChat = chats_list.get(position);
		
		// No entry in the shared status map hides the online icon; only a stored value of 1 shows
		// it, and any other value hides it.
		if (ResourceManager.statusMaps.get(mPrivateChat.userId) == null) {
			mViewHolder.online_icon.setVisibility(View.GONE);
		} else {
			if (ResourceManager.statusMaps.get(mPrivateChat.userId).intValue() == 1) {
				mViewHolder.online_icon.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.online_icon.setVisibility(View.GONE);
			}
		}
		
		String usericon_Uri = mPrivateChat.profileThumb;
		// The default icon is set first so the row shows it until ImageLoader finishes, and when
		// the load fails.
		mViewHolder.ChatIcon.setImageResource(R.drawable.usericon_default);
		ImageLoader.getInstance().displayImage(usericon_Uri, mViewHolder.ChatIcon, ResourceManager.instance().options, null);
		
		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext, mViewHolder.chatname_txt, mPrivateChat.nickname);
		mViewHolder.chatname_txt.setText(nicknameString);
		mViewHolder.chattime_txt.setText(Util.twoDateDistance(mPrivateChat.date));

		if (mPrivateChat.newmsgcount == 0) {
			// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
			// when the count reaches zero.
			mViewHolder.chatmsg_count_txt.setVisibility(View.INVISIBLE);
		} else {
			mViewHolder.chatmsg_count_txt.setVisibility(View.VISIBLE);
			mViewHolder.chatmsg_count_txt.setText(mPrivateChat.newmsgcount+"");
		}
		
		// Each of the three known send states sets both the label text and its visibility on the
		// reused view.
		if (mPrivateChat.lastMsgSendState == ChatMsgEntity.SENDED) {
			mViewHolder.unsend_txt.setVisibility(View.GONE);
		}
		else if (mPrivateChat.lastMsgSendState == ChatMsgEntity.UNSENDED) {
			mViewHolder.unsend_txt.setText("未发送：");
			mViewHolder.unsend_txt.setVisibility(View.VISIBLE);
		}
		else if (mPrivateChat.lastMsgSendState == ChatMsgEntity.SENDING) {
			mViewHolder.unsend_txt.setText("正在发送：");
			mViewHolder.unsend_txt.setVisibility(View.VISIBLE);
		}
		
		// Types that needShowInList rejects show a fixed unrecognized-message label. Accepted
		// types show either the content with emoticons converted, for "text" and for any type not
		// matched below, or a fixed bracketed label for that message kind.
		if (ChatMessagetoXML.needShowInList(mPrivateChat.type)) {
			if (mPrivateChat.type.equals("text")) {
				SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(mcontext, mViewHolder.latermsg_txt, mPrivateChat.content);
				mViewHolder.latermsg_txt.setText(mContentString);
			} else if (mPrivateChat.type.equals("photo")) {
				mViewHolder.latermsg_txt.setText("[图片]");
			} else if (mPrivateChat.type.equals("voice")) {
				mViewHolder.latermsg_txt.setText("[语音]");
			} else if (mPrivateChat.type.equals("emotion")) {
				mViewHolder.latermsg_txt.setText("[动画]");
			} else if (mPrivateChat.type.equals("dice")) {
				mViewHolder.latermsg_txt.setText("[骰子]");
			} else if (mPrivateChat.type.equals("refuse_notify")) {
				mViewHolder.latermsg_txt.setText("[拦截消息]");
			} else if (mPrivateChat.type.equals("refuse_msg")) {
				mViewHolder.latermsg_txt.setText("[无法搭讪]");
			} else if (mPrivateChat.type.equals(ChatMessagetoXML.TYPE_PICTURE_NOTIFY)) {
				mViewHolder.latermsg_txt.setText("[入选\"热门动态\"]");
			} else if (mPrivateChat.type.equals(ChatMessagetoXML.TYPE_PEOPLE_NOTIFY)) {
				mViewHolder.latermsg_txt.setText("[入选\"逗萌达人\"]");
			} else if (mPrivateChat.type.equals(ChatMessagetoXML.RATE_NOTIFY)) {
				mViewHolder.latermsg_txt.setText("[积分奖励]");
			} else if (mPrivateChat.type.equals(ChatMessagetoXML.REVOKE_MEDAL)) {
				mViewHolder.latermsg_txt.setText("[勋章回收]");
			} else if (mPrivateChat.type.equals(ChatMessagetoXML.TYPE_CHANNEL_PASS_NOTIFY)) {
				mViewHolder.latermsg_txt.setText("[频道已经通过审核]");
			} else if (mPrivateChat.type.equals(ChatMessagetoXML.TYPE_CHANNEL_REJECT_NOTIFY)) {
				mViewHolder.latermsg_txt.setText("[频道未能通过审核]");
			} else if (mPrivateChat.type.equals(ChatMessagetoXML.TYPE_CHANNEL_JOIN_NOTIFY)) {
				mViewHolder.latermsg_txt.setText("[用户加入频道]");
			} else if (mPrivateChat.type.equals(ChatMessagetoXML.TYPE_REPORT_SUCCESS_NOTIFY)) {
				mViewHolder.latermsg_txt.setText("[举报成功]");
			} else if (mPrivateChat.type.equals(ChatMessagetoXML.TYPE_INVITE_CHANNEL)) {
				mViewHolder.latermsg_txt.setText("[邀请您加入频道]");
			} else if (mPrivateChat.type.equals(ChatMessagetoXML.TYPE_CHANNEL_MANAGER_NOTIFY)) {
				mViewHolder.latermsg_txt.setText("[您已成为频道管理员]");
			} else if (mPrivateChat.type.equals(ChatMessagetoXML.TYPE_NEW_FEED_NOTIFY)) {
				mViewHolder.latermsg_txt.setText("[您的好友发表了新动态]");
			} else if (mPrivateChat.type.equals(ChatMessagetoXML.TYPE_FEED_AT_NOTIFY)) {
				mViewHolder.latermsg_txt.setText("[您的好友发表了新动态并@了你]");
			} else {
				SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(mcontext, mViewHolder.latermsg_txt, mPrivateChat.content);
				mViewHolder.latermsg_txt.setText(mContentString);
			}
		}
		else {
			mViewHolder.latermsg_txt.setText("[无法识别的消息]");
		}

		if (MainParameter.isCustomerId(mPrivateChat.userId)) {
			// Customer-service accounts get this hard-coded ARGB color; every other name uses the
			// color resource.
			mViewHolder.chatname_txt.setTextColor(0xfff29133);
		} else {
			mViewHolder.chatname_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_username_color));
		}
		mViewHolder.chattime_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
		mViewHolder.latermsg_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_textcolor_selector));
		mViewHolder.unsend_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_textcolor_selector));


		// Positions are stored in the tags because one listener, this adapter, serves every row;
		// onClick casts each tag back to Integer.
		mViewHolder.ChatIcon.setTag(position);
		mViewHolder.left_layout.setTag(position);
		mViewHolder.right_layout.setTag(position);

		mViewHolder.ChatIcon.setOnClickListener(this);
		mViewHolder.left_layout.setOnClickListener(this);
		mViewHolder.right_layout.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The chat is looked up before the switch, but only the avatar case uses it; the two panel
		// cases look the chat up again by position.
		int position = (Integer) v.getTag();
		PrivateChat mChat = chats_list.get(position);
		switch (v.getId()) {
		case R.id.right_layout:
			deleteChat(position);
			break;
		case R.id.left_layout:
			sayhito(position);
			break;
		case R.id.ChatIcon: {
			userRelationShip(mChat.userId);
			break;
		}
		}
	}

	private void userRelationShip(String userId) {
		// The profile screen gets its target through this shared static field rather than through
		// an Intent extra, so it must be set before startActivity. Only userId is filled in. The
		// cast below needs mcontext to be an Activity.
		ResourceManager.mUserProfile = new UserProfile();
		ResourceManager.mUserProfile.userId = userId;
		mcontext.startActivity(new Intent(mcontext, Activity_Userprofile.class));
		((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	
	private void deleteChat(int position) {
		PrivateChat mChat = chats_list.get(position);
		// Rows are removed from the database by userId; chats_list is not edited here, and the
		// refresh is left to updataUI.
		ChatsDB.instance().deleteChat(mChat.userId);
		mFragment.updataUI();
	}

	private void sayhito(int position) {
		try {
			// When the XMPP connection is down, the tap does nothing.
			if (XmppTool.getInstance().getCon().isConnected()) {
				
				PrivateChat mPrivateChat = chats_list.get(position);
				// The system account cannot be greeted; the tap only refreshes the list.
				if (mPrivateChat.userId.equals(MainParameter.SYSTEM_ID)) {
					mFragment.updataUI();
				} else {
					// The cast needs mcontext to be an Activity_Home.
					Util.sayYO((Activity_Home) mcontext, sndPool);
					
					XMPPConnection con = XmppTool.getInstance().getCon();
					ChatManager chatManager = ChatManager.getInstanceFor(con);
					// The JID is built as userId@SERVERNAME, and the same address is set as the
					// message recipient.
					Chat chat = chatManager.createChat(mPrivateChat.userId + "@" + MainParameter.SERVERNAME, null);
					ChatMessage msg = new ChatMessage();
					msg.content = "Yo!";
					msg.unsend_content = "Yo!";
					Message mMessage = new Message();
					mMessage.setTo(mPrivateChat.userId + "@" + MainParameter.SERVERNAME);
					// The message body is the ChatMessage serialized by ChatMessagetoXML, not the
					// plain "Yo!" text.
					mMessage.setBody(ChatMessagetoXML.toXML(msg));
					try {
						chat.sendMessage(mMessage);
					} finally {
						// The chat is closed even when sendMessage throws. The exception then
						// reaches the outer catch, so none of the database updates below run.
						chat.close();
					}
					
					// Builds the conversation summary for the list: id from the current time in
					// milliseconds, no unread messages, the last message marked as sent, and the
					// type taken from the message's type field.
					PrivateChat mChat = new PrivateChat();
					mChat.type = msg.type;
					mChat.id = System.currentTimeMillis() + "";
					mChat.userId = mPrivateChat.userId;
					mChat.nickname = mPrivateChat.nickname;
					mChat.date = Util.getCurDate();
					mChat.profileThumb = mPrivateChat.profileThumb;
					mChat.newmsgcount = 0;
					mChat.content = msg.content;
					mChat.lastMsgSendState = ChatMsgEntity.SENDED;
					
					// Inserts a new conversation row, or updates the existing one for this user,
					// so there is one summary per userId.
					if (!ChatsDB.instance().isExist(mPrivateChat.userId)) {
						ChatsDB.instance().addChat(mChat);
					}
					else {
						ChatsDB.instance().updateChat(mChat);
					}

					// The sent message is also stored in this user's message history as outgoing
					// (FROMME).
					ChatMsgEntity entity = new ChatMsgEntity(ChatMsgEntity.FROMME, mChat, msg, null);
					ChatsDB.instance().addChatNotes(mPrivateChat.userId, entity);
					
					mFragment.updataUI();
				}
			}
		} catch (Exception e) {
			// Failures are only printed, and the user gets no feedback.
			e.printStackTrace();
		}
	}


	/**
	 * Caches the row's child views, found once per inflated row and reused through the view tag.
	 */
	class ViewHolder {
		public CircleImageView ChatIcon;
		public ImageView online_icon;
		public TextView chatname_txt;
		public TextView chattime_txt;
		public TextView latermsg_txt;
		public TextView chatmsg_count_txt;
		public TextView unsend_txt;

		/**
		 * The left and right layouts are the panels revealed by swiping; front is the row face,
		 * whose background getView resets on every bind.
		 */
		public RelativeLayout left_layout;
		public RelativeLayout right_layout;
		public RelativeLayout front;
	}

}
