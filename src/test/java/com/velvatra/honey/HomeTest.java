/*
 * Drives the app's main screen under Robolectric against a test backend. Each test signs a user in
 * through Backend, seeds users, follows and posts, then builds Activity_Home or another activity
 * and clicks real views. It checks the outcome both on screen and in stored data, read through
 * QueryUtils or FeedsDB, so each test covers the path from a tap to the stored result. The helpers
 * home, tab, homeList, row and layOut find views the same way in every test. Because results
 * arrive later than the click, rows and server checks are polled with Backend.until. Shared static
 * state is reset after every test.
 */
package com.velvatra.honey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.common.Explore;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.HotBodys;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.TabMenuLayout;
import com.velvatra.honey.db.FeedsDB;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import zy.com.youmi.honey.ui.Activity_Enter;

/** The main screen: start, tabs, the home feeds with their row actions, explore, online status, sharing. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The Robolectric application of the current test; broadcasts, services and the signed-in
	 * state all go through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Statics outlive one test in the same JVM, so the chat connection, the net flag that the
	 * connectivity test turns off, and the AsyncTask executor override set by the publishing test
	 * are put back here; without this a later test could start offline or with its tasks held in a
	 * list.
	 */
	@After
	public void tearDown() {
		XmppTool.getInstance().clearCon();
		ResourceManager.isNetConnected = true;
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * Builds and starts the home activity, then waits until its home fragment and that fragment's
	 * page adapter exist, since homeList and row reach the pages through mAdapter and would hit
	 * null before then.
	 */
	private Activity_Home home() throws Exception {
		Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
		Backend.until(() -> home.fragment_Home != null && home.fragment_Home.mAdapter != null);
		return home;
	}

	/** A button of the bottom tab bar, in TabMenuLayout's order: 0 home, 1 explore, 2 create, 3 chats, 4 my profile. */
	private static View tab(Activity_Home home, int index) {
		// Relies on TabMenuLayout holding its buttons as direct children in that order.
		return ((TabMenuLayout) home.findViewById(R.id.tabs_layout)).getChildAt(index);
	}

	/** The list of a home page (0 followed, 1 recommended). */
	private static ListView homeList(Activity_Home home, int page) {
		// Takes the page fragment from the adapter and unwraps the pull-to-refresh wrapper to the
		// plain ListView whose child rows the tests read.
		Fragment f = home.fragment_Home.mAdapter.getItem(page);
		return ((PullToRefreshListView) f.getView().findViewById(R.id.feeds_ListView)).getRefreshableView();
	}

	/** The shown row whose text holds content, after the list has loaded it. */
	private static View row(ListView list, String content) throws Exception {
		// A one-element array lets the lambda, which may only capture effectively final locals,
		// hand the found row back.
		View[] found = new View[1];
		Backend.until(() -> {
			// Laying out again on each poll creates rows for data that arrived since the last try;
			// a list that was never laid out has no children to search.
			layOut(list);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = (TextView) list.getChildAt(i).findViewById(R.id.FeedDescribe);
				// Rows without a FeedDescribe text, such as headers, are skipped; if several rows
				// match, the last one wins.
				if (t != null && t.getText().toString().contains(content))
					found[0] = list.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Lays a list out tall enough to show all its rows. */
	private static void layOut(View list) {
		// The fixed 480 by 4000 pixel size is tall enough that a short test feed fits without
		// scrolling, so getChildAt reaches every row; rows beyond that height would not be
		// created.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	private static String next(android.app.Activity a) {
		// Pops the next started activity from the shadow, so each call consumes one start and two
		// calls in a row check two different starts.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("no activity started", i);
		return i.getComponent().getClassName();
	}

	@Test
	public void loggedInWithStoredProfileOpensHome() throws Exception {
		Backend.signIn(app, "home start");
		// Clearing the in-memory profile makes the start screen depend on what signIn stored
		// rather than on a cached object.
		ResourceManager.mMyProfile = null;
		Activity_Start start = Robolectric.buildActivity(Activity_Start.class).setup().get();
		// Advances the main looper two seconds so any delayed posts of the start screen run before
		// the check.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(Activity_Home.class.getName(), next(start));
	}

	@Test
	public void followedUsersPostShowsInMyFeedAndTappingHomeAgainReloadsIt() throws Exception {
		UserProfile me = Backend.signIn(app, "reader");
		String writer = Backend.newUser("writer");
		// The follow goes through the app's own CommonUtils, so the reader's followed feed holds
		// the writer's posts.
		assertTrue(CommonUtils.followUser(app, me.userId, new UserProfile(writer, "writer")));
		backend.Feeds.post(writer, "hello from the writer");
		Activity_Home home = home();
		View row = row(homeList(home, 0), "hello from the writer");
		assertEquals("writer", ((TextView) row.findViewById(R.id.FeedName_txt)).getText().toString());
		// a later post comes in when the home tab is tapped again, and the pull header closes
		backend.Feeds.post(writer, "the second");
		// Tapping the already selected home tab triggers the reload; the looper is then advanced
		// so the work the tap posts gets to run.
		tab(home, 0).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		row(homeList(home, 0), "the second");
		// a like stores that post's new count, and the writer's other post stays as it was
		row(homeList(home, 0), "hello from the writer").findViewById(R.id.layout_FeedHeart).performClick();
		ArrayList<Feed> stored = new ArrayList<Feed>();
		// Polls the local feed database until both posts are stored and one carries a like; the
		// order of the two rows is not assumed, hence the sum of both counts.
		Backend.until(() -> {
			stored.clear();
			FeedsDB.instance().queryFeeds(stored, true);
			return stored.size() == 2 && stored.get(0).likeCount + stored.get(1).likeCount > 0;
		});
		// Two different contents show the database kept both posts and not one post twice.
		assertNotEquals(stored.get(0).content, stored.get(1).content);
		PullToRefreshListView pull = (PullToRefreshListView) home.fragment_Home.mAdapter.getItem(0).getView().findViewById(R.id.feeds_ListView);
		// Returns only once the pull header has closed after the reload.
		Backend.until(() -> !pull.isRefreshing());
	}

	@Test
	public void likeFromAFeedRowIsStored() throws Exception {
		UserProfile me = Backend.signIn(app, "liker");
		// The id the backend returns lets the test match the server's like list to this exact
		// post.
		int dynamicId = backend.Feeds.post(me.userId, "my own post");
		Activity_Home home = home();
		View row = row(homeList(home, 0), "my own post");
		row.findViewById(R.id.layout_FeedHeart).performClick();
		// The row shows 1 straight after the click, checked before any polling of the server.
		assertEquals("1", ((TextView) row.findViewById(R.id.FeedLikeCount)).getText().toString());
		ArrayList<UserProfile> likers = new ArrayList<UserProfile>();
		// Asks the server for the post's likers until exactly one is returned, which must then be
		// the signed-in user.
		Backend.until(() -> {
			likers.clear();
			return QueryUtils.getDynamicPraiseUsers(me.userId, dynamicId, 1, 10, likers) && likers.size() == 1;
		});
		assertEquals(me.userId, likers.get(0).userId);
	}

	@Test
	public void commentAndShareFromAFeedRowOpenThePostAndTheShareSheet() throws Exception {
		UserProfile me = Backend.signIn(app, "commenter");
		int dynamicId = backend.Feeds.post(me.userId, "talk about it");
		Activity_Home home = home();
		View row = row(homeList(home, 0), "talk about it");
		// The comment button starts Activity_Dynamic_show with a position into its static
		// DynamicsPhotos_list; the test resolves the post through that list.
		row.findViewById(R.id.layout_FeedComment).performClick();
		Intent show = shadowOf(home).getNextStartedActivity();
		assertEquals(Activity_Dynamic_show.class.getName(), show.getComponent().getClassName());
		// A missing position extra falls back to -1, on which get throws and the test fails.
		assertEquals(dynamicId, Activity_Dynamic_show.DynamicsPhotos_list.get(show.getIntExtra(Activity_Dynamic_show.POSITIONKEY, -1)).dynamicId);
		// The share button starts Dialog_Share carrying the post id under the key dynamicId.
		row.findViewById(R.id.layout_FeedShare).performClick();
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Dialog_Share.class.getName(), share.getComponent().getClassName());
		assertEquals(dynamicId, share.getIntExtra("dynamicId", 0));
	}

	@Test
	public void followFromARecommendedRow() throws Exception {
		UserProfile me = Backend.signIn(app, "newcomer");
		String star = Backend.newUser("star");
		backend.Feeds.post(star, "look at this");
		Activity_Home home = home();
		// tab_layout01 on the action bar's custom view switches the home pager to its second page,
		// the recommended feed.
		home.getSupportActionBar().getCustomView().findViewById(R.id.tab_layout01).performClick();
		assertEquals(1, home.fragment_Home.mViewPage.getCurrentItem());
		View row = row(homeList(home, 1), "look at this");
		row.findViewById(R.id.attention_img).performClick();
		// Gives the follow click 600 ms of main looper time for any delayed work it posts.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		ArrayList<UserProfile> follows = new ArrayList<UserProfile>();
		Backend.until(() -> {
			follows.clear();
			// getFollowUsers returns a count; exactly one means the click followed only the star.
			return QueryUtils.getFollowUsers(home, me.userId, 1, 10, follows) == 1;
		});
		assertEquals(star, follows.get(0).userId);
	}

	@Test
	public void tabSwitchShowsItsFragment() throws Exception {
		Backend.signIn(app, "switcher");
		Activity_Home home = home();
		Fragment_Home first = home.fragment_Home;
		// Tab 1 shows Fragment_Explores and only hides the home fragment, which stays alive.
		tab(home, 1).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(home.currentFragment instanceof Fragment_Explores);
		assertTrue(home.currentFragment.isVisible() && first.isHidden());
		// the explore pages sit in the explore pager, not in the home one
		ViewGroup explorePager = (ViewGroup) home.currentFragment.getView().findViewById(R.id.explores_pager);
		// A count of three shows the explore pages were added to the explore pager itself.
		assertEquals(3, explorePager.getChildCount());
		tab(home, 3).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(home.currentFragment instanceof Fragment_Chats && home.currentFragment.isVisible());
		tab(home, 4).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(home.currentFragment instanceof Fragment_Myprofile && home.currentFragment.isVisible());
		tab(home, 0).performClick();
		ShadowLooper.idleMainLooper();
		// assertSame proves the home fragment is reused when switching back, so its pages and
		// loaded feeds survive tab changes.
		assertSame(first, home.currentFragment);
		assertTrue(first.isVisible());
		View feedPage = home.fragment_Home.mAdapter.getItem(0).getView();
		// The feed page's parent still being the home ViewPager confirms it was not moved into
		// another pager while other tabs were shown.
		assertSame(first.mViewPage, feedPage.getParent());
	}

	@Test
	public void createPostButtonOpensTheEditor() throws Exception {
		Backend.signIn(app, "creator");
		Activity_Home home = home();
		// The create tab opens the editor as a separate activity instead of switching fragments.
		tab(home, 2).performClick();
		assertEquals(Activity_Enter.class.getName(), next(home));
	}

	@Test
	public void searchOpensUserSearch() throws Exception {
		Backend.signIn(app, "searcher");
		Activity_Home home = home();
		// rightmenu_layout on the custom action bar is the search entry.
		home.getSupportActionBar().getCustomView().findViewById(R.id.rightmenu_layout).performClick();
		assertEquals(Activity_SearchUser.class.getName(), next(home));
	}

	@Test
	public void loggedOutHomeGoesToLogin() throws Exception {
		Backend.signIn(app, "leaver");
		org.robolectric.android.controller.ActivityController<Activity_Home> c =
				Robolectric.buildActivity(Activity_Home.class).setup();
		// changeAccount signs the user out while the activity runs; the pause and resume cycle
		// then lets onResume notice that.
		Util.changeAccount(c.get());
		c.pause().resume();
		assertEquals(Activity_Login.class.getName(), next(c.get()));
		// Home finishes itself, so going back does not return to a logged-out home.
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void lockedAccountIsSentToLogin() throws Exception {
		// Marks the signed-in profile as shielded before the broadcast reports it.
		Backend.signIn(app, "locked").isShield = 1;
		Activity_Home home = home();
		// The chat manager broadcast with isShield set to true drives home to the login screen
		// with isLocked set.
		app.sendBroadcast(new Intent(MainParameter.MYCHATMANAGER_ACTION).putExtra("isShield", true));
		ShadowLooper.idleMainLooper();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(Activity_Login.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isLocked", false));
	}

	@Test
	public void newUserIsGuidedToHotUsersToFollow() throws Exception {
		UserProfile me = Backend.signIn(app, "beginner");
		Backend.newUser("popular");
		// The NEWUSER extra makes home start the guide as soon as it is set up.
		Activity_Home home = Robolectric.buildActivity(Activity_Home.class,
				new Intent(app, Activity_Home.class).putExtra("NEWUSER", true)).setup().get();
		Intent guideIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(Activity_Recommend_Guide.class.getName(), guideIntent.getComponent().getClassName());
		// The guide is built from the very intent home started, so its extras reach it unchanged.
		Activity_Recommend_Guide guide = Robolectric.buildActivity(Activity_Recommend_Guide.class, guideIntent).setup().get();
		ListView list = (ListView) guide.findViewById(R.id.mlistview);
		Backend.until(() -> list.getAdapter().getCount() > 0);
		ArrayList<Explore> hot = new ArrayList<Explore>();
		// Fetches the hot users straight from the server so the guide's first row can be matched
		// to the first entry.
		assertTrue(QueryUtils.getHotUsers(me.userId, 0, 0, 1, 10, hot));
		layOut(list);
		View first = list.getChildAt(0);
		assertEquals(hot.get(0).nickname, ((TextView) first.findViewById(R.id.myprofile_name_txt)).getText().toString());
		// menu_layout of the first row follows that user.
		first.findViewById(R.id.menu_layout).performClick();
		ArrayList<UserProfile> follows = new ArrayList<UserProfile>();
		Backend.until(() -> {
			follows.clear();
			return QueryUtils.getFollowUsers(guide, me.userId, 1, 10, follows) == 1;
		});
		assertEquals(hot.get(0).userId, follows.get(0).userId);
		// Next and then enter walk through the last steps of the guide, after which it finishes.
		guide.findViewById(R.id.btn_next).performClick();
		guide.findViewById(R.id.btn_into).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void hotTabShowsHotPostsAndRecommendedUsers() throws Exception {
		Backend.signIn(app, "explorer");
		String author = Backend.newUser("hot author");
		int dynamicId = 0;
		// After three posts, dynamicId holds the id of the last one, the newest.
		for (int i = 0; i < 3; i++)
			dynamicId = backend.Feeds.post(author, "hot " + i);
		Activity_Home home = home();
		tab(home, 1).performClick();
		ShadowLooper.idleMainLooper();
		// In the explore screen the same tab_layout01 picks the page with the hot grid, which is
		// read through fragment_findusers.
		home.getSupportActionBar().getCustomView().findViewById(R.id.tab_layout01).performClick();
		GridView grid = ((PullToRefreshGridView) home.fragment_findusers.getView().findViewById(R.id.hotdynamics_GridView))
				.getRefreshableView();
		final int newest = dynamicId;
		// Waits until the grid holds the newest post as an item of type 0; items of type 1 are
		// checked next.
		Backend.until(() -> {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				HotBodys b = (HotBodys) grid.getAdapter().getItem(i);
				if (b.bodytype == 0 && b.dynamicId == newest)
					return true;
			}
			return false;
		});
		boolean candidate = false;
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			candidate |= ((HotBodys) grid.getAdapter().getItem(i)).bodytype == 1;
		assertTrue(candidate);
		// Laying the grid out checks that the adapter items really become cells.
		layOut(grid);
		assertTrue(grid.getChildCount() > 0);
		// seen today: no hot notice on the explore tab, and nothing new claimed for home
		assertEquals(View.GONE, tab(home, 1).findViewById(R.id.tabmenu_notice_icon).getVisibility());
		tab(home, 0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, home.getSupportActionBar().getCustomView().findViewById(R.id.new_icon00).getVisibility());
	}

	@Test
	public void heartbeatKeepsMeOnlineAndNetworkChangesAreTracked() throws Exception {
		UserProfile me = Backend.signIn(app, "beating");
		// Status 0 before home opens is the baseline, so a later 1 can only come from the service.
		assertEquals(0, QueryUtils.userDetail(me.userId).status);
		home();
		org.robolectric.android.controller.ServiceController<Service_NetAndOnlineStatus> service = Robolectric
				.buildService(Service_NetAndOnlineStatus.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Backend.until(() -> QueryUtils.userDetail(me.userId).status == 1);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; the connectivity broadcast makes the app read
		// the state again.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertFalse(ResourceManager.isNetConnected);
		// A connected Wi-Fi network info then turns the flag back on.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertTrue(ResourceManager.isNetConnected);
		// Destroying the service ends its lifecycle inside this test.
		service.destroy();
	}

	@Test
	public void networkCheckShowsNewFeedNotice() throws Exception {
		UserProfile me = Backend.signIn(app, "waiting");
		String friend = Backend.newUser("friend");
		assertTrue(CommonUtils.followUser(app, me.userId, new UserProfile(friend, "friend")));
		Activity_Home home = home();
		Fragment feed = home.fragment_Home.mAdapter.getItem(0);
		// An empty followed feed shows null_layout; waiting for it ensures the first load finished
		// before the new post exists, so only the net check can find that post.
		Backend.until(() -> feed.getView().findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
		backend.Feeds.post(friend, "something new");
		// With isFromNetCheck set, the broadcast makes home look for new feeds; the result shows
		// as the home tab notice and new_icon00 on the action bar.
		app.sendBroadcast(new Intent(MainParameter.MYCHATMANAGER_ACTION).putExtra("isFromNetCheck", true));
		View notice = tab(home, 0).findViewById(R.id.tabmenu_notice_icon);
		Backend.until(() -> notice.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.getSupportActionBar().getCustomView().findViewById(R.id.new_icon00).getVisibility());
	}

	@Test
	public void sharingTheAppGoesThroughTheSharePlatform() throws Exception {
		Backend.signIn(app, "sharer");
		Activity_Home home = home();
		// homeCallbackTo with code 10 and no data makes home start Dialog_Share, as the next
		// assertion expects.
		MyApplication.getInstance().homeCallbackTo(10, null);
		ShadowLooper.idleMainLooper();
		Intent shareIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(Dialog_Share.class.getName(), shareIntent.getComponent().getClassName());
		Dialog_Share share = Robolectric.buildActivity(Dialog_Share.class, shareIntent).setup().get();
		GridView plats = (GridView) share.findViewById(R.id.plat_grid);
		layOut(plats);
		// Clicks the first platform cell; in this environment the share does not complete, so the
		// check is on the exact text of the latest toast.
		plats.performItemClick(plats.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postBeingPublishedShowsItsProgressAtTheTopOfMyFeed() throws Exception {
		UserProfile me = Backend.signIn(app, "publisher");
		Activity_Home home = home();
		Fragment feedPage = home.fragment_Home.mAdapter.getItem(0);
		Backend.until(() -> feedPage.getView().findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
		// Writes a real 64 by 64 JPEG into the cache directory, so the upload has a readable image
		// file.
		java.io.File picture = new java.io.File(app.getCacheDir(), "publishing.jpg");
		java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
		android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.RGB_565)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// A local post by the signed-in user holding the picture's path and its file URI, with an
		// empty user list.
		Feed feed = new Feed(me.userId, new ArrayList<UserProfile>(),
				new LocalPhotoInfo(picture.getPath(), "file://" + picture.getPath(), null), "on its way", 0, 0, 0, 0);
		// the upload waits until the post has been seen on top with its progress
		ArrayList<Runnable> uploads = new ArrayList<Runnable>();
		// From here every AsyncTask that is started lands in uploads instead of running, so the
		// test decides when each publish runs; tearDown removes the override.
		ShadowPausedAsyncTask.overrideExecutor(uploads::add);
		// Adding the feed puts it at the top of my feed and queues its upload task.
		MyApplication.getInstance().addPublicObject(feed);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		ListView list = homeList(home, 0);
		layOut(list);
		// The first row after the list headers is the newest one, the post being published.
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("on its way", ((TextView) row.findViewById(R.id.FeedDescribe)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.pro_txt).getVisibility());
		// Exactly one queued task: this post's upload.
		assertEquals(1, uploads.size());
		// Runs the upload on a thread of its own, so it does not block the main looper that the
		// row checks need.
		new Thread(uploads.get(0)).start();
		// ispublicing turns false once the upload has finished.
		Backend.until(() -> !feed.ispublicing);
		assertEquals(View.GONE, row(list, "on its way").findViewById(R.id.pro_txt).getVisibility());
		// with nothing left to publish, my feed can be pulled to refresh again
		PullToRefreshListView pull = (PullToRefreshListView) feedPage.getView().findViewById(R.id.feeds_ListView);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		ArrayList<Feed> mine = new ArrayList<Feed>();
		// The server's feed for this user lists the new post first.
		assertTrue(QueryUtils.getFeeds(me.userId, 1, 10, mine));
		assertEquals("on its way", mine.get(0).content);
		// the day's first photo post finishes task 1007 (the task screen never opened): its dialog over home leads to the tasks
		android.app.Dialog done = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The dialog's ok button leads to Activity_Task.
		done.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity_Task.class.getName(), next(home));
		// a second post that day shows no dialog
		Feed second = new Feed(me.userId, new ArrayList<UserProfile>(),
				new LocalPhotoInfo(picture.getPath(), "file://" + picture.getPath(), null), "once more", 0, 0, 0, 0);
		MyApplication.getInstance().addPublicObject(second);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// uploads keeps tasks in start order, so index 1 is the second post's upload.
		new Thread(uploads.get(1)).start();
		Backend.until(() -> !second.ispublicing);
		// The latest dialog is still the earlier one, so this upload opened none.
		assertSame(done, org.robolectric.shadows.ShadowDialog.getLatestDialog());
		// a post that the server can't be reached for leaves my feed again
		Feed lost = new Feed(me.userId, new ArrayList<UserProfile>(),
				new LocalPhotoInfo(picture.getPath(), "file://" + picture.getPath(), null), "never sent", 0, 0, 0, 0);
		MyApplication.getInstance().addPublicObject(lost);
		// Waits for the pending post to appear before its upload runs.
		row(list, "never sent");
		// The server address is a static, swapped only around this one run; finally restores it
		// even if the run throws, so later uploads and tests reach the real backend.
		String server = MainParameter.SERVER_ADDRESS;
		MainParameter.SERVER_ADDRESS = "http://127.0.0.1:9/";
		try {
			// run is called on the test thread, so the swapped address holds for the whole upload.
			uploads.get(2).run();
		} finally {
			MainParameter.SERVER_ADDRESS = server;
		}
		// Polls until no row reads never sent any more, meaning the failed post was removed from
		// the list.
		Backend.until(() -> {
			layOut(list);
			for (int i = 0; i < list.getChildCount(); i++)
				if (list.getChildAt(i).findViewById(R.id.FeedDescribe) != null
						&& ((TextView) list.getChildAt(i).findViewById(R.id.FeedDescribe)).getText().toString().equals("never sent"))
					return false;
			return true;
		});
	}
}
