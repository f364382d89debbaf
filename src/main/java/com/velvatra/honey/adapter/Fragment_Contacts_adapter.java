/*
 * Binds a list of UserProfile rows into a contacts ListView and gives each row a popup menu for
 * greeting, opening a chat, or following and unfollowing. getView fills a recycled row and stores
 * the profile as the menu button's tag, and showMenuPOP reads it back to wire the three actions. A
 * greeting sends an XMPP message and records it in ChatsDB on the calling thread. Follow and
 * unfollow call the server on a new thread, then post to handler, which updates the list and
 * redraws on the handler's thread. The two mode flags decide whether isLike is adjusted in place
 * or the row is removed.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.Fragment_Contacts;
import com.velvatra.honey.R;
import com.velvatra.honey.chat.ChatMessage;
import com.velvatra.honey.chat.ChatMessagetoXML;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.chat.ChatUtils;
import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.UserUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;

public class Fragment_Contacts_adapter extends BaseAdapter {
	private Activity ac;
	private Context mcontext;
	private LayoutInflater mInflater;
	private List<UserProfile> contacts_list;
	/**
	 * Holds only the most recently opened menu; each row action dismisses whichever popup this
	 * field holds when clicked.
	 */
	private PopupWindow contact_pop;
	/**
	 * In fans or search mode, follow and unfollow adjust isLike in place; with both flags false
	 * the list is handled as the follows list, and unfollowed rows are removed.
	 */
	private boolean isType_Fans = false;
	private boolean isType_Search = false;
	private SoundPool sndPool;

	public Fragment_Contacts_adapter(Activity ac, List<UserProfile> list, boolean isType_Fans, boolean isType_Search,
			SoundPool sndPool) {
		super();
		this.ac = ac;
		mcontext = ac;
		mInflater = LayoutInflater.from(mcontext);
		contacts_list = list;
		this.isType_Fans = isType_Fans;
		this.isType_Search = isType_Search;
		this.sndPool = sndPool;
	}

	/**
	 * Message.what codes that the background follow and unfollow threads send to handler.
	 */
	protected final int FOLLOWUSER_SUCC = 0;
	protected final int CANCELATTENTEDUSERUSER_SUCC = 1;

	@Override
	public int getCount() {
		return contacts_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must read contacts_list directly; the item id is just the
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_contacts_listcell, null);
			holder = new ViewHolder();
			holder.ContactIcon = (CircleImageView) convertView.findViewById(R.id.myprofile_Icon);
			holder.online_icon = (ImageView) convertView.findViewById(R.id.online_icon);
			holder.lv_icon = (ImageView) convertView.findViewById(R.id.lv_icon);
			holder.contactname_txt = (TextView) convertView.findViewById(R.id.myprofile_name_txt);
			holder.userId_txt = (TextView) convertView.findViewById(R.id.userId_txt);
			holder.msg_txt = (TextView) convertView.findViewById(R.id.msg_txt);
			holder.menu_layout = (RelativeLayout) convertView.findViewById(R.id.menu_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still have an image load pending for its previous user;
			// cancelling it stops that image from landing on this row.
			ImageLoader.getInstance().cancelDisplayTask(holder.ContactIcon);
		}

		holder.userId_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
		holder.msg_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
		final UserProfile mUserProfile = contacts_list.get(position);

		UserUtils.setLvIcon(mUserProfile, holder.lv_icon);
		// Both branches set the name color, so a recycled row never keeps the color of the
		// previous user. Customer ids get a fixed literal color.
		if (MainParameter.isCustomerId(mUserProfile.userId)) {
			holder.contactname_txt.setTextColor(0xfff29133);

		} else {
			holder.contactname_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_username_color));
		}
		String usericon_Uri = mUserProfile.profileThumb;
		// The default icon is set first, so the previous user's picture is not shown while the new
		// one loads.
		holder.ContactIcon.setImageResource(R.drawable.usericon_default);
		ImageLoader.getInstance().displayImage(usericon_Uri, holder.ContactIcon, ResourceManager.instance().options,
				null);

		// The user's note wins if non-empty, else the nickname is used; e.g. an empty note and the
		// nickname "Ann" give "Ann".
		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
				holder.contactname_txt, mUserProfile.userNote.length() == 0 ? mUserProfile.nickname : mUserProfile.userNote);
		holder.contactname_txt.setText(nicknameString);

		holder.userId_txt.setText("@" + mUserProfile.userId);

		// An empty signature is replaced by a fixed placeholder text.
		SpannableString signatureString = FaceConversionUtil.getInstace().getExpressionString(mcontext, holder.msg_txt,
				mUserProfile.signature.length() > 0 ? mUserProfile.signature : "这家伙很懒,什么都没写");
		holder.msg_txt.setText(signatureString);

		// 8 and 0 are View.GONE and View.VISIBLE: status 0 hides the online marker, and any other
		// value shows it.
		if (mUserProfile.status == 0) {
			holder.online_icon.setVisibility(8);
		} else {
			holder.online_icon.setVisibility(0);
		}

		// The profile rides on the button's tag, so the listener can hand showMenuPOP the user
		// currently bound to this row even after recycling.
		holder.menu_layout.setTag(mUserProfile);
		holder.menu_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuPOP(v);
			}
		});
		convertView.setBackgroundResource(R.drawable.normal_whitetogrey_selector);
		return convertView;
	}

	/* 当前联系人弹窗 */
	@SuppressWarnings("deprecation")
	protected void showMenuPOP(View v) {
		// Reads back the profile stored by getView; v must be a menu_layout bound there.
		final UserProfile mUserProfile = (UserProfile) v.getTag();
		View view = LayoutInflater.from(mcontext).inflate(R.layout.fragment_contacts_listcell_pop, null);

		// 打招呼
		LinearLayout profile_layout = (LinearLayout) view.findViewById(R.id.profile_layout);
		profile_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sayhito(mUserProfile);
				contact_pop.dismiss();

			}
		});

		// 发送消息给
		LinearLayout sendmsgto_layout = (LinearLayout) view.findViewById(R.id.sendmsgto_layout);
		sendmsgto_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatUtils.startChatWith(ac, mUserProfile);
				contact_pop.dismiss();
			}
		});

		// 加为关注/取消关注
		LinearLayout feedto_layout = (LinearLayout) view.findViewById(R.id.feedto_layout);
		feedto_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isLike 1 or 3 counts as already followed, so this item unfollows; any other
				// value follows.
				if (mUserProfile.isLike == 1 || mUserProfile.isLike == 3) {
					cancelAttentedUser(mUserProfile);
				} else {
					followUser(mUserProfile);
				}

				contact_pop.dismiss();

			}
		});

		// 取消关注/加为关注
		ImageView feedto_img = (ImageView) view.findViewById(R.id.feedto_img);
		TextView feedto_txt = (TextView) view.findViewById(R.id.feedto_txt);
		// The icon and label are chosen with the same isLike test as the click action, so they
		// always match it.
		if (mUserProfile.isLike == 1 || mUserProfile.isLike == 3) {
			feedto_img.setBackgroundResource(R.drawable.fragment_contact_feedto);
			feedto_txt.setText(mcontext.getResources().getString(R.string.fragment_contacts_cancelfeedto));
		} else {
			feedto_img.setBackgroundResource(R.drawable.fragment_contact_feedto_cancel);
			feedto_txt.setText(mcontext.getResources().getString(R.string.fragment_contacts_feedto));
		}

		contact_pop = new PopupWindow(view);
		contact_pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		contact_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that setOutsideTouchable lets touches outside dismiss
		// the popup.
		contact_pop.setBackgroundDrawable(new BitmapDrawable());
		contact_pop.setOutsideTouchable(true);

		// Lifts the popup above its anchor: e.g. an anchor 120px wide and a dip2px result of 100
		// give x = 220, so it appears 220px higher than a plain drop-down.
		int x = v.getWidth() + Util.dip2px(mcontext, 50f);
		contact_pop.showAsDropDown(v, 0, -x);

		contact_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

	}

	// 打招呼
	private void sayhito(UserProfile mUserProfile) {
		try {
			// Does nothing unless the XMPP connection is live. Any exception, including one from
			// the send, is only printed, and the database updates are skipped.
			if (XmppTool.getInstance().getCon().isConnected()) {
				Util.sayYO(ac, sndPool);
				XMPPConnection con = XmppTool.getInstance().getCon();
				ChatManager chatManager = ChatManager.getInstanceFor(con);
				// Addresses are built as userId@SERVERNAME.
				Chat chat = chatManager.createChat(mUserProfile.userId + "@" + MainParameter.SERVERNAME, null);
				ChatMessage msg = new ChatMessage();
				msg.content = "Yo!";
				msg.unsend_content = "Yo!";
				org.jivesoftware.smack.packet.Message mMessage = new org.jivesoftware.smack.packet.Message();
				mMessage.setTo(mUserProfile.userId + "@" + MainParameter.SERVERNAME);
				mMessage.setBody(ChatMessagetoXML.toXML(msg));
				try {
					chat.sendMessage(mMessage);
				} finally {
					// The chat is closed even if sending throws.
					chat.close();
				}

				// 更新聊天
				PrivateChat mChat = new PrivateChat();
				mChat.type = msg.type;
				mChat.id = System.currentTimeMillis() + "";
				mChat.userId = mUserProfile.userId;
				mChat.nickname = mUserProfile.userNote.length() == 0 ? mUserProfile.nickname : mUserProfile.userNote;
				mChat.date = Util.getCurDate();
				mChat.profileThumb = mUserProfile.profileThumb;
				mChat.newmsgcount = 0;
				mChat.content = msg.content;
				mChat.lastMsgSendState = ChatMsgEntity.SENDED;
				// Keeps one chat entry per userId: it is inserted on first contact and overwritten
				// after that.
				if (!ChatsDB.instance().isExist(mUserProfile.userId)) {
					ChatsDB.instance().addChat(mChat);
				} else {
					ChatsDB.instance().updateChat(mChat);
				}

				// 更新聊天消息
				ChatMsgEntity entity = new ChatMsgEntity(ChatMsgEntity.FROMME, mChat, msg, null);
				// Appends the greeting to this user's message history as sent from the local user.
				ChatsDB.instance().addChatNotes(mUserProfile.userId, entity);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void followUser(final UserProfile mUserProfile) {
		// The server call runs on a new thread; the profile is changed here and the UI refresh is
		// posted to handler.
		new Thread() {
			@Override
			public void run() {
				boolean flag = CommonUtils.followUser(mcontext, ResourceManager.mMyProfile.userId, mUserProfile);
				if (flag) {
					// Search and fans lists raise isLike by one, e.g. 0 becomes 1 or 2 becomes 3,
					// and the menu then shows both values as followed. The follows list leaves
					// isLike unchanged, and only the search path marks the shared contacts data as
					// changed.
					if (isType_Search) {
						ResourceManager.isContactsDataChange = true;
						mUserProfile.isLike += 1;
					} else {
						if (isType_Fans) {
							mUserProfile.isLike += 1;
						}

					}

					// 添加到数据库
					ContactsDB.instance().addContact(mUserProfile, Fragment_Contacts.CONTACTS_FOLLOWS);
					// Sent only on success; on failure nothing changes and the list is not
					// redrawn.
					handler.sendEmptyMessage(FOLLOWUSER_SUCC);
				}
			}
		}.start();
	}

	private void cancelAttentedUser(final UserProfile mUserProfile) {
		new Thread() {
			@Override
			public void run() {
				boolean flag = CommonUtils.cancelAttentedUser(ResourceManager.mMyProfile.userId, mUserProfile.userId);
				if (flag) {
					UserProfile removed = null;
					if (isType_Search) {
						ResourceManager.isContactsDataChange = true;
						// Lowering isLike by one reverses followUser, e.g. 3 becomes 2.
						mUserProfile.isLike -= 1;
					} else {
						if (isType_Fans) {
							mUserProfile.isLike -= 1;
						} else {
							// In the follows list (neither fans nor search), the unfollowed user
							// is removed from the list, on the handler's thread, instead of
							// having isLike changed.
							removed = mUserProfile;
						}

					}

					// 从数据库中删除
					ContactsDB.instance().deleteContact(mUserProfile.userId, mUserProfile.isLike);
					// removed travels as msg.obj and is null in fans and search modes.
					handler.obtainMessage(CANCELATTENTEDUSERUSER_SUCC, removed).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the adapter.
	 * List changes and notifyDataSetChanged happen there, not on the worker threads.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case FOLLOWUSER_SUCC:
				MyApplication.getInstance().homeCallbackToContactCount(-1, -1, -1, -1);
				notifyDataSetChanged();
				break;
			case CANCELATTENTEDUSERUSER_SUCC:
				// Removes the first element equal to msg.obj; with a null obj from fans or search
				// mode, the profile stays in the list.
				contacts_list.remove(msg.obj);
				MyApplication.getInstance().homeCallbackToContactCount(-1, -1, -1, -1);
				notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		public CircleImageView ContactIcon;
		public ImageView online_icon;
		public ImageView lv_icon;
		public TextView contactname_txt;
		public TextView userId_txt;
		public TextView msg_txt;
		public RelativeLayout menu_layout;
	}

	/**
	 * Changes only the fans flag, which affects follow and unfollow actions started afterwards;
	 * rows already bound are not redrawn.
	 */
	public void setType(boolean flag) {
		this.isType_Fans = flag;
	}

}
