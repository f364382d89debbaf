/*
 * Shows the users a channel has blocked and lets the user block another by id. A background thread
 * loads the list and hands it to the main-thread handler, which replaces the contents of
 * arrayList, the same list the adapter draws and edits. A successful block starts a reload instead
 * of adding the user locally, so the screen shows the server's list. The empty note is driven by a
 * DataSetObserver on the adapter, so it follows both reloads and rows the adapter removes.
 */
package com.velvatra.honey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.adapter.Activity_Channel_Blocklist_adapter;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.customview.CustomEditText;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

/**
 * 频道黑名单：列出被频道拉黑的用户（行内可解除），管理者可按逗逗号把用户加入黑名单。
 */
public class Activity_Channel_Blocklist extends SherlockActivity {

	private ListView blocks_list;
	private View null_layout;
	private ProgressBar loading_pro;
	private Activity_Channel_Blocklist_adapter adapter;
	private Channel mChannel;
	/**
	 * The adapter removes unblocked users from this same list.
	 */
	private ArrayList<UserProfile> arrayList = new ArrayList<UserProfile>();
	/**
	 * isRunning is true while a list request is in flight. reloadPending records that another
	 * reload was asked for meanwhile, so extra requests fold into one follow-up fetch.
	 */
	private boolean isRunning = false;
	private boolean reloadPending = false;

	protected final int GETLIST_SUCC = 0;
	protected final int BLOCK_SUCC = 1;
	protected final int BLOCK_FAILED = 2;
	/**
	 * A no-argument Handler binds to the creating thread's looper, which is the main thread here,
	 * so every view change and every write to arrayList happens in this method.
	 */
	protected Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETLIST_SUCC:
				// The list is replaced on the main thread only.
				arrayList.clear();
				arrayList.addAll((ArrayList<UserProfile>) msg.obj);
				adapter.notifyDataSetChanged();
				loading_pro.setVisibility(View.GONE);
				isRunning = false;
				// Starts the reload that was requested while this one ran. For example, if
				// BLOCK_SUCC arrives mid-fetch, reloadPending is set and one more fetch follows,
				// so the newly blocked user still appears.
				if (reloadPending) {
					reloadPending = false;
					getBlackList();
				}
				break;
			case BLOCK_SUCC:
				// The whole list is fetched again, and when it lands it also hides the progress
				// bar.
				getBlackList();
				break;
			case BLOCK_FAILED:
				// Only the failure path hides the progress bar here; on success the reload hides
				// it.
				loading_pro.setVisibility(View.GONE);
				Toast.makeText(Activity_Channel_Blocklist.this, "加入黑名单失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_blocklist);
		mChannel = (Channel) getIntent().getSerializableExtra("channel");
		if (mChannel == null) {
			finish();
			return;
		}
		setTitle("黑名单");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		if (Build.VERSION.SDK_INT < 14) {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		}

		null_layout = findViewById(R.id.null_layout);
		loading_pro = (ProgressBar) findViewById(R.id.loading_pro);
		blocks_list = (ListView) findViewById(R.id.blocks_list);
		adapter = new Activity_Channel_Blocklist_adapter(this, arrayList, mChannel);
		blocks_list.setAdapter(adapter);
		// The empty note follows every change, including rows the adapter removes itself.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateNullLayout();
			}
		});
		// Hidden at start so the empty note does not flash before the first load; the observer
		// first shows it after GETLIST_SUCC.
		null_layout.setVisibility(View.GONE);

		getBlackList();
	}

	private void updateNullLayout() {
		null_layout.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Starts at most one fetch at a time. A call made while one is running only sets
	 * reloadPending, and the handler starts the next fetch when the current one lands.
	 */
	private void getBlackList() {
		if (!isRunning) {
			isRunning = true;
			loading_pro.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					// The result goes through the handler instead of into arrayList here, so the
					// list is only changed on the main thread.
					ArrayList<UserProfile> list = QueryUtils.getBlackListByChannel(mChannel.channelId);
					android.os.Message msg = new android.os.Message();
					msg.what = GETLIST_SUCC;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			reloadPending = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Item id 304 is matched in onOptionsItemSelected to open the add dialog.
		menu.add(0, 304, 0, "添加").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 304:
			showAddDialog();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	private void showAddDialog() {
		View layout = LayoutInflater.from(this).inflate(R.layout.normal_dialog_edit, null);
		final CustomEditText userid_lab = (CustomEditText) layout.findViewById(R.id.lab_dialog);
		Dialog dialog = new AlertDialog.Builder(this).setTitle("请输入逗逗号").setView(layout)
				.setPositiveButton(getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String userId = userid_lab.getText().toString().trim();
						// Blank or all-space input sends no request; the dialog closes either way.
						if (userId.length() > 0) {
							blockUser(userId);
						}
						dialog.dismiss();
					}
				}).setNegativeButton(getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * A user already on the list is not sent again. blockUserByChannel itself refuses the
	 * current user with a toast.
	 */
	private void blockUser(final String userId) {
		// Checks against the list as last loaded, so a user blocked elsewhere since then is still
		// sent.
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).userId.equals(userId)) {
				return;
			}
		}
		loading_pro.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// The result decides the message: true leads to a reload and false to a toast.
				boolean flag = CommonUtils.blockUserByChannel(Activity_Channel_Blocklist.this, mChannel.channelId, userId);
				handler.sendEmptyMessage(flag ? BLOCK_SUCC : BLOCK_FAILED);
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}
