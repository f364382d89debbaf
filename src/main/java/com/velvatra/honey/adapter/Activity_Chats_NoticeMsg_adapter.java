/*
 * Binds notification entries to list rows, choosing each row's layout, images and tap actions from
 * the entry's type string. getView resets a recycled row, records its holder by position for the
 * swipe hooks, then hands it to one of three binders: follow notices, like/comment/reply notices,
 * and everything else. Refusal notices get their own binder within the last group. Taps open a
 * user profile, a single-item dynamic viewer, a channel screen or an explore tab; the profile and
 * dynamic screens get their target through static fields set just before the activity starts.
 * Follow and unfollow requests run on new threads and report back through the handler, and
 * deleting a row removes it from ChatsDB and from the list, closing the screen once the list is
 * empty.
 */
package com.velvatra.honey.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvatra.honey.Activity_Channel_Dynamics;
import com.velvatra.honey.Activity_Channel_ExamineFailed;
import com.velvatra.honey.Activity_Channel_ExaminePass;
import com.velvatra.honey.Activity_Chats_Notice;
import com.velvatra.honey.Activity_Dynamic_show;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.R;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.chat.System_Notification;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.MenuInfo;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.customview.MyTextClickSpan;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.swipelistview.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc  通知消息列表 adapter
 */
public class Activity_Chats_NoticeMsg_adapter extends ArrayAdapter<ChatMsgEntity> implements MyTextClickSpan.MyTextClickSpanListener{
	
	/**
	 * The same list object the caller passed in, so removals made here also change the caller's
	 * list.
	 */
	private ArrayList<ChatMsgEntity> mlist = new ArrayList<ChatMsgEntity>();
	private LayoutInflater mInflater;
	/**
	 * Options for notification and channel pictures; they have no placeholder, so an empty or
	 * failed URI leaves the reset view blank.
	 */
	private DisplayImageOptions options;
	/**
	 * Options for avatars, which fall back to usericon_default when the URI is empty or the load
	 * fails.
	 */
	private DisplayImageOptions user_options;
	/**
	 * Owning screen, used as the Context for inflating, images and toasts, and as the activity
	 * that starts other screens and gets finished.
	 */
	private Activity_Chats_Notice ac;
	
	public Activity_Chats_NoticeMsg_adapter(Activity_Chats_Notice ac, ArrayList<ChatMsgEntity> list) {
		super(list);
		this.ac = ac;
		mlist = list;
		mInflater = LayoutInflater.from(ac);
		options = new DisplayImageOptions.Builder()		
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		user_options = new DisplayImageOptions.Builder()		
		.showImageForEmptyUri(R.drawable.usericon_default)
		.showImageOnFail(R.drawable.usericon_default)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
	}
	
	/**
	 * Values of Message.what sent by the follow and unfollow worker threads.
	 */
	protected final int FOLLOWUSER_OVER = 0;
	protected final int CANCELATTENTEDUSERUSER_OVER = 1;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter; the worker threads post results here instead of touching views themselves.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The workers always put an autoboxed Boolean in obj, so this cast holds for every
			// message they send.
			boolean flag = (Boolean) msg.obj;
			// The list is rebound before the toast so that rows re-read follow state from
			// ContactsDB.
			notifyDataSetChanged();
			switch (msg.what) {
			case FOLLOWUSER_OVER:
				Toast.makeText(ac, flag ? "关注成功" : "关注失败",Toast.LENGTH_SHORT).show();
				break;
			case CANCELATTENTEDUSERUSER_OVER:
				Toast.makeText(ac, flag ? "取消关注成功" : "取消关注失败",Toast.LENGTH_SHORT).show();
				break;
			default: break;
			}
		}
	};

	
	/**
	 * 手指向右滑动时的一些初始化状态
	 * @param position
	 * @param toRight
	 */
	public void setChildOpened(int position, boolean toRight) {
		// Looks up the holder that getView last bound at this position; it is null if that
		// position has not been drawn yet. right_layout can be clicked only when the swipe is not
		// to the right.
		ViewHolder viewHolder = items.get(position);
		if (viewHolder != null) {
			viewHolder.right_layout.setClickable(!toRight);
		}
	}
	
	/**
	 * 手指向左滑动时的一些初始化状态
	 * @param position
	 */
	public void setChildClosed(int position) {
		// Same lookup as setChildOpened, but the delete area is always made unclickable.
		ViewHolder viewHolder = items.get(position);
		if (viewHolder != null) {
			viewHolder.right_layout.setClickable(false);
		}
	}
	
	/**
	 * Position to holder, filled by getView; a position keeps the holder it was last bound with.
	 */
	private Map<Integer, ViewHolder> items = new HashMap<Integer, ViewHolder>();
	
	/**
	 * 通知列表项
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_chats_noticemsg_listcell, null);
			holder = new ViewHolder();
			holder.iv_userIcon = (CircleImageView) convertView.findViewById(R.id.iv_userIcon);
			holder.txt_userName = (TextView) convertView.findViewById(R.id.txt_userName);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.iv_attention = (ImageView) convertView.findViewById(R.id.iv_attention);
			holder.right_layout = (RelativeLayout) convertView.findViewById(R.id.right_layout);
			holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
			holder.layout_main = (RelativeLayout) convertView.findViewById(R.id.layout_main);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused row may still have a picture load pending for its old entry; cancelling it
			// stops that image landing on the new entry.
			ImageLoader.getInstance().cancelDisplayTask(holder.iv_picture);
		}
		/**
		 * 此处要把背景设置为白色
		 */
		holder.front.setBackgroundColor(Color.WHITE);
		// Reset every part that the binders change, because a recycled row keeps the state of
		// whatever entry it showed before.
		holder.iv_attention.setVisibility(View.INVISIBLE);
		holder.iv_picture.setVisibility(View.INVISIBLE);
		holder.txt_content.setVisibility(View.VISIBLE);
		holder.layout_main.setOnClickListener(null);
		// Unclickable again, as when inflated, so taps reach the front view's own handler.
		holder.layout_main.setClickable(false);
		// Recorded after the reset so the swipe hooks reach the current holder for this position.
		items.put(position, holder);
		
		final ChatMsgEntity entity = mlist.get(position);
		// Dispatch by type string: the follow binder shows the attention button, and the other
		// binders show the picture slot instead.
		if(entity.type.equals(System_Notification.faved_notify)){//好友关注
			holder.iv_attention.setVisibility(View.VISIBLE);
			setFriendsView(entity, holder);
		}else if(entity.type.equals(System_Notification.liked_notify)){//动态点赞
			holder.iv_picture.setVisibility(View.VISIBLE);
			setPraisesAndCommentsView(entity, holder);
		}else if(entity.type.equals(System_Notification.comment_notify)|| entity.type.equals(System_Notification.reply_comment_notify)){//评论回复
			holder.iv_picture.setVisibility(View.VISIBLE);
			setPraisesAndCommentsView(entity, holder);
		}else{//其它
			// The catch-all branch; setOthersView may hide the picture again for refusal notices.
			holder.iv_picture.setVisibility(View.VISIBLE);
			setOthersView(entity, holder);
		}
		
		// A new listener on each bind, so the delete action always acts on the entity now shown in
		// the row.
		holder.right_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteChatNote(entity);
			}
		});
		
		return convertView;
	}
	
	/**
	 * 删除通知
	 * @param entity
	 */
	private void deleteChatNote(ChatMsgEntity entity){
		// The row is deleted from the database first and then from memory, so the two stay in
		// step.
		ChatsDB.instance().deleteChatNote(entity.id,entity.userId);
		// ArrayList.remove(Object) drops the first element equal to entity.
		mlist.remove(entity);
		notifyDataSetChanged();
		// Lets the owning screen refresh its own state after the count changes.
		ac.updataUI();
		// Once the last notice is gone the screen has nothing to show, so it closes with a
		// slide-out transition.
		if(mlist.size()==0){
			ac.finish();
			ac.overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
		}
	}
	
	/**
	 * Binds a follow notice: nickname, content, time, avatar, and an attention button driven by
	 * the relationship code stored in ContactsDB.
	 */
	private void setFriendsView(final ChatMsgEntity entity,ViewHolder holder){//好友关注
		SpannableString nameString = FaceConversionUtil.getInstace().getExpressionString(ac, holder.txt_userName, entity.otherUserNick);
		holder.txt_userName.setText(nameString);
		if(entity.content.length()>0){
			// Strips the "@nick " prefix, e.g. content "@Ann hello" with nick "Ann" becomes
			// "hello"; an empty content skips the expression conversion.
			SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(ac, holder.txt_content, entity.content.replace("@" + entity.otherUserNick + " ", ""));
			holder.txt_content.setText(mContentString);
		}else{
			holder.txt_content.setText(entity.content);
		}
		holder.txt_time.setText(Util.msgDatefromNow(entity.date));
		holder.iv_userIcon.setImageResource(R.drawable.usericon_default);
		// The default icon is set first so a recycled avatar is not shown while the new one loads.
		ImageLoader.getInstance().displayImage(entity.otherUserProfileThumb, holder.iv_userIcon, user_options, null);
		
		holder.iv_userIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userRelationShip(entity.otherUserId);
			}
		});
		
		// Codes handled below: 0 mutual, 1 already followed, -1 or 2 not followed, 3 no button
		// background. Any other value leaves the background from the previous binding.
		int isLike = ContactsDB.instance().queryContacts_isLike(entity.otherUserId); 
		// Code 0 also replaces the content text set above with a fixed mutual-follow message.
		if (isLike == 0) {
			holder.iv_attention.setBackgroundResource(R.drawable.attention_each);
			holder.txt_content.setText("已和你互相关注");
		} else if (isLike ==  1) {
			holder.iv_attention.setBackgroundResource(R.drawable.attention_on);
		} else if (isLike == -1 || isLike == 2) {
			holder.iv_attention.setBackgroundResource(R.drawable.attention);
		} else if (isLike == 3) {
			holder.iv_attention.setBackgroundColor(Color.TRANSPARENT);
		}
		holder.iv_attention.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on codes 0, 1 and 3 do nothing. Otherwise the button changes before the server
				// answers: -1 goes to attention_each, anything else to attention_on. The later
				// refresh rebinds the row from ContactsDB.
				if(isLike == 0 || isLike == 1 || isLike == 3){
				}else{
					if(isLike == -1){
						v.setBackgroundResource(R.drawable.attention_each);
					}else{
						v.setBackgroundResource(R.drawable.attention_on);
					}
					// The animation runs on the button right away, before followUser's result
					// arrives.
					AnimationController.showFaveAnimation(ac, v);
					followUser(entity.otherUserId);
				}
			}
		});
	}
	
	/**
	 * 关注某人
	 */
	private void followUser(final String userId) {
		// The network call runs off the calling thread; its result comes back to the handler as
		// FOLLOWUSER_OVER.
		new Thread() {
			@Override
			public void run() {
				// The request needs only the target's userId, so that is the only field filled in.
				UserProfile mUserProfile = new UserProfile();
				mUserProfile.userId = userId;
				// Uses ResourceManager.mMyProfile as the follower, so this must not run before
				// that profile is set.
				boolean flag = CommonUtils.followUser(ac, ResourceManager.mMyProfile.userId, mUserProfile);
				Message msg = new Message();
				msg.what = FOLLOWUSER_OVER;
				// Autoboxed to Boolean, which handleMessage casts back.
				msg.obj = flag;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 取消关注
	 */
	private void cancelAttentedUser(final String userId){
		// Same thread-and-handler pattern as followUser, reporting as CANCELATTENTEDUSERUSER_OVER.
		new Thread(){
			@Override
			public void run() {
				boolean flag = CommonUtils.cancelAttentedUser(ResourceManager.mMyProfile.userId, userId);
				Message msg = new Message();
				msg.what = CANCELATTENTEDUSERUSER_OVER;
				msg.obj = flag;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * Binds a like, comment or reply notice; it uses the same name and content handling as
	 * setFriendsView, plus the notification thumbnail and a row tap that opens the dynamic.
	 */
	private void setPraisesAndCommentsView(final ChatMsgEntity entity,ViewHolder holder){//评论点赞
		SpannableString nameString = FaceConversionUtil.getInstace().getExpressionString(ac, holder.txt_userName, entity.otherUserNick);
		holder.txt_userName.setText(nameString);
		if(entity.content.length()>0){
			SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(ac, holder.txt_content, entity.content.replace("@" + entity.otherUserNick + " ", ""));
			holder.txt_content.setText(mContentString);
		}else{
			holder.txt_content.setText(entity.content);
		}
		holder.txt_time.setText(Util.msgDatefromNow(entity.date));
		// No default icon is set here; user_options resets the view before loading and falls back
		// to the default on an empty URI or a failure.
		ImageLoader.getInstance().displayImage(entity.otherUserProfileThumb, holder.iv_userIcon, user_options, null);
		ImageLoader.getInstance().displayImage(entity.system_NotificationThumbUrl, holder.iv_picture, options, null);
		
		holder.iv_userIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userRelationShip(entity.otherUserId);
			}
		});
		
		// getView cleared this listener during the reset, so only the types that set it again
		// respond to row taps.
		holder.layout_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSystemMsgDynamic(entity);
			}
		});
		
	}
	
	/**
	 * Binds the remaining system notice types; for all of them except refusal, the content text
	 * goes in the name line and the content line is hidden.
	 */
	private void setOthersView(final ChatMsgEntity entity,ViewHolder holder) {
		// A background, not an image, so any avatar drawn later by the refusal binder appears
		// above the notification icon.
		holder.iv_userIcon.setBackgroundResource(R.drawable.icon_notification);
		if(entity.type.equals(System_Notification.refuse_notify)){//关注被拒绝
			getViewRefuse_Notify(entity,holder);
		}else{
			holder.txt_content.setVisibility(View.GONE);
			if(entity.content.length()>0){
				// These 13 types show their content as plain text. Every other type in this branch
				// gets emoji conversion and a tappable nickname span.
				if(entity.type.equals(System_Notification.common_notify)
						||entity.type.equals(System_Notification.hot_picture_notify)
						||entity.type.equals(System_Notification.hot_people_notify)
						||entity.type.equals(System_Notification.rate_notify)
						||entity.type.equals(System_Notification.revoke_medal)
						||entity.type.equals(System_Notification.channel_join_notify)
						||entity.type.equals(System_Notification.channel_pass_notify)
						||entity.type.equals(System_Notification.channel_reject_notify)
						||entity.type.equals(System_Notification.report_success_notify)
						||entity.type.equals(System_Notification.invite_channel)
						||entity.type.equals(System_Notification.channel_manager_notify)
						||entity.type.equals(System_Notification.new_feed_notify)
						||entity.type.equals(System_Notification.nearby_feed_notify)){
					holder.txt_userName.setText(entity.content);
				}else{
					// The span below starts at the first occurrence of otherUserNick, e.g. content
					// "Bob mentioned you" with nick "Bob" gives 0 to 3; if the nickname is absent
					// no span is added.
					SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(ac, holder.txt_userName, entity.content);
					SpannableString spStr = new SpannableString(mContentString);
					MyTextClickSpan clickSpan = new MyTextClickSpan(entity,Activity_Chats_NoticeMsg_adapter.this);
					int index = entity.content.indexOf(entity.otherUserNick);
					if(index >= 0) spStr.setSpan(clickSpan, index, index + entity.otherUserNick.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					// LinkMovementMethod is needed for a tap on the span to reach MyTextClickSpan.
					holder.txt_userName.setMovementMethod(LinkMovementMethod.getInstance());
					holder.txt_userName.setText(spStr, TextView.BufferType.SPANNABLE);
				}
			}else{
				holder.txt_userName.setText(entity.content);
			}
			holder.txt_time.setText(Util.msgDatefromNow(entity.date));
			
			if(entity.type.equals(System_Notification.common_notify)){//普通文本
				ImageLoader.getInstance().displayImage(entity.system_NotificationThumbUrl, holder.iv_picture, options, null);
			}else if(entity.type.equals(System_Notification.hot_picture_notify)){//热点图片推荐
				ImageLoader.getInstance().displayImage(entity.system_NotificationThumbUrl, holder.iv_picture, options, null);
			}else if(entity.type.equals(System_Notification.hot_people_notify)){//热点人物推荐
				// Avatar-style pictures get the default first and then the other user's thumbnail,
				// with the avatar fallbacks.
				holder.iv_picture.setImageResource(R.drawable.usericon_default);
				ImageLoader.getInstance().displayImage(entity.otherUserProfileThumb, holder.iv_picture, user_options, null);
			}else if(entity.type.equals(System_Notification.rate_notify)){//评级上调
				// Rating and medal notices use fixed backgrounds instead of loaded images.
				holder.iv_picture.setBackgroundResource(R.drawable.img_rate_notify);
			}else if(entity.type.equals(System_Notification.revoke_medal)){//撤銷勳章
				holder.iv_picture.setBackgroundResource(R.drawable.img_revoke_medal);
			}else if(entity.type.equals(System_Notification.channel_pass_notify) || entity.type.equals(System_Notification.channel_reject_notify) || entity.type.equals(System_Notification.invite_channel) || entity.type.equals(System_Notification.channel_manager_notify)){
				//通道通知图标频道
				ImageLoader.getInstance().displayImage(entity.channel.thumbUrl, holder.iv_picture, options);
			}else if(entity.type.equals(System_Notification.channel_join_notify) || entity.type.equals(System_Notification.report_success_notify)){
				//加入频道的人的图片
				holder.iv_picture.setImageResource(R.drawable.usericon_default);
				ImageLoader.getInstance().displayImage(entity.otherUserProfileThumb, holder.iv_picture, user_options, null);
			}else if(entity.type.equals(System_Notification.feed_at_notify)){
				ImageLoader.getInstance().displayImage(entity.system_NotificationThumbUrl, holder.iv_picture, options, null);
			}else if(entity.type.equals(System_Notification.nearby_feed_notify)){
				ImageLoader.getInstance().displayImage(entity.system_NotificationThumbUrl, holder.iv_picture, options, null);
			}
			
			// Row taps by type: the feed types open the dynamic, the rating and medal types do
			// nothing, the hot types switch tabs and close this screen, and the channel types open
			// a channel screen with the channel passed as a Serializable under "channel".
			holder.layout_main.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(entity.type.equals(System_Notification.feed_at_notify)){//动态中@主题消息
						showSystemMsgDynamic(entity);
					}else if(entity.type.equals(System_Notification.nearby_feed_notify)){
						showSystemMsgDynamic(entity);
					}else if(entity.type.equals(System_Notification.rate_notify)){//评级上调
					}else if(entity.type.equals(System_Notification.revoke_medal)){//撤銷勳章
					}else if(entity.type.equals(System_Notification.hot_picture_notify)){//热点图片推荐
						// The explore tab is switched before this screen finishes, so the tab
						// switch is already requested when the screen closes.
						MyApplication.getInstance().switchTabMenu(MenuInfo.TABMENU_EXPLORE,1);
						ac.finish();
						ac.overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
					}else if(entity.type.equals(System_Notification.hot_people_notify)){//热点人物推荐
						MyApplication.getInstance().switchTabMenu(MenuInfo.TABMENU_EXPLORE,0,2);
						ac.finish();
						ac.overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
					}else if(entity.type.equals(System_Notification.channel_pass_notify)){//通道通过
						Intent intent = new Intent(ac,Activity_Channel_ExaminePass.class);
						Bundle bundle = new Bundle();
						// The channel screens read the channel from the "channel" extra, so
						// entity.channel has to be Serializable.
						bundle.putSerializable("channel", entity.channel);
						intent.putExtras(bundle);
						ac.startActivity(intent);
						ac.overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
					}else if(entity.type.equals(System_Notification.channel_reject_notify)){//通道拒绝
						Intent intent = new Intent(ac,Activity_Channel_ExamineFailed.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("channel", entity.channel);
						intent.putExtras(bundle);
						ac.startActivity(intent);
						ac.overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
					}else if(entity.type.equals(System_Notification.invite_channel)){//邀请入通道
						Intent intent = new Intent(ac,Activity_Channel_Dynamics.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("channel", entity.channel);
						intent.putExtras(bundle);
						ac.startActivity(intent);
						ac.overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
					}else if(entity.type.equals(System_Notification.channel_manager_notify)){//晋升频道管理员
						Intent intent = new Intent(ac,Activity_Channel_Dynamics.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("channel", entity.channel);
						intent.putExtras(bundle);
						ac.startActivity(intent);
						ac.overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
					}else{//其它通知
						// The fallback for the other types in this branch, such as common_notify,
						// channel_join_notify and new_feed_notify, opens the linked dynamic.
						showSystemMsgDynamic(entity);
					}
				}
			});
		}
	}
	
	/**
	 * 拒绝通知
	 * @param entity
	 */
	private void getViewRefuse_Notify(final ChatMsgEntity entity,ViewHolder holder){
		// Refusal rows show only the avatar, the text with the nickname span, and the time.
		holder.txt_content.setVisibility(View.GONE);
		holder.iv_picture.setVisibility(View.GONE);
		holder.iv_userIcon.setVisibility(View.VISIBLE);
		// The default is set before loading so a recycled row never shows the previous avatar.
		holder.iv_userIcon.setImageResource(R.drawable.usericon_default);
		ImageLoader.getInstance().displayImage(entity.otherUserProfileThumb, holder.iv_userIcon, user_options, null);
		
		holder.iv_userIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userRelationShip(entity.otherUserId);
			}
		});
		
		SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(ac, holder.txt_userName, entity.content);
		SpannableString spStr = new SpannableString(mContentString);
		MyTextClickSpan clickSpan = new MyTextClickSpan(entity,Activity_Chats_NoticeMsg_adapter.this);
		// index_end is computed even when the nickname is missing, but the span is only applied
		// when index_start is 0 or more.
		int index_start = entity.content.indexOf(entity.otherUserNick);
		int index_end = index_start + entity.otherUserNick.length();
		if(index_start >= 0) spStr.setSpan(clickSpan, index_start, index_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.txt_userName.setMovementMethod(LinkMovementMethod.getInstance());
		holder.txt_userName.setText(spStr, TextView.BufferType.SPANNABLE);
		
		holder.txt_time.setText(Util.msgDatefromNow(entity.date));
		
		// Sets the same avatar listener a second time; the result matches the listener set above.
		holder.iv_userIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userRelationShip(entity.otherUserId);
			}
		});
	}
	
	/**
	 * Opens the single dynamic a notice points to, reusing Activity_Dynamic_show's shared static
	 * list as the input.
	 */
	private void showSystemMsgDynamic(final ChatMsgEntity entity){
		// Integer.valueOf throws on a null or non-numeric dynamic id; the empty catch then
		// swallows it, so the tap does nothing and no screen opens.
		try {
			DynamicsPhotos mDynamicsPhotos = new DynamicsPhotos();
			mDynamicsPhotos.dynamicId = Integer.valueOf(entity.system_NotificationDynamicId);
			mDynamicsPhotos.thumbUrl = entity.system_NotificationThumbUrl;
			// The shared list is replaced with just this item before startActivity, so the
			// viewer's position 0 is this dynamic.
			Activity_Dynamic_show.DynamicsPhotos_list.clear();
			Activity_Dynamic_show.DynamicsPhotos_list.add(mDynamicsPhotos);
			Intent mIntent = new Intent(ac,Activity_Dynamic_show.class);
			mIntent.putExtra(Activity_Dynamic_show.POSITIONKEY, 0);
			ac.startActivity(mIntent);
			ac.overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The intent carries no extras; the target user is passed only through the static
	 * ResourceManager.mUserProfile, which must be set before startActivity.
	 */
	private void userRelationShip(final String toUserId){
		// A fresh profile holding only userId, replacing whatever profile was stored there before.
		ResourceManager.mUserProfile = new UserProfile();
		ResourceManager.mUserProfile.userId = toUserId;
		Intent intent = new Intent(ac,Activity_Userprofile.class);
		ac.startActivity(intent);
		ac.overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	
	/**
	 * The no-argument callback from MyTextClickSpan does nothing here.
	 */
	@Override
	public void onTextClick() {
	}

	/**
	 * Called when a nickname span is tapped; it opens the profile of the entity the span was built
	 * with.
	 */
	@Override
	public void onTextClick(final ChatMsgEntity cme) {
		userRelationShip(cme.otherUserId);
	}

	/**
	 * Caches the row's views in its tag so recycled rows skip findViewById. right_layout is the
	 * delete area whose clickability the swipe hooks toggle, and layout_main is the tap target for
	 * each row.
	 */
	class ViewHolder {
		public TextView txt_userName;
		public TextView txt_content;
		public TextView txt_time;
		public CircleImageView iv_userIcon;
		public ImageView iv_picture;
		public ImageView iv_attention;
		public RelativeLayout right_layout;
		public RelativeLayout front;
		public RelativeLayout layout_main;
	}
	
}
