/*
 * Runs a one-to-one random chat room: a header card for the matched partner with a follow toggle,
 * a message list with a typing footer, and an input bar. setRandomChatUserInfo must run before any
 * send or incoming message, because it builds mPrivateChat, which every message path reads, and it
 * also starts the relationship lookup and resets the list. Most new rows are wrapped as
 * ChatMsgEntity objects and posted as ADDCHATMSGS_SUCC to the handler, which appends them to
 * chatslist and scrolls to the bottom. Background threads for the relationship, follow and
 * unfollow calls report back through the same handler with FOLLOWUSER_SUCC. user_leave hides the
 * header and input and shows the rematch prompt.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.adapter.ChatMsgViewAdapter;
import com.velvatra.honey.chat.ChatMessage;
import com.velvatra.honey.chat.ChatMessagetoXML;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.chat.RandomChatUserInfo;
import com.velvatra.honey.chat.System_Notification;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.customview.ChatInputView;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.io.File;
import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Implements OnScrollListener so that PauseOnScrollListener forwards scroll events here, where
 * they drive GIF playback and collapse or restore the header card.
 */
public class Fragment_RandomChatRoom extends Fragment_Common implements AbsListView.OnScrollListener {

	private View rootView;
	private RelativeLayout header;
	private RelativeLayout header_;
	private Button header_button;
	private View header_layout;
	private TextView user_name_txt;
	private TextView sex_txt;
	private CircleImageView user_Icon;
	private TextView msg_txt;
	private RelativeLayout follow_layout;
	private ImageView follow_icon;
	private ProgressBar pro_bar;

	private TextView rematch_txt;
	private AnimationController mAnimationController;
	private ListView mlistview;
	private View mFooter;
	private ImageView input_status_img;
	/**
	 * Null until setRandomChatUserInfo runs; initView hands the adapter whatever value this field
	 * holds at that moment.
	 */
	private PrivateChat mPrivateChat = null;
	private ChatMsgViewAdapter adapter;
	/**
	 * Backing list shared with the adapter; the handler appends to it, and the system-notification
	 * branch of getnewmsg appends to it directly.
	 */
	private ArrayList<ChatMsgEntity> chatslist = new ArrayList<ChatMsgEntity>();
	private ChatInputView inputView;

	/**
	 * Adapter positions, shifted by one from list positions because of the header view (see
	 * onScroll); passed to adapter.playGIF.
	 */
	private int mFirstVisibleItem = 0;
	private int mLastVisibleItem = 0;
	/**
	 * Placeholder until setRandomChatUserInfo replaces it; showHeaderView does nothing while its
	 * userId is empty.
	 */
	private RandomChatUserInfo mRandomChatUserInfo = new RandomChatUserInfo();;
	private int durationMillis = 300;
	/**
	 * True while the relationship lookup thread runs; showHeaderView then shows the spinner
	 * instead of the follow icon.
	 */
	private boolean isGettinguserRelationShip = false;

	/**
	 * One-shot analytics flags: the first is set after our first text, emotion, photo or voice
	 * message, the second once a reply to that hello is seen.
	 */
	private boolean isEVENT_SAY_HELLO = false;
	private boolean isEVENT_HELLO_SUCCESS = false;
	private CircleImageView iv_userhead;

	/**
	 * Handler message codes: follow state refreshed, and one chat row to append.
	 */
	protected final int FOLLOWUSER_SUCC = 0;
	protected final int ADDCHATMSGS_SUCC = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before initHeaderView, because showHeaderView animates inputView,
		// which initView looks up.
		rootView = inflater.inflate(R.layout.fragment_randomchatroom, container, false);
		mAnimationController = new AnimationController();
		initView(inflater);
		initHeaderView();
		return rootView;
	}

	private void initView(LayoutInflater inflater) {
		mlistview = (ListView) rootView.findViewById(R.id.randomchatroom_ListView);
		adapter = new ChatMsgViewAdapter(getActivity(), chatslist, true, mPrivateChat);
		// The footer is inflated once and reused; updataInputStatus adds and removes it to show
		// the partner typing.
		mFooter = (inflater.inflate(R.layout.input_status_footer, null));
		View mHeader = (inflater.inflate(R.layout.fragment_randomchatroom_listview_header, null));
		// A non-selectable header view shifts every adapter position up by one in the list, which
		// onScroll corrects for.
		mlistview.addHeaderView(mHeader, null, false);
		mlistview.setAdapter(adapter);
		// Image loading pauses during touch scrolling but not during flings, and every scroll
		// event is still forwarded to this fragment.
		mlistview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, this));
		mlistview.setSelection(chatslist.size() - 1);

		inputView = (ChatInputView) rootView.findViewById(R.id.bottom_layout);
		inputView.setActivity(getActivity());
		inputView.setOnInputListener(new ChatInputView.OnInputListener() {

			@Override
			public void onVoiceInput(File recorderFile) {
				voiceChat(recorderFile);
			}

			@Override
			public void onGifInput(String gifCode, int gifType) {
				sendGIFto(gifCode, gifType);
			}

			@Override
			public void onChatInput(ChatMessage mChatMessage) {
				sendmsgto(mChatMessage);
			}

			@Override
			public void onCameraInput() {
				((Activity_RandomChat) getActivity()).startCamera();
			}

			@Override
			public void onPhotoInput() {
				checkUserRelationShip();
			}

			@Override
			public void onBottomSizeChanged() {
				// The 100 ms delay lets the list lay out after the input bar resizes, so the last
				// row stays in view.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mlistview.setSelection(chatslist.size() - 1);
					}
				}, 100);
			}

			@Override
			public void onGameInput(int position) {
				// Only game 0 (dice) is handled; other positions are ignored.
				switch (position) {
				case 0:
					sendDiceMsg();
					break;

				default:
					break;
				}
			}

			@Override
			public void startInput() {
				// 1 tells the partner we started typing and 0 that we stopped; the partner's copy
				// of this fragment shows or hides its typing footer.
				sendInputStatus(1);
			}

			@Override
			public void cancelInput() {
				sendInputStatus(0);
			}

			@Override
			public void onStartVoiceInput() {
				adapter.stopPlayer();
			}
		});
	}

	/**
	 * The system account can always receive photos. For anyone else, the relationship is queried
	 * off the main thread, and the album opens only for codes 2 or 3; other codes show a toast.
	 */
	private void checkUserRelationShip() {
		if (mPrivateChat.userId.equals(MainParameter.SYSTEM_ID_00)) {
			((Activity_RandomChat) getActivity()).startAlbum();
		} else {
			new Thread() {
				@Override
				public void run() {
					final int isLike = QueryUtils.userRelationShip(ResourceManager.mMyProfile.userId, mPrivateChat.userId);
					// The fragment may be detached by the time the query returns; then there is no
					// activity and the result is dropped.
					final Activity_RandomChat activity = (Activity_RandomChat) getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isLike == 2 || isLike == 3) {
								activity.startAlbum();
							} else {
								Toast.makeText(activity, "对方没有关注你，不能发图片哦", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
		}
	}

	private void sendDiceMsg() {
		// Math.random() is in [0,1), so times 6 gives [0,6), the cast gives 0..5 and the +1 gives
		// a face from 1 to 6; e.g. 0.52 → 3.12 → 3 → 4.
		int number = (int) (Math.random() * 6) + 1;
		ChatMessage msg = new ChatMessage();
		msg.type = "dice";
		msg.content = number + "";
		msg.unsend_content = number + "";
		msg.fromNick = mPrivateChat.nickname;
		msg.random = "yes";
		addUnSendedChatMsgs(msg, 2);
	}

	/**
	 * "0" hides the typing footer and any other value shows it. The footer-count checks stop the
	 * footer from being added twice or removed when absent, and the animation is started or
	 * stopped with it.
	 */
	private void updataInputStatus(String type) {
		if (type.equals("0")) {
			if (mlistview.getFooterViewsCount() > 0) {
				if (input_status_img != null) {
					((AnimationDrawable) input_status_img.getDrawable()).stop();
				}
				mlistview.removeFooterView(mFooter);
			}
		} else {
			if (mlistview.getFooterViewsCount() == 0) {
				iv_userhead = (CircleImageView) mFooter.findViewById(R.id.iv_userhead);
				input_status_img = (ImageView) mFooter.findViewById(R.id.input_status_img);
				mlistview.addFooterView(mFooter);
				((AnimationDrawable) input_status_img.getDrawable()).start();
				// The partner's thumbnail is loaded into the footer avatar each time the footer is
				// added.
				final String usericon_Uri = mRandomChatUserInfo.profileThumb;
				ImageLoader.getInstance().displayImage(usericon_Uri, iv_userhead, ResourceManager.instance().options, null);
			}

			// Scrolls after a short delay so the newly added footer is laid out before the jump to
			// the last row.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mlistview.setSelection(chatslist.size() - 1);
				}
			}, 100);
		}
	}

	/**
	 * Called once from onCreateView; if a partner is already set, showHeaderView fills the card
	 * right away, otherwise setRandomChatUserInfo does it later.
	 */
	public void initHeaderView() {
		header = (RelativeLayout) rootView.findViewById(R.id.header);
		header_ = (RelativeLayout) rootView.findViewById(R.id.header_);
		header_layout = rootView.findViewById(R.id.header_layout);
		header_button = (Button) rootView.findViewById(R.id.header_button);
		user_Icon = (CircleImageView) header_layout.findViewById(R.id.user_Icon);
		user_name_txt = (TextView) header_layout.findViewById(R.id.user_name_txt);
		sex_txt = (TextView) header_layout.findViewById(R.id.sex_txt);
		msg_txt = (TextView) header_layout.findViewById(R.id.msg_txt);
		follow_layout = (RelativeLayout) header_layout.findViewById(R.id.follow_layout);
		follow_icon = (ImageView) header_layout.findViewById(R.id.follow_icon);
		pro_bar = (ProgressBar) header_layout.findViewById(R.id.pro_bar);
		rematch_txt = (TextView) rootView.findViewById(R.id.rematch_txt);
		showHeaderView();
	}

	public void showHeaderView() {
		if (!mRandomChatUserInfo.userId.equals("")) {
			mAnimationController.upIn(header, durationMillis, 0);
			mAnimationController.bottomIn(inputView, durationMillis, 0);

			// Nickname and signature pass through the expression converter so emoticon codes
			// render as images; an empty signature is replaced by the nosignature string.
			SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionString(getActivity(), user_name_txt, mRandomChatUserInfo.nick);
			user_name_txt.setText(nicknameString);

			SpannableString signatureString = FaceConversionUtil.getInstace().getExpressionString(
					getActivity(),
					msg_txt,
					mRandomChatUserInfo.signature.equals("") ? getString(R.string.nosignature)
							: mRandomChatUserInfo.signature);
			msg_txt.setText(signatureString);

			sex_txt.setText(mRandomChatUserInfo.age + "");
			// Sex 2 picks the girl badge and any other value the boy badge; the badge text is the
			// age.
			sex_txt.setBackgroundResource(mRandomChatUserInfo.sex == 2 ? R.drawable.fragment_random_sex_girl
					: R.drawable.fragment_random_sex_boy);

			if (isGettinguserRelationShip) {
				pro_bar.setVisibility(View.VISIBLE);
				follow_icon.setVisibility(View.INVISIBLE);
			} else {
				pro_bar.setVisibility(View.GONE);
				follow_icon.setVisibility(View.VISIBLE);
				// isLike 0 or 2 shows the follow icon and 1 or 3 the cancel icon; the click
				// listener and the handler use the same split, so the icon always matches the
				// action a tap will take.
				if (mRandomChatUserInfo.isLike == 0 || mRandomChatUserInfo.isLike == 2) {
					follow_icon.setImageResource(R.drawable.fragment_contact_feedto);
				} else {
					follow_icon.setImageResource(R.drawable.fragment_contact_feedto_cancel);
				}
			}

			final String usericon_Uri = mRandomChatUserInfo.profileThumb;
			ImageLoader.getInstance().displayImage(usericon_Uri, user_Icon, ResourceManager.instance().options, null);

			// Tapping the card slides it up and then fades in a small button; tapping the button
			// hides it and slides the card back in.
			header_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mAnimationController.upOut(header_, durationMillis, 0);
					mAnimationController.fadeIn(header_button, durationMillis, durationMillis);
				}
			});

			header_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					header_button.setVisibility(View.GONE);
					mAnimationController.upIn(header_, durationMillis, durationMillis);
				}
			});

			user_Icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The profile screen reads its target from the static
					// ResourceManager.mUserProfile, so it is set before the activity starts.
					ResourceManager.mUserProfile = new UserProfile();
					ResourceManager.mUserProfile.userId = mRandomChatUserInfo.userId;
					startActivity(new Intent(getActivity(), Activity_Userprofile.class));
				}
			});

			follow_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mRandomChatUserInfo.isLike == 0 || mRandomChatUserInfo.isLike == 2) {
						followUser();
					} else {
						cancelAttentedUser();
					}
				}
			});
		}
	}

	/**
	 * Order matters: the new info must be stored before userRelationShip, whose thread reads its
	 * userId. The partner is stored as a contact only once. The header and rematch views are
	 * updated only if onCreateView has already run, and the list is cleared before the connection
	 * notice is posted.
	 */
	public void setRandomChatUserInfo(RandomChatUserInfo userInfo) {
		mRandomChatUserInfo = userInfo;
		userRelationShip();

		mPrivateChat = new PrivateChat(mRandomChatUserInfo);
		if (!ContactsDB.instance().isRandomChatUserExsit(mRandomChatUserInfo.userId)) {
			ContactsDB.instance().addRandomChatUser(mRandomChatUserInfo);
		}

		if (header != null) {
			showHeaderView();
		}

		if (rematch_txt != null) {
			mAnimationController.fadeOut(rematch_txt, durationMillis, 0);
		}

		chatslist.clear();
		if (adapter != null) {
			adapter.notify_for();
		}

		ChatMessage msg = new ChatMessage();
		msg.content = "你已经连接上 " + mRandomChatUserInfo.nick + " ，跟ta打声招呼吧! ";
		addBroadMsgs(msg);
	}

	/**
	 * Created without an explicit looper, so it uses the looper of the thread that constructs the
	 * fragment; background threads post here so views change on that thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FOLLOWUSER_SUCC: {
				// Null checks cover lookups that finish before onCreateView has created the views.
				if (follow_layout != null) {
					follow_layout.setClickable(true);
				}
				if (follow_icon != null && pro_bar != null) {
					pro_bar.setVisibility(View.GONE);
					follow_icon.setVisibility(View.VISIBLE);
					if (mRandomChatUserInfo.isLike == 0 || mRandomChatUserInfo.isLike == 2) {
						follow_icon.setImageResource(R.drawable.fragment_contact_feedto);
					} else {
						follow_icon.setImageResource(R.drawable.fragment_contact_feedto_cancel);
					}
				}
				break;
			}

			case ADDCHATMSGS_SUCC:{
				ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
				// The list and the adapter notification change together on the handler's thread;
				// the delayed scroll waits for the new row's layout.
				chatslist.add(entity);
				if (adapter != null) {
					adapter.notify_for();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							mlistview.setSelection(chatslist.size() - 1);
						}
					}, 100);
				}
				break;
			}
			}
		}
	};

	/**
	 * Shows the spinner, disables the follow button and raises the flag; the thread stores the
	 * looked-up isLike, clears the flag and posts FOLLOWUSER_SUCC to redraw the icon.
	 */
	private void userRelationShip() {
		if (pro_bar != null) {
			pro_bar.setVisibility(View.VISIBLE);
		}
		if (follow_icon != null) {
			follow_icon.setVisibility(View.INVISIBLE);
		}
		if (follow_layout != null) {
			follow_layout.setClickable(false);
		}

		isGettinguserRelationShip = true;
		new Thread() {
			@Override
			public void run() {
				mRandomChatUserInfo.isLike = QueryUtils.userRelationShip(ResourceManager.mMyProfile.userId, mRandomChatUserInfo.userId);
				isGettinguserRelationShip = false;
				handler.sendEmptyMessage(FOLLOWUSER_SUCC);
			}
		}.start();

	}

	private void followUser() {
		if (pro_bar != null) {
			pro_bar.setVisibility(View.VISIBLE);
		}
		if (follow_icon != null) {
			follow_icon.setVisibility(View.INVISIBLE);
		}
		if (follow_layout != null) {
			follow_layout.setClickable(false);
		}

		new Thread() {
			@Override
			public void run() {
				// Every call posts FOLLOWUSER_SUCC; that message re-enables the button
				// and hides the spinner.
				boolean flag = CommonUtils.followUser(getActivity(), ResourceManager.mMyProfile.userId, new UserProfile(mRandomChatUserInfo));
				if (flag) {
					// On success isLike moves from 0 to 1 or from 2 to 3, which switches the icon
					// to cancel and leaves checkUserRelationShip's 2-or-3 test unchanged.
					mRandomChatUserInfo.isLike++;
				}
				handler.sendEmptyMessage(FOLLOWUSER_SUCC);
			}
		}.start();
	}

	private void cancelAttentedUser() {
		if (pro_bar != null) {
			pro_bar.setVisibility(View.VISIBLE);
		}
		if (follow_icon != null) {
			follow_icon.setVisibility(View.INVISIBLE);
		}
		if (follow_layout != null) {
			follow_layout.setClickable(false);
		}

		new Thread() {
			@Override
			public void run() {
				boolean flag = CommonUtils.cancelAttentedUser(ResourceManager.mMyProfile.userId, mRandomChatUserInfo.userId);
				if (flag) {
					// On success isLike moves from 1 to 0 or from 3 to 2, switching the icon back
					// to follow; on failure the value stays, and the handler still restores the
					// button.
					mRandomChatUserInfo.isLike--;
				}
				handler.sendEmptyMessage(FOLLOWUSER_SUCC);
			}
		}.start();
	}

	/**
	 * The input bar is set INVISIBLE when its slide-out ends, so it stays hidden after the
	 * animation. The rematch prompt fades in, and a leaving notice is appended through the
	 * handler.
	 */
	public void user_leave() {
		if (mAnimationController != null && header != null) {
			mAnimationController.upOut(header, durationMillis, 0);
			mAnimationController.bottomOut(inputView, durationMillis, 0, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					inputView.setVisibility(View.INVISIBLE);
				}
			});
		}

		if (rematch_txt != null) {
			mAnimationController.fadeIn(rematch_txt, durationMillis, 0);
		}

		ChatMessage msg = new ChatMessage();
		msg.content = mRandomChatUserInfo.nick + " 已经离开";
		addBroadMsgs(msg);
	}

	/**
	 * Broadcast notices use the FROMADMIN form and, like other rows, reach the list only through
	 * the handler.
	 */
	private void addBroadMsgs(ChatMessage mChatMessage) {
		ChatMsgEntity entity = new ChatMsgEntity(ChatMsgEntity.FROMADMIN, mPrivateChat, mChatMessage, null);

		Message msg = new Message();
		msg. what = ADDCHATMSGS_SUCC;
		msg.obj = entity;
		handler.sendMessage(msg);
	}

	private void addChatMsgs(int msgForm, ChatMessage mChatMessage) {
		ChatMsgEntity entity = new ChatMsgEntity(msgForm, mPrivateChat, mChatMessage, null);

		Message msg = new Message();
		msg. what = ADDCHATMSGS_SUCC;
		msg.obj = entity;
		handler.sendMessage(msg);
	}

	/**
	 * Outgoing rows carry a send state and random "yes". The hello analytics event fires only
	 * once, for our first text, emotion, photo or voice message; dice does not count.
	 */
	private void addUnSendedChatMsgs(ChatMessage mChatMessage, int lastMsgSendState) {
		final ChatMsgEntity entity = new ChatMsgEntity(mPrivateChat, mChatMessage, lastMsgSendState);
		entity.random = "yes";

		Message msg = new Message();
		msg. what = ADDCHATMSGS_SUCC;
		msg.obj = entity;
		handler.sendMessage(msg);
		
		// The message is posted before this check, so the event is logged whether or not the row
		// has been drawn yet.
		if (!isEVENT_SAY_HELLO && entity.msgForm == ChatMsgEntity.FROMME && (entity.type.equals("text") || entity.type.equals("emotion") || entity.type.equals("photo") || entity.type.equals("voice"))) {
			MobclickAgent.onEvent(getActivity(), "EVENT_SAY_HELLO");
			isEVENT_SAY_HELLO = true;
		}
	}

	/**
	 * Sends a typing-status XML body to userId@SERVERNAME through a Smack chat that is closed in
	 * finally even if the send fails. Any exception is printed and swallowed, so a failed signal
	 * never affects the UI.
	 */
	private void sendInputStatus(int type) {
		try {
			org.jivesoftware.smack.packet.Message mMessage = new org.jivesoftware.smack.packet.Message();

			mMessage.setTo(mPrivateChat.userId + "@" + MainParameter.SERVERNAME);

			mMessage.setBody(ChatMessagetoXML.toXMLforInputStatus(type));
			Log.e("sendInputStatus....", ChatMessagetoXML.toXMLforInputStatus(type));
			XMPPConnection con = XmppTool.getInstance().getCon();

			ChatManager chatManager = ChatManager.getInstanceFor(con);
			Chat chat = chatManager.createChat(mPrivateChat.userId + "@" + MainParameter.SERVERNAME, null);

			try {
				chat.sendMessage(mMessage);
			} finally {
				chat.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendmsgto(ChatMessage msg) {
		addUnSendedChatMsgs(msg, 2);
		// The editor is cleared only after the message has been queued as a row.
		inputView.clearEditContent();
	}

	private void sendGIFto(String content, int gifType) {
		ChatMessage msg = new ChatMessage();
		msg.type = "emotion";
		msg.content = content;
		msg.unsend_content = content;
		msg.gifType = gifType;

		addUnSendedChatMsgs(msg, 2);
	}

	protected void sendphototo(String photo_UriString, String uri) {
		File file = new File(photo_UriString);
		// A missing file only shows a toast; otherwise the local path goes in unsend_content as
		// the photo message.
		if (!file.exists()) {
			Toast.makeText(getActivity(), "图片不存在", Toast.LENGTH_SHORT).show();
		} else {
			ChatMessage msg = new ChatMessage();
			msg.type = "photo";
			msg.unsend_content = photo_UriString;
			addUnSendedChatMsgs(msg, 2);
		}
	}

	private void voiceChat(File recorderFile) {
		ChatMessage msg = new ChatMessage();
		msg.type = "voice";
		// The length comes from the input bar's recording timer, and the file path goes in
		// unsend_content.
		msg.voiceLength = inputView.getRecodeTime();
		msg.unsend_content = recorderFile.getAbsolutePath();
		addUnSendedChatMsgs(msg, 2);
	}

	/**
	 * message[0] is the sender id and message[1] the payload. Typing packets from the partner
	 * toggle the footer through the begin value; any other partner message hides the footer and is
	 * appended. Notifications from the system id are shown only when their userId is the current
	 * partner.
	 */
	protected void getnewmsg(String[] message, boolean isAdded) {
		if (message != null) {
			String userId = message[0];
			if (userId.equals(mPrivateChat.userId + "")) {
				ChatMessage mChatMessage = ChatMessagetoXML.toChatMessage(message[1]);
				if (mChatMessage.type.equals("typing")) {
					updataInputStatus(mChatMessage.begin);
				} else {
					updataInputStatus("0");
					addChatMsgs(ChatMsgEntity.FROMUSER, mChatMessage);
					if (!isEVENT_HELLO_SUCCESS) {
						if (isEVENT_SAY_HELLO) {
							// addChatMsgs posts through the handler, so the incoming message is not
							// yet in chatslist and is checked after the listed ones.
							for (int i = 0; i <= chatslist.size(); i++) {
								// The extra last index builds an entity for the incoming message
								// so that it is checked too; the first partner row of a content
								// type logs the event and starts the score call on its own thread.
								ChatMsgEntity entity = i < chatslist.size() ? chatslist.get(i) : new ChatMsgEntity(ChatMsgEntity.FROMUSER, mPrivateChat, mChatMessage, null);
								if (entity.msgForm == ChatMsgEntity.FROMUSER) {
									if (entity.type.equals("text") || entity.type.equals("photo") || entity.type.equals("emotion") || entity.type.equals("voice")) {
										MobclickAgent.onEvent(getActivity(), "EVENT_HELLO_SUCCESS");
										isEVENT_HELLO_SUCCESS = true;
										new Thread() {
											@Override
											public void run() {
												CommonUtils.createLimitScore(1);
											}
										}.start();

										break;
									}
								}
							}
						} else {
							// The partner spoke before we did, so no hello-success event is logged
							// and later messages skip this check.
							isEVENT_SAY_HELLO = false;
							isEVENT_HELLO_SUCCESS = true;
						}
					}
				}
			} else if (userId.equals(MainParameter.SYSTEM_ID)) {
				ChatMessage mChatMessage = new ChatMessage();
				System_Notification mSystem_Notification = new System_Notification();
				Util.getSystem_Notification(message[1], mSystem_Notification);
				if (mSystem_Notification.userId.equals(mPrivateChat.userId)) {
					mChatMessage.setChatMessage(mSystem_Notification);
					ChatMsgEntity mEntity = new ChatMsgEntity(mPrivateChat, mSystem_Notification, null);
					// Unlike other rows, this one is added directly rather than through the
					// handler, so the list and adapter change on the caller's thread.
					chatslist.add(mEntity);
					adapter.notify_for();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mlistview.setSelection(chatslist.size() - 1);
						}
					}, 100);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Subtracts the header view; e.g. firstVisibleItem 3 with 5 visible gives
		// mFirstVisibleItem 2 and mLastVisibleItem 7.
		mFirstVisibleItem = firstVisibleItem - 1;
		mLastVisibleItem = mFirstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, visible GIFs play. If the first visible position is past 0 the
		// header card collapses; back at the very top, with the first child's top at 0, it is
		// restored. Flings and touch scrolls pause GIFs, and a touch scroll also closes the
		// keyboard.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			adapter.playGIF(mFirstVisibleItem, mLastVisibleItem);

			int scrollY = 0;
			int scrollPos = mlistview.getFirstVisiblePosition();
			if (scrollPos > 0) {
				if (header_.isShown()) {
					mAnimationController.upOut(header_, durationMillis, 0);
					mAnimationController.fadeIn(header_button, durationMillis, durationMillis);
				}
			} else {
				View v = mlistview.getChildAt(0);
				scrollY = (v == null) ? 0 : v.getTop();

				if (scrollY == 0) {
					if (header_button.isShown()) {
						header_button.setVisibility(View.GONE);
						mAnimationController.upIn(header_, durationMillis, durationMillis);
					}
				}
			}
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			adapter.pauseGIF();
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			adapter.pauseGIF();
			Util.closeKeyboard(getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// GIF playback stops while the fragment is not in the foreground.
		adapter.pauseGIF();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.onDestory();
	}

	@Override
	public boolean onBackPressed() {
		// Returns whatever the input bar reports, letting it take the back press before the
		// activity does.
		return inputView.onBackPressed();
	}
}
