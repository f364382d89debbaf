/*
 * Shows one private conversation and lets the user send text, GIF, photo, voice and dice messages,
 * follow the peer, delete the chat or report the peer. Stored messages are loaded from ChatsDB on
 * a worker thread and handed to the UI through handler, which is the only place chatslist, the
 * adapter's backing list, is changed. Each new message, outgoing or from getnewmsg, is posted to
 * handler for display, while a second thread saves it and updates the summary fields of the shared
 * mPrivateChat. setData must run before onCreateView, because initView and getchatmsgs read
 * mPrivateChat.userId.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.ChatMsgViewAdapter;
import com.velvatra.honey.chat.ChatMessage;
import com.velvatra.honey.chat.ChatMessagetoXML;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.chat.System_Notification;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.customview.ChatInputView;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.HttpMultipartPost_uploadFile;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.io.File;
import java.util.ArrayList;


import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Implements OnScrollListener so initView can pass this fragment to a PauseOnScrollListener; with
 * both pause flags false it forwards every scroll event here, where GIF playback is paused and
 * resumed.
 */
public class Fragment_PrivateChatRoom extends Fragment_Common implements
		AbsListView.OnScrollListener 
{
	private View rootView;
	private ChatInputView inputView;

	private ListView mlistview;
	private ChatMsgViewAdapter adapter;
	/**
	 * Worker threads in the add methods write its type, content, date, unread count and send state
	 * before saving it, so it also serves as the conversation summary record.
	 */
	private PrivateChat mPrivateChat = null;

	/**
	 * Only the getchatmsgs worker fills it, and the handler receives a copy, so the UI thread
	 * never reads this list while a later load clears it.
	 */
	private ArrayList<ChatMsgEntity> templist = new ArrayList<ChatMsgEntity>();// 临时存储从本地数据库读出来的数据
	/**
	 * Backing list shared with the adapter; it is changed only inside handler callbacks on the UI
	 * thread, each followed by an adapter notify call.
	 */
	private ArrayList<ChatMsgEntity> chatslist = new ArrayList<ChatMsgEntity>();

	/**
	 * Assigned by the userDetail worker, possibly to null; showAttentionView and the follow click
	 * read it.
	 */
	private UserProfile userProfile;

	private CircleImageView iv_user;
	private RelativeLayout attention_layout;
	private TextView txt_userinfo;
	private ImageView attention_img;

	/**
	 * Visible row range computed in onScroll and passed to adapter.playGIF once scrolling goes
	 * idle.
	 */
	private int mFirstVisibleItem = 0;
	private int mLastVisibleItem = 0;
	/**
	 * Keeps getchatmsgs from starting a second load while one runs; volatile because the worker
	 * thread resets it.
	 */
	private volatile boolean isRunning = false;

	/**
	 * what codes for handler messages; background threads send them so that view and Toast work
	 * happens on the UI thread.
	 */
	protected final int ADDCHATMSGS_SUCC = 0;
	protected final int FOLLOWUSER_SUCC = 1;
	protected final int FOLLOWUSER_FAILED = 2;
	protected final int GETCHATMSGS_SUCC = 3;
	protected final int REPORTUSER_SUCC = 4;
	protected final int REPORTUSER_FAILED = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_chatroom, container,
				false);
		// initView reads mPrivateChat.userId and gives mPrivateChat to the adapter, so setData
		// must already have been called.
		initView();

		// The list is emptied before the async load starts; the GETCHATMSGS_SUCC case clears and
		// refills it again when the rows arrive.
		chatslist.clear();
		getchatmsgs();
		return rootView;
	}

	private void initView() {
		iv_user = (CircleImageView) rootView.findViewById(R.id.iv_user);

		attention_layout = (RelativeLayout) rootView
				.findViewById(R.id.attention_layout);
		txt_userinfo = (TextView) rootView.findViewById(R.id.txt_userinfo);

		attention_img = (ImageView) rootView.findViewById(R.id.attention_img);
		mlistview = (ListView) rootView.findViewById(R.id.chatroom_ListView);

		// The adapter holds chatslist itself, so later changes to that list show up after a notify
		// call.
		adapter = new ChatMsgViewAdapter(this.getActivity(), chatslist, false,
				mPrivateChat);
		mlistview.setAdapter(adapter);

		inputView = (ChatInputView) rootView.findViewById(R.id.bottom_layout);
		inputView.setActivity(getActivity());
		inputView.setOnInputListener(new ChatInputView.OnInputListener() {
			@Override
			public void startInput() {

			}

			@Override
			public void onVoiceInput(File recorderFile) {
				voiceChat(recorderFile);
			}

			@Override
			public void onStartVoiceInput() {
				// Stops any voice clip that is playing so it does not overlap the new recording.
				adapter.stopPlayer();
			}

			@Override
			public void onGifInput(String path, int gifType) {
				sendGIFto(path, gifType);
			}

			@Override
			public void onChatInput(ChatMessage mChatMessage) {
				sendmsgto(mChatMessage);
			}

			@Override
			public void onCameraInput() {
				((Activity_PrivateChat) getActivity()).startCamera();
			}

			@Override
			public void onPhotoInput() {
				// The photo button does not open the album directly; userRelationShip first checks
				// whether the peer allows photos.
				userRelationShip();
			}

			@Override
			public void onBottomSizeChanged() {
				// Waits 100 ms so the list can lay out again after the input area resizes before
				// it scrolls toward the end.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mlistview.setSelection(mlistview.getBottom());
					}
				}, 100);
			}

			@Override
			public void cancelInput() {

			}

			@Override
			public void onGameInput(int type){
				// Only game type 0, the dice, does anything; any other type is ignored.
				switch (type) {
				case 0:
					sendDiceMsg();
					break;

				default:
					break;
				}
			}
		});
		// The system conversation is read-only, so the input bar is hidden for it.
		if (mPrivateChat.userId.equals(MainParameter.SYSTEM_ID)) {
			inputView.setVisibility(View.GONE);
		} else {
			inputView.setVisibility(View.VISIBLE);
		}
		
		mlistview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, false, this));
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread creating the fragment; its cases
	 * touch views and show Toasts, so that must be the UI thread.
	 */
	protected Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADDCHATMSGS_SUCC:
				// The new row is appended at once, and the scroll to the end waits 50 ms so the
				// list has laid out the added row first.
				ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
				chatslist.add(entity);
				adapter.notify_for();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mlistview.setSelection(mlistview.getBottom());
					}
				}, 50);
				break;
			case FOLLOWUSER_SUCC:
				Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
				break;
			case FOLLOWUSER_FAILED:
				// The click that started the follow slid the banner out, so a failure shows it
				// again and lets the user retry.
				showAttentionView();
				Toast.makeText(getActivity(), "关注失败", Toast.LENGTH_SHORT).show();
				break;
			// The worker's copy of templist is applied 50 ms later inside the posted Runnable.
			// chatslist is fully cleared and refilled, so messages appended before this point are
			// replaced by the database contents.
			case GETCHATMSGS_SUCC:
				@SuppressWarnings("unchecked")
				final ArrayList<ChatMsgEntity> loaded = (ArrayList<ChatMsgEntity>) msg.obj;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						chatslist.clear();
						chatslist.addAll(loaded);
						adapter.notifyDataSetChanged();
						mlistview.setSelection(mlistview.getBottom());
					}
				}, 50);
				break;
			case REPORTUSER_SUCC:
				Toast.makeText(getActivity(), "一键举报提交成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case REPORTUSER_FAILED:
				Toast.makeText(getActivity(), "一键举报提交失败", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	// ===========================================================
	// For one keyreport
	// ===========================================================

	private Bitmap getReportImg() {
		// Captures the window's drawing cache and crops off the status bar: on a 1080x1920 screen
		// with a 72 px bar the result is 1080x1848, taken from y = 72. Any exception gives null,
		// and onkeyReport then does nothing.
		Bitmap bitmap;
		try {
			View view = getActivity().getWindow().getDecorView();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();

			int sx = Util.getscreenwidth(getActivity());
			int sy = Util.getscreenheight(getActivity());

			int statusBarHeight = Util.getStatusBarHeight();

			bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0,
					statusBarHeight, sx, sy - statusBarHeight);
			// The cache is turned off and released after the crop is taken.
			view.setDrawingCacheEnabled(false);
			view.destroyDrawingCache();

		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Fills the follow banner with the peer's avatar and a city, sex label and age text joined by
	 * dots. Sex values 0, 1 and 2 each have a label; any other value leaves the text as it was.
	 * The banner slides in only when it is not already shown.
	 */
	private void showAttentionView() {
		// attention关注
		ImageLoader.getInstance().displayImage(userProfile.profileThumb,
				iv_user);

		switch (userProfile.sex) {
		case 0:
			txt_userinfo.setText(userProfile.city + "." + "保密" + "."
					+ userProfile.age);
			break;
		case 1:
			txt_userinfo.setText(userProfile.city + "." + "男" + "."
					+ userProfile.age);
			break;
		case 2:
			txt_userinfo.setText(userProfile.city + "." + "女" + "."
					+ userProfile.age);
			break;
		}

		attention_img.setBackgroundResource(R.drawable.attention);
		// A click shows the followed icon, slides the banner out and starts followUser; the result
		// comes back as FOLLOWUSER_SUCC or FOLLOWUSER_FAILED.
		attention_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attention_img.setBackgroundResource(R.drawable.attention_on);
				new AnimationController().upOut(attention_layout, 500, 50);
				followUser(userProfile);
			}
		});
		if (!attention_layout.isShown())
			new AnimationController().upIn(attention_layout, 500, 50);
	}

	/**
	 * Runs on every onResume. It fetches the peer's profile off the UI thread and shows the banner
	 * only when the profile is non-null, the fragment still has an activity, and isLike is 0 or 2.
	 */
	private void userDetail() {
		new Thread() {
			public void run() {
				final UserProfile profile = QueryUtils.userDetail(mPrivateChat.userId);
				userProfile = profile;
				final Activity activity = getActivity();
				if (profile != null && activity != null
						&& (profile.isLike == 0 || profile.isLike == 2)) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showAttentionView();
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Runs the follow request off the UI thread and reports the boolean result through handler.
	 */
	private void followUser(final UserProfile user) {
		new Thread() {
			public void run() {
				boolean isAdded = CommonUtils.followUser(getActivity(),
						ResourceManager.mMyProfile.userId, user);
				handler.sendEmptyMessage(isAdded ? FOLLOWUSER_SUCC
						: FOLLOWUSER_FAILED);
			}
		}.start();
	}

	/**
	 * Decides whether the album may open. For SYSTEM_ID_00 it opens at once. Otherwise the
	 * relationship is queried: -1 shows a network error Toast, 2 or 3 opens the album, and any
	 * other value shows a Toast saying the peer does not follow the user.
	 */
	private void userRelationShip() 
	{
		if (mPrivateChat.userId.equals(MainParameter.SYSTEM_ID_00)) {
			((Activity_PrivateChat) getActivity()).startAlbum();
		} else {
			new Thread() {
				@Override
				public void run() {
					final int isLike = QueryUtils.userRelationShip(
							ResourceManager.mMyProfile.userId,
							mPrivateChat.userId);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isLike == -1) {
								Toast.makeText(getActivity(), "获取信息失败,请检查网络是否正常",
										Toast.LENGTH_SHORT).show();
							} else if (isLike == 2 || isLike == 3) {
								((Activity_PrivateChat) getActivity())
										.startAlbum();
							} else {
								Toast.makeText(getActivity(), "对方没有关注你，不能发图片哦",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
		}

	}

	/**
	 * A call made while a load is running is dropped, not queued, because isRunning is already
	 * true.
	 */
	private void getchatmsgs() 
	{
		if (!isRunning) 
		{
			isRunning = true;
			new Thread() 
			{
				public void run() {
					templist.clear();
					ChatsDB.instance().queryChatNotes(mPrivateChat.userId, templist);

					Message msg = new Message();
					msg.what = GETCHATMSGS_SUCC;
					// A copy goes to the UI thread so a later load's templist.clear() cannot empty
					// the list that was delivered.
					msg.obj = new ArrayList<ChatMsgEntity>(templist);
					handler.sendMessage(msg);
					// Reset only after the message is queued, so a new load cannot start before
					// this one has delivered its rows.
					isRunning = false;
				};
			}.start();
		}
	}

	/**
	 * Builds the dice message with the face as both content and unsend_content and sends it like
	 * any other outgoing message.
	 */
	private void sendDiceMsg() {
		// Math.random() is in [0, 1), so the cast yields 0 to 5 and the result is a face 1 to 6.
		int dice_num = (int) (Math.random() * 6) + 1;
		ChatMessage mChatMessage = new ChatMessage();
		mChatMessage.type = "dice";
		mChatMessage.content = String.valueOf(dice_num);
		mChatMessage.unsend_content = String.valueOf(dice_num);
		mChatMessage.fromNick = mPrivateChat.nickname;
		mChatMessage.random = "no";
		addUnSendedChatMsgs(mChatMessage, 2);
	}

	/**
	 * Handles incoming messages. The entity is shown through handler right away. A worker then
	 * stores it unless isAdded says it is already stored, and saves the summary with state SENDED
	 * and an unread count of 0.
	 */
	private void addChatMsgs(final int msgForm, final ChatMessage mChatMessage,
			final boolean isAdded) 
	{
		final ChatMsgEntity entity = new ChatMsgEntity(msgForm,
				mPrivateChat, mChatMessage, null);

		Message msg = new Message();
		msg.what = ADDCHATMSGS_SUCC;
		msg.obj = entity;
		handler.sendMessage(msg);

		new Thread() {
			@Override
			public void run() {

				if (!isAdded) {
					ChatsDB.instance().addChatNotes(mPrivateChat.userId,
							entity);
				}

				// 更新ChatNotes最后一条数据
				mPrivateChat.type = mChatMessage.type;
				// The unread count is set to zero because the message arrives while its room is
				// open.
				mPrivateChat.newmsgcount = 0;
				mPrivateChat.content = mChatMessage.content;
				mPrivateChat.date = Util.getCurDate();
				mPrivateChat.lastMsgSendState = ChatMsgEntity.SENDED;
				ChatsDB.instance().updateChat(mPrivateChat);
				ChatsDB.instance().updateChatNotesUserInfo(mPrivateChat);
			}
		}.start();
	}

	/**
	 * Used by all five send methods (text, GIF, photo, voice, dice), each with state 2. The entity
	 * is shown at once. The worker always stores it and then saves the summary. Unlike
	 * addChatMsgs, it does not call updateChatNotesUserInfo.
	 */
	private void addUnSendedChatMsgs(final ChatMessage mChatMessage,
			final int lastMsgSendState) 
	{
		final ChatMsgEntity entity = new ChatMsgEntity(
				mPrivateChat, mChatMessage, lastMsgSendState);
		Message msg = new Message();
		msg.what = ADDCHATMSGS_SUCC;
		msg.obj = entity;
		handler.sendMessage(msg);

		new Thread() {
			@Override
			public void run() {

				ChatsDB.instance().addChatNotes(mPrivateChat.userId, entity);

				mPrivateChat.type = mChatMessage.type;
				mPrivateChat.newmsgcount = 0;
				// The preview uses unsend_content because photo and voice messages set only that
				// field, for example to the file path.
				mPrivateChat.content = mChatMessage.unsend_content;
				mPrivateChat.date = Util.getCurDate();
				mPrivateChat.lastMsgSendState = lastMsgSendState;
				ChatsDB.instance().updateChat(mPrivateChat);
			}
		}.start();
	}

	/**
	 * Works like addChatMsgs for system notices. The parameter hides the field of the same name,
	 * though getnewmsg passes that field in. The preview text comes from entity.content, which is
	 * built from the notice.
	 */
	private void addSystemNotificationMsgs(
			final PrivateChat mPrivateChat,
			final System_Notification mSystem_Notification, final boolean isAdded) 
	{

		final ChatMsgEntity entity = new ChatMsgEntity(mPrivateChat, mSystem_Notification, null);

		Message msg = new Message();
		msg.what = ADDCHATMSGS_SUCC;
		msg.obj = entity;
		handler.sendMessage(msg);

		new Thread() {
			@Override
			public void run() {

				if (!isAdded) {
					ChatsDB.instance().addChatNotes(mPrivateChat.userId,
							entity);
				}

				// 更新ChatNotes最后一条数据
				mPrivateChat.type = mSystem_Notification.type;
				mPrivateChat.newmsgcount = 0;
				mPrivateChat.content = entity.content;
				mPrivateChat.date = Util.getCurDate();
				mPrivateChat.lastMsgSendState = ChatMsgEntity.SENDED;
				ChatsDB.instance().updateChat(mPrivateChat);
				ChatsDB.instance().updateChatNotesUserInfo(mPrivateChat);
			}
		}.start();
	}

	private void sendmsgto(ChatMessage mChatMessage) 
	{
		addUnSendedChatMsgs(mChatMessage, 2);
		// The input is cleared after the message has been queued for display and storage.
		inputView.clearEditContent();
	}

	private void sendGIFto(String path, int GIFType) {
		ChatMessage mChatMessage = new ChatMessage();
		mChatMessage.type = "emotion";
		mChatMessage.content = path;
		mChatMessage.unsend_content = path;
		mChatMessage.gifType = GIFType;
		addUnSendedChatMsgs(mChatMessage, 2);
	}

	/**
	 * Called from outside this class with a compressed image path. If the file is missing, a Toast
	 * is shown and nothing is sent. Otherwise the path goes into unsend_content only.
	 */
	protected void sendphototo(String compresspath, String localPath) {

		File mFile = new File(compresspath);
		if (!mFile.exists()) {
			Toast.makeText(getActivity(), "图片不存在", Toast.LENGTH_SHORT).show();
			return;
		} else {
			ChatMessage mChatMessage = new ChatMessage();
			mChatMessage.type = "photo";
			mChatMessage.unsend_content = compresspath;
			addUnSendedChatMsgs(mChatMessage, 2);
		}
	}

	private void voiceChat(File recorderFile) {
		ChatMessage mChatMessage = new ChatMessage();
		mChatMessage.type = "voice";
		// The length comes from the input view's recording timer, and the file's absolute path
		// becomes the unsend content.
		mChatMessage.voiceLength = inputView.getRecodeTime();
		mChatMessage.unsend_content = recorderFile.getAbsolutePath();

		addUnSendedChatMsgs(mChatMessage, 2);
	}

	/**
	 * message[0] is the sender id and message[1] the body. Messages from anyone other than this
	 * room's peer are ignored. The system id is parsed as a notification, and any other sender's
	 * body is turned from XML into a ChatMessage and shown as FROMUSER. isAdded tells the add
	 * methods the message is already stored.
	 */
	protected void getnewmsg(String[] message, boolean isAdded) {
		String msgFrom = message[0];
		if (msgFrom.equals(new StringBuilder().append(
				mPrivateChat.userId).toString())) {
			if (msgFrom.equals(MainParameter.SYSTEM_ID)) {
				System_Notification mSystem_Notification = new System_Notification();
				getSystem_Notification(message[1], mSystem_Notification);
				addSystemNotificationMsgs(mPrivateChat,
						mSystem_Notification, isAdded);
			} else {
				addChatMsgs(ChatMsgEntity.FROMUSER,
						ChatMessagetoXML.toChatMessage(message[1]), isAdded);
			}
		}

	}

	/**
	 * 获取系统通知信息
	 */
	public void getSystem_Notification(String xml_str,
			System_Notification mSystem_Notification) {
		// Util fills the given notification object from the XML string; nothing is returned.
		Util.getSystem_Notification(xml_str, mSystem_Notification);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 5 with 4 visible rows gives a range of 4 to 8.
		mFirstVisibleItem = firstVisibleItem - 1;
		mLastVisibleItem = mFirstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止划动时，调用playGIF
		if (scrollState == SCROLL_STATE_IDLE) {
			// Resumes GIFs only in the range recorded by the last onScroll call.
			adapter.playGIF(mFirstVisibleItem, mLastVisibleItem);
		} else if (scrollState == SCROLL_STATE_FLING) {
			// 划动时，暂停GIF播放
			adapter.pauseGIF();
		} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			adapter.pauseGIF();
			Util.closeKeyboard(getActivity());// 关闭输入法,一般划动时关闭
		}
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {

		// getResources needs an attached fragment, so the menu is built only while isAdded() is
		// true.
		if (isAdded()) {
			menu.clear();

			// Ids 319, 316 and 325 are the values matched in topmenu_control; the order values 0,
			// 2 and 3 set their order in the overflow menu.
			menu.add(0, 319, 0,
					getResources().getString(R.string.fragment_contacts_contactprofile))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			menu.add(
					0,
					316,
					2,
					getResources().getString(
							R.string.normal_deletechat))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			menu.add(0, 325, 3,
					getResources().getString(R.string.topmenu_onekeyreport))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
	}

	@Override
	protected void topmenu_control(int itemid) {
		switch (itemid) {
		case 319:
			// The target user goes through the static ResourceManager.mUserProfile with only
			// userId set, not through Intent extras, before the profile activity starts.
			ResourceManager.mUserProfile = new UserProfile();
			ResourceManager.mUserProfile.userId = mPrivateChat.userId;
			getActivity().startActivity(
					new Intent(getActivity(), Activity_Userprofile.class));
			getActivity().overridePendingTransition(
					R.anim.slide_in_from_right, android.R.anim.fade_out);
			break;
		case 325:

			// The report runs only after the user confirms the dialog; cancel does nothing.
			DialogUtils.showNormalDialog(getActivity(), getString(R.string.topmenu_onekeyreport), 
					"我们会帮您截图当前页面,并发送给管理者,确定要举报吗?",
					new DialogUtils.NormalDialogListener() {
						@Override
						public void onOK() {
							onkeyReport();
						}
						
						@Override
						public void onCancel() {

						}
					});

			break;
		case 316:
			// Deletion likewise waits for confirmation in the dialog.
			DialogUtils.showNormalDialog(getActivity(), getResources().getString(
					R.string.normal_deletechat),
					String.format(
							getString(R.string.normal_dialog_msg),
							getString(R.string.normal_deletechat)),
							new DialogUtils.NormalDialogListener() {
								@Override
								public void onOK() {
									deleteChat();
								}

								@Override
								public void onCancel() {

								}
							});

			break;

		}
	}

	/**
	 * Deletes the conversation on the UI thread, then starts Activity_Home with
	 * FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing Home instance, and
	 * finishes this activity.
	 */
	private void deleteChat() {
		ChatsDB.instance().deleteChat(mPrivateChat.userId);
		Intent mIntent = new Intent();
		mIntent.setClass(getActivity(), Activity_Home.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
		getActivity().finish();

	}

	/**
	 * Uploads the screenshot. When the upload returns both URLs, it sends the report over XMPP and
	 * records it over HTTP. The bitmap is recycled in each of the complete, cancelled and
	 * exception callbacks.
	 */
	private void onkeyReport() {
		final Bitmap bmp = getReportImg();
		if (bmp != null) {
			HttpMultipartPost_uploadFile task = new HttpMultipartPost_uploadFile(
					bmp,
					null,
					new HttpMultipartPost_uploadFile.UploadFileProgressListener() {
						public void onProgress(int progress) {
						};

						@Override
						public void onComplete(String[] photoUrl) {
							// Both URLs are required; index 0 becomes the thumbnail and index 1
							// the full photo.
							if (photoUrl[0] != null && photoUrl[1] != null) {
								ChatMessage mChatMessage = new ChatMessage();
								mChatMessage.type = "photo";
								mChatMessage.random = "no";
								mChatMessage.photoUrl = photoUrl[1];
								mChatMessage.thumbUrl = photoUrl[0];
								onekeyReportTo(mChatMessage);
								reportUser();
							}
							bmp.recycle();
						}

						@Override
						public void onCancelled() {
							bmp.recycle();
						}

						@Override
						public void onException() {
							bmp.recycle();
						}
					});
			task.execute();
		}
	}

	/**
	 * Opens an XMPP chat with the SYSTEM_ID_00 account at SERVERNAME and sends two bodies: the
	 * screenshot photo message, then a text naming the reported peer's nickname and id. Any
	 * exception is printed and ignored, and the chat is closed in finally if it was created.
	 */
	private void onekeyReportTo(ChatMessage mChatMessage) {
		Chat newChat = null;
		try {
			String sys = MainParameter.SYSTEM_ID_00 + "@"
					+ MainParameter.SERVERNAME;
			XMPPConnection con = XmppTool.getInstance().getCon();
			newChat = ChatManager.getInstanceFor(con).createChat(sys, null);

			org.jivesoftware.smack.packet.Message mMessage = new org.jivesoftware.smack.packet.Message();
			mMessage.setTo(sys);
			mMessage.setBody(ChatMessagetoXML.toXML(mChatMessage));
			newChat.sendMessage(mMessage);

			// 举报用户: 昵称 id (发送文本)
			org.jivesoftware.smack.packet.Message mMessage01 = new org.jivesoftware.smack.packet.Message();
			mMessage01.setTo(sys);
			ChatMessage _mChatMessage = new ChatMessage();
			_mChatMessage.type = "text";
			_mChatMessage.random = "no";
			_mChatMessage.content = "举报用户: " + mPrivateChat.nickname + "  @"
					+ mPrivateChat.userId;
			_mChatMessage.unsend_content = _mChatMessage.content;
			mMessage01.setBody(ChatMessagetoXML.toXML(_mChatMessage));
			newChat.sendMessage(mMessage01);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (newChat != null)
				newChat.close();
		}
	}

	/**
	 * Records the report through CommonUtils off the UI thread; the boolean result becomes
	 * REPORTUSER_SUCC or REPORTUSER_FAILED for a Toast.
	 */
	private void reportUser() {
		new Thread() {
			public void run() {
				boolean isAdded = CommonUtils.reportUser(
						ResourceManager.mMyProfile.userId, mPrivateChat.userId,
						"详情已截图发送");
				handler.sendEmptyMessage(isAdded ? REPORTUSER_SUCC
						: REPORTUSER_FAILED);
			}
		}.start();
	}

	// ===========================================================
	// LifeCycle
	// ===========================================================
	@Override
	public void onResume() {

		super.onResume();
		// The menu is rebuilt on each resume so that onCreateOptionMenu adds this room's items.
		getActivity().supportInvalidateOptionsMenu();
		// The profile is fetched again so the follow banner matches the current relationship.
		userDetail();
	}

	@Override
	public void onPause() {
		super.onPause();
		// GIFs are paused while the fragment is not in the foreground.
		adapter.pauseGIF();
	}

	public void onDestroy() {
		super.onDestroy();
		adapter.onDestory();
	}

	/**
	 * Back presses go to the input view first; its return value is passed on to say whether the
	 * press was handled.
	 */
	@Override
	public boolean onBackPressed() 
	{
		// 监听系统后退按钮
		return inputView.onBackPressed();
	}

	/**
	 * Must be called before onCreateView, since the view setup and the first load read the chat's
	 * userId.
	 */
	public void setData(PrivateChat mPrivateChat) {
		this.mPrivateChat = mPrivateChat;
	}
}
