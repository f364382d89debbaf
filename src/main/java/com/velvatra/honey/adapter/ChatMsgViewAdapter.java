/*
 * Binds a private chat's message list to a ListView and handles sending, resending, deleting,
 * voice playback and GIF emoji playback for the rows it shows. getItemViewType sorts each
 * ChatMsgEntity into one of eight row types, and getView inflates one of three layouts and sends
 * the row to a per-type binder. Binders for the user's own unsent messages call reSendMsg, which
 * uploads any photo or voice file and then calls sendmsgto to push the message over XMPP.
 * Background work reports back through the shared handler, which refreshes the list, hides
 * progress views and steps voice animations. The adapter registers itself with MyApplication for
 * send-state callbacks in its constructor, and onDestory must be called to unregister it and
 * release the player and GIFs.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.velvatra.honey.Activity_Channel_Dynamics;
import com.velvatra.honey.Activity_Channel_ExamineFailed;
import com.velvatra.honey.Activity_Channel_ExaminePass;
import com.velvatra.honey.Activity_Dynamic_show;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.PictureBrowserforSingle;
import com.velvatra.honey.R;
import com.velvatra.honey.chat.ChatMessage;
import com.velvatra.honey.chat.ChatMessagetoXML;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.chat.System_Notification;
import com.velvatra.honey.chat.VoiceComparator;
import com.velvatra.honey.chat.VoiceInfo;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.common.ChatMsgSendListenerCallBack;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.customview.MyTextClickSpan;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.face.FaceFileUtil;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.HttpMultipartPost_uploadFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import zy.com.youmi.honey.common.zy_Utils;

public class ChatMsgViewAdapter extends BaseAdapter implements MyTextClickSpan.MyTextClickSpanListener,ChatMsgSendListenerCallBack {

	/**
	 * Single player shared by every voice row. A new instance is created for each clip, and it is
	 * stopped and released before the next one is built.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * When true, sends and failures change only the in-memory entity and the UI. ChatsDB is never
	 * written and no completion callback goes to MyApplication.
	 */
	private boolean unNeedDB = false;
	private boolean voiceplayState = false;//录音播放状态
	/**
	 * Absolute path of the clip last started. The animation thread compares it with its own clip's
	 * path so it stops once a different clip takes over.
	 */
	private String curVoiceFilePath = null;
	/**
	 * Incoming voice messages whose audio is not yet cached, kept in order by VoiceComparator.
	 * Tapping one plays it and every later entry in turn, and each entry is removed once it has
	 * played.
	 */
	private List<VoiceInfo> voiceList = new ArrayList<VoiceInfo>();
	/**
	 * Emoji file entries returned by FaceFileUtil.getEmojiFile(context, 2).
	 * gifWithChineseName_ResId searches it when a name does not match a drawable directly.
	 */
	private List<String> gifFaceWithChineseNameList = new ArrayList<String>();

	/**
	 * Keeps the caller's list by reference, so any change the caller makes to it shows up on the
	 * next notifyDataSetChanged. Builds two image option sets: options for photos and thumbnails,
	 * and user_options, which falls back to the default avatar when a URI is empty or fails to
	 * load.
	 */
	public ChatMsgViewAdapter(Context context, ArrayList<ChatMsgEntity> list,boolean unNeedDB,PrivateChat mPrivateChat) {
		this.mPrivateChat = mPrivateChat;
		mContext = context;
		mlist = list;
		this.unNeedDB = unNeedDB;
		mInflater = LayoutInflater.from(context);
		// Clears the shared scrolling flag so GIFs decoded during the first layout are not created
		// paused.
		ResourceManager.isChatRoomListviewScrolling = false;
		voiceList.clear();
		
		sendedMsgMaps = new HashMap<String, Boolean>();
		GifViews = new HashMap<Integer, GifDrawable>();

		gifFaceWithChineseNameList = FaceFileUtil.getEmojiFile(context, 2);

		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		user_options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.usericon_default).
		showImageOnFail(R.drawable.usericon_default).
		resetViewBeforeLoading(true).cacheInMemory(true).
		cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).
		bitmapConfig(Bitmap.Config.RGB_565).build();

		// From here on, MyApplication can call updateChatNoteSendstate on this adapter. The
		// registration lasts until delChatMsgSendCallbackObject runs.
		MyApplication.getInstance().addChatMsgSendCallbackObject(this);

	}

	/**
	 * Refreshes the list after dropping the unread-voice queue and the cached GIF drawables. Both
	 * are keyed to row positions or hold row views, so they are rebuilt from the current positions
	 * during the next getView pass.
	 */
	public void notify_for() {
		voiceList.clear();
		GifViews.clear();
		notifyDataSetChanged();
	}

	/**
	 * Teardown for the hosting screen: stops send callbacks, pauses and drops every GIF, and stops
	 * playback.
	 */
	public void onDestory() {
		delChatMsgSendCallbackObject();
		clearAllGIF();
		releaseMediaplaer();
	}
	
	public void delChatMsgSendCallbackObject() {
		MyApplication.getInstance().delChatMsgSendCallbackObject(this);
	}

	/**
	 * Stops and releases the current player. If stop throws, the catch still releases it, and the
	 * playing flag is cleared either way.
	 */
	public void releaseMediaplaer() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			voiceplayState = false;
		} catch (Exception e) {
			e.printStackTrace();
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			voiceplayState = false;
		}
	}

	private PrivateChat mPrivateChat;
	private Context mContext;
	/**
	 * Ids of dice messages whose roll animation has already started, so rebinding the same row
	 * does not animate or send it a second time.
	 */
	private HashMap<String, Boolean> sendedMsgMaps;
	private LayoutInflater mInflater;
	/**
	 * Decoded GIF drawables keyed by list position. Rows that share a position reuse one drawable,
	 * and setGIFstate uses the keys to decide which drawables to start or pause.
	 */
	private HashMap<Integer, GifDrawable> GifViews;
	private ArrayList<ChatMsgEntity> mlist = new ArrayList<ChatMsgEntity>();
	private DisplayImageOptions options,user_options;

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View type values must run without gaps from 0 to getViewTypeCount() - 1, so the 100-series
	 * types are numbered 4 to 7.
	 */
	private final int TYPE_0 = 0;
	private final int TYPE_1 = 1;
	private final int TYPE_2 = 2;
	private final int TYPE_3 = 3;
	private final int TYPE_100 = 4;
	private final int TYPE_101 = 5;
	private final int TYPE_102 = 6;
	private final int TYPE_103 = 7;
	
	/**
	 * Picks the row type from the sender and the message type. Types not shown in the list become
	 * TYPE_100. A FROMUSER emotion that matches no drawable becomes TYPE_101. A FROMUSER
	 * refuse_msg becomes TYPE_102. A FROMUSER channel invite uses the system layout, TYPE_3. Other
	 * FROMUSER rows are TYPE_0 and FROMME rows are TYPE_1. FROMSYSTEM gives TYPE_103 for
	 * refuse_notify and TYPE_3 otherwise, and any other sender gives TYPE_2.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = mlist.get(position);
		if (ChatMessagetoXML.needShowInList(entity.type)) {
			int msgForm = entity.msgForm;
			if (msgForm == ChatMsgEntity.FROMUSER) {
				if (entity.type.equals(ChatMessagetoXML.TYPE_INVITE_CHANNEL)) {
					return TYPE_3;
				} else{
					// An emotion is resolved first as a drawable named after the content, then
					// through the emoji name list. Only when both return 0 does the row fall back
					// to the unrecognized-emoji type. A resolved emotion goes on to the refuse_msg
					// check and ends as TYPE_0.
					if (entity.type.equals("emotion")) {
						int resId = mContext.getResources()
								.getIdentifier(entity.content, "drawable",
										mContext.getPackageName());
						if (resId == 0) {
							resId = gifWithChineseName_ResId(entity.content);
						}
						if (resId == 0) {
							return TYPE_101;
						}
					}
					if (entity.type.equals("refuse_msg")) {
						return TYPE_102;
					}
					return TYPE_0;
				}
			} else if (msgForm == ChatMsgEntity.FROMME) {
				return TYPE_1;
			} else if (msgForm == ChatMsgEntity.FROMSYSTEM) {
				if (entity.type.equals("refuse_notify")) {
					return TYPE_103;
				}
				return TYPE_3;
			} else {
				return TYPE_2;
			}
		} else{
			return TYPE_100;
		}
	}

	/**
	 * Must match the eight TYPE_ values, because ListView keeps a recycle pool for each type and
	 * passes back only views of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 8;
	}

	/**
	 * Inflates a layout only when no recycled view is given. The ViewHolder then caches the child
	 * views, so later binds skip findViewById. Holder fields whose ids are missing from the chosen
	 * layout stay null.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
			switch (itemViewType) {
			case TYPE_0:
			// Left and right text layouts share one set of ids and differ only in which side the
			// bubble sits.
			case TYPE_1:
				if (itemViewType == TYPE_0) {
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_left, null);
				} else {
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_right, null);
				}
				holder = new ViewHolder();
				holder.tvUserHead = (CircleImageView) convertView
						.findViewById(R.id.iv_userhead);
				holder.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				holder.tvUserName = (TextView) convertView
						.findViewById(R.id.tv_username);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				holder.chatfrom_arrow = (ImageView) convertView
						.findViewById(R.id.chatfrom_arrow);
				holder.unread_icon = (ImageView) convertView
						.findViewById(R.id.unread_icon);
				holder.photo_layout = (RelativeLayout) convertView
						.findViewById(R.id.photo_layout);
				holder.msg_layout = (RelativeLayout) convertView
						.findViewById(R.id.msg_layout);
				holder.photo_img = (ImageView) convertView
						.findViewById(R.id.photo_img);
				holder.pro_layout = convertView.findViewById(R.id.pro_layout);
				holder.gif_layout = (RelativeLayout) convertView
						.findViewById(R.id.gif_layout);
				holder.dice_img = (ImageView) convertView
						.findViewById(R.id.dice_img);
				holder.gif_img = (GifImageView) convertView
						.findViewById(R.id.gif_img);
				holder.unsended_icon01 = (ImageView) convertView
						.findViewById(R.id.unsended_icon01);
				holder.unsended_icon02 = (ImageView) convertView
						.findViewById(R.id.unsended_icon02);
				holder.unsended_icon03 = (ImageView) convertView
						.findViewById(R.id.unsended_icon03);
				holder.msg_sending_pro = (ProgressBar) convertView
						.findViewById(R.id.msg_sending_pro);
				convertView.setTag(holder);
				break;
			// Admin, system and refuse-notify rows share the broadcast layout, which has an icon,
			// content text, a thumbnail and a small avatar.
			case TYPE_2:
			case TYPE_3:
			case TYPE_103:
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_admin, null);
				holder = new ViewHolder();
				holder.iv_broad = (CircleImageView) convertView
						.findViewById(R.id.iv_broad);
				holder.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				holder.tv_broadcontent = (TextView) convertView
						.findViewById(R.id.tv_broadcontent);
				holder.tv_dynamic_img = (ImageView) convertView
						.findViewById(R.id.tv_dynamic_img);
				holder.tv_userhead = (CircleImageView) convertView
						.findViewById(R.id.tv_userhead);
				convertView.setTag(holder);
				break;
			// Unrecognized message, unrecognized emoji and refusal rows share a layout with just
			// an icon and a line of text.
			case TYPE_100:
			case TYPE_101:
			case TYPE_102:
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_others, null);
				holder = new ViewHolder();
				holder.tvUserHead = (CircleImageView) convertView
						.findViewById(R.id.iv_usericon);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				convertView.setTag(holder);
				break;
			}
		} else {
			// Because each type has its own recycle pool, this holder was built for the same
			// layout as the type being bound.
			holder = (ViewHolder) convertView.getTag();
		}

		switch (itemViewType) {
		case TYPE_0:
			getViewFirst(position, holder);
			break;
		case TYPE_1:
			getViewSecond(position, holder);
			break;
		case TYPE_2:
			getViewAdmin(position, holder);
			break;
		case TYPE_3:
			getViewSystem(position, holder);
			break;
		case TYPE_102:
			getViewRefuse_Msg(position, holder);
			break;
		case TYPE_103:
			getViewRefuse_Notify(position, holder);
			break;
		case TYPE_100:
		case TYPE_101:
			getViewOther(position, holder, itemViewType);
			break;
		}
		return convertView;
	}

	/**
	 * Binds a refusal notice from the system. The other user's avatar opens their profile, and the
	 * first place their nickname appears in the content becomes a clickable link to that profile.
	 */
	private void getViewRefuse_Notify(final int position, ViewHolder holder) {
		final ChatMsgEntity entity = mlist.get(position);
		holder.iv_broad.setImageResource(R.drawable.notice_icon);
		String usericon_Uri = null;
		usericon_Uri = UserProfileDB.instance().queryUserProfileProfileThumb(MainParameter.SYSTEM_ID);
		if (usericon_Uri != null) {
			ImageLoader.getInstance().displayImage(usericon_Uri, holder.iv_broad, user_options);
		}
		holder.tv_dynamic_img.setVisibility(View.GONE);
		holder.tv_userhead.setVisibility(View.VISIBLE);
		holder.tv_userhead
				.setImageResource(R.drawable.usericon_default);
		ImageLoader.getInstance().displayImage(entity.otherUserProfileThumb, holder.tv_userhead,
				user_options, null);
		holder.tv_userhead
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						userRelationShip(entity.otherUserId);
					}
				});
		// Timestamp rule: the first and last rows always show their time. A middle row is compared
		// with the row above it, and the label is made INVISIBLE, keeping its space, when
		// Util.twoDateDistance returns true for the two dates. In a list of 5, rows 0 and 4 always
		// show the time and row 2 is compared with row 1.
		if (position > 0 && position < mlist.size() - 1) {
			ChatMsgEntity nextEntity = mlist.get(position - 1);
			if (Util.twoDateDistance(entity.date, nextEntity.date)) {
				holder.tvSendTime.setVisibility(View.INVISIBLE);
			} else {
				holder.tvSendTime.setVisibility(View.VISIBLE);
				holder.tvSendTime.setText(Util.msgDatefromNow(entity.date));
			}
		} else {
			holder.tvSendTime.setVisibility(View.VISIBLE);
			holder.tvSendTime.setText(Util.msgDatefromNow(entity.date));
		}

		SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(mContext, holder.tv_broadcontent, entity.content);
		SpannableString spStr = new SpannableString(mContentString);
		MyTextClickSpan clickSpan = new MyTextClickSpan(entity, this);
		// Finds the nickname in the raw content. If it is absent, indexOf returns -1 and no span
		// is added, so the text shows without a link.
		int index_start = entity.content.indexOf(entity.otherUserNick);
		int index_end = index_start + entity.otherUserNick.length();
		if(index_start >= 0) spStr.setSpan(clickSpan, index_start, index_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.tv_broadcontent.setMovementMethod(LinkMovementMethod.getInstance());
		holder.tv_broadcontent.setText(spStr,TextView.BufferType.SPANNABLE);
		holder.tv_userhead
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userRelationShip(entity.otherUserId);
			}
		});
		holder.tv_broadcontent
		.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				ShowChoiceDialog(entity, null);
				return false;
			}
		});
	}

	/**
	 * Binds the fixed refusal text that follows a refused message, with the system account's
	 * thumbnail if the profile database has one.
	 */
	private void getViewRefuse_Msg(int position, ViewHolder holder) {
		holder.tvUserHead.setImageResource(R.drawable.notice_icon);
		String usericon_Uri = null;
		usericon_Uri = UserProfileDB.instance().queryUserProfileProfileThumb(MainParameter.SYSTEM_ID);
		if (usericon_Uri != null) {
			ImageLoader.getInstance().displayImage(usericon_Uri,
					holder.tvUserHead, user_options);
		}
		holder.tvContent.setText("您不在对方关注人列表中,无法搭讪");
	}

	/**
	 * Tells the user that a message or emoji could not be shown, and makes the key phrase between
	 * s and str01 a link that starts an update check.
	 */
	private void getViewOther(int position, ViewHolder holder, int itemViewType) {
		holder.tvUserHead.setImageResource(R.drawable.notice_icon);
		String usericon_Uri = null;
		usericon_Uri = UserProfileDB.instance().queryUserProfileProfileThumb(MainParameter.SYSTEM_ID);
		if (usericon_Uri != null) {
			ImageLoader.getInstance().displayImage(usericon_Uri,
					holder.tvUserHead, user_options);
		}
		String s;
		if (itemViewType == TYPE_100) {
			s = "对方给你发了一条无法识别的信息,请尝试";
		} else{
			s = "对方给你发了一个无法识别的表情,请尝试";
		}
		String key = "更新版本";
		String str01 = "再查看";
		String str = s + key + str01;

		// The clickable span covers exactly the key's characters, from s.length() to s.length() +
		// key.length(). With a 19-character s and a 4-character key, it covers offsets 19 to 23.
		SpannableString content = new SpannableString(str);
		content.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
				UmengUpdateAgent.update(mContext);
				// Auto-popup is turned off so that the listener below chooses between the update
				// dialog and a toast.
				UmengUpdateAgent.setUpdateAutoPopup(false); 
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0:
							DialogUtils.showUpdateDialog(mContext);
							break;
						case 1:
							Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(mContext, "无法获取更新信息", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_SHORT).show();
							break;
						}
						// The listener removes itself once it has handled one result, so later
						// update checks elsewhere do not trigger this row's toasts.
						UmengUpdateAgent.setUpdateListener(null);
					}
				});
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(mContext.getResources().getColor(
						R.color.leftmenu_select_on_color));
				ds.setUnderlineText(false);
			}
		}, s.length(), s.length() + key.length(),
		0);
		// LinkMovementMethod is needed for ClickableSpan to get touch events inside a TextView.
		holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		holder.tvContent.setText(content, TextView.BufferType.SPANNABLE);
	}

	private void getViewSystem(final int position, ViewHolder holder) {
		showBroadView(position, holder, true);
	}

	private void getViewAdmin(int position, ViewHolder holder) {
		showBroadView(position, holder, false);
		
	}

	private void getViewSecond(int position, ViewHolder holder) {
		showView(position, holder);
	}

	private void getViewFirst(int position, ViewHolder holder) {
		showView(position, holder);

	}

	/**
	 * Rows whose message has reached the SENDED state are drawn from server data. Any other state
	 * is drawn from the local unsend_content copy and may start or offer a resend.
	 */
	private void showView(final int position, final ViewHolder holder) {
		final ChatMsgEntity entity = mlist.get(position);
		if (entity.sendstate == ChatMsgEntity.SENDED) {
			showSendedView(position, holder);
		} else {
			showUnSendedView(position, holder);
		}
	}

	/**
	 * Shared binder for system rows (isFromSystem true) and admin rows. Admin rows show
	 * emoji-converted text only and hide both the thumbnail and the avatar.
	 */
	private void showBroadView(int position, final ViewHolder holder,
			boolean isFromSystem) {
		final ChatMsgEntity entity = mlist.get(position);
		holder.iv_broad.setImageResource(R.drawable.notice_icon);
		String usericon_Uri = null;
		usericon_Uri = UserProfileDB.instance().queryUserProfileProfileThumb(MainParameter.SYSTEM_ID);
		if (usericon_Uri != null) {
			ImageLoader.getInstance().displayImage(usericon_Uri,
					holder.iv_broad, user_options);
		}
		if (position > 0 && position < mlist.size() - 1) {
			ChatMsgEntity nextEntity = mlist.get(position - 1);
			if (Util.twoDateDistance(entity.date, nextEntity.date)) {
				holder.tvSendTime.setVisibility(View.INVISIBLE);
			} else {
				holder.tvSendTime.setVisibility(View.VISIBLE);
				holder.tvSendTime.setText(Util.msgDatefromNow(entity.date));
			}
		} else {
			holder.tvSendTime.setVisibility(View.VISIBLE);
			holder.tvSendTime.setText(Util.msgDatefromNow(entity.date));
		}
		if (isFromSystem) {
			if (!entity.content.equals("")) {
				// These notification types show their content as plain text. Every other non-empty
				// system content gets a clickable span at its start that opens the other user's
				// profile.
				if (entity.type
						.equals(System_Notification.common_notify)
						|| entity.type
						.equals(System_Notification.hot_picture_notify)
						|| entity.type
						.equals(System_Notification.hot_people_notify)
						|| entity.type
						.equals(System_Notification.rate_notify)
						|| entity.type
						.equals(System_Notification.revoke_medal)
						|| entity.type
						.equals(System_Notification.channel_join_notify)
						|| entity.type
						.equals(System_Notification.channel_pass_notify)
						|| entity.type
						.equals(System_Notification.channel_reject_notify)
						|| entity.type
						.equals(System_Notification.report_success_notify)
						|| entity.type
						.equals(System_Notification.invite_channel)
						|| entity.type
						.equals(System_Notification.channel_manager_notify)
						|| entity.type.equals(System_Notification.new_feed_notify)
						|| entity.type
						.equals(System_Notification.feed_at_notify)) {
					holder.tv_broadcontent.setText(entity.content);
				} else{
					SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(mContext, holder.tv_broadcontent, entity.content);
					SpannableString spStr = new SpannableString(mContentString);
					MyTextClickSpan clickSpan = new MyTextClickSpan(entity, this);
					// The span starts at offset 0 and covers the nickname's length plus one
					// character. For a nickname "Ann" it covers offsets 0 to 4.
					spStr.setSpan(clickSpan, 0, entity.otherUserNick.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.tv_broadcontent.setMovementMethod(LinkMovementMethod.getInstance());
					holder.tv_broadcontent.setText(spStr,TextView.BufferType.SPANNABLE);
				}
			} else {
				holder.tv_broadcontent.setText(entity.content);
			}

			// Chooses between the two right-hand visuals by notification type: a thumbnail image
			// (the notification or channel thumbnail, or a fixed background for rate and medal
			// notices) or the other user's avatar. Types not listed here keep the visibility the
			// recycled view already had.
			if (entity.type
					.equals(System_Notification.common_notify)
					|| entity.type
					.equals(System_Notification.liked_notify)) {
				holder.tv_dynamic_img.setVisibility(View.VISIBLE);
				holder.tv_userhead.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						entity.system_NotificationThumbUrl,
						holder.tv_dynamic_img, options, null);
			} else if (entity.type
					.equals(System_Notification.comment_notify)) {
				holder.tv_dynamic_img.setVisibility(View.VISIBLE);
				holder.tv_userhead.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						entity.system_NotificationThumbUrl,
						holder.tv_dynamic_img, options, null);
			} else if (entity.type
					.equals(System_Notification.reply_comment_notify)) {
				holder.tv_dynamic_img.setVisibility(View.VISIBLE);
				holder.tv_userhead.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						entity.system_NotificationThumbUrl,
						holder.tv_dynamic_img, options, null);
			} else if (entity.type
					.equals(System_Notification.faved_notify)) {
				holder.tv_dynamic_img.setVisibility(View.GONE);
				holder.tv_userhead.setVisibility(View.VISIBLE);
				holder.tv_userhead
				.setImageResource(R.drawable.usericon_default);
				ImageLoader.getInstance().displayImage(entity.otherUserProfileThumb, holder.tv_userhead,
						user_options, null);
				holder.tv_userhead
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						userRelationShip(entity.otherUserId);
					}
				});
			} else if (entity.type
					.equals(System_Notification.hot_picture_notify)) {
				holder.tv_dynamic_img.setVisibility(View.VISIBLE);
				holder.tv_userhead.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						entity.system_NotificationThumbUrl,
						holder.tv_dynamic_img, options, null);
			} else if (entity.type
					.equals(System_Notification.hot_people_notify)) {
				holder.tv_dynamic_img.setVisibility(View.GONE);
				holder.tv_userhead.setVisibility(View.VISIBLE);
				holder.tv_userhead
				.setImageResource(R.drawable.usericon_default);
				ImageLoader.getInstance().displayImage(entity.otherUserProfileThumb, holder.tv_userhead,
						user_options, null);
				holder.tv_userhead
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switches the main screen's tab and closes the chat screen instead of
						// opening a new activity.
						MyApplication.getInstance().switchTabMenu(
								2001, 1);
						((Activity) mContext).finish();
						((Activity) mContext)
						.overridePendingTransition(
								android.R.anim.fade_in,
								R.anim.slide_out_to_right);
					}
				});
			} else if (entity.type
					.equals(System_Notification.rate_notify)) {
				holder.tv_dynamic_img.setVisibility(View.VISIBLE);
				holder.tv_userhead.setVisibility(View.GONE);
				holder.tv_dynamic_img
				.setBackgroundResource(R.drawable.img_rate_notify);
			} else if (entity.type
					.equals(System_Notification.revoke_medal)) {
				holder.tv_dynamic_img.setVisibility(View.VISIBLE);
				holder.tv_userhead.setVisibility(View.GONE);
				holder.tv_dynamic_img
				.setBackgroundResource(R.drawable.img_revoke_medal);
			} else if (entity.type
					.equals(System_Notification.channel_pass_notify)
					|| entity.type
					.equals(System_Notification.channel_reject_notify)
					|| entity.type
					.equals(System_Notification.invite_channel)
					|| entity.type
					.equals(System_Notification.channel_manager_notify)) {
				holder.tv_dynamic_img.setVisibility(View.VISIBLE);
				holder.tv_userhead.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						entity.channel.thumbUrl, holder.tv_dynamic_img,
						options);
			} else if (entity.type
					.equals(System_Notification.channel_join_notify)
					|| entity.type
					.equals(System_Notification.report_success_notify)) {
				holder.tv_dynamic_img.setVisibility(View.GONE);
				holder.tv_userhead.setVisibility(View.VISIBLE);
				holder.tv_userhead
				.setImageResource(R.drawable.usericon_default);
				ImageLoader.getInstance().displayImage(entity.otherUserProfileThumb, holder.tv_userhead,
						user_options, null);
				holder.tv_userhead
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						userRelationShip(entity.otherUserId);
					}
				});
			} else if (entity.type
					.equals(System_Notification.feed_at_notify)) {
				holder.tv_dynamic_img.setVisibility(View.VISIBLE);
				holder.tv_userhead.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						entity.system_NotificationThumbUrl,
						holder.tv_dynamic_img, options, null);
			}
			
			// The entity goes in the view's tag, and the listener reads it back from the clicked
			// view.
			holder.tv_dynamic_img.setTag(entity);
			holder.tv_dynamic_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatMsgEntity entity = (ChatMsgEntity) v.getTag();
					// Routes a thumbnail tap by type. Rate and medal notices do nothing. The four
					// channel types open a channel screen with the channel serialized in the
					// bundle. Feed mentions and any type not listed open the related dynamic.
					if (entity.type.equals(System_Notification.feed_at_notify)) {
						showSystemMsgDynamic(entity);
					}else if (entity.type.equals(System_Notification.rate_notify)
							|| entity.type
							.equals(System_Notification.revoke_medal))
						return;
					else if (entity.type
							.equals(System_Notification.hot_picture_notify)) {
						// Same tab switch as the hot-people avatar: change the main tab, finish
						// this activity and play a fade and slide-out transition.
						MyApplication.getInstance().switchTabMenu(
								2001, 1);
						((Activity) mContext).finish();
						((Activity) mContext)
						.overridePendingTransition(
								android.R.anim.fade_in,
								R.anim.slide_out_to_right);
					} else if (entity.type
							.equals(System_Notification.channel_pass_notify)) {
						Intent intent = new Intent(mContext,
								Activity_Channel_ExaminePass.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("channel", entity.channel);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((Activity) mContext)
						.overridePendingTransition(
								R.anim.slide_in_from_right,
								android.R.anim.fade_out);
					} else if (entity.type
							.equals(System_Notification.channel_reject_notify)) {
						Intent intent = new Intent(mContext,
								Activity_Channel_ExamineFailed.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("channel", entity.channel);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((Activity) mContext)
						.overridePendingTransition(
								R.anim.slide_in_from_right,
								android.R.anim.fade_out);
					} else if (entity.type
							.equals(System_Notification.invite_channel)) {
						Intent intent = new Intent(mContext,
								Activity_Channel_Dynamics.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("channel", entity.channel);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((Activity) mContext)
						.overridePendingTransition(
								R.anim.slide_in_from_right,
								android.R.anim.fade_out);
					} else if (entity.type
							.equals(System_Notification.channel_manager_notify)) {
						Intent intent = new Intent(mContext,
								Activity_Channel_Dynamics.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("channel", entity.channel);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((Activity) mContext)
						.overridePendingTransition(
								R.anim.slide_in_from_right,
								android.R.anim.fade_out);
					} else {
						showSystemMsgDynamic(entity);
					}
				}
			});
		} else {
			// Admin content is converted for emoji only. No profile link is added, and both side
			// images are hidden.
			SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(mContext, holder.tv_broadcontent, entity.content);
			holder.tv_broadcontent.setText(mContentString);
			holder.tv_dynamic_img.setVisibility(View.GONE);
			holder.tv_userhead.setVisibility(View.GONE);
		}
		holder.tv_broadcontent
		.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				ShowChoiceDialog(entity, null);
				return false;
			}
		});
	}

	/**
	 * Binds the user's own message that is not yet confirmed sent. Content comes from
	 * unsend_content, which holds the local text, emoji name, dice value or the path of a photo or
	 * voice file. A SENDING row starts reSendMsg as soon as it is bound. An UNSENDED row shows a
	 * retry icon that starts reSendMsg when tapped.
	 */
	private void showUnSendedView(final int position, final ViewHolder holder) {
		final ChatMsgEntity entity = mlist.get(position);
		if (holder.tvUserName != null) {
			holder.tvUserName.setVisibility(View.GONE);
		}
		// Unsent rows are always the local user's, so the avatar and its profile link come from
		// the stored own profile, not from the entity.
		final String usericon_Uri = ResourceManager.mMyProfile.profileThumb;
		if (holder.tvUserHead != null) {
			holder.tvUserHead
			.setImageResource(R.drawable.usericon_default);
			ImageLoader.getInstance().displayImage(usericon_Uri,
					holder.tvUserHead, user_options, null);
		}
		if (holder.tvUserHead != null) {
			holder.tvUserHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					userRelationShip(ResourceManager.mMyProfile.userId);
				}
			});
		}
		if (position > 0 && position < mlist.size() - 1) {
			ChatMsgEntity nextEntity = mlist.get(position - 1);
			if (Util.twoDateDistance(entity.date, nextEntity.date)) {
				holder.tvSendTime.setVisibility(View.INVISIBLE);
			} else {
				holder.tvSendTime.setVisibility(View.VISIBLE);
				holder.tvSendTime.setText(Util.msgDatefromNow(entity.date));
			}
		} else {
			holder.tvSendTime.setVisibility(View.VISIBLE);
			holder.tvSendTime.setText(Util.msgDatefromNow(entity.date));
		}
		// Clears any compound drawable and click listener a recycled voice row left behind before
		// this row's type sets its own.
		holder.tvContent.setCompoundDrawables(null, null, null, null);
		holder.tvContent.setOnClickListener(null);
		if (entity.type.equals("text")) {
			SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(mContext, holder.tvContent, entity.unsend_content);
			if (holder.tvContent != null) {
				holder.tvContent.setText(mContentString);
			}
			holder.unread_icon.setVisibility(View.GONE);
			holder.photo_layout.setVisibility(View.GONE);
			holder.gif_layout.setVisibility(View.GONE);
			holder.msg_layout.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.VISIBLE);
			// Binding triggers the send. Because getView runs again on each scroll or refresh,
			// reSendMsg's in-flight check is what keeps one entity from being sent twice.
			if (entity.sendstate == ChatMsgEntity.SENDING) {
				holder.msg_sending_pro.setVisibility(View.VISIBLE);
				reSendMsg(entity, holder.msg_sending_pro);
			} else{
				holder.tvContent
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						ShowChoiceDialog(entity, holder.msg_sending_pro);
						return false;
					}
				});
			}
			if (entity.sendstate == ChatMsgEntity.UNSENDED) {
				holder.unsended_icon01.setVisibility(View.VISIBLE);
				holder.msg_sending_pro.setVisibility(View.GONE);
				holder.unsended_icon01.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						holder.msg_sending_pro.setVisibility(View.VISIBLE);
						reSendMsg(entity, holder.msg_sending_pro);
					}
				});
			} else{
				holder.unsended_icon01.setVisibility(View.GONE);
			}
		} else if (entity.type.equals("emotion")) {
			holder.photo_layout.setVisibility(View.GONE);
			holder.msg_layout.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.INVISIBLE);
			holder.unread_icon.setVisibility(View.GONE);
			holder.gif_layout.setVisibility(View.VISIBLE);
			holder.gif_img.setVisibility(View.VISIBLE);
			holder.dice_img.setVisibility(View.GONE);
			int size = Util.dip2px(mContext, 65);
			String typeString = "";
			if (entity.content.length() > 0) {
				typeString = entity.content;
			} else{
				typeString = entity.unsend_content;
			}

			// Emoji whose name starts with gif_emoji_ are drawn at 65dp square, and all others at
			// 110dp. The name comes from content when it is non-empty, otherwise from
			// unsend_content.
			size = typeString.startsWith("gif_emoji_") ? Util.dip2px(mContext, 65) : Util.dip2px(mContext, 110);
			ViewGroup.LayoutParams params = holder.gif_img.getLayoutParams();
			params.width = size;
			params.height = size;
			holder.gif_img.setLayoutParams(params);
			// Unsent emotions resolve the drawable from unsend_content. The sent branch uses
			// content instead.
			int resId = mContext.getResources().getIdentifier(entity.unsend_content, "drawable",mContext.getPackageName());
			if (resId == 0) {
				resId = gifWithChineseName_ResId(entity.unsend_content);
			}

			// Decodes the GIF only the first time a position is bound and caches the result, even
			// when it is null. A new drawable starts paused if the list is currently scrolling, so
			// the animation waits until playGIF resumes it.
			if (GifViews.get(position) == null) {
				GifDrawable gd = null;
				if (resId != 0) {
					try {
						gd = new GifDrawable(mContext.getResources(), resId);
						holder.gif_img.setImageDrawable(gd);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				if (gd != null) {
					if (ResourceManager.isChatRoomListviewScrolling) {
						gd.pause();
					}
				}
				GifViews.put(position, gd);
			} else {
				holder.gif_img.setImageDrawable(GifViews.get(position));
				if (ResourceManager.isChatRoomListviewScrolling) {
					GifViews.get(position).pause();
				}
			}

			if (entity.sendstate == ChatMsgEntity.SENDING) {
				reSendMsg(entity, null);
			} else {
				holder.gif_img.setOnClickListener(null);
				holder.gif_img
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						ShowChoiceDialog(entity, null);
						return false;
					}
				});
			}
			if (entity.sendstate == ChatMsgEntity.UNSENDED) {
				holder.unsended_icon03.setVisibility(View.VISIBLE);
				holder.msg_sending_pro.setVisibility(View.GONE);
				holder.unsended_icon03
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						holder.msg_sending_pro.setVisibility(View.VISIBLE);
						reSendMsg(entity, holder.msg_sending_pro);
					}
				});
			} else{
				holder.unsended_icon03.setVisibility(View.GONE);
			}
		} else if (entity.type.equals("photo")) {
			holder.photo_layout.setVisibility(View.VISIBLE);
			holder.msg_layout.setVisibility(View.GONE);
			holder.gif_layout.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.INVISIBLE);
			holder.unread_icon.setVisibility(View.GONE);
			String thumbUrl = "file://"+entity.unsend_content;
			ImageLoader.getInstance().displayImage(thumbUrl, holder.photo_img, options, null);
			if (entity.sendstate == ChatMsgEntity.SENDING) {
				reSendMsg(entity, holder.pro_layout);
			} else{
				holder.photo_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext, PictureBrowserforSingle.class);
						// LOCALURIKEY tells the picture browser that URLKEY holds a local path,
						// not a server URL.
						mIntent.putExtra(PictureBrowserforSingle.LOCALURIKEY, true);
						mIntent.putExtra(PictureBrowserforSingle.URLKEY, entity.unsend_content);
						mContext.startActivity(mIntent);
						((Activity) mContext).overridePendingTransition(
								R.anim.slide_in_from_right,
								android.R.anim.fade_out);
					}
				});
				holder.photo_img
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						ShowChoiceDialog(entity, holder.pro_layout);
						return false;
					}
				});
			}

			if (entity.sendstate == ChatMsgEntity.UNSENDED) {
				holder.unsended_icon02.setVisibility(View.VISIBLE);
				holder.msg_sending_pro.setVisibility(View.GONE);
				holder.unsended_icon02.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						holder.msg_sending_pro.setVisibility(View.VISIBLE);
						reSendMsg(entity, holder.msg_sending_pro);
					}
				});
			} else{
				holder.unsended_icon02.setVisibility(View.GONE);
			}

		} else if (entity.type.equals("voice")) {
			holder.photo_layout.setVisibility(View.GONE);
			holder.msg_layout.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.gif_layout.setVisibility(View.GONE);
			Drawable drawable;
			drawable = mContext.getResources().getDrawable(
					R.drawable.fragment_chatroom_voicemsg_icon_right);
			// Draws the voice icon at two-thirds of its natural size. The handler's animation
			// frames use the same scaling.
			drawable.setBounds(0, 0, drawable.getMinimumWidth() * 2 / 3,
					drawable.getMinimumHeight() * 2 / 3);
			holder.tvContent.setCompoundDrawables(null, null, drawable, null);
			holder.tvContent.setText("  " + entity.voiceLength + "\"  ");
			holder.unread_icon.setVisibility(View.GONE);
			if (entity.sendstate == ChatMsgEntity.SENDING) {
				holder.msg_sending_pro.setVisibility(View.VISIBLE);
				reSendMsg(entity, holder.msg_sending_pro);
			} else{
				holder.tvContent.setClickable(true);
				holder.tvContent.setTag(holder);
				holder.tvContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Plays the recording straight from its local path. No download is needed
						// because the file was recorded on this device.
						File file = new File(entity.unsend_content);
						if (!file.exists()) {
							Toast.makeText(mContext, "录音文件不存在",Toast.LENGTH_SHORT).show();
						} else{
							VoiceInfo info = new VoiceInfo();
							info.entity = entity;
							info.voiceFile = file;
							info.voiceTv = holder.tvContent;
							playRecorder(info);
						}
					}
				});
				holder.tvContent
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						ShowChoiceDialog(entity, holder.msg_sending_pro);
						return false;
					}
				});
			}
			if (entity.sendstate == ChatMsgEntity.UNSENDED) {
				holder.unsended_icon01.setVisibility(View.VISIBLE);
				holder.msg_sending_pro.setVisibility(View.GONE);
				holder.unsended_icon01.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						holder.msg_sending_pro.setVisibility(View.VISIBLE);
						reSendMsg(entity, holder.msg_sending_pro);
					}
				});
			} else{
				holder.unsended_icon01.setVisibility(View.GONE);
			}
		} else if (entity.type.equals("dice")) {
			holder.photo_layout.setVisibility(View.GONE);
			holder.msg_layout.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.INVISIBLE);
			holder.unread_icon.setVisibility(View.GONE);
			holder.gif_layout.setVisibility(View.VISIBLE);
			holder.gif_img.setVisibility(View.GONE);
			holder.dice_img.setVisibility(View.VISIBLE);
			holder.unsended_icon03.setVisibility(View.GONE);
			// Shows the final face first, so a row that does not animate still shows its value.
			setDiceImg(entity, holder.dice_img);
			if (entity.sendstate == ChatMsgEntity.SENDING) {
				// Only the newest row animates, and only once per entity id. After a 200 ms delay
				// the roll animation starts, and at 1600 ms it stops, the final face is set and
				// the message is sent. Older SENDING dice rows just show their face and are not
				// sent from here.
				if (position == mlist.size() - 1) {
					if (sendedMsgMaps.get(entity.id) == null || !sendedMsgMaps.get(entity.id)) {
						sendedMsgMaps.put(entity.id, true);
						holder.dice_img.setBackgroundResource(R.drawable.animation_dice);
						final AnimationDrawable animationDrawable = (AnimationDrawable) holder.dice_img.getBackground();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								animationDrawable.start();
							}
						}, 200);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								animationDrawable.stop();
								setDiceImg(entity, holder.dice_img);
								reSendMsg(entity, null);
							}
						}, 1600);
					}
				} else {
					setDiceImg(entity, holder.dice_img);
				}
			} else {
				holder.dice_img.setOnClickListener(null);
				holder.dice_img
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						ShowChoiceDialog(entity, null);
						return false;
					}
				});

				if (entity.sendstate == ChatMsgEntity.UNSENDED) {
					holder.unsended_icon03.setVisibility(View.VISIBLE);
					holder.msg_sending_pro.setVisibility(View.GONE);
					holder.unsended_icon03
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							holder.msg_sending_pro.setVisibility(View.VISIBLE);
							reSendMsg(entity, holder.msg_sending_pro);
						}
					});
				}
			}
		}
	}

	/**
	 * Shows the face for a value from 1 to 6. A one-character content is used as the value,
	 * otherwise unsend_content is. Unparseable text leaves the value at 1. A parsed value outside
	 * 1 to 6 matches no case and leaves the background unchanged, so content "4" shows dice_4.
	 */
	private void setDiceImg(ChatMsgEntity entity, ImageView dice_img) {
		int number = 1;
		try {
			number = Integer.valueOf(entity.content.length() == 1 ? entity.content : entity.unsend_content);
		} catch (Exception e) {
		}

		switch (number) {
		case 1:
			dice_img.setBackgroundResource(R.drawable.dice_1);
			break;
		case 2:
			dice_img.setBackgroundResource(R.drawable.dice_2);
			break;
		case 3:
			dice_img.setBackgroundResource(R.drawable.dice_3);
			break;
		case 4:
			dice_img.setBackgroundResource(R.drawable.dice_4);
			break;
		case 5:
			dice_img.setBackgroundResource(R.drawable.dice_5);
			break;
		case 6:
			dice_img.setBackgroundResource(R.drawable.dice_6);
			break;
		}
	}
	/**
	 * Binds a message that has been confirmed sent, from either side. Own rows use the stored own
	 * avatar and other rows use the entity's thumbnail. Photos, voice and emoji come from server
	 * fields such as thumbUrl, photoUrl and content.
	 */
	private void showSendedView(final int position, final ViewHolder holder) {
		final ChatMsgEntity entity = mlist.get(position);
		int msgForm = entity.msgForm;
		if (holder.tvUserName != null) {
			holder.tvUserName.setVisibility(View.GONE);
		}
		String uri = entity.profileThumb;
		if (msgForm == ChatMsgEntity.FROMME) {
			uri = ResourceManager.mMyProfile.profileThumb;
		}
		final String usericon_Uri = uri;
		if (holder.tvUserHead != null) {
			holder.tvUserHead
			.setImageResource(R.drawable.usericon_default);
			ImageLoader.getInstance().displayImage(usericon_Uri,
					holder.tvUserHead, user_options, null);
		}
		if (holder.tvUserHead != null) {
			holder.tvUserHead.setTag(entity);
			holder.tvUserHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					userRelationShip(entity.userId);
				}
			});
		}
		if (position > 0 && position < mlist.size() - 1) {
			ChatMsgEntity nextEntity = mlist.get(position - 1);
			if (Util.twoDateDistance(entity.date, nextEntity.date)) {
				holder.tvSendTime.setVisibility(View.INVISIBLE);
			} else {
				holder.tvSendTime.setVisibility(View.VISIBLE);
				holder.tvSendTime.setText(Util.msgDatefromNow(entity.date));
			}
		} else {
			holder.tvSendTime.setVisibility(View.VISIBLE);
			holder.tvSendTime.setText(Util.msgDatefromNow(entity.date));
		}
		holder.tvContent.setCompoundDrawables(null, null, null, null);
		holder.tvContent.setOnClickListener(null);
		if (entity.type.equals("text")) {
			SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(mContext, holder.tvContent, entity.content);
			holder.tvContent.setCompoundDrawables(null, null, null, null);
			holder.tvContent.setText(mContentString);
			holder.unread_icon.setVisibility(View.GONE);
			holder.photo_layout.setVisibility(View.GONE);
			holder.gif_layout.setVisibility(View.GONE);
			holder.msg_layout.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent
			.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					ShowChoiceDialog(entity, null);
					return false;
				}
			});

		} else if (entity.type.equals("photo")) {
			holder.photo_layout.setVisibility(View.VISIBLE);
			holder.msg_layout.setVisibility(View.GONE);
			holder.gif_layout.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.INVISIBLE);
			holder.unread_icon.setVisibility(View.GONE);
			// Shows the thumbnail, and a tap opens photoUrl, the full image, in the picture
			// browser.
			String thumbUrl = entity.thumbUrl;
			ImageLoader.getInstance().displayImage(thumbUrl,
					holder.photo_img, options, null);
			holder.photo_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext,
							PictureBrowserforSingle.class);
					mIntent.putExtra(PictureBrowserforSingle.URLKEY,
							entity.photoUrl);
					mContext.startActivity(mIntent);
					((Activity) mContext)
					.overridePendingTransition(
							R.anim.slide_in_from_right,
							android.R.anim.fade_out);

				}
			});
			holder.photo_img
			.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					ShowChoiceDialog(entity, holder.pro_layout);
					return false;
				}
			});
		} else if (entity.type.equals("emotion")) {
			holder.photo_layout.setVisibility(View.GONE);
			holder.msg_layout.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.INVISIBLE);
			holder.unread_icon.setVisibility(View.GONE);
			holder.gif_layout.setVisibility(View.VISIBLE);
			holder.gif_img.setVisibility(View.VISIBLE);
			holder.dice_img.setVisibility(View.GONE);

			int size = Util.dip2px(mContext, 65);
			String typeString = "";
			if (entity.content.length() > 0) {
				typeString = entity.content;
			} else {
				typeString = entity.unsend_content;
			}

			size = typeString.startsWith("gif_emoji_") ? Util.dip2px(mContext, 65) : Util.dip2px(mContext, 110);
			ViewGroup.LayoutParams params = holder.gif_img.getLayoutParams();
			params.width = size;
			params.height = size;
			holder.gif_img.setLayoutParams(params);
			// Sent emotions resolve the drawable from content. The GIF cache, size and scrolling
			// rules match the unsent branch.
			int resId = mContext.getResources().getIdentifier(entity.content, "drawable", mContext.getPackageName());
			if (resId == 0) {
				resId = gifWithChineseName_ResId(entity.content);
			}
			if (GifViews.get(position) == null) {
				GifDrawable gd = null;
				if (resId != 0) {
					try {
						gd = new GifDrawable(mContext.getResources(), resId);
						holder.gif_img.setImageDrawable(gd);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				if (gd != null) {
					if (ResourceManager.isChatRoomListviewScrolling) {
						gd.pause();
					}
				}
				GifViews.put(position, gd);
			} else {
				holder.gif_img.setImageDrawable(GifViews.get(position));
				if (ResourceManager.isChatRoomListviewScrolling) {
					GifViews.get(position).pause();
				}
			}
			holder.gif_img.setOnClickListener(null);
			holder.gif_img
			.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					ShowChoiceDialog(entity, null);
					return false;
				}
			});
		} else if (entity.type.equals("voice")) {
			holder.photo_layout.setVisibility(View.GONE);
			holder.msg_layout.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.gif_layout.setVisibility(View.GONE);
			Drawable drawable;
			if (msgForm == ChatMsgEntity.FROMME) {
				drawable = mContext.getResources().getDrawable(
						R.drawable.fragment_chatroom_voicemsg_icon_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth() * 2 / 3,
						drawable.getMinimumHeight() * 2 / 3);
				holder.tvContent.setCompoundDrawables(null, null, drawable,
						null);
			} else {
				drawable = mContext.getResources().getDrawable(
						R.drawable.fragment_chatroom_voicemsg_icon_left);
				drawable.setBounds(0, 0, drawable.getMinimumWidth() * 2 / 3,
						drawable.getMinimumHeight() * 2 / 3);
				holder.tvContent.setCompoundDrawables(drawable, null, null,
						null);
			}
			holder.tvContent.setText("  " + entity.voiceLength + "\"  ");

			// An incoming voice message counts as unread while its cache file, named by the MD5 of
			// its content URL, does not exist. It shows the unread dot and joins voiceList once,
			// deduplicated by entity id, and the list is then re-sorted.
			if (msgForm == ChatMsgEntity.FROMUSER) {
				File file = new File(ResourceManager.RECORD_CACHE_DIR + "/"
						+ Util.md5(entity.content));
				if (!file.exists()) {
					holder.unread_icon.setVisibility(View.VISIBLE);
					boolean isAdded = false;
					for (int i = 0; i < voiceList.size(); i++) {
						if (voiceList.get(i).entity.id.equals(entity.id)) {
							isAdded = true;
							break;
						}
					}
					if (!isAdded) {
						VoiceInfo info = new VoiceInfo();
						info.position = position;
						info.entity = entity;
						info.voiceFile = file;
						info.voiceTv = holder.tvContent;
						info.unread_icon = holder.unread_icon;
						voiceList.add(info);
						VoiceComparator.Sort(voiceList);
					}
				} else{
					holder.unread_icon.setVisibility(View.GONE);
				}
			} else {
				holder.unread_icon.setVisibility(View.GONE);
				// The user's own sent voice is prefetched into the cache in the background so
				// later taps can play it without waiting.
				final File file = new File(ResourceManager.RECORD_CACHE_DIR+ "/"+ Util.md5(entity.content));
				if (!file.exists()) {
					new Thread() {
						public void run() {
							boolean flag= Util.downLoadFile(entity.content,Util.type_voice);
							if(!flag){//请求不成功，但文件已经生成,防止假文件混入
								if(file.exists()){
									file.delete();
								}
							}
						}
					}.start();
				}
			}

			holder.tvContent.setClickable(true);
			holder.tvContent.setTag(holder);
			holder.tvContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// An unread message starts sequential playback from its index in voiceList. A
					// read message plays alone: it is downloaded first if the cache file is
					// missing, and otherwise played straight away.
					boolean isUnRead = false;
					int startNum = 0;
					for (int i = 0; i < voiceList.size(); i++) {
						if (voiceList.get(i).entity.id.equals(entity.id)) {
							isUnRead = true;
							startNum = i;
							break;
						}
					}

					if (isUnRead) {
						startPlayVoiceList(startNum);
					} else{
						final File file = new File(ResourceManager.RECORD_CACHE_DIR+ "/"+ Util.md5(entity.content));
						if (!file.exists()) {
							// The holder comes from the tapped view's tag. Its unread dot is
							// hidden during the download, and DOWNLOAD_FAILED shows it again.
							final ViewHolder holder1 = (ViewHolder) v.getTag();
							holder1.unread_icon.setVisibility(View.INVISIBLE);
							// Downloads off the main thread and passes the result to the handler,
							// because playback and the view changes must run on the handler's
							// thread.
							new Thread() {
								public void run() {
									boolean flag = Util.downLoadFile(entity.content,Util.type_voice);
									if(flag){
										VoiceInfo info = new VoiceInfo();
										info.entity = entity;
										info.voiceFile = file;
										info.voiceTv = (TextView) v;
										Message msgMessage = new Message();
										msgMessage.what = DOWNLOAD_SUCC;
										msgMessage.obj = info;
										handler.sendMessage(msgMessage);
									} else{
										if(file.exists()){//请求不成功，但文件已经生成,防止假文件混入
											file.delete();
										}
										Message msgMessage = new Message();
										msgMessage.what = DOWNLOAD_FAILED;
										msgMessage.obj = holder1.unread_icon;
										handler.sendMessage(msgMessage);
									}
								}
							}.start();
						} else {
							VoiceInfo info = new VoiceInfo();
							info.position = position;
							info.entity = entity;
							info.voiceFile = file;
							info.voiceTv = holder.tvContent;
							playRecorder(info);
						}
					}
				}
			});
			holder.tvContent
			.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					ShowChoiceDialog(entity, null);
					return false;
				}
			});
		} else if (entity.type.equals("dice")) {
			holder.photo_layout.setVisibility(View.GONE);
			holder.msg_layout.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.INVISIBLE);
			holder.unread_icon.setVisibility(View.GONE);
			holder.gif_layout.setVisibility(View.VISIBLE);
			holder.gif_img.setVisibility(View.GONE);
			holder.dice_img.setVisibility(View.VISIBLE);
			setDiceImg(entity, holder.dice_img);
			holder.dice_img.setOnClickListener(null);
			holder.dice_img
			.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					ShowChoiceDialog(entity, null);
					return false;
				}
			});
		}
	}

	/**
	 * Opens the dynamic named by the notification's id. It fills the static
	 * Activity_Dynamic_show.DynamicsPhotos_list with that one item and passes position 0. If the
	 * id does not parse as an integer, the exception is caught and nothing opens.
	 */
	private void showSystemMsgDynamic(ChatMsgEntity entity) {
		try {
			DynamicsPhotos mDynamicsPhotos = new DynamicsPhotos();
			mDynamicsPhotos.dynamicId = Integer
					.valueOf(entity.system_NotificationDynamicId);
			mDynamicsPhotos.thumbUrl = entity.system_NotificationThumbUrl;
			Activity_Dynamic_show.DynamicsPhotos_list.clear();
			Activity_Dynamic_show.DynamicsPhotos_list.add(mDynamicsPhotos);
			Intent mIntent = new Intent(mContext,
					Activity_Dynamic_show.class);
			mIntent.putExtra(Activity_Dynamic_show.POSITIONKEY, 0);
			mContext.startActivity(mIntent);
			((Activity) mContext).overridePendingTransition(
					R.anim.slide_in_from_right,
					android.R.anim.fade_out);
		} catch (Exception e) {
		}
	}
	/**
	 * Passes the target user to the profile screen through the static
	 * ResourceManager.mUserProfile, which is replaced by a new profile holding only the user id,
	 * instead of through the intent.
	 */
	private void userRelationShip(String toUserId) {
		ResourceManager.mUserProfile = new UserProfile();
		ResourceManager.mUserProfile.userId = toUserId;
		mContext.startActivity(new Intent(mContext,
				Activity_Userprofile.class));
		((Activity) mContext).overridePendingTransition(
				R.anim.slide_in_from_right,
				android.R.anim.fade_out);
	}

	/**
	 * Long-press menu whose entries depend on send state and type. The click handler maps an index
	 * to an action using the same rules, so the two must change together. Unsent text: 0 resend, 1
	 * delete, 2 copy. Unsent other: 0 resend, 1 delete. Sent photo: 0 delete, 1 copy URL, 2 save.
	 * Sent text: 0 delete, 1 copy. Anything else: 0 delete.
	 */
	private void ShowChoiceDialog(final ChatMsgEntity entity, final View mView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		CharSequence[] itemsIds ;
		if (entity.sendstate == ChatMsgEntity.UNSENDED) {
			if (entity.type.equals("text")) {
				itemsIds = new CharSequence[] { "重发", "删除", "复制" };
			} else{
				itemsIds = new CharSequence[] { "重发", "删除" };
			}
		} else{
			if (entity.type.equals("photo")) {
				itemsIds = new CharSequence[] { "删除","复制","保存到本地" };
			} else if (entity.type.equals("text")) {
				itemsIds = new CharSequence[] { "删除","复制"};
			} else{
				itemsIds = new CharSequence[] { "删除"};
			}
		}
		builder.setItems(itemsIds, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (entity.sendstate == ChatMsgEntity.UNSENDED) {
						reSendMsg(entity, mView);
					} else{
						deleteChatNote(entity);
					}
					break;
				// Index 1 copies for sent text and sent photos. For an unsent message, index 1 is
				// the delete entry.
				case 1:
					if(entity.sendstate != ChatMsgEntity.UNSENDED&&entity.type.equals("text")){
						// Sent text copies unsend_content when it has any, which is true for the
						// user's own messages, and otherwise the received content.
						Util.clipText(mContext, entity.unsend_content.length()>0?entity.unsend_content:entity.content);
					}
					else if(entity.sendstate != ChatMsgEntity.UNSENDED&&entity.type.equals("photo")){
						// A sent photo's copy takes the address that opening it shows.
						Util.clipText(mContext, entity.photoUrl);
					}
					else{
						deleteChatNote(entity);
					}
					break;
				// Index 2 is copy for unsent text and save for sent photos. For own photos the
				// watermark is drawn on the local original, and for received photos the full image
				// is saved from its URL.
				case 2:
					if(entity.sendstate == ChatMsgEntity.UNSENDED&&entity.type.equals("text")){
						Util.clipText(mContext, entity.unsend_content);
					}
					else if(entity.sendstate != ChatMsgEntity.UNSENDED&&entity.type.equals("photo")){
						if(entity.msgForm==ChatMsgEntity.FROMME){
							savepic_owner(entity);
						}
						else{
							savepic(entity);
						}
					}
					break;
				}
			}
		});
		Dialog ChoiceDialog = builder.create();
		ChoiceDialog.setCanceledOnTouchOutside(true);
		ChoiceDialog.show();
	}

	/**
	 * Decodes the local photo file, passing 1024 to Util.decodeFile. It then adds a "by" watermark
	 * with the chat partner's nickname and hands the result to Util.compressPhoto. If decoding or
	 * watermarking returns null, nothing is saved.
	 */
	protected void savepic_owner(ChatMsgEntity entity) {
		Bitmap bmp = Util.decodeFile(new File(entity.unsend_content), 1024);
		if(bmp!=null){
			Bitmap loadedImage = zy_Utils.watermarkBitmap(	mContext, bmp, "by "+mPrivateChat.nickname);
			if(loadedImage!=null){
				Util.compressPhoto(mContext, loadedImage);	
			}
		}
	}

	private void savepic(ChatMsgEntity entity) {
		Util.savephototoLocal(mContext, entity.photoUrl, mPrivateChat.nickname);
	}

	/**
	 * Removes the message from the list and refreshes at once. Unless unNeedDB is set, it then
	 * deletes the stored note and rewrites the conversation summary from the new last message, or
	 * resets it to empty text with SENDED state when none is left.
	 */
	private void deleteChatNote(final ChatMsgEntity entity) {

		mlist.remove(entity);
		// GIF drawables are cached by position. Removing an entry shifts every later position, so
		// the cache is dropped and rebuilt on the next bind.
		GifViews.clear();
		notifyDataSetChanged();
		if (!unNeedDB) {
			ChatsDB.instance().deleteChatNote(entity.id, entity.userId);
			if (mlist.size() > 0) {
				ChatMsgEntity mcChatMsgEntity = mlist.get(mlist.size() - 1);
				mPrivateChat.type = mcChatMsgEntity.type;
				mPrivateChat.content = mcChatMsgEntity.unsend_content;
				mPrivateChat.lastMsgSendState = mcChatMsgEntity.sendstate;
				ChatsDB.instance().updateChatContent(mPrivateChat);
			} else {
				mPrivateChat.type = "text";
				mPrivateChat.content = "";
				mPrivateChat.lastMsgSendState = ChatMsgEntity.SENDED;
				ChatsDB.instance().updateChatContent(mPrivateChat);
			}
		}
	}


	/**
	 * Finds the first emoji entry that ends with the given name and looks up the drawable named
	 * after the text before the entry's first comma, without its file extension. An entry
	 * "abc.gif,name" yields drawable "abc". No match returns 0.
	 */
	private int gifWithChineseName_ResId(String name) {
		int resId = 0;
		for (int i = 0; i < gifFaceWithChineseNameList.size(); i++) {
			if (gifFaceWithChineseNameList.get(i).endsWith(name)) {
				String[] text = gifFaceWithChineseNameList.get(i).split(",");
				String fileName = text[0].substring(0, text[0].lastIndexOf("."));
				resId = mContext.getResources().getIdentifier(fileName,"drawable", mContext.getPackageName());
				break;
			}
		}
		return resId;
	}

	/**
	 * Starts one send attempt per entity. The in-flight set in MyApplication blocks repeats while
	 * an attempt is pending. Every path that ends the attempt, by success, failure, missing file
	 * or cancelled upload, removes the entity from that set so it can be retried later.
	 */
	private void reSendMsg(final ChatMsgEntity entity, final View mView) {

		if(MyApplication.getInstance().isChatMsgSending(entity)){
			return;
		}
		MyApplication.getInstance().addChatMsgSending(entity);
		
		
		// With no XMPP connection the entity is marked UNSENDED at once, a failure event is logged
		// and its progress view is hidden.
		if (XmppTool.getInstance().isConnected()) {
			final ChatMessage mChatMessage = new ChatMessage();
			mChatMessage.type = entity.type;
			mChatMessage.random = entity.random;

			if (entity.type.equals("text")) {
				mChatMessage.content = entity.unsend_content;
				sendmsgto(mChatMessage, entity, mView);
			} else if (entity.type.equals("emotion")) {
				mChatMessage.content = entity.unsend_content;
				sendmsgto(mChatMessage, entity, mView);
			} else if (entity.type.equals("dice")) {
				mChatMessage.content = entity.unsend_content;
				mChatMessage.unsend_content = entity.unsend_content;
				mChatMessage.fromNick = entity.fromNick;
				sendmsgto(mChatMessage, entity, mView);
			} else if (entity.type.equals("photo")) {
				// Photos upload the scaled bitmap first and send the message only after the server
				// returns both URLs. Element 0 becomes the thumbnail and element 1 the full photo.
				// If either URL is null, the message is marked failed.
				mView.setVisibility(View.VISIBLE);
				File photoFile = new File(entity.unsend_content);
				if (photoFile.exists()) {
					// The image is scaled to the screen width. If it cannot be decoded, the
					// attempt ends without changing the send state.
					Bitmap bmp = Util.getImage(mContext,entity.unsend_content, Util.getscreenwidth(mContext));
					if (bmp == null) {
						MyApplication.getInstance().delChatMsgSending(entity);
						return;
					}
					HttpMultipartPost_uploadFile post = new HttpMultipartPost_uploadFile(bmp, mView,new HttpMultipartPost_uploadFile.UploadFileProgressListener() {
						@Override
						public void onProgress(int progress) {}
						@Override
						public void onComplete(String[] photoUrls) {
							if (photoUrls[0] != null && photoUrls[1] != null) {
								mChatMessage.photoUrl = photoUrls[1];
								mChatMessage.thumbUrl = photoUrls[0];
								mChatMessage.unsend_content = entity.unsend_content;
								sendmsgto(mChatMessage, entity, mView);
							} else {
								sendMsgFailed(entity);
								MyApplication.getInstance().delChatMsgSending(entity);
							}
						}
						@Override
						public void onCancelled() {
							MyApplication.getInstance().delChatMsgSending(entity);
						}
						@Override
						public void onException() {
							MyApplication.getInstance().delChatMsgSending(entity);
						}
					});
					post.execute();
				} else {
					MyApplication.getInstance().delChatMsgSending(entity);
					Toast.makeText(mContext, "照片文件不存在",Toast.LENGTH_SHORT).show();
				}
			} else if (entity.type.equals("voice")) {
				final File recorderFile = new File(entity.unsend_content);
				if (recorderFile.exists()) {
					// The voice file is uploaded on a worker thread. A non-empty URL from
					// CommonUtils.voiceChat becomes the message content, and an empty one marks
					// the message failed.
					new Thread() {
						public void run() {
							String voiceUrl = CommonUtils.voiceChat(recorderFile);
							if (voiceUrl.length() > 0) {
								mChatMessage.voiceLength = entity.voiceLength;
								mChatMessage.content = voiceUrl;
								mChatMessage.unsend_content = entity.unsend_content;
								sendmsgto(mChatMessage, entity, mView);
							} else{
								sendMsgFailed(entity);
								MyApplication.getInstance().delChatMsgSending(entity);
							}
						}
					}.start();
				} else {
					MyApplication.getInstance().delChatMsgSending(entity);
					Toast.makeText(mContext, "录音文件不存在",Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			MobclickAgent.onEvent(mContext, "EVENT_SEND_FAILED");
			sendMsgFailed(entity);
			if (mView != null) {
				mView.setVisibility(View.GONE);
			}
			MyApplication.getInstance().delChatMsgSending(entity);
		}
	}

	/**
	 * Acts only on an entity still SENDING, so a second failure report for one message changes
	 * nothing. It marks the entity UNSENDED, refreshes the list and, unless unNeedDB is set,
	 * stores the failure state and notifies MyApplication.
	 */
	private void sendMsgFailed(ChatMsgEntity entity) {
		if (entity.sendstate == ChatMsgEntity.SENDING) {
			entity.sendstate = ChatMsgEntity.UNSENDED;
			// SENDMSG_SUCC posts notifyDataSetChanged to the handler's thread.
			handler.sendEmptyMessage(SENDMSG_SUCC);
			if (!unNeedDB) {
				ChatsDB.instance().updateChatNoteSendstate(entity.id,
						ChatMsgEntity.UNSENDED);
				mPrivateChat.type = entity.type;
				mPrivateChat.newmsgcount = 0;
				mPrivateChat.content = entity.unsend_content;
				mPrivateChat.date = Util.getCurDate();
				mPrivateChat.lastMsgSendState = ChatMsgEntity.UNSENDED;
				ChatsDB.instance().updateChat(mPrivateChat);
				ChatsDB.instance().updateChatNotesUserInfo(mPrivateChat);
				
				MyApplication.getInstance().chatMsgSendCompleteCallbackTo(entity.id, ChatMsgEntity.UNSENDED);
			}
		}
	}

	/**
	 * Sends the message as XML in the body of a Smack message addressed to the partner's JID,
	 * userId@SERVERNAME. It can run on a worker thread, so the view changes it triggers go through
	 * the handler. Success sets UNSEND_TOSENDED and any exception sets UNSENDED. Unless unNeedDB
	 * returns early, the conversation summary and MyApplication's callback are updated as well.
	 */
	public void sendmsgto(ChatMessage msg,final ChatMsgEntity entity,final View mView) {
		try {
			org.jivesoftware.smack.packet.Message mMessage = new org.jivesoftware.smack.packet.Message();
			mMessage.setTo(mPrivateChat.userId + "@"+ MainParameter.SERVERNAME);
			mMessage.setBody(ChatMessagetoXML.toXML(msg));
			Log.e(".......", ChatMessagetoXML.toXML(msg));
			XMPPConnection con = XmppTool.getInstance().getCon();
			ChatManager chatManager = ChatManager.getInstanceFor(con);
			Chat chat = chatManager.createChat(mPrivateChat.userId+ "@"+ MainParameter.SERVERNAME, null);
			chat.sendMessage(mMessage);
			MobclickAgent.onEvent(mContext, "EVENT_SEND_MESSAGES");
			entity.sendstate = ChatMsgEntity.UNSEND_TOSENDED;
			handler.sendEmptyMessage(SENDMSG_SUCC);
			MyApplication.getInstance().delChatMsgSending(entity);
			if (unNeedDB) {
				Message m = new Message();
				// UPDATAUI makes the handler hide mView on its own thread. With unNeedDB set,
				// nothing is written to ChatsDB and no completion callback fires.
				m.what = UPDATAUI;
				m.obj = mView;
				handler.sendMessage(m);
				return;
			}
			ChatsDB.instance().updateChatNoteSendstate(entity.id,ChatMsgEntity.UNSEND_TOSENDED);
			mPrivateChat.type = entity.type;
			mPrivateChat.newmsgcount = 0;
			mPrivateChat.content = entity.unsend_content;
			mPrivateChat.date = Util.getCurDate();
			mPrivateChat.lastMsgSendState = ChatMsgEntity.SENDED;
			
			// The conversation row and the user info on its notes are rewritten only when random
			// is "no". The per-note state and the callback are updated either way.
			if(entity.random.equals("no")){
				ChatsDB.instance().updateChat(mPrivateChat);
				ChatsDB.instance().updateChatNotesUserInfo(mPrivateChat);
			}
			
			MyApplication.getInstance().chatMsgSendCompleteCallbackTo(entity.id, ChatMsgEntity.UNSEND_TOSENDED);
		} catch (Exception e) {
			MobclickAgent.onEvent(mContext, "EVENT_SEND_FAILED");
			entity.sendstate = ChatMsgEntity.UNSENDED;
			handler.sendEmptyMessage(SENDMSG_SUCC);
			if (unNeedDB) {
				Message mMessage = new Message();
				mMessage.what = UPDATAUI;
				mMessage.obj = mView;
				handler.sendMessage(mMessage);
				return;
			}
			// On failure the stored note state is also written only when random is "no".
			if(entity.random.equals("no")){
				ChatsDB.instance().updateChatNoteSendstate(entity.id, ChatMsgEntity.UNSENDED);
			}
			MyApplication.getInstance().chatMsgSendCompleteCallbackTo(entity.id, ChatMsgEntity.UNSENDED);
		}
		// Both outcomes that do not return early reach this point, which hides the progress view
		// and removes the entity from the in-flight set.
		Message mMessage = new Message();
		mMessage.what = UPDATAUI;
		mMessage.obj = mView;
		handler.sendMessage(mMessage);
		MyApplication.getInstance().delChatMsgSending(entity);
	}

	/**
	 * Called by MyTextClickSpan when a nickname link is tapped, and opens that user's profile.
	 */
	@Override
	public void onTextClick(ChatMsgEntity mChatMsgEntity) {
		userRelationShip(mChatMsgEntity.otherUserId);
	}

	@Override
	public void onTextClick() {
	}

	/**
	 * Message codes for the shared handler. Worker threads and the voice animation loop use them
	 * to get UI work run on the handler's thread.
	 */
	protected final int DOWNLOAD_SUCC = 0;
	protected final int DOWNLOAD_FAILED = 1;
	protected final int SENDMSG_SUCC = 2;
	protected final int UPDATAUI = 3;
	protected final int VOICEANIM = 4;
	protected final int PLAYVOICELIST = 5;
	/**
	 * Created without a Looper argument, so it runs on the thread that built the adapter. Each
	 * message type casts msg.obj to its own type: VoiceInfo for DOWNLOAD_SUCC, VOICEANIM and
	 * PLAYVOICELIST, ImageView for DOWNLOAD_FAILED, and View for UPDATAUI.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_SUCC:
				VoiceInfo info = (VoiceInfo) msg.obj;
				playRecorder(info);
				break;
			case DOWNLOAD_FAILED:
				ImageView unread_icon = (ImageView) msg.obj;
				unread_icon.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, "语音数据加载失败,请稍候重试",Toast.LENGTH_SHORT).show();
				break;
			case SENDMSG_SUCC:
				notifyDataSetChanged();
				break;
			case UPDATAUI:
				View view = (View) msg.obj;
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				break;
			case VOICEANIM:
				// Cycles three frames by count modulo 3: 1 gives the _01 icon, 2 the plain icon
				// and 3 the _02 icon. The final message uses arg1 2, which leaves the plain
				// resting icon. Own messages draw the frame on the right of the text, others on
				// the left.
				int page = (msg.arg1) % 3;
				VoiceInfo mVoiceInfo = (VoiceInfo) msg.obj;
				Drawable drawable = null;
				if (mVoiceInfo.entity.msgForm == ChatMsgEntity.FROMME) {
					switch (page) {
					case 0:
						drawable = mContext.getResources()
								.getDrawable(
										R.drawable.fragment_chatroom_voicemsg_icon_right_02);
						break;
					case 1:
						drawable = mContext.getResources()
								.getDrawable(
										R.drawable.fragment_chatroom_voicemsg_icon_right_01);
						break;
					case 2:
						drawable = mContext.getResources()
								.getDrawable(
										R.drawable.fragment_chatroom_voicemsg_icon_right);
						break;
					}
					drawable.setBounds(0, 0, drawable.getMinimumWidth() * 2 / 3,
							drawable.getMinimumHeight() * 2 / 3);
					mVoiceInfo.voiceTv.setCompoundDrawables(null, null,
							drawable, null);
				} else {
					switch (page) {
					case 0:
						drawable = mContext.getResources()
								.getDrawable(
										R.drawable.fragment_chatroom_voicemsg_icon_left_02);
						break;
					case 1:
						drawable = mContext.getResources()
								.getDrawable(
										R.drawable.fragment_chatroom_voicemsg_icon_left_01);
						break;
					case 2:
						drawable = mContext.getResources()
								.getDrawable(
										R.drawable.fragment_chatroom_voicemsg_icon_left);
						break;
					}
					drawable.setBounds(0, 0, drawable.getMinimumWidth() * 2 / 3,
							drawable.getMinimumHeight() * 2 / 3);
					mVoiceInfo.voiceTv.setCompoundDrawables(drawable, null,
							null, null);
				}
				break;
			case PLAYVOICELIST:
				VoiceInfo mVoiceInfo1 = (VoiceInfo) msg.obj;
				playRecorderForList(mVoiceInfo1);
				break;
			}
		}
	};
	/**
	 * Copies the unread queue from startNum on, downloads any missing files in order on a worker
	 * thread, then plays the first copied entry on the handler's thread. Playback after that
	 * follows the live voiceList, not this copy.
	 */
	private void startPlayVoiceList(final int startNum) {
		final List<VoiceInfo> queued = new ArrayList<VoiceInfo>(voiceList.subList(startNum, voiceList.size()));
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < queued.size(); i++) {
					ChatMsgEntity entity = queued.get(i).entity;
					File file = new File(ResourceManager.RECORD_CACHE_DIR
							+ "/" + Util.md5(entity.content));
					if (!file.exists()) {
						Util.downLoadFile(entity.content, Util.type_voice);
					}
				}

				Message msg = new Message();
				msg.what = PLAYVOICELIST;
				msg.obj = queued.get(0);
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Cached child views for one row. Each layout fills only the fields it contains, and the rest
	 * stay null.
	 */
	class ViewHolder {
		public CircleImageView tv_userhead;

		public CircleImageView iv_broad;

		public ImageView chatfrom_arrow;

		public ImageView tv_dynamic_img;

		public ImageView unread_icon;

		public TextView tvSendTime;

		public TextView tv_broadcontent;

		public TextView tvUserName;

		public TextView tvContent;

		public CircleImageView tvUserHead;

		public ImageView photo_img;

		public RelativeLayout photo_layout;

		public View pro_layout;

		public ImageView dice_img;

		public GifImageView gif_img;

		public RelativeLayout gif_layout;

		public RelativeLayout msg_layout;

		public ImageView unsended_icon01;

		public ImageView unsended_icon02;
		
		public ImageView unsended_icon03;

		public ProgressBar msg_sending_pro;
	}

	private void playRecorder(VoiceInfo info) {
		playRecorder(info, false);
	}
	private void playRecorderForList(VoiceInfo info) {
		playRecorder(info, true);
	}
	/**
	 * If nothing is playing, plays the clip and starts its icon animation. If a clip is already
	 * playing, it is stopped and this method calls itself again to play the new clip. In list mode
	 * the clip's unread dot is hidden first. After each clip, the finished entry is removed from
	 * voiceList and the entry that moves into its index plays next.
	 */
	private void playRecorder(final VoiceInfo info, final boolean isList) {
		if (!voiceplayState) {//录音没有播放
			try {
				if (isList) {
					info.unread_icon.setVisibility(View.GONE);
				}
				mediaPlayer = new MediaPlayer();
				final File file = new File(info.voiceFile.getAbsolutePath());
				final FileInputStream fis = new FileInputStream(file);
				// The file descriptor is handed to the player, and the stream is closed once
				// setDataSource returns.
				try {
					mediaPlayer.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				mediaPlayer.prepare();
				mediaPlayer.start();
				voiceplayState = true;
				// Runs on completion: clears the playing flag, releases the player and, in list
				// mode, continues the queue.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							if (voiceplayState) {
								voiceplayState = false;
							}
							if (mediaPlayer != null) {
								mediaPlayer.stop();
								mediaPlayer.release();
							}
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (isList) {
							for (int i = 0; i < voiceList.size(); i++) {
								if (voiceList.get(i).entity.id
										.equals(info.entity.id)) {
									voiceList.remove(i);
									// After removal the next entry moves into index i. With [A, B,
									// C] and B finished at index 1, the list becomes [A, C] and C
									// plays. Nothing more plays when the finished entry was last.
									if (i < voiceList.size()) {
										playRecorder(voiceList.get(i), true);
									}
									break;
								}
							}
						}
					}

				});
				curVoiceFilePath = info.voiceFile.getAbsolutePath();
				startVoiceAnim(info);
			} catch (Exception e) {
				// A file that fails to open or prepare releases the player and leaves the state as
				// not playing, so the next tap can start fresh.
				e.printStackTrace();
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				voiceplayState = false;
			}
		} else {//录音播放
			//如果正在播放则立即停止
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			// Clearing the flag also ends the old clip's animation loop before the new clip is
			// started.
			voiceplayState = false;
			playRecorder(info);
		}
	}

	/**
	 * Stops the current clip only if it is actually playing. Any exception is ignored, and the
	 * playing flag is cleared.
	 */
	public void stopPlayer(){
		try{
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			voiceplayState = false;
		}catch(Exception e){}
	}
	
	/**
	 * Worker loop that posts an animation frame every 250 ms while a clip is playing and no other
	 * clip has taken over curVoiceFilePath. When the loop ends it posts one more frame to restore
	 * the resting icon.
	 */
	private void startVoiceAnim(final VoiceInfo info) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				//播放未停止且播放的录音没有改变时,持续发送动画消息
				int count = 0;
				while (voiceplayState
						&& info.voiceFile.getAbsolutePath().equals(
								curVoiceFilePath)) {
					try {
						Thread.sleep(250);
						count++;
						Message msg = new Message();
						msg.what = VOICEANIM;
						msg.obj = info;
						msg.arg1 = count;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Message msg = new Message();
				msg.what = VOICEANIM;
				msg.obj = info;
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Called when scrolling stops. Clears the scrolling flag and runs only the GIFs whose
	 * positions fall between start_ and end_ inclusive. All others are paused.
	 */
	public void playGIF(int start_, int end_) {
		ResourceManager.isChatRoomListviewScrolling = false;
		setGIFstate(false, start_, end_);
	}

	/**
	 * Called when scrolling starts. Sets the flag so newly decoded GIFs start paused, and pauses
	 * every cached GIF.
	 */
	public void pauseGIF() {
		ResourceManager.isChatRoomListviewScrolling = true;
		setGIFstate(true, -1, -1);
	}

	/**
	 * Walks every cached position. Null entries, kept for emoji that failed to decode, are
	 * skipped. In play mode, positions 3 to 5 with start_ 4 and end_ 6 resume 4 and 5 and pause 3.
	 */
	public void setGIFstate(boolean ispause, int start_, int end_) {
		for (int key : GifViews.keySet()) {
			GifDrawable mGifView = GifViews.get(key);
			if (ispause) {
				if (mGifView != null) {
					mGifView.pause();
				}
			} else{
				if (mGifView != null) {
					if (key >= start_ && key <= end_) {
						mGifView.start();
					} else{
						mGifView.pause();
					}
				}
			}
		}
	}

	/**
	 * Pauses before clearing so no cached drawable keeps animating after the adapter lets go of
	 * it.
	 */
	public void clearAllGIF() {
		pauseGIF();
		GifViews.clear();
	}

	@Override
	public void updateChat() {
		
	}

	@Override
	public void updateChatNoteSendstate(String entityId, int type) {
		// Searched from the end, where the newest messages sit. On a match, SENDMSG_SUCC
		// refreshes the list on the handler's thread.
		for (int i = mlist.size() - 1; i >= 0; i--) {
			ChatMsgEntity entity = mlist.get(i);
			if (entity.id.equals(entityId)) {
				ChatsDB.instance().queryChatNote(mPrivateChat.userId, entityId);
				// Only the in-memory state changes here. The next bind reads it to choose between
				// the sent and unsent views.
				entity.sendstate = type;
				handler.sendEmptyMessage(SENDMSG_SUCC);
				break;
			}
		}
	}
}
