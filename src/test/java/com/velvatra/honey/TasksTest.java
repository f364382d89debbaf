/*
 * Checks the task screen's score and medal pages, the medal wall and the score-rules dialog
 * against the backend replacement. Each check reads the bound views and also the server's view
 * through QueryUtils and backend.Tasks. Users are created through Backend.signIn; most tests then
 * run Activity_Home before Activity_Task, which the test treats as what creates the task rows.
 * Task screens are considered loaded once their loading cover stops taking clicks. Rows are found
 * by binding each adapter position fresh and matching the task name.
 */
package com.velvatra.honey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.honey.adapter.Fragment_Tasks_Medal_adapter;
import com.velvatra.honey.adapter.Fragment_Tasks_Score_adapter;
import com.velvatra.honey.adapter.Fragment_myprofile_details_adapter;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Tasks;
import zy.com.youmi.honey.ui.Activity_Enter;

/** Tasks, score and medals: the task screen's two pages, the medal wall and the score rules. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Clicks an entry of the profile's score/tasks/medals row and returns what it starts. */
	private static Intent fromProfile(int entryId) {
		// A bare Activity hosts the adapter, so whatever the clicked entry starts is recorded on
		// its shadow.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Row 0 is bound with no convert view and no parent; the tests use it for the task, medal
		// and grade entries.
		new Fragment_myprofile_details_adapter(host).getView(0, null, null).findViewById(entryId).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	private static String next(Activity a) {
		// Throws a NullPointerException if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** A new user signed in, his session started on home (which makes his task rows), as the app goes. */
	private UserProfile signIn(String nickname) throws Exception {
		UserProfile me = Backend.signIn(context, nickname);
		// Only the side effect of setting up home is wanted; the built activity is dropped.
		Robolectric.buildActivity(Activity_Home.class).setup();
		return me;
	}

	/** Activity_Task, once its progress has loaded. */
	private Activity_Task openTasks() throws Exception {
		Activity_Task a = Robolectric.buildActivity(Activity_Task.class, new Intent(context, Activity_Task.class)).setup().get();
		// The task screen counts as loaded once its loading cover is no longer clickable.
		Backend.until(() -> !a.findViewById(R.id.loading_layout).isClickable());
		return a;
	}

	/** The page's task list whose adapter is of the given type. */
	private static ListView list(Activity_Task a, Class<?> adapterType) {
		// Pages are found by adapter type, not position, so the page order doesn't matter; with
		// two pages and ViewPager's default offscreen limit both are attached.
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.task_list);
			if (adapterType.isInstance(l.getAdapter()))
				return l;
		}
		throw new AssertionError("no page with " + adapterType.getSimpleName());
	}

	/** The row of a task list, bound by its adapter, that names the task. */
	private static View row(ListView l, String taskName) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Each row is bound with a null convert view, so no recycled view leaks an earlier
			// row's text.
			View v = l.getAdapter().getView(i, null, l);
			TextView name = (TextView) v.findViewById(R.id.task_name_txt);
			// Rows without a name view are skipped rather than failing the search.
			if (name != null && taskName.equals(name.getText().toString()))
				return v;
		}
		throw new AssertionError("no task " + taskName);
	}

	private static TextView text(View v, int id) {
		return (TextView) v.findViewById(id);
	}

	@Test
	public void scoreTaskLeadsToItsScreenAndPaysItsReward() throws Exception {
		UserProfile me = signIn("tasks");
		assertEquals(Activity_Task.class.getName(), fromProfile(R.id.layout_task).getComponent().getClassName());
		Activity_Task tasks = openTasks();
		ListView list = list(tasks, Fragment_Tasks_Score_adapter.class);

		// Before the profile is filled in, this button shows the label asserted next and leads to
		// the profile editor.
		TextView perfect = text(row(list, "完善资料任务"), R.id.task_complete_status_txt);
		assertEquals("去完成", perfect.getText().toString());
		perfect.performClick();
		assertEquals(Activity_PerfectProfile.class.getName(), next(tasks));
		// The photo task leads to Activity_Enter, and the task screen finishes itself on the way.
		text(row(list, "发布照片任务"), R.id.task_complete_status_txt).performClick();
		assertEquals(Activity_Enter.class.getName(), next(tasks));
		assertTrue(tasks.isFinishing());

		// the profile completed: the task is done and its reward is claimed from the server
		me.signature = "晴";
		me.aboutMe = "爱拍照";
		me.favorite = "旅行";
		me.job = "设计";
		Activity_Task again = openTasks();
		TextView claim = text(row(list(again, Fragment_Tasks_Score_adapter.class), "完善资料任务"), R.id.task_complete_status_txt);
		assertEquals("领取奖励", claim.getText().toString());
		claim.performClick();
		// The claim goes to the server, so the test waits for the label to change before checking
		// what it started.
		Backend.until(() -> "已领取".equals(claim.getText().toString()));
		Intent win = shadowOf(again).getNextStartedActivity();
		assertEquals(Dialog_Task_Win.class.getName(), win.getComponent().getClassName());
		// The win dialog receives task 1001 with 5 points, the server's score is 5, and only 1001
		// is recorded as finished.
		assertEquals(1001, win.getIntExtra("TASKID", 0));
		assertEquals(5, win.getIntExtra("SCORE", 0));
		assertEquals(5, QueryUtils.userDetail(me.userId).score);
		assertEquals(new TreeSet<Integer>(Arrays.asList(1001)), Tasks.finished(me.userId));

		Dialog_Task_Win dialog = Robolectric.buildActivity(Dialog_Task_Win.class, win).setup().get();
		// Tapping the mask closes the dialog.
		dialog.findViewById(R.id.mask_layout).performClick();
		assertTrue(dialog.isFinishing());

		// claimed: the button does nothing more, and the server pays a task once
		claim.performClick();
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		assertEquals(-1, CommonUtils.createLimitScoreForTask(1001));
		assertEquals(5, QueryUtils.userDetail(me.userId).score);
	}

	@Test
	public void dailyTaskDoneOnAnEarlierDayIsOfferedAgain() throws Exception {
		UserProfile me = signIn("daily");
		// One task is recorded as done on a past date and another on today's date.
		Tasks.finished(me.userId, 1007, "2015-02-18 09:00:00");
		Tasks.finished(me.userId, 1009, Util.getCurDate());
		ListView list = list(openTasks(), Fragment_Tasks_Score_adapter.class);
		// The row done on an earlier day is offered again, while today's stays claimed.
		assertEquals("去完成", text(row(list, "发布照片任务"), R.id.task_complete_status_txt).getText().toString());
		assertEquals("已领取", text(row(list, "点赞狂魔任务"), R.id.task_complete_status_txt).getText().toString());
		// After loading, only today's task is still in the finished set.
		assertEquals(new TreeSet<Integer>(Arrays.asList(1009)), Tasks.finished(me.userId));
	}

	@Test
	public void failedLoadKeepsTheTasksCoveredUntilARetrySucceeds() throws Exception {
		// Here home is not run before the task screen, unlike signIn.
		UserProfile me = Backend.signIn(context, "retry");
		String userId = me.userId;
		me.userId = "199999"; // a user the server does not know: his medals can't be read
		// Built without an intent, unlike openTasks.
		Activity_Task tasks = Robolectric.buildActivity(Activity_Task.class).setup().get();
		TextView state = (TextView) tasks.findViewById(R.id.state_txt);
		Backend.until(() -> state.getText().toString().equals("获取任务详细信息失败，点击重新获取"));
		// After the failure, the cover stays clickable so the tasks stay hidden, and the progress
		// bar is gone.
		assertTrue(tasks.findViewById(R.id.loading_layout).isClickable());
		assertEquals(View.GONE, tasks.findViewById(R.id.pro_bar).getVisibility());

		// The real id is restored before the retry so the second load can succeed.
		me.userId = userId;
		Spanned text = (Spanned) state.getText();
		// The retry link is a ClickableSpan inside the state text; its onClick is called directly
		// because performClick on the TextView does not reach spans.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(state);
		Backend.until(() -> !tasks.findViewById(R.id.loading_layout).isClickable());
	}

	@Test
	public void earnedMedalIsClaimedAndShownOnTheMedalWall() throws Exception {
		UserProfile me = signIn("medals");
		// Records pictures on the last 21 days for this user.
		Tasks.picturesOnLastDays(me.userId, 21);
		Activity_Task tasks = openTasks();
		ListView list = list(tasks, Fragment_Tasks_Medal_adapter.class);

		// the temporary medal is earned by sharing
		text(row(list, "\"萌斗新春\"任务"), R.id.btn_task_to_complete).performClick();
		Intent share = shadowOf(tasks).getNextStartedActivity();
		assertEquals(Dialog_Share.class.getName(), share.getComponent().getClassName());
		assertEquals(998, share.getIntExtra("taskId", 0));

		View photo = row(list, "\"图录生活\"任务");
		// The count view shows the picture days followed by " / ".
		assertEquals("21 / ", text(photo, R.id.task_complete_count_txt).getText().toString());
		TextView claim = text(photo, R.id.btn_task_to_complete);
		assertEquals("领取勋章", claim.getText().toString());
		claim.performClick();
		// The label change marks the end of the server claim; the dialog then reports task 999 and
		// the stored photo medal becomes 1.
		Backend.until(() -> "已领取".equals(claim.getText().toString()));
		Intent win = shadowOf(tasks).getNextStartedActivity();
		assertEquals(Dialog_Task_Win.class.getName(), win.getComponent().getClassName());
		assertEquals(999, win.getIntExtra("TASKID", 0));
		assertEquals(1, QueryUtils.userDetail(me.userId).photoMedal);

		// The profile's medal entry leads to the medal wall.
		assertEquals(Activity_MyMedalList.class.getName(), fromProfile(R.id.layout_medal).getComponent().getClassName());
		Activity_MyMedalList wall = Robolectric.buildActivity(Activity_MyMedalList.class).setup().get();
		ListView medals = (ListView) wall.findViewById(R.id.medal_listview);
		// Only the one claimed medal appears on the wall.
		assertEquals(1, medals.getAdapter().getCount());
		View cell = medals.getAdapter().getView(0, null, medals);
		assertEquals("逗萌达人", text(cell, R.id.medal_name).getText().toString());
		TextView status = text(cell, R.id.medal_status);
		assertEquals("隐藏", status.getText().toString());
		cell.findViewById(R.id.main_layout).performClick();
		// The old cell is not rebound, so the wait binds position 0 again to see the new status;
		// the stored medal type then becomes 1001.
		Backend.until(() -> "显示中".equals(text(medals.getAdapter().getView(0, null, medals), R.id.medal_status).getText().toString()));
		assertEquals(1001, QueryUtils.userDetail(me.userId).medalType);
	}

	@Test
	public void medalsNotEarnedAreRefused() throws Exception {
		UserProfile me = Backend.signIn(context, "no medals");
		Activity_MyMedalList wall = Robolectric.buildActivity(Activity_MyMedalList.class).setup().get();
		// A user without medals sees the empty-wall layout.
		assertEquals(View.VISIBLE, wall.findViewById(R.id.nullmedals_layout).getVisibility());

		assertFalse(CommonUtils.claimMedal(1000)); // 1000 fans
		assertEquals(0, me.fanMedal);
		// Neither the claim nor the medal choice is accepted, and both the in-memory and the
		// stored profile keep fan medal 0 and medal type 1000.
		assertFalse(CommonUtils.setMedalType(context, 1002));
		assertEquals(1000, me.medalType);
		UserProfile stored = QueryUtils.userDetail(me.userId);
		assertEquals(0, stored.fanMedal);
		assertEquals(1000, stored.medalType);
		// Refused claims record no finished task.
		assertEquals(new TreeSet<Integer>(), Tasks.finished(me.userId));
	}

	@Test
	public void scoreRulesShowAsADialogFromTheProfile() throws Exception {
		Backend.signIn(context, "rules");
		Intent rules = fromProfile(R.id.layout_grade);
		assertEquals(Dialog_ScoreInstruction.class.getName(), rules.getComponent().getClassName());
		Dialog_ScoreInstruction dialog = Robolectric.buildActivity(Dialog_ScoreInstruction.class, rules).setup().get();
		View picture = dialog.findViewById(R.id.icon);
		// The picture is four fifths of the screen width, e.g. 480 px gives 384; its height
		// matches the fixed layout height.
		assertEquals(Util.getscreenwidth(dialog) * 4 / 5, picture.getWidth());
		assertEquals(picture.getLayoutParams().height, picture.getHeight());
		// Tapping the picture closes the dialog.
		picture.performClick();
		assertTrue(dialog.isFinishing());

		// the full-screen page of the same rules, which nothing starts, still shows them
		Activity_ScoreInstruction page = Robolectric.buildActivity(Activity_ScoreInstruction.class).setup().get();
		View full = page.findViewById(R.id.icon);
		// On the full page the picture spans the whole screen width.
		assertEquals(Util.getscreenwidth(page), full.getWidth());
		assertEquals(full.getLayoutParams().height, full.getHeight());
	}
}
