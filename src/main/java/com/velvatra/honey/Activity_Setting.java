/*
 * Builds the settings screen: every row's click goes through MyListeners, which dispatches by view
 * id to a toggle, a dialog, another activity or a local data wipe. Toggle states are read from and
 * saved through SharedPreferencesUtils, and each row's icon or label is redrawn from the stored
 * value, not from the click. Chat authority and location sharing are saved locally first so the
 * row updates at once, then sent to the server on a worker thread. If that call fails, the thread
 * stores the other value back and posts to the UI-thread Handler, which re-reads the preference
 * and repaints the row.
 */
package com.velvatra.honey;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.smssdk.ui.Activity_SmsVerification;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.SingleChoiceBody;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.db.FeedsDB;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class Activity_Setting extends SherlockActivity {
	/**
	 * Icon of the notification row: image _01 for stored state 3, _02 for state 0.
	 */
	private ImageView img_news;
	/**
	 * Icon of the location-sharing row: _01 when sharing is on, _02 when off.
	 */
	private ImageView img_place;
	private TextView who_say, version_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		this.setTitle("设置");
		this.getSupportActionBar().setDisplayShowHomeEnabled(false);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		// Below API 14 the drawable replaces the colour background set on the line above.
		if (Build.VERSION.SDK_INT < 14) this.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));

		RelativeLayout relativeLayout01 = (RelativeLayout) findViewById(R.id.relativeLayout01);
		RelativeLayout relativeLayout02 = (RelativeLayout) findViewById(R.id.relativeLayout02);
		RelativeLayout relativeLayout03 = (RelativeLayout) findViewById(R.id.relativeLayout03);
		RelativeLayout relativeLayout04 = (RelativeLayout) findViewById(R.id.relativeLayout04);
		RelativeLayout relativeLayout05 = (RelativeLayout) findViewById(R.id.relativeLayout05);
		RelativeLayout relativeLayout06 = (RelativeLayout) findViewById(R.id.relativeLayout06);
		RelativeLayout relativeLayout07 = (RelativeLayout) findViewById(R.id.relativeLayout07);
		RelativeLayout relativeLayout08 = (RelativeLayout) findViewById(R.id.relativeLayout08);
		RelativeLayout relativeLayout09 = (RelativeLayout) findViewById(R.id.relativeLayout09);
		RelativeLayout relativeLayout10 = (RelativeLayout) findViewById(R.id.relativeLayout10);
		RelativeLayout relativeLayout11 = (RelativeLayout) findViewById(R.id.relativeLayout11);
		RelativeLayout relativeLayout_bindingCellphone = (RelativeLayout) findViewById(R.id.relativeLayout_bindingCellphone);
		Button logout = (Button) findViewById(R.id.logout);
		img_news = (ImageView) findViewById(R.id.img_news);
		img_place = (ImageView) findViewById(R.id.img_place);
		// 谁可以和我聊天
		who_say = (TextView) findViewById(R.id.who_say);
		// 版本号
		version_code = (TextView) findViewById(R.id.version_code);

		// Each row gets its own MyListeners instance; they hold no state, so all dispatch the same
		// way by view id.
		relativeLayout01.setOnClickListener(new MyListeners());
		relativeLayout02.setOnClickListener(new MyListeners());
		relativeLayout03.setOnClickListener(new MyListeners());
		relativeLayout04.setOnClickListener(new MyListeners());
		relativeLayout05.setOnClickListener(new MyListeners());
		relativeLayout06.setOnClickListener(new MyListeners());
		relativeLayout07.setOnClickListener(new MyListeners());
		relativeLayout08.setOnClickListener(new MyListeners());
		relativeLayout09.setOnClickListener(new MyListeners());
		relativeLayout10.setOnClickListener(new MyListeners());
		relativeLayout11.setOnClickListener(new MyListeners());
		relativeLayout_bindingCellphone.setOnClickListener(new MyListeners());
		logout.setOnClickListener(new MyListeners());

		// The toggle rows start from the stored preferences; no server query is made here.
		setSummaryForChat();
		setShareLocationState();
		int tmp = SharedPreferencesUtils.getNotificationState(getApplicationContext());
		Log.i("TAG", "tmp消息打扰" + tmp);
		// Only 0 and 3 are mapped; any other stored value keeps the icon from the layout.
		if (tmp == 0) img_news.setImageResource(R.drawable.activity_channel_invitefriend_02);
		else if (tmp == 3) img_news.setImageResource(R.drawable.activity_channel_invitefriend_01);

		// 获取版本号
		try {
			// Shows the package's versionName string; if the lookup fails the view keeps its
			// layout text.
			String versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			version_code.setText(versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	// 绑定时显示的页面，重新绑定
	private void toBindingCellphone() {
		// Opens the SMS verification screen with the rebinding title and TYPE extra 1.
		Intent intent = new Intent(this, Activity_SmsVerification.class);
		intent.putExtra("TITLE", "重新绑定");
		intent.putExtra("TYPE", 1);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	private class MyListeners implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.relativeLayout01: {
				showChatAuthorityDialog();
				break;
			}
			case R.id.relativeLayout02: {
				// 设置响铃模式
				int tmp = SharedPreferencesUtils.getNotificationState(getApplicationContext());
				// Toggle between the two known states: 0 becomes 3 (lights-only notifications) and
				// 3 becomes 0 (all default effects); any other value is left as it is.
				if (tmp == 0) {
					SharedPreferencesUtils.saveNotificationState(Activity_Setting.this, 3);
					img_news.setImageResource(R.drawable.activity_channel_invitefriend_01);
					updateAndroidBasicStyle(3);
				} else if (tmp == 3) {
					SharedPreferencesUtils.saveNotificationState(Activity_Setting.this, 0);
					img_news.setImageResource(R.drawable.activity_channel_invitefriend_02);
					updateAndroidBasicStyle(0);
				}
				break;
			}
			case R.id.relativeLayout03: {
				// 共享位置
				boolean flag = SharedPreferencesUtils.isShareLocation(getApplicationContext());
				// The flipped value is saved before the server call so the icon changes at once;
				// setShowDistance flips it back if the server call fails.
				SharedPreferencesUtils.saveShareLocationState(getApplicationContext(), !flag);
				setShareLocationState();
				setShowDistance(!flag);
				break;
			}
			case R.id.relativeLayout04: {
				clearCache();
				break;
			}
			case R.id.relativeLayout05: {
				clearChatNotes();
				break;
			}
			case R.id.relativeLayout06: {
				clearFeeds();
				break;
			}
			case R.id.relativeLayout07: {
				// 分享给朋友
				shareToOthers();
				break;
			}
			case R.id.relativeLayout_bindingCellphone: {
				toBindingCellphone();
				break;
			}
			case R.id.relativeLayout08: {
				// 新版本动画显示
				Intent intent = new Intent(Activity_Setting.this, Activity_WhatsNew.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
				break;
			}
			case R.id.relativeLayout09: {
				// 版本更新
				checkUpdata();
				break;
			}
			case R.id.relativeLayout10: {
				// 点击显示条款与声明
				try {
					// Opens the terms page in whichever app handles VIEW; any failure, such as no
					// handler, is ignored.
					Intent intent = new Intent();
					intent.setData(Uri.parse("http://www.terms.example/xieyi.html"));
					intent.setAction("android.intent.action.VIEW");
					startActivity(intent);
				} catch (Exception e) {
				}
				break;
			}
			case R.id.relativeLayout11: {
				// Only when the current profile's userId is one of these two ids does the row act:
				// it logs out, switches the server set, then leaves the screen. For every other
				// user the click does nothing.
				String[] userIds = new String[] { "13873066", "13838502" };
				if (Arrays.asList(userIds).contains(ResourceManager.mMyProfile.userId)) {
					Util.changeAccount(Activity_Setting.this);
					MainParameter.changeServers();
					onBackPressed();
				}
				break;
			}
			case R.id.logout: {
				changeAccount();
				break;
			}
			default:
				break;
			}
		}
	}

	private void showChatAuthorityDialog() {
		// Stored value 0 means everyone and 1 means favourites only; the list is built in that
		// order, so the picked position equals the new value.
		final int usertype = SharedPreferencesUtils.getChatAuthority(getApplicationContext());
		ArrayList<SingleChoiceBody> choiceList = new ArrayList<SingleChoiceBody>();
		choiceList.add(new SingleChoiceBody(getString(R.string.everyone), "", usertype == 0));
		String info = getString(R.string.setting_tab_andwho_myfaves_info);
		choiceList.add(new SingleChoiceBody(getString(R.string.myfaves), info, usertype == 1));
		DialogUtils.showNormalSingleChoiceDialog(this, getString(R.string.setting_andwho_chat), choiceList, new DialogUtils.NormalDialogSingleChoiceListener() {
			@Override
			public void onChecked(int position) {
				// Picking the current option does nothing; otherwise the choice is saved and shown
				// at once, then sent to the server.
				if (usertype != position) {
					SharedPreferencesUtils.saveChatAuthority(getApplicationContext(), position);
					setSummaryForChat();
					setChatType(position);
				}
			}
		});
	}

	private void setSummaryForChat() {
		int usertype = SharedPreferencesUtils.getChatAuthority(getApplicationContext());
		// Any stored value other than 0 shows the favourites label.
		who_say.setText(usertype == 0 ? getString(R.string.everyone) : getString(R.string.myfaves));
	}

	/**
	 * Message codes sent from the worker threads to the handler below.
	 */
	private final int SETCHATTYPE_SUCC = 1;
	private final int SETCHATTYPE_FAILED = 2;
	private final int SETSHOWDISTANCE_FAILED = 3;
	/**
	 * Created while the activity is constructed on the main thread, so messages from the worker
	 * threads are handled on the UI thread, where views may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETCHATTYPE_SUCC: {
				setSummaryForChat();
				break;
			}
			case SETCHATTYPE_FAILED: {
				setSummaryForChat();
				Toast.makeText(Activity_Setting.this, getString(R.string.setting_chattype_failed), Toast.LENGTH_SHORT).show();
				break;
			}
			case SETSHOWDISTANCE_FAILED: {
				setShareLocationState();
				break;
			}
			}
		}
	};

	private void setChatType(final int chatType) {
		new Thread() {
			@Override
			public void run() {
				// Network call, kept off the UI thread.
				boolean flag = CommonUtils.setChatType(Activity_Setting.this, chatType);
				if (flag) {
					SharedPreferencesUtils.saveChatAuthority(getApplicationContext(), chatType);
					handler.sendEmptyMessage(SETCHATTYPE_SUCC);
				} else {
					// On failure stores the other of the two values. For example, chatType 1 gives
					// (1 + 1) % 2 = 0, the value held before the dialog saved 1, since the dialog
					// calls here only when the value changed.
					SharedPreferencesUtils.saveChatAuthority(getApplicationContext(), (chatType + 1) % 2);
					handler.sendEmptyMessage(SETCHATTYPE_FAILED);
				}
			};
		}.start();
	}

	/**
	 * Re-registers the push notification builder: 0 gives all default effects, any other value
	 * gives lights only; taps dismiss the notification either way.
	 */
	private void updateAndroidBasicStyle(final int basicStyle) {
		new Thread() {
			@Override
			public void run() {
				BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(Activity_Setting.this);
				builder.statusBarDrawable = R.drawable.ic_launcher;
				builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为点击后自动消失
				builder.notificationDefaults = basicStyle == 0 ? Notification.DEFAULT_ALL : Notification.DEFAULT_LIGHTS; // 设置为全部默认效果或者仅闪光灯
				// The builder is registered under a random id from 0 to 9998 after the int cast.
				double tmpRandom = Math.random() * 9999;
				JPushInterface.setPushNotificationBuilder((int) tmpRandom, builder);
			};
		}.start();
	}

	private void setShareLocationState() {
		boolean flag = SharedPreferencesUtils.isShareLocation(getApplicationContext());
		Log.i("TAG", "flag设置共享位置图片" + flag);
		if (flag) img_place.setImageResource(R.drawable.activity_channel_invitefriend_01);
		else img_place.setImageResource(R.drawable.activity_channel_invitefriend_02);
	}

	private void setShowDistance(final boolean toShow) {
		new Thread() {
			@Override
			public void run() {
				// The server flag is inverted: showing distance sends 0, hiding sends 1.
				boolean flag = CommonUtils.setShowDistance(Activity_Setting.this, ResourceManager.mMyProfile.userId, toShow ? 0 : 1);
				if (!flag) {
					// On failure the stored sharing state is flipped back and the UI thread is
					// asked to repaint the icon; a successful call sends no message.
					boolean flag01 = SharedPreferencesUtils.isShareLocation(getApplicationContext());
					SharedPreferencesUtils.saveShareLocationState(getApplicationContext(), !flag01);
					handler.sendEmptyMessage(SETSHOWDISTANCE_FAILED);
				}
			};
		}.start();
	}

	private void clearCache() {
		DialogUtils.showNormalDialog(this, getString(R.string.setting_app_clearcache), "是否清空多媒体缓存?", new DialogUtils.NormalDialogListener() {
			@Override
			public void onOK() {
				// After confirmation, the app cache and the image loader's disk and memory caches
				// are cleared on a worker thread.
				new Thread() {
					@Override
					public void run() {
						Util.clearCaches();
						ImageLoader.getInstance().clearDiskCache();
						ImageLoader.getInstance().clearMemoryCache();
					};
				}.start();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void clearChatNotes() {
		DialogUtils.showNormalDialog(this, getString(R.string.setting_app_clearchatnote), "是否清空所有聊天记录?", new DialogUtils.NormalDialogListener() {
			@Override
			public void onOK() {
				ChatsDB.instance().deleteAllChats();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void clearFeeds() {
		DialogUtils.showNormalDialog(this, "清空关注人动态", "是否清空关注人动态?", new DialogUtils.NormalDialogListener() {
			@Override
			public void onOK() {
				FeedsDB.instance().deleteAllFeeds();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void shareToOthers() {
		startActivity(new Intent(this, Dialog_Share.class));
	}

	private void checkUpdata() {
		// Starts an update check and turns off the library's own popup, so the listener below
		// decides what to show.
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					DialogUtils.showUpdateDialog(Activity_Setting.this);
					break;
				case 1: // has no update
					Toast.makeText(Activity_Setting.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(Activity_Setting.this, "无法获取更新信息", Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(Activity_Setting.this, "获取信息失败", Toast.LENGTH_SHORT).show();
					break;
				}
				// The listener is cleared after its first result, so later checks are not reported
				// here; status codes other than 0 to 3 show nothing but still clear it.
				UmengUpdateAgent.setUpdateListener(null);
			}
		});
	}

	private void changeAccount() {
		DialogUtils.showNormalDialog(this, getResources().getString(R.string.topmenu_changeAccount), "确定要退出该账号吗?", new DialogUtils.NormalDialogListener() {
			@Override
			public void onOK() {
				// After confirmation, logs the account out through Util and closes the settings
				// screen.
				Util.changeAccount(Activity_Setting.this);
				Activity_Setting.this.finish();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session calls, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// Returns true for every item, so unhandled items are consumed as well.
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation is the reverse of the slide-in used when screens open.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}
