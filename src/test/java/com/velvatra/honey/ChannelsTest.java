/*
 * Robolectric tests that drive the channel screens against the local backend and check the outcome
 * by asking the server again through the app's own query calls. Each test signs users in through
 * Backend, which replaces the static ResourceManager.mMyProfile, so the user a screen acts for is
 * whoever was signed in or assigned last; several tests reassign that field to switch sides. The
 * helpers chain together: a click starts a screen, next pops its intent, the screen is built with
 * setup, and rows or Backend.until poll the main looper until background results land. The review
 * and invitation tests also open their own XMPP connection to catch the messages the server sends.
 */
package com.velvatra.honey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.velvatra.honey.adapter.Activity_Channel_Blocklist_adapter;
import com.velvatra.honey.adapter.Activity_Channel_Invite_Friend_adapter;
import com.velvatra.honey.adapter.Activity_Channel_Member_adapter;
import com.velvatra.honey.adapter.Activity_Channel_Search_adapter;
import com.velvatra.honey.adapter.Activity_Chats_NoticeMsg_adapter;
import com.velvatra.honey.adapter.Fragment_Channel_Profile_GridViewAdapter;
import com.velvatra.honey.adapter.Fragment_Channel_adapter;
import com.velvatra.honey.adapter.Fragment_Home_Feed_adapter;
import com.velvatra.honey.adapter.Fragment_channel_recommend_adapter;
import com.velvatra.honey.adapter.Fragment_channel_update_adapter;
import com.velvatra.honey.chat.ChatMessage;
import com.velvatra.honey.chat.ChatMessagetoXML;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.chat.System_Notification;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;
import com.velvatra.honey.swipelistview.SwipeListView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import zy.com.youmi.honey.ui.Activity_Cropper;
import zy.com.youmi.honey.ui.Activity_Edit;
import zy.com.youmi.honey.ui.Activity_Enter;

/** Channels: browsing and following, a channel's posts, its detail and people, creating one with its review, invitations. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

	/**
	 * Robolectric's application serves as the context for signing in, for building intents and for
	 * the cache directory that photos are written into.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Waits for the activity to start the next screen and returns its intent. */
	private static Intent next(Activity a, Class<?> expected) throws Exception {
		// Peeking first leaves the intent in place until it exists; the pop on the next line then
		// removes it, so each call consumes exactly one started screen in order.
		Backend.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Only the class name is compared, so any intent addressed to the expected activity passes
		// whatever its extras.
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass overrides any component already on the intent, and setup takes the activity
		// through its start-up lifecycle before it is returned.
		return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
	}

	private <T extends Activity> T open(Class<T> type, Channel channel) {
		// The channel travels as a serializable extra under the key "channel", which is the same
		// key the tests later read back from started intents.
		return open(type, new Intent().putExtra("channel", channel));
	}

	/** The first list in the view tree whose adapter (under a list header wrapper) is of the given type. */
	private static ListView list(View root, Class<?> adapterType) {
		// Depth-first search in child order: a ListView matches only when its unwrapped adapter is
		// an instance of the type, otherwise its children are searched, and the first hit wins.
		if (root instanceof ListView && adapterType.isInstance(adapter((ListView) root)))
			return (ListView) root;
		// Leaf views that are neither a matching list nor a ViewGroup fall through to null.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = list(((ViewGroup) root).getChildAt(i), adapterType);
				if (l != null)
					return l;
			}
		return null;
	}

	private static ListView list(Activity a, Class<?> adapterType) {
		// Searching from the decor view covers lists inside fragments and pagers as well as the
		// content view.
		return list(a.getWindow().getDecorView(), adapterType);
	}

	private static Adapter adapter(ListView l) {
		Adapter a = l.getAdapter();
		// A ListView with header or footer views wraps its adapter; unwrapping means counts and
		// positions refer to the screen's own adapter rather than the wrapper's, which also counts
		// headers.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Waits until the activity shows a list with that adapter holding count rows. */
	private static ListView rows(Activity a, Class<?> adapterType, int count) throws Exception {
		// The list may not exist yet while the screen is still loading, so the condition looks it
		// up again on every poll; the count must match exactly, not merely reach it.
		Backend.until(() -> list(a, adapterType) != null && adapter(list(a, adapterType)).getCount() == count);
		return list(a, adapterType);
	}

	/** A row of the list as its adapter binds it. */
	private static View row(ListView l, int position) {
		// With a null convertView the adapter inflates a new row that is not attached to the list,
		// but its click listeners are the ones the adapter sets, so clicking its children runs the
		// app's handlers.
		return adapter(l).getView(position, null, l);
	}

	private static String text(View v, int id) {
		// Throws ClassCastException if the id belongs to a view that is not a TextView, and
		// NullPointerException if the id is not in the row.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types into the open input dialog and presses its OK button. */
	private static void answer(String text) {
		// Precondition: the most recently shown dialog is an AlertDialog that holds an EditText
		// with id lab_dialog; any other dialog fails the cast or the lookup.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.lab_dialog)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A finger on the middle of the view, through its window. */
	private static void touch(View v) {
		// Runs what is queued on the main looper before the view's position is read.
		ShadowLooper.idleMainLooper();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The centre in window coordinates, e.g. a view at (0, 100) of size 200 by 80 gives x =
		// 100 and y = 140.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Dispatching through the root view lets the window's hit testing pick the target, unlike
		// performClick, which calls the listener directly; the up follows 50 ms after the down,
		// which keeps it a tap.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The channels the user follows or made, as the app asks for them. */
	private static ArrayList<Channel> followed(String userId) {
		ArrayList<Channel> l = new ArrayList<Channel>();
		// Asks for page 1 with up to 50 entries and fills the list in place; the call's result is
		// not checked here.
		QueryUtils.getFollowChannels(userId, 1, 50, l, false);
		return l;
	}

	private static Channel detail(int channelId) {
		Channel c = new Channel();
		// Fails the test unless the detail request succeeds.
		assertTrue(QueryUtils.channelDetail(channelId, c));
		return c;
	}

	/** A name no other channel has (the review refuses names taken and longer than 20). */
	private static String unique(String name) {
		// Appends the microsecond clock modulo one million, with no padding: a nanoTime of
		// 123456789012345 becomes 123456789012 and then 789012, giving "news789012"; the suffix
		// has one to six digits.
		return name + (System.nanoTime() / 1000 % 1000000);
	}

	/** A passed channel made by the signed-in user, through the app's call. */
	private static Channel myChannel(String name) {
		name = unique(name);
		// Creates the channel as whoever mMyProfile names, with an introduction built from its
		// name, then finds it by searching that name and taking the first hit, which relies on the
		// unique name.
		assertTrue(QueryUtils.createChannel(name, name + "的简介", ResourceManager.mMyProfile.userId));
		ArrayList<Channel> l = new ArrayList<Channel>();
		assertTrue(QueryUtils.searchChannels(name, 1, 10, l));
		// Returns the server's full detail rather than the search row, so fields such as the
		// admins and member count are filled in.
		return detail(l.get(0).channelId);
	}

	/** The channel's posts as the app asks for them. */
	private static ArrayList<Feed> posts(Channel c) {
		ArrayList<Feed> l = new ArrayList<Feed>();
		// The channel id is passed as a string; the call fills the list and must report success.
		assertTrue(QueryUtils.getChannelDynamics(c.channelId + "", "", 20, l));
		return l;
	}

	/** A channel made by a user other than the one signed in next. */
	private Channel othersChannel(String name) throws Exception {
		// Signing the owner in replaces mMyProfile, so a caller that wants to act as someone else
		// must sign that user in afterwards, as the tests do.
		Backend.signIn(app, "owner of " + name);
		return myChannel(name);
	}

	/** A JPEG photo on the phone. */
	private File photo(String name) throws Exception {
		// A 640 by 480 solid-colour image written as JPEG into the app's cache directory; calling
		// it again with the same name overwrites the file.
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xcc6633));
		g.fillRect(0, 0, 640, 480);
		g.dispose();
		File f = new File(app.getCacheDir(), name + ".jpg");
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** The items that the screen puts in its action bar now. */
	private static com.actionbarsherlock.view.Menu menu(com.actionbarsherlock.app.SherlockActivity a) {
		// A fresh menu filled by the screen's own onCreateOptionsMenu, so it reflects the screen's
		// current state; findItem on it returns null for an item the screen left out.
		MenuBuilder m = new MenuBuilder(a);
		a.onCreateOptionsMenu(m);
		return m;
	}

	/** An activity that the app's calls can show their toasts on. */
	private Activity caller() {
		// A bare Activity taken through setup, used only as the context argument of the app's
		// calls.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The user on the XMPP server through a plain connection; the chat messages he receives go into inbox. */
	private static XMPPTCPConnection xmpp(UserProfile u, List<String> inbox) throws Exception {
		// Host, port and service name come from the app's own settings, so the test reaches the
		// same XMPP server the app uses.
		ConnectionConfiguration cc = new ConnectionConfiguration(MainParameter.HOST, MainParameter.PORT,
				MainParameter.SERVERNAME);
		// With required security the connection fails instead of continuing without TLS.
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPTCPConnection con = new XMPPTCPConnection(cc);
		con.connect();
		// The listener is added before login so no chat message sent right after login is missed;
		// it runs on Smack's thread, which is why callers pass a CopyOnWriteArrayList, and bodies
		// may be null, which is why readers check for null.
		con.addPacketListener(p -> inbox.add(((Message) p).getBody()), new MessageTypeFilter(Message.Type.chat));
		// Logs in as the user's id with his tId as the password, under a fixed resource name.
		con.login(u.userId, u.tId, "channels-test");
		return con;
	}

	/** Waits for a system notice of that type in the inbox and reads it the way the app does. */
	private static System_Notification notice(List<String> inbox, String type) throws Exception {
		// The mark is the attribute text type="…" as it appears in the raw message body, e.g.
		// type="X" for a type X; matching is a plain substring test.
		String mark = "type=\"" + type + "\"";
		Backend.until(() -> inbox.stream().anyMatch(b -> b != null && b.contains(mark)));
		System_Notification n = new System_Notification();
		// Parses the first body that carries the mark, so with several matching notices the
		// earliest received one is read.
		Util.getSystem_Notification(inbox.stream().filter(b -> b != null && b.contains(mark)).findFirst().get(), n);
		return n;
	}

	/** Taps the notice in the notices list and returns the screen it starts. */
	private Intent tap(System_Notification n) {
		// The notices screen is opened only for its context and noticeType; the adapter gets one
		// entity built from the notice, so the tap does not depend on what the screen loads
		// itself.
		Activity_Chats_Notice notices = open(Activity_Chats_Notice.class, new Intent().putExtra("noticeType", n.type));
		ArrayList<ChatMsgEntity> l = new ArrayList<ChatMsgEntity>();
		l.add(new ChatMsgEntity(new PrivateChat(), n, null));
		Activity_Chats_NoticeMsg_adapter a = new Activity_Chats_NoticeMsg_adapter(notices, l);
		a.getView(0, null, new FrameLayout(notices)).findViewById(R.id.layout_main).performClick();
		// Read without waiting, so the returned intent is null if the click did not start a screen
		// synchronously.
		return shadowOf(notices).getNextStartedActivity();
	}

	/**
	 * Follows a channel from the first-visit list, then checks the explore tab lists it, opens its
	 * page, the channel list and the creation check, and finally unfollows it by long press.
	 */
	@Test
	public void exploreTabFollowsChannelsAndListsThem() throws Exception {
		UserProfile me = Backend.signIn(app, "browser");
		ActivityController<Activity_Home> homeController = Robolectric.buildActivity(Activity_Home.class).setup();
		Activity_Home home = homeController.get();
		home.switchTabMenu(2001, 2, -1);
		// the explore tab turns to its channel page 200 ms after the switch
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// no channel followed yet: the first visit opens the channels to follow
		Activity_Channel_Fave fave = Robolectric
				.buildActivity(Activity_Channel_Fave.class, next(home, Activity_Channel_Fave.class)).setup().get();
		ListView faveList = (ListView) fave.findViewById(R.id.listView);
		// Waits for at least two rows so that row 1 exists before it is bound.
		Backend.until(() -> faveList.getAdapter().getCount() > 1);
		View row = row(faveList, 1);
		String name = text(row, R.id.channel_name);
		row.findViewById(R.id.main_layout).performClick();
		// Following runs in the background, so the server is polled until the user follows exactly
		// one channel.
		Backend.until(() -> followed(me.userId).size() == 1);
		assertEquals(name, followed(me.userId).get(0).name);

		// back on the explore tab the followed channel is listed under the cover
		homeController.pause().resume();
		// Two rows: row 0 is the cover with its image and create link, row 1 is the followed
		// channel.
		ListView mine = rows(home, Fragment_Channel_adapter.class, 2);
		View channelRow = row(mine, 1);
		assertEquals(name, text(channelRow, R.id.channel_name));
		channelRow.findViewById(R.id.main_layout).performClick();
		// Each next pops one started intent, so the three clicks must each be followed by their
		// own next before the next click, or the intents would be checked out of order.
		assertEquals(name, ((Channel) next(home, Activity_Channel_Dynamics.class).getSerializableExtra("channel")).name);
		View top = row(mine, 0);
		top.findViewById(R.id.channel_top_img).performClick();
		next(home, Activity_Channel.class);
		top.findViewById(R.id.tocreate_txt).performClick();
		next(home, Activity_Channel_Create_Check.class);
		// a long press unfollows it
		channelRow.findViewById(R.id.main_layout).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One row left means only the cover remains; the server is then checked for no followed
		// channels.
		Backend.until(() -> adapter(mine).getCount() == 1);
		assertEquals(0, followed(me.userId).size());
	}

	@Test
	public void channelScreenRecommendsListsNewAndSearches() throws Exception {
		Backend.signIn(app, "explorer");
		Channel mine = myChannel("news");
		Activity_Channel channels = open(Activity_Channel.class, new Intent());
		// recommended: every passed channel, one row each under the header
		ListView recommended = list(channels, Fragment_channel_recommend_adapter.class);
		// More than four rows is required, which needs enough passed channels on the backend
		// besides the one just made.
		Backend.until(() -> adapter(recommended).getCount() > 4);
		// the newest tab loads when it is turned to; the channel just made comes first
		channels.mViewPage.setCurrentItem(1);
		ListView newest = list(channels, Fragment_channel_update_adapter.class);
		Backend.until(() -> adapter(newest).getCount() > 1);
		// Row 1 is compared, so the newest channel is expected at adapter position 1.
		assertEquals(mine.name, text(row(newest, 1), R.id.channel_name));

		Activity_Channel_Search search = open(Activity_Channel_Search.class, new Intent());
		((EditText) search.findViewById(R.id.lab_key)).setText(mine.name.substring(2));
		search.findViewById(R.id.search_layout).performClick();
		ListView found = rows(search, Activity_Channel_Search_adapter.class, 1);
		assertEquals(mine.name, text(row(found, 0), R.id.txt01));
		row(found, 0).findViewById(R.id.main_layout).performClick();
		assertEquals(mine.channelId,
				((Channel) next(search, Activity_Channel_Dynamics.class).getSerializableExtra("channel")).channelId);
	}

	@Test
	public void channelIsFollowedAndATextPostGoesIntoIt() throws Exception {
		// The owner is signed in first and the poster second, so mMyProfile ends up as the poster
		// for the rest of the test.
		Channel channel = othersChannel("text");
		UserProfile me = Backend.signIn(app, "channel poster");
		Activity_Channel_Dynamics dynamics = open(Activity_Channel_Dynamics.class, channel);
		Fragment_Channel_Dynamics fragment = (Fragment_Channel_Dynamics) dynamics.currentFragment;
		// the follow item shows once the channel's detail says it is not followed
		Backend.until(() -> fragment.isLikeOn);
		shadowOf(dynamics).clickMenuItem(329);
		Backend.until(() -> followed(me.userId).size() == 1);
		assertEquals(channel.channelId, followed(me.userId).get(0).channelId);

		// a long press on the post button writes a text picture for this channel
		dynamics.findViewById(R.id.tocreatedynamic).performLongClick();
		Intent toText = next(dynamics, Activity_Channel_TextEdit.class);
		Activity_Channel_TextEdit textEdit = Robolectric.buildActivity(Activity_Channel_TextEdit.class, toText).setup()
				.get();
		((EditText) textEdit.findViewById(R.id.content_lab)).setText("hello channel");
		shadowOf(textEdit).clickMenuItem(328);
		// Advances the main looper's clock 400 ms so delayed work posted by the edit screen runs
		// before the next screen is awaited.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		Intent toCreate = next(textEdit, Activity_Dynamic_create.class);
		// The default of 0 means a missing extra fails this check for any real channel id.
		assertEquals(channel.channelId, toCreate.getIntExtra("channelId", 0));
		assertEquals(1, toCreate.getIntExtra("showType", 0));

		Activity_Dynamic_create create = Robolectric.buildActivity(Activity_Dynamic_create.class, toCreate).setup().get();
		((EditText) create.findViewById(R.id.lab_content)).setText("my first channel post");
		create.findViewById(R.id.btn_public).performClick();
		next(create, Activity_Channel_Dynamics.class);
		// MyApplication.addPublicObject starts the upload half a second later
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// The post reaches the server asynchronously, so the channel's posts are polled until
		// there is exactly one.
		Backend.until(() -> posts(channel).size() == 1);
		assertEquals("my first channel post", posts(channel).get(0).content);

		// the channel's page lists it
		Activity_Channel_Dynamics again = open(Activity_Channel_Dynamics.class, channel);
		rows(again, Fragment_Home_Feed_adapter.class, 1);
		// my profile's channels tab lists the channel; its name leads to my posts there
		ResourceManager.mUserProfile = me;
		Activity_Userprofile profile = open(Activity_Userprofile.class, new Intent());
		ListView mine = rows(profile, Fragment_Channel_Profile_GridViewAdapter.class, 1);
		View cell = row(mine, 0);
		// The profile cell shows the name after "# " with a space, unlike the create screen's "#"
		// at the channel label.
		assertEquals("# " + channel.name, text(cell, R.id.channel_name_txt));
		cell.findViewById(R.id.channel_name_txt).performClick();
		Activity_Channel_Dynamics minePage = Robolectric
				.buildActivity(Activity_Channel_Dynamics.class, next(profile, Activity_Channel_Dynamics.class)).setup()
				.get();
		rows(minePage, Fragment_Home_Feed_adapter.class, 1);
	}

	@Test
	public void photoPostFromAChannelCarriesTheChannelToTheServer() throws Exception {
		Backend.signIn(app, "channel photographer");
		Channel channel = myChannel("photo");
		Activity_Channel_Dynamics dynamics = open(Activity_Channel_Dynamics.class, channel);
		// A plain click, unlike the long press used for text, leads to the entry screen.
		dynamics.findViewById(R.id.tocreatedynamic).performClick();
		Activity_Enter enter = Robolectric.buildActivity(Activity_Enter.class, next(dynamics, Activity_Enter.class))
				.setup().get();
		enter.findViewById(R.id.btn_enter_photo).performClick();
		Activity_Choosephotos album = Robolectric
				.buildActivity(Activity_Choosephotos.class, next(enter, Activity_Choosephotos.class)).setup().get();
		// The photo file is put straight into the fragment's selection and the selection is
		// finished, in place of tapping an album.
		album.currentFragment.selectedList.add(photo("cat"));
		album.currentFragment.selected_over();
		Activity_Cropper cropper = Robolectric.buildActivity(Activity_Cropper.class, next(album, Activity_Cropper.class))
				.setup().get();
		cropper.findViewById(R.id.crop_select).performClick();
		Activity_Edit edit = Robolectric.buildActivity(Activity_Edit.class, next(cropper, Activity_Edit.class)).setup()
				.get();
		edit.findViewById(R.id.edit_next).performClick();
		Intent toCreate = next(edit, Activity_Dynamic_create.class);
		assertEquals(channel.channelId, toCreate.getIntExtra("channelId", 0));

		Activity_Dynamic_create create = Robolectric.buildActivity(Activity_Dynamic_create.class, toCreate).setup().get();
		((EditText) create.findViewById(R.id.lab_content)).setText("cat in the channel");
		create.findViewById(R.id.btn_public).performClick();
		next(create, Activity_Channel_Dynamics.class);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Backend.until(() -> posts(channel).size() == 1);
		assertEquals("cat in the channel", posts(channel).get(0).content);
	}

	@Test
	public void aPostChoosesItsChannel() throws Exception {
		Backend.signIn(app, "chooser");
		Channel channel = myChannel("pick");
		// bitmapsList is shared static state, so it is emptied before the one photo the create
		// screen will post is added, as a local path and its file URI.
		ResourceManager.bitmapsList.clear();
		String path = photo("dog").getAbsolutePath();
		ResourceManager.bitmapsList.add(new LocalPhotoInfo(path, "file://" + path, null));
		ActivityController<Activity_Dynamic_create> createController = Robolectric.buildActivity(
				Activity_Dynamic_create.class, new Intent(app, Activity_Dynamic_create.class)).setup();
		Activity_Dynamic_create create = createController.get();
		create.findViewById(R.id.sync_channel_layout).performClick();
		Activity_Channel_Select select = Robolectric
				.buildActivity(Activity_Channel_Select.class, next(create, Activity_Channel_Select.class)).setup().get();
		// my channels come first, then the recommended ones
		ListView channels = (ListView) select.findViewById(R.id.listView);
		// The channel rows load in the background; more than four are needed before row 1 is read.
		Backend.until(() -> channels.getAdapter().getCount() > 4);
		View first = row(channels, 1);
		assertEquals(channel.name, text(first, R.id.channel_name));
		first.findViewById(R.id.main_layout).performClick();
		// Choosing a channel finishes the select screen, which is what returns the user to the
		// create screen.
		assertTrue(select.isFinishing());

		// Pause and resume make the create screen run its resume path, where the chosen channel is
		// expected to appear.
		createController.pause().resume();
		assertEquals("#" + channel.name, text(create.getWindow().getDecorView(), R.id.sync_channel_txt));
		((EditText) create.findViewById(R.id.lab_content)).setText("dog picked a channel");
		create.findViewById(R.id.btn_public).performClick();
		// getFlags must equal CLEAR_TOP exactly, so any other flag on the intent fails the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(create, Activity_Home.class).getFlags());
		// going back to home with CLEAR_TOP closes the create screen, which lets go of the chosen channel
		createController.pause().stop().destroy();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Backend.until(() -> posts(channel).size() == 1);
		assertEquals("dog picked a channel", posts(channel).get(0).content);
	}

	@Test
	public void myPostIsDeletedThroughItsMoreDialog() throws Exception {
		UserProfile me = Backend.signIn(app, "regretful poster");
		Channel channel = myChannel("regrets");
		backend.Feeds.post(me.userId, "posted by mistake", channel.channelId);
		Activity_Channel_Dynamics dynamics = open(Activity_Channel_Dynamics.class, channel);
		ListView feed = rows(dynamics, Fragment_Home_Feed_adapter.class, 1);
		// a finger held on the picture opens the more dialog at the bottom; delete is offered on a
		// channel's page to its managers and the author (the home feed's dialog only saves)
		View photo = row(feed, 0).findViewById(R.id.FeedPhoto_img);
		// A long press made by hand: down at view-local (10, 10), one second of main-looper time,
		// then up with an event time 1000 ms later.
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		Dialog more = ShadowDialog.getLatestDialog();
		assertEquals(Gravity.BOTTOM, more.getWindow().getAttributes().gravity);
		// The delete text is touched through the window rather than clicked, so the dialog's touch
		// routing is exercised.
		touch(more.findViewById(R.id.txt_delete));
		Backend.until(() -> adapter(feed).getCount() == 0);
		assertEquals(0, posts(channel).size());
		// After deleting, the dialog must also be dismissed.
		assertFalse(more.isShowing());
	}

	@Test
	public void detailShowsTheChannelAndOnlyManagersEditIt() throws Exception {
		UserProfile owner = Backend.signIn(app, "detail owner");
		Channel channel = myChannel("detail");
		UserProfile fan = Backend.signIn(app, "detail fan");
		assertTrue(CommonUtils.followChannel(caller(), fan.userId, channel.channelId));

		// The fan's sign-in replaced mMyProfile, so the owner is set back to view the detail as
		// its manager.
		ResourceManager.mMyProfile = owner;
		Activity_Channel_Detail detail = open(Activity_Channel_Detail.class,
				new Intent().putExtra("ChannelId", channel.channelId));
		ListView rows = (ListView) detail.findViewById(R.id.detail_listview);
		Backend.until(() -> rows.getVisibility() == View.VISIBLE);
		View cell = row(rows, 0);
		assertEquals(channel.name, text(cell, R.id.textView12));
		assertEquals("detail owner", text(cell, R.id.textView22));
		// The member count 2 is the owner plus the fan who followed.
		assertEquals("2人", text(cell, R.id.textView52));
		// the owner rewrites its introduction
		cell.findViewById(R.id.relativeLayout03).performClick();
		answer("新的简介");
		// The edit is checked on the server, not on the screen.
		Backend.until(() -> detail(channel.channelId).introduction.equals("新的简介"));
		// members, and sharing to friends in the app
		cell.findViewById(R.id.relativeLayout05).performClick();
		assertEquals(channel.channelId,
				((Channel) next(detail, Activity_Channel_Member.class).getSerializableExtra("channel")).channelId);
		cell.findViewById(R.id.relativeLayout07).performClick();
		Dialog_Channel_Share share = Robolectric
				.buildActivity(Dialog_Channel_Share.class, next(detail, Dialog_Channel_Share.class)).setup().get();
		GridView plats = (GridView) share.findViewById(R.id.plat_grid);
		// Clicks the first platform in the share grid, which is expected to lead to inviting
		// friends in the app.
		plats.performItemClick(plats.getAdapter().getView(0, null, plats), 0, 0);
		assertEquals(channel.channelId, ((Channel) next(share, Activity_Channel_InviteFriend.class)
				.getSerializableExtra("channel")).channelId);

		// a follower can't edit the introduction and doesn't see the block list
		ResourceManager.mMyProfile = fan;
		Activity_Channel_Detail fans = open(Activity_Channel_Detail.class,
				new Intent().putExtra("ChannelId", channel.channelId));
		ListView fanRows = (ListView) fans.findViewById(R.id.detail_listview);
		Backend.until(() -> fanRows.getVisibility() == View.VISIBLE);
		View fanCell = row(fanRows, 0);
		assertEquals(View.GONE, fanCell.findViewById(R.id.relativeLayout06).getVisibility());
		// Remembering the latest dialog before the click lets the identity check show that the
		// click opened no new dialog.
		Dialog shown = ShadowDialog.getLatestDialog();
		fanCell.findViewById(R.id.relativeLayout03).performClick();
		assertTrue(shown == ShadowDialog.getLatestDialog());
	}

	@Test
	public void ownerAddsUpToThreeAdminsAndRemovesThem() throws Exception {
		Backend.signIn(app, "admin owner");
		Channel channel = myChannel("admins");
		String[] helpers = new String[4];
		for (int i = 0; i < helpers.length; i++)
			helpers[i] = Backend.newUser("helper " + i);
		Activity_Channel_Admins admins = open(Activity_Channel_Admins.class, channel);
		SwipeListView list = (SwipeListView) admins.findViewById(R.id.admins_listview);
		for (int i = 0; i < 3; i++) {
			shadowOf(admins).clickMenuItem(304);
			answer(helpers[i]);
			// The loop index is copied into a final local because the lambda cannot capture the
			// changing i.
			int count = i + 1;
			Backend.until(() -> list.getAdapter().getCount() == count);
		}
		assertEquals(3, detail(channel.channelId).channelAdmins.size());
		assertEquals(null, menu(admins).findItem(304));

		// a screen opened before the third was added still offers the item: the server refuses a fourth
		Channel stale = detail(channel.channelId);
		stale.channelAdmins.remove(2);
		Activity_Channel_Admins old = open(Activity_Channel_Admins.class, stale);
		assertTrue(menu(old).findItem(304) != null);
		shadowOf(old).clickMenuItem(304);
		answer(helpers[3]);
		Backend.until(() -> ShadowToast.showedToast("添加管理员失败"));
		// The server still holds exactly three admins after the refused add.
		assertEquals(3, detail(channel.channelId).channelAdmins.size());

		// swiping a row open shows its remove button
		list.getAdapter().getView(0, null, list).findViewById(R.id.rightmenu_layout).performClick();
		Backend.until(() -> detail(channel.channelId).channelAdmins.size() == 2);
		Backend.until(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void managerBlocksAMemberAndUnblocksHim() throws Exception {
		UserProfile owner = Backend.signIn(app, "block owner");
		Channel channel = myChannel("blocks");
		UserProfile fan = Backend.signIn(app, "noisy fan");
		assertTrue(CommonUtils.followChannel(caller(), fan.userId, channel.channelId));
		ResourceManager.mMyProfile = owner;

		Activity_Channel_Member members = open(Activity_Channel_Member.class, detail(channel.channelId));
		// Two rows: owner and fan; their order isn't assumed, so the fan's row is picked by name.
		ListView people = rows(members, Activity_Channel_Member_adapter.class, 2);
		View fanRow = text(row(people, 0), R.id.name_txt).equals("noisy fan") ? row(people, 0) : row(people, 1);
		fanRow.findViewById(R.id.more_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt01).performClick();
		Backend.until(() -> QueryUtils.getBlackListByChannel(channel.channelId).size() == 1);
		// Blocking drops the fan from the member count, leaving only the owner.
		assertEquals(1, detail(channel.channelId).channelPersonCount);

		// the detail's block list row leads to the list, where he is let back in
		Activity_Channel_Detail detail = open(Activity_Channel_Detail.class,
				new Intent().putExtra("ChannelId", channel.channelId));
		ListView rows = (ListView) detail.findViewById(R.id.detail_listview);
		Backend.until(() -> rows.getVisibility() == View.VISIBLE);
		row(rows, 0).findViewById(R.id.relativeLayout06).performClick();
		Activity_Channel_Blocklist blocks = Robolectric
				.buildActivity(Activity_Channel_Blocklist.class, next(detail, Activity_Channel_Blocklist.class)).setup()
				.get();
		ListView blocked = rows(blocks, Activity_Channel_Blocklist_adapter.class, 1);
		assertEquals("noisy fan", text(row(blocked, 0), R.id.blockuser_name_txt));
		row(blocked, 0).findViewById(R.id.unblock_layout).performClick();
		rows(blocks, Activity_Channel_Blocklist_adapter.class, 0);
		// The unblock must be visible both in the list and on the server.
		assertEquals(0, QueryUtils.getBlackListByChannel(channel.channelId).size());

		// blocked again by his number; the owner can't block himself
		shadowOf(blocks).clickMenuItem(304);
		answer(fan.userId);
		rows(blocks, Activity_Channel_Blocklist_adapter.class, 1);
		shadowOf(blocks).clickMenuItem(304);
		answer(owner.userId);
		Backend.until(() -> ShadowToast.showedToast("不要拉黑自己哦"));
		// The refused self-block leaves the list at the fan alone.
		assertEquals(1, QueryUtils.getBlackListByChannel(channel.channelId).size());
	}

	@Test
	public void newChannelPassesTheReviewAndItsNoticeOpensIt() throws Exception {
		UserProfile me = Backend.signIn(app, "creator");
		List<String> inbox = new CopyOnWriteArrayList<String>();
		// The connection is opened before creating so the review's notice cannot arrive before the
		// listener exists.
		XMPPTCPConnection con = xmpp(me, inbox);
		try {
			Activity_Channel_Create_Check check = open(Activity_Channel_Create_Check.class, new Intent());
			check.findViewById(R.id.btn_create).performClick();
			Activity_Channel_Create create = Robolectric
					.buildActivity(Activity_Channel_Create.class, next(check, Activity_Channel_Create.class)).setup()
					.get();
			String name = unique("猫咪");
			((EditText) create.findViewById(R.id.editText01)).setText(name);
			((EditText) create.findViewById(R.id.editText02)).setText("只发猫");
			create.findViewById(R.id.button01).performClick();
			next(create, Activity_Home.class);
			// The new channel is expected as the first of the creator's channels, with status 1
			// after passing.
			Channel made = followed(me.userId).get(0);
			assertEquals(name, made.name);
			assertEquals(1, made.status);

			System_Notification passed = notice(inbox, System_Notification.channel_pass_notify);
			assertEquals(made.channelId, passed.channel.channelId);
			Intent toPass = tap(passed);
			assertEquals(Activity_Channel_ExaminePass.class.getName(), toPass.getComponent().getClassName());
			Activity_Channel_ExaminePass pass = Robolectric.buildActivity(Activity_Channel_ExaminePass.class, toPass)
					.setup().get();
			// The pass screen loads the channel in the background, so its introduction is polled
			// rather than read once.
			Backend.until(() -> text(pass.getWindow().getDecorView(), R.id.channel_info).equals("只发猫"));
			pass.findViewById(R.id.btn_enter).performClick();
			assertEquals(made.channelId,
					((Channel) next(pass, Activity_Channel_Dynamics.class).getSerializableExtra("channel")).channelId);

			// one new channel a day
			Activity_Channel_Create_Check again = open(Activity_Channel_Create_Check.class, new Intent());
			// The create button of a newly opened check screen must be disabled after one
			// creation.
			assertFalse(again.findViewById(R.id.btn_create).isEnabled());
		} finally {
			// Disconnecting in finally frees the XMPP login even when an assertion fails.
			con.disconnect();
		}
	}

	@Test
	public void refusedChannelShowsWhyAndIsSentAgain() throws Exception {
		UserProfile me = Backend.signIn(app, "copycat");
		List<String> inbox = new CopyOnWriteArrayList<String>();
		XMPPTCPConnection con = xmpp(me, inbox);
		try {
			// the name of a channel that exists already
			assertTrue(QueryUtils.createChannel("萌宠", "也是萌宠", me.userId));
			System_Notification refused = notice(inbox, System_Notification.channel_reject_notify);
			// A refused channel shows status 2 in the creator's list.
			assertEquals(2, followed(me.userId).get(0).status);
			Activity_Channel_ExamineFailed failed = Robolectric
					.buildActivity(Activity_Channel_ExamineFailed.class, tap(refused)).setup().get();
			Backend.until(() -> text(failed.getWindow().getDecorView(), R.id.reason_txt).equals("原因：已有同名频道"));
			failed.findViewById(R.id.btn_edit).performClick();
			Activity_Channel_Create edit = Robolectric
					.buildActivity(Activity_Channel_Create.class, next(failed, Activity_Channel_Create.class)).setup()
					.get();
			// The edit screen is expected to start filled with the refused name.
			assertEquals("萌宠", text(edit.getWindow().getDecorView(), R.id.editText01));
			String name = unique("萌宠二");
			((EditText) edit.findViewById(R.id.editText01)).setText(name);
			edit.findViewById(R.id.button01).performClick();
			next(edit, Activity_Home.class);
			Channel sentAgain = followed(me.userId).get(0);
			// Resending keeps the same channel id, so it is the refused channel that is sent again
			// rather than a new one, now with status 1.
			assertEquals(refused.channel.channelId, sentAgain.channelId);
			assertEquals(name, sentAgain.name);
			assertEquals(1, sentAgain.status);
			notice(inbox, System_Notification.channel_pass_notify);
		} finally {
			con.disconnect();
		}
	}

	@Test
	public void invitedFriendGetsTheChannelOverXmpp() throws Exception {
		// The friend signs in and connects first; signing the inviter in afterwards makes him
		// mMyProfile for the app's calls.
		UserProfile friend = Backend.signIn(app, "invited friend");
		List<String> inbox = new CopyOnWriteArrayList<String>();
		XMPPTCPConnection con = xmpp(friend, inbox);
		try {
			UserProfile me = Backend.signIn(app, "inviter");
			// the app on the XMPP server, set up for Smack as Activity_Home does
			SmackAndroid.init(app);
			// Starts the shared connection, then waits until it reports being connected before
			// logging in.
			XmppTool.getInstance().getCon();
			Backend.until(() -> XmppTool.getInstance().isConConnected());
			try {
				XmppTool.getInstance().login();
			} catch (SmackException.AlreadyLoggedInException e) {
				// a home screen left open by an earlier test logs in on connect, as home does
			}
			Channel channel = myChannel("invite");
			// friends follow each other
			assertTrue(CommonUtils.followUser(caller(), me.userId, friend));
			ResourceManager.mMyProfile = friend;
			assertTrue(CommonUtils.followUser(caller(), friend.userId, me));
			ResourceManager.mMyProfile = me;

			Activity_Channel_InviteFriend invite = open(Activity_Channel_InviteFriend.class, channel);
			// One row, the friend, in the adapter; the list itself also holds a header.
			ListView friends = rows(invite, Activity_Channel_Invite_Friend_adapter.class, 1);
			assertEquals("invited friend", text(row(friends, 0), R.id.myprofile_name_txt));
			// the list's first row is the pull-to-refresh header
			friends.performItemClick(row(friends, 0), 1, 0);
			shadowOf(invite).clickMenuItem(328);
			String mark = "type=\"" + ChatMessagetoXML.TYPE_INVITE_CHANNEL + "\"";
			Backend.until(() -> inbox.stream().anyMatch(b -> b != null && b.contains(mark)));
			// The first body carrying the invitation type is parsed with the app's own reader.
			ChatMessage received = ChatMessagetoXML
					.toChatMessage(inbox.stream().filter(b -> b != null && b.contains(mark)).findFirst().get());
			assertEquals(channel.channelId, received.channel.channelId);
			assertEquals(channel.name, received.channel.name);
		} finally {
			con.disconnect();
			// Clearing XmppTool's connection in finally runs even when an assertion fails, after
			// the friend's test connection is closed.
			XmppTool.getInstance().clearCon();
		}
	}
}
