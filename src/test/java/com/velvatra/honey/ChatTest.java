package com.velvatra.honey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvatra.honey.chat.AudioRecorder;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.chat.ChatUtils;
import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.chat.System_Notification;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.customview.ChatInputView;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.httpUtils.QueryUtils;
import com.velvatra.honey.swipelistview.SwipeListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import pl.droidsonroids.gif.GifDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * Chat over the XMPP server (prosody): going online, private chat, the chats list, random chat,
 * notices. The app is one signed-in user; the other side is a plain XMPP client logged in as a
 * second user (a peer, not the app).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	private final List<XMPPTCPConnection> peers = new ArrayList<XMPPTCPConnection>();
	private UserProfile me;

	@After
	public void tearDown() throws Exception {
		for (int i = screens.size() - 1; i >= 0; i--)
			screens.get(i).pause().stop().destroy();
		for (ServiceController<?> c : services)
			c.destroy();
		for (XMPPTCPConnection p : peers)
			p.disconnect();
		XmppTool.getInstance().clearCon();
	}

	/** Signs a user in (with a picture posted, so chat is unlocked). */
	private UserProfile signIn(String nickname, int photos) throws Exception {
		me = Backend.signIn(RuntimeEnvironment.getApplication(), nickname);
		me.photoCount = photos;
		return me;
	}

	/** Opens the private chat with userId the way the chats list does. */
	private Activity_PrivateChat chatFromList(String userId, String nickname) throws Exception {
		PrivateChat row = new PrivateChat();
		row.id = String.valueOf(System.currentTimeMillis());
		row.userId = userId;
		row.nickname = nickname;
		ChatsDB.instance().addChat(row);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_PrivateChat.class);
		intent.putExtra("privateChat", row);
		Activity_PrivateChat chat = open(Activity_PrivateChat.class, intent);
		pass(500);
		return chat;
	}

	/** Signs a user in and opens home; its status service reports the network and the app logs in to the XMPP server. */
	private Activity_Home online(String nickname) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		signIn(nickname, 1);
		Activity_Home home = open(Activity_Home.class, null);
		Intent service = shadowOf(app).getNextStartedService();
		services.add(Robolectric.buildService(Service_NetAndOnlineStatus.class, service).create().startCommand(0, 1));
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Backend.until(() -> XmppTool.getInstance().isConnected());
		return home;
	}

	private <T extends android.app.Activity> T open(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** The other user's XMPP client, logged in as userId. */
	private XMPPTCPConnection peer(String userId) throws Exception {
		ConnectionConfiguration cc = new ConnectionConfiguration(MainParameter.HOST, MainParameter.PORT,
				MainParameter.SERVERNAME);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		cc.setReconnectionAllowed(false);
		XMPPTCPConnection con = new XMPPTCPConnection(cc);
		peers.add(con);
		con.connect();
		// The app's home screen hooks every new connection for its own chat handling; not this one.
		ChatManager cm = ChatManager.getInstanceFor(con);
		for (ChatManagerListener l : cm.getChatListeners())
			cm.removeChatListener(l);
		con.login(userId, backend.Accounts.loginId(userId), "peer");
		return con;
	}

	/** The next chat message body that the collector gets, waiting while the app runs. */
	private static String next(PacketCollector inbox) throws Exception {
		Message[] got = new Message[1];
		Backend.until(() -> (got[0] = (Message) inbox.pollResult()) != null);
		return got[0].getBody();
	}

	/** The next message body other than a random-chat partner's typing status. */
	private static String nextSaid(PacketCollector inbox) throws Exception {
		String body = next(inbox);
		while (body.contains("type=\"typing\""))
			body = next(inbox);
		return body;
	}

	private void say(XMPPTCPConnection from, String body) throws Exception {
		ChatManager.getInstanceFor(from).createChat(me.userId + "@" + MainParameter.SERVERNAME, null).sendMessage(body);
	}

	/** Opens the private chat with userId the way a profile's chat button does, and lets it load. */
	private Activity_PrivateChat chatWith(android.app.Activity from, String userId) throws Exception {
		ChatUtils.startChatWith(from, QueryUtils.userDetail(userId));
		Activity_PrivateChat chat = open(Activity_PrivateChat.class, shadowOf(from).getNextStartedActivity());
		pass(500);
		return chat;
	}

	@SuppressWarnings("unchecked")
	private <T extends android.app.Activity> ActivityController<T> controllerOf(T activity) {
		for (ActivityController<?> c : screens)
			if (c.get() == activity)
				return (ActivityController<T>) c;
		throw new IllegalArgumentException();
	}

	private static MotionEvent touch(int action) {
		return MotionEvent.obtain(0, 0, action, 10, 10, 0);
	}

	/** Lets ms of the main looper's time pass, a step at a time, while the app's threads run. */
	private static void pass(long ms) throws Exception {
		long end = SystemClock.uptimeMillis() + ms;
		Backend.until(() -> {
			ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
			return SystemClock.uptimeMillis() >= end;
		});
	}

	private static List<ChatMsgEntity> notes(String userId) {
		ArrayList<ChatMsgEntity> l = new ArrayList<ChatMsgEntity>();
		ChatsDB.instance().queryChatNotes(userId, l);
		return l;
	}

	@Test
	public void goesOnlineWhenLoggedIn() throws Exception {
		online("Amy");
		Backend.until(() -> XmppTool.connectStatus == 2); // home's CONNECT_SUCC
		// the status service's heartbeat: the server counts her online
		Backend.until(() -> {
			ResourceManager.statusMaps.remove(me.userId);
			QueryUtils.getUsersStatus(me.userId, "s");
			return Integer.valueOf(1).equals(ResourceManager.statusMaps.get(me.userId));
		});
	}

	@Test
	public void privateChatTextWithFacesBothWays() throws Exception {
		Activity_Home home = online("Amy");
		String bobId = Backend.newUser("Bob");
		XMPPTCPConnection bob = peer(bobId);
		PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Activity_PrivateChat chat = chatWith(home, bobId);

		((EditText) chat.findViewById(R.id.msg_lab)).setText("hi [微笑]");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("<content type=\"text\" random=\"no\">hi [微笑]</content>", next(inbox));
		Backend.until(() -> notes(bobId).size() == 1 && notes(bobId).get(0).sendstate == ChatMsgEntity.UNSEND_TOSENDED);

		say(bob, "<content type=\"text\" random=\"no\">hello [开心]</content>");
		ListView list = (ListView) chat.findViewById(R.id.chatroom_ListView);
		Backend.until(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		ChatMsgEntity got = notes(bobId).get(1);
		assertEquals(ChatMsgEntity.FROMUSER, got.msgForm);
		assertEquals("hello [开心]", got.content);
		TextView shown = (TextView) list.getChildAt(1).findViewById(R.id.tv_chatcontent);
		assertEquals("hello [开心]", shown.getText().toString());
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void privateChatPictureVoiceAndGifFace() throws Exception {
		Activity_Home home = online("Amy");
		String bobId = Backend.newUser("Bob");
		backend.ChatPeer.follow(bobId, me.userId); // pictures go only to someone who follows you
		XMPPTCPConnection bob = peer(bobId);
		PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Activity_PrivateChat chat = chatWith(home, bobId);

		// a picture from the album: the more-menu's album entry opens the picker ...
		chat.findViewById(R.id.btn_more).performClick();
		GridView menu = (GridView) chat.findViewById(R.id.bottom_moremenu_grid);
		menu.performItemClick(null, 1, 1);
		Backend.until(() -> shadowOf(chat).peekNextStartedActivity() != null);
		assertEquals(Activity_Choosephotos.class.getName(),
				shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		// ... which hands the chosen picture back; the chat uploads it and sends its addresses
		File pic = new File(chat.getCacheDir(), "pick.png");
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", pic);
		ResourceManager.bitmapsList.add(new LocalPhotoInfo(pic.getPath(), "file://" + pic.getPath(), null));
		controllerOf(chat).pause().resume();
		String photo = next(inbox);
		assertTrue(photo, photo.matches("<content type=\"photo\" photoUrl=\"http://127\\.0\\.0\\.1:\\d+/files/[^\"]+\" "
				+ "thumbUrl=\"http://127\\.0\\.0\\.1:\\d+/files/[^\"]+\" random=\"no\"></content>"));

		// a voice message: hold the talk button for a second; the test stands in for the microphone
		chat.findViewById(R.id.btn_micandkeyboard).performClick();
		View talk = chat.findViewById(R.id.btn_recording);
		ChatInputView input = (ChatInputView) chat.findViewById(R.id.bottom_layout);
		talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		pass(200);
		Field recorder = ChatInputView.class.getDeclaredField("mr");
		recorder.setAccessible(true);
		byte[] voice = "#!AMR\n voice".getBytes("UTF-8");
		Files.write(((AudioRecorder) recorder.get(input)).getRecorderFile().toPath(), voice);
		Backend.until(() -> !input.getRecodeTime().equals("0"));
		talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		String said = next(inbox);
		assertTrue(said, said.matches("<content type=\"voice\" voiceUrl=\"[^\"]+\\.amr\" voiceLength=\"1\" random=\"no\"></content>"));
		String voiceUrl = said.replaceFirst(".*voiceUrl=\"([^\"]+)\".*", "$1");
		assertArrayEquals(voice, new URL(voiceUrl).openStream().readAllBytes());

		// a gif face from the face panel's gif tab
		chat.findViewById(R.id.btn_micandkeyboard).performClick();
		faceTab(chat, R.string.face_tab_gif).performItemClick(null, 0, 0);
		assertEquals("<content type=\"emotion\" random=\"no\">gif_emoji_01</content>", next(inbox));

		// Bob answers with a gif face: it plays in the chat
		say(bob, "<content type=\"emotion\" random=\"no\">gif_emoji_02</content>");
		ListView list = (ListView) chat.findViewById(R.id.chatroom_ListView);
		Backend.until(() -> list.getAdapter().getCount() == 4);
		pass(100);
		ImageView gif = (ImageView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.gif_img);
		assertTrue(gif.getDrawable() instanceof GifDrawable);
		List<ChatMsgEntity> stored = notes(bobId);
		assertEquals(4, stored.size());
		assertEquals("photo", stored.get(0).type);
		assertEquals("voice", stored.get(1).type);
		assertEquals("gif_emoji_02", stored.get(3).content);

		// Bob sends a picture: its menu's copy takes the picture's address and keeps the message
		String photoUrl = photo.replaceFirst(".*photoUrl=\"([^\"]+)\".*", "$1");
		say(bob, "<content type=\"photo\" photoUrl=\"" + photoUrl + "\" thumbUrl=\"" + photoUrl + "\" random=\"no\"></content>");
		Backend.until(() -> list.getAdapter().getCount() == 5);
		list.getAdapter().getView(4, null, list).findViewById(R.id.photo_img).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(photoUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		pass(100);
		assertEquals(5, list.getAdapter().getCount());
	}

	/** Opens the face panel on the tab named titleId and gives its grid. */
	private static GridView faceTab(Activity_PrivateChat chat, int titleId) throws Exception {
		chat.findViewById(R.id.btn_expression).performClick();
		ViewGroup tabs = (ViewGroup) chat.findViewById(R.id.face_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (((TextView) tabs.getChildAt(i)).getText().toString().equals(chat.getString(titleId)))
				tabs.getChildAt(i).performClick();
		pass(100);
		ViewPager faces = (ViewPager) chat.findViewById(R.id.face_viewpager);
		return (GridView) faces.getChildAt(faces.getChildCount() - 1);
	}

	private static void assertShows(int drawableId, ListView list, int row) {
		ImageView dice = (ImageView) list.getChildAt(row).findViewById(R.id.dice_img);
		assertEquals(list.getResources().getDrawable(drawableId).getConstantState(), dice.getBackground().getConstantState());
	}

	@Test
	public void diceThrownFromTheGameTabRollsAndReachesTheOtherSide() throws Exception {
		Activity_Home home = online("Amy");
		String bobId = Backend.newUser("Bob");
		XMPPTCPConnection bob = peer(bobId);
		PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Activity_PrivateChat chat = chatWith(home, bobId);

		faceTab(chat, R.string.face_tab_game).performItemClick(null, 0, 0);
		ListView list = (ListView) chat.findViewById(R.id.chatroom_ListView);
		Backend.until(() -> list.getChildCount() == 1);
		pass(300);
		AnimationDrawable rolling = (AnimationDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.dice_img)).getBackground();
		assertTrue(rolling.isRunning());
		assertEquals(6, rolling.getNumberOfFrames());
		pass(1400); // the roll stops and the thrown face goes out
		String thrown = next(inbox);
		assertTrue(thrown, thrown.matches("<content type=\"dice\" fromNick=\"Bob\" number=\"([1-6])\" random=\"no\">\\1</content>"));
		int face = Integer.parseInt(thrown.replaceFirst(".*number=\"(\\d)\".*", "$1"));
		int[] faces = { R.drawable.dice_1, R.drawable.dice_2, R.drawable.dice_3, R.drawable.dice_4, R.drawable.dice_5, R.drawable.dice_6 };
		assertShows(faces[face - 1], list, 0);

		say(bob, "<content type=\"dice\" fromNick=\"Amy\" number=\"4\" random=\"no\">4</content>");
		Backend.until(() -> list.getChildCount() == 2);
		assertShows(R.drawable.dice_4, list, 1);
		assertEquals("4", notes(bobId).get(1).content);
	}

	@Test
	public void withoutTextOrConnectionNothingGoesOut() throws Exception {
		signIn("Amy", 1);
		String bobId = Backend.newUser("Bob");
		Activity_PrivateChat chat = chatFromList(bobId, "Bob");
		ListView list = (ListView) chat.findViewById(R.id.chatroom_ListView);

		// an empty field: no send button, and a tap on it sends nothing
		assertEquals(View.GONE, chat.findViewById(R.id.btn_send).getVisibility());
		chat.findViewById(R.id.btn_send).performClick();
		pass(200);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, notes(bobId).size());

		// not connected to the XMPP server: the message stays, marked unsent, for a retry
		((EditText) chat.findViewById(R.id.msg_lab)).setText("hi");
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_send).getVisibility());
		chat.findViewById(R.id.btn_send).performClick();
		Backend.until(() -> notes(bobId).size() == 1 && notes(bobId).get(0).sendstate == ChatMsgEntity.UNSENDED);
		pass(100);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.unsended_icon01).getVisibility());
		PrivateChat row = new PrivateChat();
		ChatsDB.instance().queryChats(bobId, row);
		assertEquals(ChatMsgEntity.UNSENDED, row.lastMsgSendState);
	}

	@Test
	public void chatIsLockedUntilTheUserHasPostedAPicture() throws Exception {
		signIn("Amy", 0);
		Activity_PrivateChat chat = chatFromList(Backend.newUser("Bob"), "Bob");
		Backend.until(chat::isFinishing);
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(Dialog_Unlock_ChatPermission.class.getName(), next.getComponent().getClassName());
		Dialog_Unlock_ChatPermission lock = open(Dialog_Unlock_ChatPermission.class, next);
		lock.findViewById(R.id.btn_into).performClick();
		assertTrue(lock.isFinishing());
	}

	@Test
	public void signatureDialogTakesFaces() throws Exception {
		signIn("Amy", 1);
		Activity_Dialogwithface dialog = open(Activity_Dialogwithface.class, null);
		EditText signature = (EditText) dialog.findViewById(R.id.lab_dialog);
		signature.setText("happy ");
		signature.setSelection(signature.length());
		dialog.findViewById(R.id.btn_expression).performClick();
		pass(100);
		ViewPager faces = (ViewPager) dialog.findViewById(R.id.face_viewpager);
		((GridView) faces.getChildAt(0)).performItemClick(null, 0, 0);
		dialog.findViewById(R.id.btn_ok).performClick();
		Backend.until(dialog::isFinishing);
		assertEquals("happy [微笑]", backend.ChatPeer.profile(me.userId).getString("signature"));
	}

	@Test
	public void chatsListShowsUnreadCountAndOnlineStatusAndSwipesToDelete() throws Exception {
		Activity_Home home = online("Amy");
		String bobId = Backend.newUser("Bob");
		backend.ChatPeer.heartBeat(bobId);
		XMPPTCPConnection bob = peer(bobId);
		home.switchTabMenu(2002, 0, -1);
		Backend.until(() -> home.fragment_Chats != null && home.fragment_Chats.chats_listview != null);
		SwipeListView list = home.fragment_Chats.chats_listview;

		say(bob, "<content type=\"text\" random=\"no\">one</content>");
		say(bob, "<content type=\"text\" random=\"no\">two [微笑]</content>");
		// the header, Bob's row, the footer
		Backend.until(() -> list.getChildCount() == 3
				&& "2".equals(text(list.getChildAt(1), R.id.chatmsg_count_txt))
				&& list.getChildAt(1).findViewById(R.id.online_icon).getVisibility() == View.VISIBLE);
		assertEquals("Bob", text(list.getChildAt(1), R.id.ChatName_txt));
		assertEquals("two [微笑]", text(list.getChildAt(1), R.id.ChatMsg_txt));

		// swipe the row to the left: its delete button shows; tapping it deletes the chat
		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x - 40, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x - list.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, x - list.getWidth() / 2f, y, 0));
		pass(300);
		assertTrue(list.isOpened(1));
		assertTrue(row.findViewById(R.id.front).getTranslationX() < 0);
		row.findViewById(R.id.right_layout).performClick();
		pass(300);
		Backend.until(() -> list.getChildCount() == 2);
		assertFalse(ChatsDB.instance().isExist(bobId));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void noticeOfANewFollowerIsListedAndFollowedBack() throws Exception {
		Activity_Home home = online("Amy");
		String bobId = Backend.newUser("Bob");
		home.switchTabMenu(2002, 0, -1);
		Backend.until(() -> home.fragment_Chats != null && home.fragment_Chats.chats_listview != null);

		backend.ChatPeer.follow(bobId, me.userId); // the server's system account tells Amy
		TextView count = (TextView) home.findViewById(R.id.txt_newfriend_count);
		Backend.until(() -> count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString()));

		home.findViewById(R.id.layout_newfriend).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(System_Notification.faved_notify, next.getStringExtra("noticeType"));
		Activity_Chats_Notice notices = open(Activity_Chats_Notice.class, next);
		ListView list = (ListView) notices.findViewById(R.id.mlistview);
		Backend.until(() -> list.getChildCount() == 1);
		assertEquals("Bob", text(list.getChildAt(0), R.id.txt_userName));
		assertEquals("关注了你", text(list.getChildAt(0), R.id.txt_content));
		assertEquals("0", count.getText().toString());

		list.getChildAt(0).findViewById(R.id.iv_attention).performClick();
		Backend.until(() -> QueryUtils.userRelationShip(me.userId, bobId) == 3);
	}

	/** Amy opens random chat and Bob waits too: the server pairs them. Returns Amy's chat room. */
	private Activity_RandomChat pairWith(String bobId, PacketCollector bobInbox) throws Exception {
		// Robolectric plays a view animation frame by frame and moves its clock a frame on for each;
		// the waiting screen restarts its 15 s cloud animations every 15 s, so under that clock they
		// never end. So while Amy waits, frames are held and her screen is not yet on show (a shown
		// screen would wait for the held frames); it is shown once the partner is found.
		ShadowChoreographer.setPaused(true);
		ActivityController<Activity_RandomChat> c = Robolectric.buildActivity(Activity_RandomChat.class).create().start()
				.postCreate(null).resume();
		screens.add(c);
		Activity_RandomChat random = c.get();
		backend.ChatPeer.chatStatus(bobId, 1, "bob-session", null);
		String told = next(bobInbox);
		assertTrue(told, told.startsWith("<content type=\"random_notify\" random=\"yes\" sessionId=\"bob-session\" userId=\"" + me.userId + "\""));
		Fragment_RandomChat f = (Fragment_RandomChat) random.currentFragment;
		Backend.until(() -> f.currentFragment instanceof Fragment_RandomChatRoom
				&& random.findViewById(R.id.user_name_txt) != null
				&& "Bob".equals(((TextView) random.findViewById(R.id.user_name_txt)).getText().toString()));
		ShadowChoreographer.setPaused(false);
		pass(100); // the held frames
		c.visible();
		return random;
	}

	/** Leaves random chat the way the user does (back twice); the server stops pairing her. */
	private void leave(Activity_RandomChat random) throws Exception {
		random.onBackPressed();
		random.onBackPressed();
		Backend.until(() -> random.isFinishing() && !backend.ChatPeer.waiting(me.userId));
	}

	@Test
	public void randomChatPairsTwoWaitingUsersWhoChatAndFollow() throws Exception {
		online("Amy");
		String bobId = Backend.newUser("Bob");
		XMPPTCPConnection bob = peer(bobId);
		PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Activity_RandomChat random = pairWith(bobId, inbox);

		((EditText) random.findViewById(R.id.msg_lab)).setText("hi");
		random.findViewById(R.id.btn_send).performClick();
		assertEquals("<content type=\"text\" random=\"yes\">hi</content>", nextSaid(inbox));

		say(bob, "<content type=\"text\" random=\"yes\">hey</content>");
		ListView list = (ListView) random.findViewById(R.id.randomchatroom_ListView);
		// the list header, the admin's greeting line, hi, hey
		Backend.until(() -> list.getAdapter().getCount() == 4);
		pass(200);
		assertEquals("hey", text(list.getChildAt(list.getChildCount() - 1), R.id.tv_chatcontent));
		// Amy's greeting was answered: Bob's next message earns her score (createLimitScore)
		say(bob, "<content type=\"text\" random=\"yes\">how are you?</content>");
		Backend.until(() -> backend.ChatPeer.profile(me.userId).getInt("score") == 2);
		// nothing of a random chat goes into the chats list
		assertFalse(ChatsDB.instance().isExist(bobId));

		random.findViewById(R.id.follow_layout).performClick();
		Backend.until(() -> QueryUtils.userRelationShip(me.userId, bobId) == 1);
		assertTrue(nextSaid(inbox).startsWith("<content type=\"faved_notify\" userId=\"" + me.userId + "\" nick=\"Amy\""));

		leave(random);
		String left = nextSaid(inbox);
		assertTrue(left, left.startsWith("<content type=\"leave_notify\" random=\"yes\" sessionId=\"bob-session\" userId=\"" + me.userId + "\""));
	}

	@Test
	public void randomChatPartnerLeavesAndStaysInTheHistory() throws Exception {
		online("Amy");
		String bobId = Backend.newUser("Bob");
		XMPPTCPConnection bob = peer(bobId);
		PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Activity_RandomChat random = pairWith(bobId, inbox);

		backend.ChatPeer.chatStatus(bobId, 2, null, me.userId);
		View rematch = random.findViewById(R.id.rematch_txt);
		Backend.until(() -> rematch.getVisibility() == View.VISIBLE);
		// a second later the app waits for a new partner
		pass(1100);
		Backend.until(() -> backend.ChatPeer.waiting(me.userId));

		((Fragment_RandomChat) random.currentFragment).topmenu_control(314);
		Activity_RandomChat_history history = open(Activity_RandomChat_history.class, shadowOf(random).getNextStartedActivity());
		ListView users = ((PullToRefreshListView) history.findViewById(R.id.likers_list)).getRefreshableView();
		Backend.until(() -> {
			for (int i = 0; i < users.getChildCount(); i++) {
				View name = users.getChildAt(i).findViewById(R.id.liker_name_txt);
				if (name != null && "Bob".equals(((TextView) name).getText().toString()))
					return true;
			}
			return false;
		});
		leave(random);
	}
}
