/*
 * Shows one kind of system notice, chosen by the "noticeType" intent extra. That single string
 * sets the title, the empty-state text and the system sender id used to query ChatsDB.
 * getNoticeMsgs loads the rows on a worker thread into templist. A message to handler then copies
 * them, on the main thread, into noticeslist, which backs the adapter, and shows or hides the
 * empty view. Rows can be swiped open, and the swipe listener passes each open or close to the
 * adapter.
 */
package com.velvatra.honey;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.adapter.Activity_Chats_NoticeMsg_adapter;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.chat.System_Notification;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.swipelistview.BaseSwipeListViewListener;
import com.velvatra.honey.swipelistview.SwipeListView;

import java.util.ArrayList;

public class Activity_Chats_Notice extends SherlockActivity implements AbsListView.OnScrollListener {
	private SwipeListView mlistview;
	private Activity_Chats_NoticeMsg_adapter adapter;
	private ArrayList<ChatMsgEntity> templist = new ArrayList<ChatMsgEntity>(), noticeslist = new ArrayList<ChatMsgEntity>();
	/**
	 * This default is replaced in onCreate by the intent extra; callers must pass noticeType,
	 * because a null value makes the equals calls throw.
	 */
	private String noticeType = System_Notification.faved_notify;
	private LinearLayout empty_layout;
	private TextView empty_txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chats_notice);
		noticeType = getIntent().getStringExtra("noticeType");
		// Any value other than the three known types gets the generic notice title.
		if (noticeType.equals(System_Notification.faved_notify)) {
			setTitle("新好友");
		} else if (noticeType.equals(System_Notification.liked_notify)) {
			setTitle("点赞");
		} else if (noticeType.equals(System_Notification.comment_notify)) {
			setTitle("评论");
		} else {
			setTitle("通知");
		}
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		if (Build.VERSION.SDK_INT < 14) getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));

		initView();
		getNoticeMsgs();

	}

	private void initView() {
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		empty_txt = (TextView) findViewById(R.id.empty_txt);
		// The three interaction types share one empty-state text, and every other type gets the
		// generic one.
		if (noticeType.equals(System_Notification.faved_notify) || noticeType.equals(System_Notification.liked_notify) || noticeType.equals(System_Notification.comment_notify)) {
			empty_txt.setText("互动为零，求主仁把我加满");
		} else {
			empty_txt.setText("还没有新的通知，请留意哦");
		}
		mlistview = (SwipeListView) findViewById(R.id.mlistview);
		mlistview.setSwipeMode(3);
		// The offset is three quarters of the screen width; for example, a 1080 px screen gives
		// 810 px.
		mlistview.setOffsetLeft((Util.getscreenwidth(this)) * 3 / 4);
		adapter = new Activity_Chats_NoticeMsg_adapter(this, noticeslist);
		mlistview.setAdapter(adapter);
		mlistview.setAnimationTime(100);
		mlistview.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		mlistview.setSwipeCloseAllItemsWhenMoveList(true);
	}

	protected final int GETNOTICEMSGS_SUCC = 0;
	/**
	 * isRunning stops a second load from starting while one is in progress; the worker thread
	 * clears it when it finishes.
	 */
	boolean isRunning = false;

	/**
	 * The Handler is created during field setup on the main thread, so handleMessage runs there,
	 * and it is the only shown code that changes the adapter's list.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETNOTICEMSGS_SUCC:
				// Copying from templist, instead of handing that list to the adapter, keeps the
				// adapter's own list changed only on the UI thread.
				noticeslist.clear();
				noticeslist.addAll(templist);
				adapter.notifyDataSetChanged();
				if (noticeslist.size() > 0) {
					empty_layout.setVisibility(View.GONE);
				} else {
					empty_layout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	private void getNoticeMsgs() {
		if (!isRunning) {
			isRunning = true;
			new Thread() {
				public void run() {
					templist.clear();
					// The starting value is overwritten by every branch below, and unknown types
					// fall through to SYSTEM_ID_NOTICE.
					String s = MainParameter.SYSTEM_ID_FAVED;
					if (noticeType.equals(System_Notification.faved_notify)) {
						s = MainParameter.SYSTEM_ID_FAVED;
					} else if (noticeType.equals(System_Notification.liked_notify)) {
						s = MainParameter.SYSTEM_ID_LIKED;
					} else if (noticeType.equals(System_Notification.comment_notify)) {
						s = MainParameter.SYSTEM_ID_COMMENT;
					} else {
						s = MainParameter.SYSTEM_ID_NOTICE;
					}
					// The query fills templist with the stored notes for the chosen system id.
					ChatsDB.instance().queryChatNotes(s, templist, true);
					// The message is sent before isRunning is reset.
					handler.sendEmptyMessage(GETNOTICEMSGS_SUCC);
					isRunning = false;
				}
			}.start();
		}
	}

	/**
	 * Closes any swiped-open rows.
	 */
	public void updataUI() {
		mlistview.closeOpenedItems();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so only the home-up button is shown.
		menu.clear();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The adapter is told which row is open and in which direction, so its row state follows the
	 * list's swipe state.
	 */
	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onOpened(int position, boolean toRight) {
			adapter.setChildOpened(position, toRight);
		}

		@Override
		public void onClosed(int position, boolean fromRight) {
			adapter.setChildClosed(position);
		}

		@Override
		public void onClickBackView(int position) {
			// Tapping a row's back view closes every open row and marks that position closed in
			// the adapter.
			mlistview.closeOpenedItems();
			adapter.setChildClosed(position);
		}

		@Override
		public void onClickFrontView(int position) {
			// Tapping the front of an open row closes it after 100 ms; taps on closed rows do
			// nothing here.
			if (mlistview.isOpened(position)) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mlistview.closeOpenedItems();
					}
				}, 100);
			}
		}
	}
}
