/*
 * Shows the user's task progress on two pager pages, with a loading overlay that blocks them until
 * a background refresh finishes. Each onResume, and each tap on the retry link, starts a worker
 * thread. It fetches task, medal and count data through QueryUtils, writes progress into TasksDB,
 * then posts QUERY_SUCC or QUERY_FAILED to the handler. On the UI thread, success fades the
 * overlay and asks both Fragment_Task pages to redraw, while failure turns the overlay into an
 * error message. The custom action-bar tabs and the pager are kept in step through
 * swithTabContent.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.customview.MyTextClickSpan;
import com.velvatra.honey.db.TasksDB;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;
import com.velvatra.honey.task.Task;

import java.util.ArrayList;

public class Activity_Task extends SherlockFragmentActivity implements
		MyTextClickSpan.MyTextClickSpanListener {

	private RelativeLayout loading_layout;
	private TextView state_txt;
	private ProgressBar pro_bar;
	private ViewPager mViewPager;
	private RelativeLayout home, tab_layout00, tab_layout01;
	private TextView tab_txt00, tab_txt01;
	/**
	 * Tab titles filled by initContent; its length also sets the pager's offscreen page limit, and
	 * getPageTitle indexes it.
	 */
	private String[] CONTENT = new String[2];
	/**
	 * Assigned in the ContentPagerAdapter constructor so hideLoading can refresh both pages; null
	 * until the adapter is built.
	 */
	private Fragment_Task fragment00, fragment01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		state_txt = (TextView) findViewById(R.id.state_txt);
		pro_bar = (ProgressBar) findViewById(R.id.pro_bar);

		showLoading();
		// setCustomBar must run before initContent, because initContent sets text and listeners on
		// the tab views and home button that setCustomBar finds.
		setCustomBar();
		initContent();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new ContentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight matching the page after a swipe or a tab tap.
				swithTabContent(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// With two pages, a limit of 2 keeps both pages alive, so the fragment references
		// refreshed by hideLoading stay attached.
		mViewPager.setOffscreenPageLimit(CONTENT.length);// 设置ViewPager的左右两边缓冲的页面数
		mViewPager.setCurrentItem(0);
	}

	private void showLoading() {
		loading_layout.setVisibility(View.VISIBLE);
		// A clickable overlay consumes taps, so the pages beneath cannot be used while loading.
		loading_layout.setClickable(true);
		pro_bar.setVisibility(View.VISIBLE);
		state_txt.setVisibility(View.VISIBLE);
		state_txt.setText("正在获取任务信息和进度");
	}

	private void hideLoading() {
		// Only fades when the overlay is on screen; the fragment refresh below runs either way.
		if (loading_layout.isShown()) {
			AnimationController mController = new AnimationController();
			mController.fadeOut(loading_layout, 200, 200);
			loading_layout.setClickable(false);
		}
		// 刷新各页内容
		if (fragment00 != null) {
			fragment00.updataUI();
		}
		if (fragment01 != null) {
			fragment01.updataUI();
		}

	}

	/**
	 * Keeps the overlay up but hides the spinner, replacing the loading text with a failure
	 * message.
	 */
	private void stopLoading() {
		loading_layout.setVisibility(View.VISIBLE);
		loading_layout.setClickable(true);
		pro_bar.setVisibility(View.GONE);
		state_txt.setVisibility(View.VISIBLE);
		state_txt.setClickable(true);

		// When the network is up, the last four characters of the message become a MyTextClickSpan
		// with this activity as listener, so tapping them calls onTextClick() and retries; with no
		// connection plain text is shown and nothing retries.
		if (ResourceManager.isNetConnected) {
			String str = "获取任务详细信息失败，点击重新获取";
			SpannableString spStr = new SpannableString(str);
			MyTextClickSpan clickSpan = new MyTextClickSpan(this);
			spStr.setSpan(clickSpan, str.length() - 4, str.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			state_txt.setText(spStr);
			state_txt.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			state_txt.setText("网络连接异常,无法获取任务信息");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		getTasksDone();
	}

	private final int QUERY_SUCC = 0;
	private final int QUERY_FAILED = 1;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views even though the
	 * messages come from the worker thread.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case QUERY_SUCC:
				hideLoading();
				break;
			case QUERY_FAILED:
				stopLoading();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both the task-list and the medal queries must return true before progress is recalculated;
	 * if either fails, getTaskSchedule is skipped and the failure message is posted.
	 */
	private void getTasksDone() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				QueryUtils.getTempTask();
				boolean flag = QueryUtils.getTasksDone(getApplicationContext(),
						ResourceManager.mMyProfile.userId, 1, Integer.MAX_VALUE);
				boolean flag01 = QueryUtils
						.getUserMedals(ResourceManager.mMyProfile.userId);
				if (flag && flag01) {
					getTaskSchedule();
					handler.sendEmptyMessage(QUERY_SUCC);
				} else {
					handler.sendEmptyMessage(QUERY_FAILED);
				}
			}

		};
		thread.start();
	}

	/**
	 * Runs on the worker thread. Tasks whose complete status is already 2 or more are left alone.
	 * A count is written only when its query returns zero or more, so a negative result keeps the
	 * stored quantity.
	 */
	private void getTaskSchedule() {
		// 完善个人资料任务
		if (TasksDB.instance().queryTaskCompleteStatus(1001) < 2) {
			boolean isMyProfilePerfect = Task.isMyProfilePerfect();
			TasksDB.instance().updateTaskCompleteStatus(
					1001, isMyProfilePerfect ? 1 : 0);
		}

		// 邀请好友任务
		if (TasksDB.instance().queryTaskCompleteStatus(1004) < 2) {
			int friendCount = QueryUtils.userRelasionShipNum(
					ResourceManager.mMyProfile.userId, 3);
			if (friendCount >= 0) {
				TasksDB.instance().updateTaskSchedule_completion_quantity(
						1004, friendCount);
			}
		}

		// 相册任务
		if (TasksDB.instance().queryTaskCompleteStatus(1003) < 2) {
			int photoCount = QueryUtils
					.getTotalPictures(ResourceManager.mMyProfile.userId);
			if (photoCount >= 0) {
				TasksDB.instance().updateTaskSchedule_completion_quantity(
						1003, photoCount);
			}
		}

		// 点赞任务
		if (TasksDB.instance().queryTaskCompleteStatus(1002) < 2) {
			int likeCount = QueryUtils
					.getLikeCount(ResourceManager.mMyProfile.userId);
			if (likeCount >= 0) {
				TasksDB.instance().updateTaskSchedule_completion_quantity(
						1002, likeCount);
			}
		}

		// 赠送情意任务
		boolean isTask_SayLoveTo_Over = SharedPreferencesUtils
				.isTask_SayLoveTo_Over(getApplicationContext());
		// Task 1006 follows a stored preference, not a server count: true sets status 2, false
		// resets status to 0 and reports the task as not done, saving false locally only when that
		// report returns true.
		if (isTask_SayLoveTo_Over) {
			TasksDB.instance().updateTaskCompleteStatus(
					1006, 2);
		} else {
			TasksDB.instance().updateTaskCompleteStatus(
					1006, 0);
			boolean flag = CommonUtils.setTaskNotDone(
					ResourceManager.mMyProfile.userId,
					1006);
			if (flag) {
				SharedPreferencesUtils.saveTask_SayLoveTo(
						getApplicationContext(), false);
			}
		}

	}

	/**
	 * Replaces the standard action bar content with a custom view holding the home button and two
	 * tabs, keeping references for initContent and swithTabContent.
	 */
	private void setCustomBar() {
		View customView = LayoutInflater.from(this).inflate(
				R.layout.activity_task_custombar, null);
		home = (RelativeLayout) customView.findViewById(R.id.home);
		tab_layout00 = (RelativeLayout) customView
				.findViewById(R.id.tab_layout00);
		tab_layout01 = (RelativeLayout) customView
				.findViewById(R.id.tab_layout01);
		tab_txt00 = (TextView) customView.findViewById(R.id.tab_txt00);
		tab_txt01 = (TextView) customView.findViewById(R.id.tab_txt01);

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.leftmenu_bg));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setCustomView(customView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	private void initContent() {
		CONTENT[0] = "积分";
		CONTENT[1] = "勋章";

		tab_txt00.setText(CONTENT[0]);
		tab_txt01.setText(CONTENT[1]);
		swithTabContent(0);

		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();

			}
		});

		tab_layout00.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mViewPager != null) {
					mViewPager.setCurrentItem(0, true);
				}
			}
		});

		tab_layout01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mViewPager != null) {
					mViewPager.setCurrentItem(1, true);
				}
			}
		});
	}

	/**
	 * Index 0 or 1 highlights that tab's text and background and resets the other, with background
	 * colour 0 being transparent; any other index changes nothing.
	 */
	private void swithTabContent(int switchindex) {
		switch (switchindex) {
		case 0:
			tab_txt00.setTextColor(getResources().getColor(
					R.color.title_select_on_color));
			tab_txt01.setTextColor(getResources().getColor(
					R.color.title_unselect_color));

			tab_txt00.setBackgroundResource(R.drawable.tabbar_select_bg);
			tab_txt01.setBackgroundColor(0);

			break;
		case 1:
			tab_txt00.setTextColor(getResources().getColor(
					R.color.title_unselect_color));
			tab_txt01.setTextColor(getResources().getColor(
					R.color.title_select_on_color));

			tab_txt01.setBackgroundResource(R.drawable.tabbar_select_bg);
			tab_txt00.setBackgroundColor(0);
			break;
		}
	}

	/**
	 * Holds the two pages created up front: index 0 gets task type 0 and index 1 task type 1.
	 * getItem returns those same instances rather than new ones.
	 */
	public class ContentPagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public ContentPagerAdapter(FragmentManager fm) {
			super(fm);
			fragment00 = new Fragment_Task();
			fragment01 = new Fragment_Task();
			fragment00.setTaskType(0);
			mFragments.add(fragment00);
			fragment01.setTaskType(1);
			mFragments.add(fragment01);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int i) {
			return mFragments.get(i);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}
	}

	private ContentPagerAdapter adapter;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays a fade-in for the screen returned to and slides this one out to the right.
		overridePendingTransition(android.R.anim.fade_in,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onTextClick(ChatMsgEntity mChatMsgEntity) {

	}

	/**
	 * Called by the retry span set in stopLoading; reruns the whole fetch while the failure text
	 * stays shown.
	 */
	@Override
	public void onTextClick() {
		getTasksDone();
	}

}
