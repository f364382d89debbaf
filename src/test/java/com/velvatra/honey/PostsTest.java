/*
 * Robolectric tests of the posting side of the app against a running backend: making a photo post
 * through the entry, album, crop, edit and create screens, the sticker library, naming friends,
 * viewing, likes, comments, full-screen pictures, reports and deletes. Screens are chained the way
 * the app chains them: next takes each activity's started intent and the test builds the following
 * activity from it. Many screens read their input from static fields (ResourceManager.bitmapsList,
 * mFeed, mMyProfile, zy_ResourceManager.bitmap), which the helpers fill before building. Uploads
 * and loads finish off the main thread, so tests idle the main looper and wait with Backend.until.
 */
package com.velvatra.honey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvatra.honey.common.ActivityChangeUtils;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.Comment;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.FeedPublicListenerCallBack;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.db.StickerDB;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;
import com.velvatra.honey.imageview.ImageViewTouch;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import zy.com.youmi.honey.common.Sticker;
import zy.com.youmi.honey.common.zy_ResourceManager;
import zy.com.youmi.honey.ui.Activity_Cropper;
import zy.com.youmi.honey.ui.Activity_Edit;
import zy.com.youmi.honey.ui.Activity_Enter;
import zy.com.youmi.honey.ui.Activity_StickerLib;

/** Posts: creating a photo post, stickers, mentions, viewing, likes, comments, pictures, reports. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

	/**
	 * The Robolectric application, used for the cache directory, preferences and building intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** A JPEG photo on the phone. */
	private File photo(String name) throws Exception {
		// An 800 by 600 image filled with one color, saved as name.jpg in the cache directory; the
		// same name overwrites the earlier file.
		BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x3366cc));
		g.fillRect(0, 0, 800, 600);
		g.dispose();
		File f = new File(app.getCacheDir(), name + ".jpg");
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** Waits for the activity to start the next screen and returns its intent. */
	private Intent next(Activity a, Class<?> expected) throws Exception {
		// peekNextStartedActivity waits without taking the intent; getNextStartedActivity then
		// takes it, so a later call sees the next one.
		Backend.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Lets the screen draw a frame, so lists lay out the rows their data changes gave them. */
	private static boolean laidOut(Activity a) {
		// Always returns true, so it can come first in a Backend.until condition joined with &&.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		return true;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A finger tap; TouchView reports it once the double-tap time has passed. */
	private static void tap(View v) {
		// Both events share the down time t; the up comes 50 ms later at the same point, and the
		// 500 ms idle lets the delayed single-tap report fire.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** Runs a call as another signed-in user. */
	private <T> T as(UserProfile who, Callable<T> call) throws Exception {
		// Code that reads the signed-in profile sees who during the call; finally puts the
		// previous profile back even when the call throws.
		UserProfile me = ResourceManager.mMyProfile;
		ResourceManager.mMyProfile = who;
		try {
			return call.call();
		} finally {
			ResourceManager.mMyProfile = me;
		}
	}

	/** One user follows another, as the follow button does. */
	private void follow(UserProfile from, UserProfile to) throws Exception {
		// followUser returns false when the follow fails, which fails the test.
		assertTrue(as(from, () -> CommonUtils.followUser(app, from.userId, to)));
	}

	private ArrayList<DynamicsPhotos> photosOf(UserProfile u) {
		ArrayList<DynamicsPhotos> l = new ArrayList<DynamicsPhotos>();
		// The owner is also the viewer; page 1 with up to 20 posts.
		assertTrue(QueryUtils.getUserDynamicsPhotos(u.userId, u.userId, 1, 20, l));
		return l;
	}

	/** The create screen with a photo handed over, as Activity_Edit leaves it. */
	private ActivityController<Activity_Dynamic_create> createScreen(String photo) throws Exception {
		File f = photo(photo);
		ResourceManager.bitmapsList.clear();
		ResourceManager.bitmapsList.add(new LocalPhotoInfo(f.getPath(), "file://" + f.getPath(), null));
		return Robolectric.buildActivity(Activity_Dynamic_create.class).setup();
	}

	/** Publishes a photo post from the create screen and returns it as the user's photos list has it. */
	private DynamicsPhotos publish(UserProfile me, String text) throws Exception {
		// photoCount of this profile rises when the upload ends; using it in the file name keeps
		// each publish on its own photo file.
		int before = me.photoCount;
		Activity_Dynamic_create create = createScreen("photo" + before).get();
		((EditText) create.findViewById(R.id.lab_content)).setText(text);
		create.findViewById(R.id.btn_public).performClick();
		// The upload starts half a second after the click, so the looper is idled past that delay.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Backend.until(() -> me.photoCount == before + 1);
		// get(0) is the post just made, because the list has the newest first.
		return photosOf(me).get(0);
	}

	/** A user's posts opened at one of them, the way his photo grid opens them. */
	private Activity_Dynamic_show show(UserProfile author, int position) throws Exception {
		// The viewer reads its posts from this static list and opens at the POSITIONKEY extra; the
		// list is cleared so posts from earlier tests are not shown.
		Activity_Dynamic_show.DynamicsPhotos_list.clear();
		Activity_Dynamic_show.DynamicsPhotos_list.addAll(photosOf(author));
		Intent i = new Intent(app, Activity_Dynamic_show.class).putExtra(Activity_Dynamic_show.POSITIONKEY, position);
		Activity_Dynamic_show show = Robolectric.buildActivity(Activity_Dynamic_show.class, i).setup().get();
		Backend.until(() -> show.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		return show;
	}

	/** The page the post viewer shows now. */
	private static View currentPage(Activity_Dynamic_show show) {
		laidOut(show);
		ViewPager pager = (ViewPager) show.findViewById(R.id.pager);
		// The page on screen is the child whose left edge equals the pager's scroll offset; if
		// none matches, the test fails.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	private Feed detail(DynamicsPhotos post) {
		Feed f = new Feed(post);
		// The detail is fetched as the current ResourceManager.mMyProfile user sees the post.
		assertTrue(QueryUtils.getDynamicsDetail(ResourceManager.mMyProfile.userId, post.dynamicId, f));
		return f;
	}

	/** A post's comments, opened the way the feed opens them (ResourceManager.mFeed). */
	private Activity_Comments comments(DynamicsPhotos post) throws Exception {
		// The comments screen reads its post from ResourceManager.mFeed, so this is set before
		// building.
		ResourceManager.mFeed = new Feed(post);
		Activity_Comments a = Robolectric.buildActivity(Activity_Comments.class).setup().get();
		Backend.until(() -> a.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		return a;
	}

	private void send(Activity a, String text) throws Exception {
		((EditText) a.findViewById(R.id.comment_lab)).setText(text);
		a.findViewById(R.id.btn_publiccomment).performClick();
		// The progress view being gone again means the send has ended, whether or not it was
		// accepted.
		Backend.until(() -> a.findViewById(R.id.loading_pro).getVisibility() == View.GONE);
	}

	/** The row of a comment, scrolled into view. */
	private View row(Activity a, String text) throws Exception {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.comment_ListView)).getRefreshableView();
		// Only attached rows are children, so each position is selected and laid out in turn until
		// the comment's text is found. The row's main_layout is returned, the part that takes
		// clicks.
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			laidOut(a);
			for (int c = 0; c < list.getChildCount(); c++) {
				TextView msg = (TextView) list.getChildAt(c).findViewById(R.id.CommentMsg_txt);
				if (msg != null && msg.getText().toString().equals(text))
					return list.getChildAt(c).findViewById(R.id.main_layout);
			}
		}
		throw new AssertionError("no comment " + text);
	}

	private ArrayList<Comment> commentsOf(DynamicsPhotos post) {
		ArrayList<Comment> l = new ArrayList<Comment>();
		// Page 1 with up to 20 comments; the tests read the latest one at index 0.
		assertTrue(QueryUtils.getDynamicPageComments(post.dynamicId, 1, 20, l));
		return l;
	}

	/** The library opened, its tabs filled and laid out; the grid of the first tab. */
	private GridView stickerGrid(Activity_StickerLib lib) throws Exception {
		// The library must first hold two groups; after a second of idling, more than four cells
		// means the header row and at least one sticker are laid out.
		Backend.until(() -> lib.stickerGroups.size() == 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		GridView grid = (GridView) lib.findViewById(R.id.sGV);
		Backend.until(() -> grid.getChildCount() > 4);
		return grid;
	}

	// ---- 1. creating a photo post ----

	/** A phone screen (the crop window's place is worked out in whole pixels, as on phones). */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void photoPostGoesFromEntryThroughAlbumCropAndEditToTheFeed() throws Exception {
		// A 360 by 640 dp screen is set by the Config qualifier above, so the crop window is
		// placed as on a phone.
		UserProfile me = Backend.signIn(app, "poster");
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// No channel and type 0: a plain post, unlike the channel test below.
		ActivityChangeUtils.startActivity_Dynamic_create(caller, null, 0);
		Activity_Enter enter = Robolectric.buildActivity(Activity_Enter.class, next(caller, Activity_Enter.class))
				.setup().get();
		enter.findViewById(R.id.btn_enter_photo).performClick();

		Activity_Choosephotos album = Robolectric
				.buildActivity(Activity_Choosephotos.class, next(enter, Activity_Choosephotos.class)).setup().get();
		// Adding a file to selectedList and calling selected_over stands in for the user picking
		// one photo in the album.
		album.currentFragment.selectedList.add(photo("beach"));
		album.currentFragment.selected_over();

		// a picture link that gives no file path opens the crop screen empty
		assertFalse(Robolectric.buildActivity(Activity_Cropper.class,
				new Intent().setData(Uri.parse("content://com.example.files/item/7"))).setup().get().isFinishing());
		Activity_Cropper cropper = Robolectric
				.buildActivity(Activity_Cropper.class, next(album, Activity_Cropper.class)).setup().get();
		// The crop view is laid out first, so the crop window has a size before the crop is taken.
		laidOut(cropper);
		cropper.findViewById(R.id.crop_select).performClick();

		Activity_Edit edit = Robolectric.buildActivity(Activity_Edit.class, next(cropper, Activity_Edit.class))
				.setup().get();
		// The crop result handed to the edit screen is square.
		assertEquals(zy_ResourceManager.bitmap.getWidth(), zy_ResourceManager.bitmap.getHeight());
		edit.findViewById(R.id.edit_next).performClick();

		Activity_Dynamic_create create = Robolectric
				.buildActivity(Activity_Dynamic_create.class, next(edit, Activity_Dynamic_create.class)).setup()
				.get();
		((EditText) create.findViewById(R.id.lab_content)).setText("at the beach");
		create.findViewById(R.id.btn_public).performClick();
		next(create, Activity_Home.class);
		// MyApplication.addPublicObject starts the upload half a second later
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

		// The post is checked both in the user's photos and in the feed.
		Backend.until(() -> me.photoCount == 1);
		assertEquals("at the beach", photosOf(me).get(0).content);
		ArrayList<Feed> feed = new ArrayList<Feed>();
		assertTrue(QueryUtils.getFeeds(me.userId, 1, 20, feed));
		assertEquals("at the beach", feed.get(0).content);
	}

	@Test
	public void entryFromAChannelHandsTheChannelOnToTheCropper() throws Exception {
		Backend.signIn(app, "member");
		Channel channel = new Channel();
		channel.channelId = 7;
		channel.name = "cats";
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Channel 7 named cats and type 1 must reach the crop screen as its channelId, showType
		// and channelName extras.
		ActivityChangeUtils.startActivity_Dynamic_create(caller, channel, 1);
		Activity_Enter enter = Robolectric.buildActivity(Activity_Enter.class, next(caller, Activity_Enter.class))
				.setup().get();
		enter.findViewById(R.id.btn_enter_photo).performClick();
		Activity_Choosephotos album = Robolectric
				.buildActivity(Activity_Choosephotos.class, next(enter, Activity_Choosephotos.class)).setup().get();
		album.currentFragment.selectedList.add(photo("cat"));
		album.currentFragment.selected_over();

		Intent crop = next(album, Activity_Cropper.class);
		assertEquals(7, crop.getIntExtra("channelId", 0));
		assertEquals(1, crop.getIntExtra("showType", 0));
		assertEquals("cats", crop.getStringExtra("channelName"));
	}

	@Test
	public void publishingFailsWhenThePhotoIsGone() throws Exception {
		UserProfile me = Backend.signIn(app, "unlucky");
		Activity_Dynamic_create create = createScreen("vanished").get();
		// The file is removed after the screen has taken its path, so the upload cannot read it.
		assertTrue(new File(app.getCacheDir(), "vanished.jpg").delete());
		ArrayList<Feed> failed = new ArrayList<Feed>();
		MyApplication.getInstance().addFeedPublicCallbackObject(new FeedPublicListenerCallBack() {
			public void publicProgress(Feed feed, int percent) {
			}

			public void publicStart(Feed feed) {
			}

			public void publicComplete(Feed feed) {
			}

			// Only publicError is recorded; exactly one failure and no stored photo are expected.
			public void publicError(Feed feed) {
				failed.add(feed);
			}
		});
		create.findViewById(R.id.btn_public).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Backend.until(() -> failed.size() == 1);
		assertEquals(0, photosOf(me).size());
	}

	// ---- 2. sticker library ----

	@Test
	public void stickerFromTheLibraryGoesOntoThePhoto() throws Exception {
		Backend.signIn(app, "sticker fan");
		// The edit screen shows the static bitmap, so it is set before building.
		zy_ResourceManager.bitmap = BitmapFactory.decodeFile(photo("park").getPath());
		Activity_Edit edit = Robolectric.buildActivity(Activity_Edit.class).setup().get();
		edit.findViewById(R.id.edit_sticker).performClick();
		Intent i = next(edit, Activity_StickerLib.class);

		Activity_StickerLib lib = Robolectric.buildActivity(Activity_StickerLib.class, i).setup().get();
		GridView grid = stickerGrid(lib);
		assertEquals("形状", ((ViewPager) lib.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
		// the section header of the first group, then its stickers after the header's row
		View header = grid.getChildAt(0);
		assertEquals("彩色", ((TextView) header.findViewById(R.id.groupheader)).getText().toString());
		// Cell 4 is the first sticker after the header's row; the dialog's button confirms it and
		// the library finishes.
		grid.getChildAt(4).findViewById(R.id.main_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bn).performClick();
		assertTrue(lib.isFinishing());

		FrameLayout picture = (FrameLayout) edit.findViewById(R.id.edit_layout);
		// The result is RESULT_CANCELED with no data, and the sticker still lands on the picture,
		// which then holds two children.
		shadowOf(edit).receiveResult(i, Activity.RESULT_CANCELED, null);
		Backend.until(() -> picture.getChildCount() == 2);
	}

	@Test
	public void stickerLibraryIsKeptWhileItsVersionHoldsAndSharedStickersStayUnlocked() throws Exception {
		Backend.signIn(app, "sticker keeper");
		Activity_StickerLib first = Robolectric.buildActivity(Activity_StickerLib.class).setup().get();
		Backend.until(() -> first.stickerGroups.size() == 2);
		// The sticker at group 1, sub-group 0, index 2 starts locked behind a share.
		Sticker ring = first.stickerGroups.get(1).stickerSonList.get(0).stickerList.get(2);
		assertTrue(ring.isNeedShare);
		assertEquals("1", SharedPreferencesUtils.getStickerVersion(app));

		// Marking it shared and renaming group 0 in the stored JSON shows, on the next open, that
		// the library is read from storage while the version stays "1".
		StickerDB.instance().insertStickerShared(ring.pasterId);
		SharedPreferencesUtils.saveStickerLibJson(app,
				SharedPreferencesUtils.getStickerLibJson(app).replace("形状", "kept"));
		Activity_StickerLib again = Robolectric.buildActivity(Activity_StickerLib.class).setup().get();
		Backend.until(() -> again.stickerGroups.size() == 2);
		assertEquals("kept", again.stickerGroups.get(0).groupName);
		assertFalse(again.stickerGroups.get(1).stickerSonList.get(0).stickerList.get(2).isNeedShare);

		// turned, the library keeps its pages with their stickers
		ActivityController<Activity_StickerLib> turned = Robolectric.buildActivity(Activity_StickerLib.class).setup();
		stickerGrid(turned.get());
		// After recreate the grid must fill again with more than four cells.
		turned.recreate();
		stickerGrid(turned.get());
	}

	// ---- 3. naming a user in a post ----

	@Test
	public void postNamesAFriendPickedFromTheList() throws Exception {
		UserProfile friend = Backend.signIn(app, "Ann");
		UserProfile me = Backend.signIn(app, "poster");
		// Both follow each other, so Ann is a friend and appears in the picker.
		follow(me, friend);
		follow(friend, me);
		ActivityController<Activity_Dynamic_create> create = createScreen("party");
		create.get().findViewById(R.id.btn_touser).performClick();

		Activity_Dynamic_Create_toUser pick = Robolectric.buildActivity(Activity_Dynamic_Create_toUser.class,
				next(create.get(), Activity_Dynamic_Create_toUser.class)).setup().get();
		ListView list = ((PullToRefreshListView) pick.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Exactly one data row, not counting header and footer views.
		Backend.until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		// Positions count the header, so position 1 is the only friend's row.
		list.performItemClick(null, 1, 1);
		assertTrue(pick.isFinishing());

		// Pausing and resuming lets the create screen take up the picked name.
		create.pause().resume();
		EditText text = (EditText) create.get().findViewById(R.id.lab_content);
		assertEquals(" @Ann ", text.getText().toString());
		text.append("and me");
		create.get().findViewById(R.id.btn_public).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Backend.until(() -> me.photoCount == 1);
		// On the backend the mention " @Ann " is stored as " {userId,Ann} " followed by the rest
		// of the text.
		assertEquals(" {" + friend.userId + ",Ann} and me", photosOf(me).get(0).content);
	}

	// ---- 4. viewing a post ----

	@Test
	public void postOpensAtItsPageWithDetailAndComments() throws Exception {
		UserProfile friend = Backend.signIn(app, "Bo");
		UserProfile me = Backend.signIn(app, "viewer");
		DynamicsPhotos first = publish(me, "sunrise");
		publish(me, "sunset");
		as(friend, () -> CommonUtils.commentForDynamic(friend.userId, first.dynamicId, "lovely", "0", ""));

		// Posts are listed newest first, so position 1 is "sunrise".
		Activity_Dynamic_show show = show(me, 1);
		View page = currentPage(show);
		assertEquals("sunrise", text(page, R.id.FeedDescribe));
		assertEquals("viewer", text(page, R.id.FeedName_txt));
		assertEquals("1", text(page, R.id.FeedCommentCount));
		ListView comments = ((PullToRefreshListView) page.findViewById(R.id.comment_ListView)).getRefreshableView();
		// Selecting position 2 brings the first comment row into view below the page's top rows.
		comments.setSelection(2);
		Backend.until(() -> laidOut(show) && page.findViewById(R.id.CommentMsg_txt) != null);
		assertEquals("lovely", text(page, R.id.CommentMsg_txt));
	}

	// ---- 5. likes ----

	@Test
	public void likeShowsInTheLikersListAndUnlikeTakesItBack() throws Exception {
		UserProfile author = Backend.signIn(app, "author");
		publish(author, "cake");
		Backend.signIn(app, "fan");
		Activity_Dynamic_show show = show(author, 0);

		// The heart toggles the like: the first click makes the count 1 and the second brings it
		// back to 0.
		show.findViewById(R.id.layout_FeedHeart).performClick();
		Backend.until(() -> text(show, R.id.FeedLikeCount).equals("1"));
		assertEquals(1, photosOf(author).get(0).likeCount);
		show.findViewById(R.id.praiseusers_layout).performClick();
		Activity_Dynamic_likers likers = Robolectric
				.buildActivity(Activity_Dynamic_likers.class, next(show, Activity_Dynamic_likers.class)).setup().get();
		Backend.until(() -> likers.findViewById(R.id.liker_name_txt) != null);
		assertEquals("fan", text(likers, R.id.liker_name_txt));

		show.findViewById(R.id.layout_FeedHeart).performClick();
		Backend.until(() -> text(show, R.id.FeedLikeCount).equals("0"));
		assertEquals(0, photosOf(author).get(0).likeCount);
	}

	// ---- 6. comments ----

	@Test
	public void commentAndReplyToAComment() throws Exception {
		UserProfile author = Backend.signIn(app, "author");
		DynamicsPhotos post = publish(author, "lunch");
		UserProfile guest = Backend.signIn(app, "guest");
		send(comments(post), "yummy");
		assertEquals("yummy", commentsOf(post).get(0).content);

		// The screens now act for the author, so clicking a comment sets it as the reply target.
		ResourceManager.mMyProfile = author;
		Activity_Comments mine = comments(post);
		row(mine, "yummy").performClick();
		send(mine, "thanks");
		Comment reply = commentsOf(post).get(0);
		assertEquals("thanks", reply.content);
		// The reply stores whom it answers: the guest's id and nickname.
		assertEquals(guest.userId, reply.replyUserId);
		assertEquals("guest", reply.replyNickname);
		assertEquals("thanks", ((TextView) row(mine, "thanks").findViewById(R.id.CommentMsg_txt)).getText().toString());
	}

	@Test
	public void faceFromThePanelGoesIntoAComment() throws Exception {
		UserProfile me = Backend.signIn(app, "smiley");
		DynamicsPhotos post = publish(me, "party");
		Activity_Comments screen = comments(post);
		screen.findViewById(R.id.btn_expression).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_expression_layout).getVisibility());
		ViewPager faces = (ViewPager) screen.findViewById(R.id.face_viewpager);
		Backend.until(() -> laidOut(screen) && faces.getChildCount() > 0);
		((GridView) faces.getChildAt(0)).performItemClick(null, 0, 0);
		send(screen, ((EditText) screen.findViewById(R.id.comment_lab)).getText().toString());

		assertEquals("[微笑]", commentsOf(post).get(0).content);
		CharSequence shown = ((TextView) row(screen, "[微笑]").findViewById(R.id.CommentMsg_txt)).getText();
		// The stored code is shown as exactly one ImageSpan.
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void ownerDeletesACommentAndOthersReportOne() throws Exception {
		UserProfile author = Backend.signIn(app, "author");
		DynamicsPhotos post = publish(author, "lunch");
		UserProfile guest = Backend.signIn(app, "guest");
		send(comments(post), "spam");
		send(comments(post), "nice");

		Backend.signIn(app, "other");
		Activity_Comments seen = comments(post);
		// For another user, item 1 of a comment's long-click menu reports it; for the post's
		// author, the same item deletes it.
		row(seen, "spam").performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) reason.findViewById(R.id.lab_dialog)).setText("advert");
		reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

		ResourceManager.mMyProfile = author;
		// Opened before the delete, this screen still lists "spam".
		Activity_Comments stale = comments(post);
		Activity_Comments mine = comments(post);
		row(mine, "spam").performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Backend.until(() -> commentsOf(post).size() == 1);
		assertEquals("nice", commentsOf(post).get(0).content);
		assertEquals(guest.userId, commentsOf(post).get(0).userId);

		// opened again, the post shows its comments from the feed's first full load
		Backend.until(() -> mine.findViewById(R.id.loading_pro).getVisibility() == View.GONE);
		// Built without setting mFeed, so it reuses the ResourceManager.mFeed left by the last
		// comments screen, whose list now holds one comment.
		Activity_Comments again = Robolectric.buildActivity(Activity_Comments.class).setup().get();
		Backend.until(() -> again.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		Backend.until(() -> laidOut(again) && again.findViewById(R.id.FeedCommentCount) != null);
		assertEquals("1", text(again, R.id.FeedCommentCount));
		assertEquals(1, ResourceManager.mFeed.comment_list.size());

		// a screen opened before still lists the gone comment; the server refuses to delete it
		row(stale, "spam").performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Backend.until(() -> "删除评论失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, the stale screen hides its progress view and the send button is
		// clickable again.
		assertEquals(View.GONE, stale.findViewById(R.id.loading_pro).getVisibility());
		assertTrue(stale.findViewById(R.id.btn_publiccomment).isClickable());
	}

	@Test
	public void emptyCommentIsNotSentAndFavesOnlyPostsRefuseStrangers() throws Exception {
		UserProfile author = Backend.signIn(app, "author");
		Activity_Dynamic_create create = createScreen("quiet").get();
		create.findViewById(R.id.comment_authority_layout).performClick();
		ListView choice = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.main_list);
		// Item 1 of the authority dialog makes the post take comments from some users only, stored
		// as isComment 1.
		choice.performItemClick(null, 1, 1);
		create.findViewById(R.id.btn_public).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Backend.until(() -> author.photoCount == 1);
		DynamicsPhotos post = photosOf(author).get(0);
		assertEquals(1, post.isComment);

		Backend.signIn(app, "stranger");
		Activity_Comments screen = comments(post);
		screen.findViewById(R.id.btn_publiccomment).performClick();
		// An empty comment starts no request, so the progress view never shows.
		assertEquals(View.GONE, screen.findViewById(R.id.loading_pro).getVisibility());
		send(screen, "hello?");
		// The stranger's comment is refused with the authority toast and none is stored.
		assertEquals("对不起,此动态设置了评论权限", ShadowToast.getTextOfLatestToast());
		assertEquals(0, commentsOf(post).size());
	}

	// ---- 7. pictures ----

	@Test
	public void postPictureOpensFullScreenToSaveAndShare() throws Exception {
		UserProfile me = Backend.signIn(app, "hiker");
		publish(me, "hills");
		Activity_Dynamic_show show = show(me, 0);
		tap(show.findViewById(R.id.FeedPhoto_img));

		PictureBrowser browser = Robolectric.buildActivity(PictureBrowser.class, next(show, PictureBrowser.class))
				.setup().get();
		ImageViewTouch picture = (ImageViewTouch) browser.findViewById(R.id.img_touch);
		Backend.until(() -> picture.mBitmapDisplayed.getBitmap() != null);
		assertEquals(" 1/1", browser.getSupportActionBar().getTitle().toString());

		// listFiles gives null when the folder does not exist yet, which counts as 0 files before
		// the save.
		File[] before = new File(ResourceManager.CAMERA_ROOT).listFiles();
		shadowOf(browser).clickMenuItem(331);
		Backend.until(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals((before == null ? 0 : before.length) + 1, new File(ResourceManager.CAMERA_ROOT).listFiles().length);

		browser.findViewById(R.id.FeedShare).performClick();
		// The share dialog gets the post's dynamicId as an extra.
		assertEquals(photosOf(me).get(0).dynamicId, next(browser, Dialog_Share.class).getIntExtra("dynamicId", 0));
	}

	@Test
	public void photoOfANewPostOpensOnItsOwn() throws Exception {
		Backend.signIn(app, "poster");
		Activity_Dynamic_create create = createScreen("alone").get();
		// Tapping the photo on the create screen opens the single-picture browser, which loads it
		// and hides its progress layout.
		create.findViewById(R.id.img_content).performClick();
		PictureBrowserforSingle single = Robolectric
				.buildActivity(PictureBrowserforSingle.class, next(create, PictureBrowserforSingle.class)).setup().get();
		ImageView picture = (ImageView) single.findViewById(R.id.picture_img);
		Backend.until(() -> picture.getDrawable() != null);
		assertEquals(View.GONE, single.findViewById(R.id.pro_layout).getVisibility());
	}

	// ---- 8. reporting and deleting posts ----

	@Test
	public void postIsReportedFromItsPageAndUnreported() throws Exception {
		UserProfile author = Backend.signIn(app, "author");
		DynamicsPhotos post = publish(author, "rude");
		UserProfile me = Backend.signIn(app, "reporter");
		Activity_Dynamic_show show = show(author, 0);
		shadowOf(show).clickMenuItem(334);
		// The menu opens a dialog whose report entry asks for a reason; sending it sets isReport
		// to 1 for the reporting user.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_report).performClick();
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) reason.findViewById(R.id.lab_dialog)).setText("rude words");
		reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, detail(post).isReport);

		// as a feed row takes a report back
		assertTrue(CommonUtils.cancelReportDynamic(me.userId, post.dynamicId));
		assertEquals(0, detail(post).isReport);
	}

	@Test
	public void myDeletedPostLeavesMyPhotos() throws Exception {
		UserProfile me = Backend.signIn(app, "tidy");
		DynamicsPhotos post = publish(me, "blurry");
		// as my photo grid deletes one
		assertTrue(CommonUtils.deleteDynamic(me.userId, post.dynamicId, 0));
		assertEquals(0, photosOf(me).size());
		// The detail of a deleted post comes back with userId "-1".
		assertEquals("-1", detail(post).userId);
	}
}
