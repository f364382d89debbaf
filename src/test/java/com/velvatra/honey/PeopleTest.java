/*
 * Robolectric tests that drive the app's people screens against a running backend: the contacts
 * tabs, new friends found in the phone's contacts, user search, another user's profile and the
 * signed-in user's own profile. Each test first sets up other users' actions through raw HTTP
 * helpers that post straight to MainParameter.SERVER_ADDRESS. It then builds the real activities
 * and reads back what their lists and text views show. Loads run on background threads, so checks
 * wait with Backend.until instead of asserting at once. The tests share static state
 * (MainParameter.SERVER_ADDRESS, ResourceManager profiles, the latest toast), and offline restores
 * the server address even when its body throws.
 */
package com.velvatra.honey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.smssdk.SMSSDK;
import cn.smssdk.ui.Activity_SmsPhoneAddress;
import cn.smssdk.ui.SmssdkUtils;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.db.ContactsDB;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** People: contacts, new friends from the phone's contacts, search, a user's profile, my profile. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/**
	 * The Robolectric application; it serves for signing in, string resources, preferences and the
	 * content resolver.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	// ---- other users acting on the backend ----

	/** A call to the backend outside the app, as the test's users make them. */
	private static JSONObject call(String path, String contentType, byte[] body) throws Exception {
		// A new connection is opened for every call; setDoOutput makes it a POST, with the body
		// written below.
		HttpURLConnection c = (HttpURLConnection) new URL(MainParameter.SERVER_ADDRESS + "HC_APPClient/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		// The body is written and its stream closed before the response is read. getInputStream
		// throws on an HTTP error status, so a failing backend stops the test here rather than in
		// the JSON parsing.
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		// The reply is decoded as UTF-8 and must be a single JSON object; any other body throws
		// JSONException.
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** A call made by a user (his login id as tId; the backend takes plain fields too). */
	private static JSONObject call(String method, String asUser, String... keyValues) throws Exception {
		// keyValues holds key, value pairs, so its length must be even. Only the values are
		// URL-encoded, not the keys. For example, ("followUser", "u1", "fromUserId", "u1",
		// "toUserId", "u2") posts tId=<u1's login id>&fromUserId=u1&toUserId=u2 to
		// client-method/followUser.json.
		StringBuilder b = new StringBuilder("tId=" + URLEncoder.encode(backend.Accounts.loginId(asUser), "UTF-8"));
		for (int i = 0; i < keyValues.length; i += 2)
			b.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		return call("client-method/" + method + ".json", "application/x-www-form-urlencoded",
				b.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void ok(JSONObject answer) throws Exception {
		// A resp_code of 0 counts as success; the whole answer is the failure message, so a
		// refusal shows the backend's reply.
		assertEquals(answer.toString(), 0, answer.getInt("resp_code"));
	}

	private static void follow(String from, String to) throws Exception {
		// Following is one-way: two calls in opposite directions make the pair friends, as the
		// contacts test sets up.
		ok(call("followUser", from, "fromUserId", from, "toUserId", to));
	}

	/** A picture post by the user; returns its dynamicId. */
	private static int post(String userId, String text) throws Exception {
		// nanoTime keeps each boundary unique, so it cannot clash with the field text between the
		// delimiters.
		String boundary = "----people" + System.nanoTime();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		String[][] fields = { { "tId", backend.Accounts.loginId(userId) }, { "userId", userId }, { "introduction", text } };
		// Each text field becomes one multipart part: the dashes and boundary, a
		// Content-Disposition line naming the field, a blank line, the value and CRLF.
		for (String[] f : fields)
			b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		// The file part is named pictureData, declared image/png and filled with the fixed bytes
		// written next.
		b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pictureData\"; filename=\"p.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		b.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		// The boundary followed by two dashes closes the body; without it the part list is left
		// open.
		b.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		// This upload goes to createDynamic.action rather than a .json method, and its answer must
		// carry dynamicId or getInt throws.
		JSONObject answer = call("createDynamic.action", "multipart/form-data; boundary=" + boundary, b.toByteArray());
		ok(answer);
		return answer.getInt("dynamicId");
	}

	/** The backend's profile of a user as the signed-in user sees him (isLike, isBlock, userNote). */
	private static UserProfile seen(String to) {
		// userDetail fills the profile in place from its userId, from the signed-in user's point
		// of view; assertTrue fails the test when the lookup reports false.
		UserProfile p = new UserProfile();
		p.userId = to;
		assertTrue(QueryUtils.userDetail(p));
		return p;
	}

	// ---- what the screens show ----

	private static ListView list(Activity a, int id) {
		// The id must name a PullToRefreshListView; the inner ListView it wraps is what holds the
		// rows.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The user rows the list shows (the pull-to-refresh header and footer left out). */
	private static List<View> rows(AbsListView l) {
		// Only children that are currently attached count, not the adapter's whole data, so rows
		// below the screen are not returned. A child counts as a row when name finds one of its
		// name views.
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < l.getChildCount(); i++)
			if (name(l.getChildAt(i)) != null)
				rows.add(l.getChildAt(i));
		return rows;
	}

	private static TextView name(View row) {
		// The three name ids are tried in order (profile rows, blocked-user rows, generic rows)
		// and the first one present wins; header and footer views have none and give null.
		for (int id : new int[] { R.id.myprofile_name_txt, R.id.blockuser_name_txt, R.id.tv_name })
			if (row.findViewById(id) != null)
				return (TextView) row.findViewById(id);
		return null;
	}

	private static String names(AbsListView l) {
		// Names are joined by commas in screen order, for example "idol,friend"; an empty list
		// gives "".
		StringBuilder b = new StringBuilder();
		for (View r : rows(l))
			b.append(b.length() == 0 ? "" : ",").append(name(r).getText());
		return b.toString();
	}

	/** The names, in alphabetical order (for lists whose order the backend leaves open). */
	private static String sorted(String names) {
		// An empty input splits into one empty string, so sorted("") is still "".
		String[] n = names.split(",");
		java.util.Arrays.sort(n);
		return String.join(",", n);
	}

	private static String cached(int type) {
		// Reads the local contacts cache for one list type and joins the nicknames in the order
		// the cache returns them. Comparing this with the screen shows whether a loader has
		// finished rewriting its rows.
		ArrayList<UserProfile> l = new ArrayList<UserProfile>();
		ContactsDB.instance().queryContacts(type, l);
		StringBuilder b = new StringBuilder();
		for (UserProfile p : l)
			b.append(b.length() == 0 ? "" : ",").append(p.nickname);
		return b.toString();
	}

	/**
	 * Picks a tab of the contacts screen's action bar list, delivered once as a tap on the list
	 * delivers it. (Under Robolectric, ActionBar.setSelectedNavigationItem calls the listener at
	 * once and the spinner calls it again at its next layout, which comes while the first load is
	 * still rewriting its cache rows; that second changeType then lists the half-written cache.)
	 */
	private static void selectTab(Activity_Contacts a, int position) throws Exception {
		loadsEnded();
		// The position doubles as the item id, as the action bar passes both.
		a.onNavigationItemSelected(position, position);
	}

	/**
	 * Waits until the contacts screen's loader threads have ended: a loader posts its list before
	 * it rewrites the cache rows, and the screen drops any load asked for while one still runs.
	 */
	private static void loadsEnded() throws Exception {
		// Only threads whose class name starts with Fragment_Contacts$ count, meaning Thread
		// subclasses declared inside Fragment_Contacts. The wait ends once no such thread is
		// alive.
		String loader = Fragment_Contacts.class.getName() + "$";
		Backend.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(loader)));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String latestToast() {
		// Gives null when no toast has been shown; the shadow keeps the last text until
		// ShadowToast.reset.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the body with the app's server address pointing at a port nobody listens on. */
	private static void offline(ThrowingRunnable body) throws Exception {
		// The saved address is put back in finally, so a body that fails or reassigns
		// SERVER_ADDRESS itself (as the contacts test does) cannot leave later tests pointing at
		// port 9.
		String address = MainParameter.SERVER_ADDRESS;
		MainParameter.SERVER_ADDRESS = "http://127.0.0.1:9/";
		try {
			body.run();
		} finally {
			MainParameter.SERVER_ADDRESS = address;
		}
	}

	/**
	 * Unlike Runnable, this lets test lambdas throw checked exceptions straight through offline.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	private static String unique(String name) {
		// Appends nanoTime, e.g. "seek" becomes "seek" followed by digits, so a search cannot
		// match a user left by an earlier run.
		return name + System.nanoTime();
	}

	// ---- 1. contacts ----

	@Test
	public void contactsListFriendsFansAndFollowingAndUnfollow() throws Exception {
		// The relations built below give: friends = friend (mutual); following = idol and friend;
		// fans = fan and friend.
		UserProfile me = Backend.signIn(context, "me");
		String friend = Backend.newUser("friend"), fan = Backend.newUser("fan"), idol = Backend.newUser("idol");
		follow(me.userId, friend);
		follow(friend, me.userId);
		follow(fan, me.userId);
		follow(me.userId, idol);

		Activity_Contacts a = Robolectric.buildActivity(Activity_Contacts.class).setup().get();
		ListView l = list(a, R.id.pull_refresh_list);
		// Tab 0 loads on its own when the screen starts, so the friends list appears without a tab
		// pick.
		Backend.until(() -> names(l).equals("friend"));
		assertEquals("好友 (1)     ", a.mNavigationAdapter.getItem(0));
		selectTab(a, 2);
		// The backend leaves the order of fans open, so they are compared after sorting.
		Backend.until(() -> sorted(names(l)).equals("fan,friend"));
		assertEquals("粉丝 (2)     ", a.mNavigationAdapter.getItem(2));
		selectTab(a, 1);
		// The following list is compared in screen order, with idol first.
		Backend.until(() -> names(l).equals("idol,friend"));
		assertEquals("关注 (2)     ", a.mNavigationAdapter.getItem(1));
		// The backend counts of type 2 and type 3 are 2 and 1, matching the following/fans and
		// friends tabs above.
		assertEquals(2, QueryUtils.userRelasionShipNum(me.userId, 2));
		assertEquals(1, QueryUtils.userRelasionShipNum(me.userId, 3));

		// unfollow from the row's menu
		loadsEnded();
		// Row 0 of the following tab is idol.
		rows(l).get(0).findViewById(R.id.menu_layout).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(context.getString(R.string.fragment_contacts_cancelfeedto),
				((TextView) pop.getContentView().findViewById(R.id.feedto_txt)).getText().toString());
		// Unfollowing idol leaves no relation in either direction, because idol never followed
		// back; so the relation reads 0, the list keeps only friend and the tab label drops to 1.
		pop.getContentView().findViewById(R.id.feedto_layout).performClick();
		Backend.until(() -> names(l).equals("friend") && a.mNavigationAdapter.getItem(1).equals("关注 (1)     "));
		assertEquals(0, QueryUtils.userRelationShip(me.userId, idol));
		// The cache rows are rewritten after the list is posted, so they are waited for
		// separately.
		Backend.until(() -> cached(Fragment_Contacts.CONTACTS_FOLLOWS).equals("friend"));

		// the fans tab picked while the friends still load (the server has not answered yet) is loaded after them
		Activity_Contacts[] late = new Activity_Contacts[1];
		// A socket that is bound but never answers holds the friends request open, so the fans tab
		// is picked while that load still runs.
		try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
			offline(() -> {
				// offline restores the real address when this lambda ends, before the socket
				// closes. Once the socket closes, the pending friends request ends and the queued
				// fans load runs against the real backend.
				MainParameter.SERVER_ADDRESS = "http://127.0.0.1:" + silent.getLocalPort() + "/";
				late[0] = Robolectric.buildActivity(Activity_Contacts.class).setup().get();
				late[0].onNavigationItemSelected(2, 2);
			});
		}
		ListView fans = list(late[0], R.id.pull_refresh_list);
		// The late screen's list still ends up showing the fans, so the tab picked during the
		// first load was not dropped.
		Backend.until(() -> sorted(names(fans)).equals("fan,friend"));
	}

	@Test
	public void contactsOfflineShowTheStoredFriends() throws Exception {
		UserProfile me = Backend.signIn(context, "me");
		String friend = Backend.newUser("old friend");
		follow(me.userId, friend);
		follow(friend, me.userId);
		Activity_Contacts online = Robolectric.buildActivity(Activity_Contacts.class).setup().get();
		ListView l = list(online, R.id.pull_refresh_list);
		// Waiting for cache type 0 as well makes sure the friends are stored before the backend
		// goes away.
		Backend.until(() -> names(l).equals("old friend") && cached(0).equals("old friend"));

		offline(() -> {
			// With the server unreachable, the new screen can only fill its list from the stored
			// cache.
			Activity_Contacts a = Robolectric.buildActivity(Activity_Contacts.class).setup().get();
			ListView cached = list(a, R.id.pull_refresh_list);
			Backend.until(() -> names(cached).equals("old friend"));
		});
	}

	@Test
	public void unblockRemovesTheUserAndARefusedUnblockKeepsTheRow() throws Exception {
		UserProfile me = Backend.signIn(context, "me");
		String pest = Backend.newUser("pest"), bore = Backend.newUser("bore");
		ok(call("blockUser", me.userId, "fromUserId", me.userId, "toUserId", pest));
		ok(call("blockUser", me.userId, "fromUserId", me.userId, "toUserId", bore));
		Activity_Contacts a = Robolectric.buildActivity(Activity_Contacts.class).setup().get();
		selectTab(a, 3);
		ListView l = list(a, R.id.blocks_list);
		// The blocked list shows bore before pest.
		Backend.until(() -> names(l).equals("bore,pest"));
		assertEquals("黑名单 (2)     ", a.mNavigationAdapter.getItem(3));

		// Row 1 is pest; unblocking it removes the row and lowers the label count to 1.
		rows(l).get(1).findViewById(R.id.unblock_layout).performClick();
		Backend.until(() -> names(l).equals("bore"));
		assertEquals("黑名单 (1)     ", a.mNavigationAdapter.getItem(3));
		assertEquals(0, seen(pest).isBlock);
		// getBlockUsers returns the number of blocked users on page 1 (20 per page): only bore
		// remains.
		assertEquals(1, QueryUtils.getBlockUsers(me.userId, 1, 20, new ArrayList<UserProfile>()));

		// unblocked elsewhere meanwhile: the backend refuses and the row stays
		ok(call("cancleBlockUser", me.userId, "fromUserId", me.userId, "toUserId", bore));
		View row = rows(l).get(0);
		row.findViewById(R.id.unblock_layout).performClick();
		Backend.until(() -> "移出黑名单失败".equals(latestToast()));
		assertEquals("bore", names(l));
		// After the refusal the row is restored: its delete button stays visible and the unblock
		// area is clickable again.
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_delete).getVisibility());
		assertTrue(row.findViewById(R.id.unblock_layout).isClickable());
	}

	// ---- 2. new friends from the phone's contacts ----

	/** The phone's contacts: rows inserted through the ContentResolver, read back as Phone rows. */
	public static class PhoneContacts extends ContentProvider {
		private final MatrixCursor rows = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER });

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The contact id is the row count plus one, so ids run 1, 2, 3…; the returned Uri ends
			// with the same number.
			rows.addRow(new Object[] { rows.getCount() + 1, values.getAsString(Phone.DISPLAY_NAME), values.getAsString(Phone.NUMBER) });
			return Uri.withAppendedPath(uri, String.valueOf(rows.getCount()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The Uri, selection, arguments and sort order are ignored: every stored row is
			// copied, holding only the requested columns as strings. The projection may therefore
			// name only the three stored columns.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < rows.getCount(); i++) {
				rows.moveToPosition(i);
				Object[] row = new Object[projection.length];
				for (int j = 0; j < projection.length; j++)
					row[j] = rows.getString(rows.getColumnIndex(projection[j]));
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static <F extends Fragment> F host(ActivityController<FragmentActivity> c, F fragment) {
		// Sets up a bare FragmentActivity, gives it a FrameLayout with the content_frame id, adds
		// the fragment there and runs the transaction at once, so the fragment's view exists when
		// it is returned.
		FragmentActivity a = c.setup().get();
		FrameLayout frame = new FrameLayout(a);
		frame.setId(R.id.content_frame);
		a.setContentView(frame);
		a.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	@Test
	public void newFriendsFromThePhonesContactsCanBeFollowed() throws Exception {
		UserProfile me = Backend.signIn(context, "me");
		SharedPreferencesUtils.saveCellPhone(context, "13800000001");
		String mate = Backend.newUser("mate");
		// Put in place before any screen opens, so the new friends screen reads these rows as the
		// phone's contacts.
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		ContentValues contact = new ContentValues();
		contact.put(Phone.DISPLAY_NAME, "Old Mate");
		contact.put(Phone.NUMBER, "139 0000 0002");
		context.getContentResolver().insert(Phone.CONTENT_URI, contact);
		// the mate bound his number on the SMS service (what his phone binding leaves there)
		SmssdkUtils.initSDK(context);
		// The mate's number is bound on the SMS service, so the phone contact above can be matched
		// to the mate.
		SMSSDK.submitUserInfo(mate, "mate", "", "86", "13900000002");

		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
		Fragment_NewFriends f = host(host, new Fragment_NewFriends());
		ListView l = f.newFriends_ListView.getRefreshableView();
		// The header's label changes to the new friend text once the match is found; until the
		// list lays out, header returns null.
		Backend.until(() -> header(l) != null
				&& ((TextView) header(l).findViewById(R.id.lab_phone_address)).getText().toString().equals("有新的好友加入"));
		View header = header(l);
		assertEquals(View.VISIBLE, header.findViewById(R.id.newfriend_icon).getVisibility());
		header.findViewById(R.id.phone_address_layout).performClick();
		Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(Activity_SmsPhoneAddress.class.getName(), next.getComponent().getClassName());

		ActivityController<Activity_SmsPhoneAddress> bookController = Robolectric.buildActivity(Activity_SmsPhoneAddress.class, next);
		Activity_SmsPhoneAddress book = bookController.setup().get();
		ListView friends = (ListView) book.findViewById(R.id.listView);
		Backend.until(() -> names(friends).equals("Old Mate"));
		// Opening the contacts book resets the stored new-friend count to 0.
		assertEquals(0, SharedPreferencesUtils.getCellPhoneNewFriendCount(context));
		rows(friends).get(0).findViewById(R.id.btn_add).performClick();
		Backend.until(() -> "关注成功".equals(latestToast()));
		assertEquals(1, QueryUtils.userRelationShip(me.userId, mate));
		// both leave the SMS service's event handlers
		bookController.destroy();
		host.destroy();
	}

	/** The new friends list's own header row (the phone's contacts, invite, the three lists). */
	private static View header(ListView l) {
		// The first attached child that holds lab_phone_address is taken as the header; null while
		// none is laid out.
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getChildAt(i).findViewById(R.id.lab_phone_address) != null)
				return l.getChildAt(i);
		return null;
	}

	// ---- 3. search ----

	@Test
	public void searchFindsUsersByNameAndOpensTheProfile() throws Exception {
		Backend.signIn(context, "me");
		String name = unique("seek");
		String target = Backend.newUser(name);
		Activity_Contacts contacts = Robolectric.buildActivity(Activity_Contacts.class).setup().get();
		// The current contacts fragment handles this top-menu code by starting the search screen.
		contacts.currentFragment.topmenu_control(303);
		Intent next = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Activity_SearchUser.class.getName(), next.getComponent().getClassName());

		Activity_SearchUser a = Robolectric.buildActivity(Activity_SearchUser.class, next).setup().get();
		ListView l = list(a, R.id.searchview_list);
		EditText key = (EditText) a.findViewById(R.id.lab_key);
		// blanks start no search
		key.setText("   ");
		a.findViewById(R.id.search_layout).performClick();
		// Blank text only: the progress view stays gone, so no request was started.
		assertEquals(View.GONE, a.findViewById(R.id.load_pro).getVisibility());
		// The last two characters are cut off, so the search must match on part of the name.
		key.setText(name.substring(0, name.length() - 2));
		a.findViewById(R.id.search_layout).performClick();
		Backend.until(() -> names(l).equals(name));
		View row = rows(l).get(0);
		assertEquals("@" + target, ((TextView) row.findViewById(R.id.userId_txt)).getText().toString());
		l.performItemClick(row, l.getPositionForView(row), 0);
		assertEquals(Activity_Userprofile.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The clicked row's user is stored in ResourceManager.mUserProfile before the profile
		// screen starts, and that screen reads it from there.
		assertEquals(target, ResourceManager.mUserProfile.userId);
	}

	// ---- 4. a user's profile ----

	private Activity_Userprofile openProfile(String userId) throws Exception {
		// The profile screen takes its user from this static field, so it must be set before the
		// activity is built.
		ResourceManager.mUserProfile = new UserProfile();
		ResourceManager.mUserProfile.userId = userId;
		return Robolectric.buildActivity(Activity_Userprofile.class).setup().get();
	}

	private static void confirm() {
		// Clicks OK on the newest alert dialog, so the dialog to confirm must be the one shown
		// last.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void profileFollowNoteBlockReportAndChat() throws Exception {
		UserProfile me = Backend.signIn(context, "me");
		String other = Backend.newUser("other");
		// Traced below: with only his follow the relation reads 2; after my follow it reads 3;
		// after my unfollow it reads 2 again.
		follow(other, me.userId); // he follows me back: isLike 2
		Activity_Userprofile a = openProfile(other);
		Fragment_Userprofile f = (Fragment_Userprofile) a.currentFragment;
		// The id line filled in means the profile load has finished.
		Backend.until(() -> text(a, R.id.userid_txt).equals("逗逗号: " + other));
		assertEquals("other", text(a, R.id.myprofile_name_txt));
		String follow = context.getString(R.string.fragment_contacts_feedto), unfollow = context.getString(R.string.fragment_contacts_cancelfeedto);
		assertEquals(follow, text(a, R.id.like_txt));

		a.findViewById(R.id.like_layout).performClick();
		Backend.until(() -> text(a, R.id.like_txt).equals(unfollow));
		assertEquals(3, QueryUtils.userRelationShip(me.userId, other));
		a.findViewById(R.id.like_layout).performClick();
		Backend.until(() -> text(a, R.id.like_txt).equals(follow));
		assertEquals(2, QueryUtils.userRelationShip(me.userId, other));

		// note
		f.topmenu_control(326);
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) note.findViewById(R.id.lab_dialog)).setText("buddy");
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.until(() -> "设置备注名成功".equals(latestToast()));
		assertEquals("buddy", text(a, R.id.myprofile_name_txt));
		// Row 1 of page 2 holds the user note; detailsRow builds it from the adapter, so it need
		// not be on screen.
		View info = detailsRow(page(f, 2), 1);
		assertEquals("buddy", text(info, R.id.lab_usernote));
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_usernote).getVisibility());
		assertEquals("buddy", seen(other).userNote);

		// block, then unblock
		f.topmenu_control(310);
		confirm();
		Backend.until(() -> "成功".equals(latestToast()));
		assertEquals(1, seen(other).isBlock);
		// Without the reset, the wait below would pass at once on the toast left by the block.
		ShadowToast.reset();
		f.topmenu_control(310);
		confirm();
		Backend.until(() -> "成功".equals(latestToast()));
		assertEquals(0, seen(other).isBlock);

		// report
		f.topmenu_control(309);
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) report.findViewById(R.id.lab_dialog)).setText("spam");
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.until(() -> "举报成功".equals(latestToast()));

		// private chat
		a.findViewById(R.id.sendmsg_layout).performClick();
		assertEquals(Activity_PrivateChat.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileShowsTheUsersPhotosAndRetriesAFailedLoad() throws Exception {
		Backend.signIn(context, "me");
		String other = Backend.newUser("poster");
		post(other, "sunset");
		post(other, "sunrise");
		Activity_Userprofile[] a = new Activity_Userprofile[1];
		// The first load fails while offline; offline then restores the address, so the retry link
		// reaches the backend.
		offline(() -> {
			a[0] = openProfile(other);
			Backend.until(() -> text(a[0], R.id.loadingstate_txt).equals("获取用户详细资料失败，点击重新获取"));
		});
		Spanned retry = (Spanned) ((TextView) a[0].findViewById(R.id.loadingstate_txt)).getText();
		// The failure text carries a ClickableSpan; clicking it starts the load again.
		retry.getSpans(0, retry.length(), ClickableSpan.class)[0].onClick(a[0].findViewById(R.id.loadingstate_txt));
		Backend.until(() -> text(a[0], R.id.userid_txt).equals("逗逗号: " + other));

		// the photos page (opened while offline) reloads on a pull
		Fragment_Userprofile_photos photos = (Fragment_Userprofile_photos) page(a[0].currentFragment, 0);
		Backend.until(() -> photos.getView() != null);
		// The photos page was created while offline and holds nothing, so it needs a refresh to
		// load the two posts.
		photos.refresh();
		GridView grid = ((PullToRefreshGridView) photos.getView().findViewById(R.id.mMyprofile_photos_GridView)).getRefreshableView();
		Backend.until(() -> photoIds(grid).split(",").length == 2);
		// With posts loaded, the empty-state layout stays hidden.
		assertEquals(View.GONE, photos.getView().findViewById(R.id.null_layout).getVisibility());
	}

	/** A row of a profile's details page, as its list shows it (the lower rows lie below the small screen). */
	private static View detailsRow(Fragment details, int position) {
		ListView l = ((PullToRefreshListView) details.getView().findViewById(R.id.fragment_myprofile_details_list)).getRefreshableView();
		// The wrapped adapter skips the pull-to-refresh header. getView with a null convertView
		// builds a fresh row for the position, whether or not it is on screen.
		android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		return rows.getView(position, null, l);
	}

	/**
	 * The posts a photo grid shows, "" while it loads (the grid pads a page still loading with
	 * empty cells, and a refresh empties its list on the loading thread).
	 */
	private static String photoIds(GridView grid) {
		StringBuilder b = new StringBuilder();
		try {
			// For example, two posts with ids 12 and 11 give "12,11". An index error means the
			// list was emptied between getCount and getItem, and it is reported as "" (still
			// loading).
			for (int i = 0; i < grid.getAdapter().getCount(); i++)
				b.append(i == 0 ? "" : ",").append(((DynamicsPhotos) grid.getAdapter().getItem(i)).dynamicId);
		} catch (IndexOutOfBoundsException e) {
			return "";
		}
		return b.toString();
	}

	/** A page of a profile's pager, as its adapter holds it. */
	private static Fragment page(Fragment profile, int index) {
		// Reads the private mAdapter and mFragments fields by reflection, so renaming either
		// breaks this helper.
		Object adapter = ReflectionHelpers.getField(profile, "mAdapter");
		List<Fragment> pages = ReflectionHelpers.getField(adapter, "mFragments");
		return pages.get(index);
	}

	// ---- 5. my profile ----

	@Test
	public void myProfileTabSignsInOncePerDay() throws Exception {
		UserProfile me = Backend.signIn(context, "me");
		ActivityController<Activity_Home> homeController = Robolectric.buildActivity(Activity_Home.class).setup();
		Activity_Home home = homeController.get();
		Backend.until(() -> home.fragment_Home != null);
		// the tab bar's last button: my profile
		((ViewGroup) home.findViewById(R.id.tabs_layout)).getChildAt(4).performClick();
		Backend.until(() -> home.currentFragment instanceof Fragment_Myprofile);
		Fragment_Myprofile mine = (Fragment_Myprofile) home.currentFragment;
		View v = mine.getView();
		// Page 3 of the pager must exist before its details rows can be read.
		Backend.until(() -> text(v, R.id.userid_txt).equals("逗逗号: " + me.userId) && page(mine, 3).getView() != null);
		assertEquals("me", text(v, R.id.myprofile_name_txt));
		assertEquals("me", text(detailsRow(page(mine, 3), 2), R.id.lab_nickname));
		// Activities started while Home set up are cleared, so the next check sees only what the
		// sign-in click starts.
		shadowOf(home).clearNextStartedActivities();

		v.findViewById(R.id.signin_icon).performClick();
		// The score shows 5 once the sign-in is done; the win dialog gets the same 5 as its SCORE
		// extra.
		Backend.until(() -> text(v, R.id.score_txt).equals("5"));
		Intent win = shadowOf(home).getNextStartedActivity();
		assertEquals(Dialog_Task_Win.class.getName(), win.getComponent().getClassName());
		assertEquals(5, win.getIntExtra("SCORE", 0));
		assertEquals(5, seen(me.userId).score);

		// signed in today already: no second request
		v.findViewById(R.id.signin_icon).performClick();
		// A second click on the same day starts nothing and the backend score stays 5.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(5, seen(me.userId).score);
		// Home logs in to XMPP: leave no connection behind for the next tests
		homeController.pause().stop().destroy();
		XmppTool.getInstance().clearCon();
	}

	@Test
	public void myProfileShowsMyPhotosAndLikesAndMovesAPhotoUp() throws Exception {
		UserProfile me = Backend.signIn(context, "me");
		String other = Backend.newUser("artist");
		int liked = post(other, "art");
		ok(call("praiseForDynamic", me.userId, "userId", me.userId, "dynamicId", String.valueOf(liked)));
		int older = post(me.userId, "older");
		int newer = post(me.userId, "newer");

		Activity_Userprofile a = openProfile(me.userId);
		Fragment photos = page(a.currentFragment, 0), likes = page(a.currentFragment, 2);
		Backend.until(() -> photos.getView() != null && likes.getView() != null);
		GridView photoGrid = ((PullToRefreshGridView) photos.getView().findViewById(R.id.mMyprofile_photos_GridView)).getRefreshableView();
		GridView likeGrid = ((PullToRefreshGridView) likes.getView().findViewById(R.id.mMyprofile_photos_GridView)).getRefreshableView();
		// My photos list the newest first, so "newer" comes before "older".
		Backend.until(() -> photoIds(photoGrid).equals(newer + "," + older) && photoIds(likeGrid).equals("" + liked));
		Backend.until(() -> ResourceManager.mMyProfile.likeCount == 1);
		assertEquals(2, QueryUtils.getTotalPictures(me.userId));

		// "释为说说" on the older photo brings it to the top
		photoGrid.getOnItemLongClickListener().onItemLongClick(photoGrid, photoGrid.getChildAt(1), 1, 1);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(4);
		Backend.until(() -> photoIds(photoGrid).equals(older + "," + newer));

		// a photo deleted meanwhile: the backend refuses
		ok(call("deleteDynamic", me.userId, "userId", me.userId, "dynamicId", String.valueOf(older)));
		photoGrid.getOnItemLongClickListener().onItemLongClick(photoGrid, photoGrid.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		Backend.until(() -> "\u5237\u65b0\u64cd\u4f5c\u5931\u8d25".equals(latestToast()));
	}
}
