/*
 * Shows channels for the user to pick from: first the followed and recommended ones, then keyword
 * search results. A channel passed in the "channel" extra has its id given to the adapter and is
 * placed at the front of the initial list. Background threads fill templist and post a message
 * code. The handler copies templist into channels_list, which the adapter shows. A search fetches
 * every match in one request, runs one at a time through isRunning, and closes the search bar with
 * cancelSearch whether it succeeds or fails.
 */
package com.velvatra.honey;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.adapter.Activity_Channel_select_adapter;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CustomEditText;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Activity_Channel_Select extends SherlockActivity implements View.OnClickListener {
	private ListView listView;
	private Activity_Channel_select_adapter adapter;
	private ArrayList<Channel> channels_list = new ArrayList<Channel>();

	private ArrayList<Channel> templist = new ArrayList<Channel>();
	/**
	 * Replaced in onCreate by the intent extra, or by a new Channel when none is given. A
	 * channelId of 0 means there is no channel to put first.
	 */
	private Channel mChannel = new Channel();

	private ProgressBar pro_bar;
	private LinearLayout search_main_layout;
	private CustomEditText lab_key;
	private RelativeLayout clear_layout;
	private RelativeLayout cancel_layout;
	private String key = "";
	private boolean isRunning = false;

	protected final int GETCHANNEL_SUCC = 0;
	protected final int SEARCH_SUCC = 1;
	protected final int SEARCH_FAILED = 2;
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The initial load leaves isRunning alone, because getRecommendChannels never sets it.
			case GETCHANNEL_SUCC:
				channels_list.clear();
				channels_list.addAll(templist);
				adapter.notifyDataSetChanged();
				pro_bar.setVisibility(View.GONE);
				break;
			case SEARCH_SUCC:
				isRunning = false;
				channels_list.clear();
				channels_list.addAll(templist);
				adapter.notifyDataSetChanged();
				cancelSearch();
				break;
			case SEARCH_FAILED:
				isRunning = false;
				Toast.makeText(Activity_Channel_Select.this, "搜索失败!", Toast.LENGTH_SHORT).show();
				cancelSearch();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_select);
		// Must run before initView, since the adapter takes mChannel.channelId when it is built.
		mChannel = (Channel) getIntent().getSerializableExtra("channel");
		if (mChannel == null)
			mChannel = new Channel();
		setTitle("选择频道");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		initView();
		initSearchView();
		// The bar stays visible until the handler receives GETCHANNEL_SUCC.
		pro_bar.setVisibility(View.VISIBLE);
		getRecommendChannels();
	}

	private void initView() {
		pro_bar = (ProgressBar) findViewById(R.id.pro_bar);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new Activity_Channel_select_adapter(this, channels_list, mChannel.channelId);
		listView.setAdapter(adapter);
	}

	private void initSearchView() {
		search_main_layout = (LinearLayout) findViewById(R.id.search_main_layout);
		lab_key = (CustomEditText) findViewById(R.id.lab_key);
		clear_layout = (RelativeLayout) findViewById(R.id.clear_layout);
		cancel_layout = (RelativeLayout) findViewById(R.id.cancel_layout);
		clear_layout.setOnClickListener(this);
		cancel_layout.setOnClickListener(this);
		lab_key.clearFocus();
		lab_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Responds to the keyboard's search action or an Enter key. event is null for
				// plain IME actions, so it is checked before use. Returning false leaves other
				// actions to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					key = lab_key.getText().toString();
					searchUsers(key);
					handled = true;
				}
				return handled;
			}
		});

	}

	private void getRecommendChannels() {
		new Thread() {
			public void run() {
				// 我关注的频道
				templist.clear();
				// Page 1 of up to 18 followed channels comes first. The recommended channels, also
				// up to 18, are appended after them.
				QueryUtils.getFollowChannels(ResourceManager.mMyProfile.userId, 1, 18, templist, true);
				// 频道推荐
				ArrayList<Channel> templist01 = new ArrayList<Channel>();
				templist01 = QueryUtils.getRecommendChannels(0, 18, templist);
				templist.addAll(templist01);

				// 新增加的频道
				if (mChannel.channelId != 0) {
					boolean isExist = false;
					for (int i = 0; i < templist.size(); i++) {
						if (templist.get(i).channelId == mChannel.channelId) {
							// Moves the match to the front: inserting at 0 shifts the old entry to
							// i+1, which is then removed. For example, [A,B,C] with a match at i=2
							// becomes [C,A,B,C], then [C,A,B].
							templist.add(0, templist.get(i));
							templist.remove(i + 1);
							isExist = true;
							break;
						}
					}

					if (!isExist) {
						// Not among the loaded channels, so the passed channel object itself is
						// put first.
						templist.add(0, mChannel);
					}
				}
				handler.sendEmptyMessage(GETCHANNEL_SUCC);
			}
		}.start();
	}

	/**
	 * Hides the action bar now and shows the search bar 800 ms later, focusing the input.
	 */
	public void startSearch() {
		getSupportActionBar().hide();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				search_main_layout.setVisibility(View.VISIBLE);
				lab_key.requestFocus();
			}
		}, 800);
	}

	/**
	 * Reverses startSearch: focus, keyboard and search bar go at once, and the action bar returns
	 * after 300 ms.
	 */
	public void cancelSearch() {
		lab_key.clearFocus();
		Util.closeKeyboard(this);
		search_main_layout.setVisibility(View.GONE);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getSupportActionBar().show();
			}
		}, 300);

	}

	private void searchUsers(final String key) {
		if (!isRunning) {
			isRunning = true;
			new Thread() {
				public void run() {
					templist.clear();
					// Integer.MAX_VALUE as the page size asks for all matches as page 1. The
					// returned flag picks the success or failure message.
					boolean flag = QueryUtils.searchChannels(key, 1, Integer.MAX_VALUE, templist);
					handler.sendEmptyMessage(flag ? SEARCH_SUCC : SEARCH_FAILED);
				}
			}.start();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.clear_layout:
			// Clears the stored key as well as the input, so both stay empty together.
			key = "";
			lab_key.setText(key);
			break;
		case R.id.cancel_layout:
			cancelSearch();
			break;
		default:
			break;
		}
	}
}
