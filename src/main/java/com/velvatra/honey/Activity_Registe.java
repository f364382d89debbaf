/*
 * Collects a new user's nickname, sex, birth date, city and avatar, and posts them as one
 * multipart request that creates the account on the server. The avatar bitmap, city name, platform
 * and userId are static fields that this class only reads, rescales or clears, so their values
 * come from outside it. submit checks the form, locks the save controls and starts
 * saveOrUpdateUser on a worker thread, which reports back through handler with one of three
 * message codes. On success the profile is cached in ResourceManager, preferences and
 * UserProfileDB before the home screen opens; on failure the form is unlocked and confirming the
 * dialog goes back to login.
 */
package com.velvatra.honey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.citys.CityList;
import com.velvatra.honey.common.AES;
import com.velvatra.honey.common.CustomMultipartEntity;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MapUtils;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.crop.Crop;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.db.UserProfileDB;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** 注册时填写个人资料界面 */
public class Activity_Registe extends SherlockActivity implements MapUtils.MapLocationListener {

	/** 选择的头像 */
	public static Bitmap bmp_userIcon = null;

	/** 第三方登录的用户ID **/
	public static String userId;

	/**
	 * Read once in onResume: a non-empty value is copied to the city label and reset to "", so a
	 * later resume keeps whatever the label already shows.
	 */
	public static String cityName = "";
	/**
	 * Sent as the "type" part and saved with saveLoginType; the value "104" makes initView clear
	 * the nickname and skip the platform check.
	 */
	public static String login_type = "101";
	/**
	 * Source of the default nickname and of userId; onDestroy clears it together with userId and
	 * cityName, so a later registration starts empty.
	 */
	public static Platform platform;

	CircleImageView UserIcon;
	TextView city_lab;
	EditText name_lab;
	TextView dateofbirth_lab;
	DatePicker datePicker;
	RadioButton radio_male, radio_female;
	Button btn_save;

	/**
	 * Loading dialog created by showLoadingDialoog; it stays null until the first submit, hence
	 * the null checks in handler.
	 */
	Dialog dialog = null;
	Dialog DatePickerDialog = null;

	private ImageView userIcon_add;// 添加头像按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myprofile_edit);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.null_icon_small);
		getSupportActionBar().setLogo(R.drawable.null_icon_small);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		setTitle(getString(R.string.leftmenu_userinfo));

		// Computed once, before initView, and sent as the phoneIdent part of every submit.
		phoneIdent = getMyUUID();
		initView();
	}

	/**
	 * 获取设备唯一码
	 * 
	 * **/
	private String getMyUUID() {
		// Each value gets "" prepended, so a null from the system becomes the text "null" instead
		// of throwing on hashCode. The android id hash forms the high 64 bits; the low 64 bits OR
		// the device id hash shifted left by 32 with the SIM serial hash. The same three inputs
		// always give the same string.
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		return uniqueId;
	}

	/** 初始化View */
	private void initView() {
		RelativeLayout name_layout = (RelativeLayout) findViewById(R.id.name_layout);
		RelativeLayout sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
		RelativeLayout birthday_layout = (RelativeLayout) findViewById(R.id.birthday_layout);
		RelativeLayout city_layout = (RelativeLayout) findViewById(R.id.city_layout);
		// Row heights are derived from the screen width, so every row keeps the same proportion on
		// any display.
		setRelativeLayoutHeight(name_layout);
		setRelativeLayoutHeight(sex_layout);
		setRelativeLayoutHeight(birthday_layout);
		setRelativeLayoutHeight(city_layout);

		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setClickable(true);

		userIcon_add = (ImageView) findViewById(R.id.userIcon_add);
		userIcon_add.setVisibility(View.VISIBLE);

		UserIcon = (CircleImageView) findViewById(R.id.UserIcon);
		UserIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Crop.toChoosePicFromEdit(Activity_Registe.this);
			}
		});

		radio_male = (RadioButton) findViewById(R.id.radio_male);
		radio_female = (RadioButton) findViewById(R.id.radio_female);

		dateofbirth_lab = (TextView) findViewById(R.id.dateofbirth_lab);
		// showDatePicker parses this label by splitting on ResourceManager.date_separator and
		// reading three integers, so the text here must split into three numeric parts.
		dateofbirth_lab.setText("1995-01-01");
		dateofbirth_lab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		name_lab = (EditText) findViewById(R.id.name_lab);
		city_lab = (TextView) findViewById(R.id.city_lab);
		city_lab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(Activity_Registe.this, CityList.class);
				mIntent.putExtra(CityList.FROMACTIVITY, CityList.ACTIVITY_MYPROFILE_EDIT);
				startActivity(mIntent);
			}
		});

		// The platform nickname is filled first; the "104" branch below then overwrites it with an
		// empty string.
		if (platform != null) {
			// 第三方登录后,昵称填上去
			name_lab.setText(platform.getDb().getUserName());
		}

		if (Activity_Registe.login_type.equals("104")) {
			// 该登录方式下昵称置空
			name_lab.setText("");
		} else {
			// A missing platform or platform database sends the user back to login. finish does
			// not return, so the rest of initView still runs.
			if (platform != null && platform.getDb() != null) {
				userId = platform.getDb().getUserId();
			} else {
				Toast.makeText(this, "获取第三方登录信息失败", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, Activity_Login.class));
				finish();
			}
		}

		// Without a cached location, a MapUtils is created with this activity passed in;
		// onComplete fills the city when a location arrives.
		if (MapUtils.getLocation() == null) {
			new MapUtils(this, false);
		} else {
			city_lab.setText(MapUtils.getLocation().getCity());
		}

	}

	/** 设置View的LayoutParams */
	private void setRelativeLayoutHeight(RelativeLayout layout) {
		int screen_w = Util.getscreenwidth(this);
		int width = screen_w - getResources().getDimensionPixelSize(R.dimen.myprofile_edit_profileinfo_margin_left)
				* 2;
		// Row height keeps a 120:795 ratio to the usable width. Example: a 1080 px screen with 30
		// px margins gives width 1020 and height 1020*120/795 = 153 after integer division.
		int height = width * 120 / 795;
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		params.height = height;
		layout.setLayoutParams(params);
	}

	private void showDatePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.activity_myprofile_edit_datedialog, null);
		datePicker = (DatePicker) v.findViewById(R.id.datePicker);
		// The picker's upper bound is set only above API level 13; below that, the
		// Util.isDateOverNow check in the listener is what filters the date.
		if (Build.VERSION.SDK_INT > 13) {
			datePicker.setMaxDate(System.currentTimeMillis());
		}
		String dateString = dateofbirth_lab.getText().toString();
		String[] dates = dateString.split(ResourceManager.date_separator);
		int year = Integer.valueOf(dates[0]);
		// DatePicker months are zero-based, so a label month of 03 becomes 2 here, and the
		// listener adds 1 back.
		int monthOfYear = Integer.valueOf(dates[1]) - 1;
		int dayOfMonth = Integer.valueOf(dates[2]);
		datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String m = new StringBuilder().append(monthOfYear + 1).toString();
				// Month and day are zero-padded to two digits: monthOfYear 8 gives "09" while 9
				// gives "10", and day 5 gives "05".
				if (monthOfYear < 9) {
					m = "0" + m;
				}

				String d = new StringBuilder().append(dayOfMonth).toString();
				if (dayOfMonth < 10) {
					d = "0" + d;
				}
				String date_str = new StringBuilder().append(year).append(ResourceManager.date_separator).append(m)
						.append(ResourceManager.date_separator).append(d).toString();
				// The label changes only for dates the check accepts, and the label text is what
				// submit sends as birthday.
				if (!Util.isDateOverNow(date_str)) {
					dateofbirth_lab.setText(date_str);
				}
			}
		});
		builder.setView(v);
		DatePickerDialog = builder.create();
		// The dialog has no buttons: each change is applied through the listener, and a tap
		// outside closes it.
		DatePickerDialog.setCanceledOnTouchOutside(true);
		DatePickerDialog.show();
	}

	private boolean isRunning = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Once a submit starts, the save item is left out. supportInvalidateOptionsMenu in submit
		// rebuilds the menu to apply this. The flag stays set until a failure dialog is shown.
		if (!isRunning) {
			// Item id 300 is the id that onOptionsItemSelected maps to submit.
			menu.add(0, 300, 0, getResources().getString(R.string.myprofile_edit_save)).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 300:
			submit();
			break;
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Handles only btn_save, sharing submit with the menu item.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			submit();
			break;

		default:
			break;
		}

	}

	private void submit() {
		// Nickname and city must be non-empty and an avatar must be chosen. Only length is
		// checked, so a nickname of spaces passes.
		if (name_lab.getText().toString().length() == 0 || city_lab.getText().toString().length() == 0
				|| bmp_userIcon == null) {
			Toast.makeText(this, getString(R.string.myprofile_edit_incomplete_information), Toast.LENGTH_SHORT).show();
			return;
		}
		isRunning = true;
		supportInvalidateOptionsMenu();
		showLoadingDialoog();
		// The button is disabled and the menu item removed so that a second tap cannot start
		// another upload thread while one is running.
		btn_save.setClickable(false);
		btn_save.setText("正在提交...");
		saveOrUpdateUser();
	}

	/**
	 * Values for Message.what, sent from the upload thread and switched on in handler.
	 */
	private final int LOGIN_SUCC = 0;
	private final int LOGIN_FAILED = 1;
	private final int LOGIN_TIMEOUT = 2;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views and dialogs.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case LOGIN_SUCC:
				if (dialog != null) {
					dialog.dismiss();
				}
				new MapUtils(Activity_Registe.this, 1);
				Intent intent = new Intent(Activity_Registe.this, Activity_Home.class);
				// NEWUSER=true tells Activity_Home the account was just created.
				intent.putExtra("NEWUSER", true);
				startActivity(intent);
				Activity_Registe.this.finish();

				break;

			case LOGIN_FAILED:

				if (dialog != null) {
					dialog.dismiss();
				}
				showFailedDialog("提交失败", "提交个人资料失败,请检查网络连接是否正常");
				break;

			case LOGIN_TIMEOUT:

				if (dialog != null) {
					dialog.dismiss();
				}
				showFailedDialog("提交超时", "提交个人资料超时,请检查网络连接是否正常");
				break;
			}
		}
	};

	/** 提交失败 */
	private void showFailedDialog(String title, String msg) {
		// The OK-only dialog can also be closed by a tap outside, so the form is made usable
		// again here rather than in onCancel, which that dialog never calls.
		isRunning = false;
		supportInvalidateOptionsMenu();
		btn_save.setClickable(true);
		btn_save.setText(getString(R.string.myprofile_edit_save));
		DialogUtils.showNormalDialog(this, true, title, msg, new DialogUtils.NormalDialogListener() {

			@Override
			public void onOK() {
				// Confirming either failure dialog returns to login. A tap outside leaves the user
				// on this screen.
				startActivity(new Intent(Activity_Registe.this, Activity_Login.class));
				finish();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/** 创建或者更新用户信息 */
	private void saveOrUpdateUser() {
		new Thread() {
			public void run() {
				// A new client is made for each submit, and the finally block shuts its connection
				// manager down on every path.
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpContext httpContext = new BasicHttpContext();
					HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS
							+ "HC_APPClient/saveOrUpdateUser.action");

					CustomMultipartEntity multipartContent = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), null);

					// The third-party userId is sent twice, through AES.getTId_Login and
					// AES.encode, with encrypt set to "1". initView does not assign userId when
					// login_type is "104".
					multipartContent.addPart("tId", new StringBody(AES.getTId_Login(userId), Charset.forName("UTF-8")));
					multipartContent.addPart("userId", new StringBody(AES.encode(userId, "0"), Charset.forName("UTF-8")));
					multipartContent.addPart("encrypt", new StringBody("1", Charset.forName("UTF-8")));
					multipartContent.addPart("nickname",
							new StringBody(name_lab.getText().toString(), Charset.forName("UTF-8")));
					multipartContent.addPart("phoneIdent", new StringBody(phoneIdent, Charset.forName("UTF-8")));
					multipartContent.addPart("deviceType", new StringBody(deviceType + "", Charset.forName("UTF-8")));
					multipartContent.addPart("type", new StringBody(login_type, Charset.forName("UTF-8")));
					multipartContent.addPart("city",
							new StringBody(city_lab.getText().toString(), Charset.forName("UTF-8")));
					multipartContent.addPart("birthday", new StringBody(dateofbirth_lab.getText().toString(),
							Charset.forName("UTF-8")));
					// Sex is "2" only when female is checked; anything else, including no choice,
					// sends "1".
					multipartContent.addPart("sex", new StringBody(radio_female.isChecked() ? "2" : "1", Charset.forName("UTF-8")));

					if (bmp_userIcon != null) {
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						// JPEG at quality 80, named android.jpg; onResume has already passed the
						// bitmap through Util.decodeImage with 320.
						bmp_userIcon.compress(Bitmap.CompressFormat.JPEG, 80, os);// 压缩头像
						ByteArrayBody byteArrayBody = new ByteArrayBody(os.toByteArray(), "android.jpg");
						multipartContent.addPart("pictureData", byteArrayBody);
					}

					// Both timeouts are 10000 ms. Only a connect timeout raises
					// ConnectTimeoutException and becomes LOGIN_TIMEOUT; a read timeout falls into
					// the general catch as LOGIN_FAILED.
					httpClient.getParams().setParameter("http.connection.timeout", 10000);
					httpClient.getParams().setParameter("http.socket.timeout", 10000);
					httpPost.setEntity(multipartContent);
					HttpResponse response = httpClient.execute(httpPost, httpContext);
					// Only HTTP 200 is parsed; any other status sends LOGIN_FAILED.
					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(response.getEntity());
						System.out.println(strResult);
						JSONObject json = new JSONObject(strResult);
						// resp_code 0 means success. A missing key throws JSONException, which the
						// general catch turns into LOGIN_FAILED.
						int resultCode = json.getInt("resp_code");
						if (resultCode == 0) {
							JSONObject jsonObject = json.getJSONObject("user");
							int mUserId = jsonObject.getInt("userId");
							// Only a nonzero server userId is treated as success; userId 0 is
							// reported to the handler as a failure.
							if (mUserId != 0) {
								// 存储本地
								ResourceManager.mMyProfile = new UserProfile();
								ResourceManager.mMyProfile.userId = mUserId + "";
								// Every carriage return and line feed is removed from the
								// nickname.
								ResourceManager.mMyProfile.nickname = jsonObject.getString("nickname").replaceAll(
										"\r|\n", "");
								ResourceManager.mMyProfile.profileThumb = jsonObject.getString("profileThumb");
								// tId keeps the third-party userId, while userId above is the id
								// the server assigned.
								ResourceManager.mMyProfile.tId = userId;

								// 登录缓存个人资料
								SharedPreferencesUtils.saveLoginUserId(Activity_Registe.this
										.getApplicationContext(), ResourceManager.mMyProfile.userId);

								// 登录状态
								SharedPreferencesUtils.saveLoginState(Activity_Registe.this
										.getApplicationContext(), true);
								SharedPreferencesUtils.saveLoginType(Activity_Registe.this
										.getApplicationContext(), login_type);// 保存登录方式

								// The stored profile is updated if one exists for the server
								// userId and added otherwise.
								if (UserProfileDB.instance().isUserProfileExist(ResourceManager.mMyProfile.userId)) {
									UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
								} else {
									UserProfileDB.instance().addUserProfile(ResourceManager.mMyProfile);
								}

								// 登录进主界面
								handler.sendEmptyMessage(LOGIN_SUCC);

							} else {
								handler.sendEmptyMessage(LOGIN_FAILED);
							}
						} else {
							// resp_code -100 also shows a toast, which has to run on the UI
							// thread; duration 1 equals Toast.LENGTH_LONG. The same failure path
							// follows.
							if (resultCode == -100) {
								// Toast 只能在主线程显示
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(Activity_Registe.this, "该设备不允许注册", 1).show();
									}
								});
							}
							// If resp_msg is absent, getString throws before the send below, and
							// the catch still sends exactly one LOGIN_FAILED.
							String errMessage = json.getString("resp_msg");
							Log.e("....saveOrUpdateUser.....", errMessage);
							handler.sendEmptyMessage(LOGIN_FAILED);
						}
					} else {
						Log.e("....saveOrUpdateUser.....", ".....................");
						handler.sendEmptyMessage(LOGIN_FAILED);
					}
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOGIN_TIMEOUT);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOGIN_FAILED);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/** 显示加载框 */
	private void showLoadingDialoog() {
		// Not cancelable by back or by a tap outside, so only a handler message closes it.
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		View view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Each resume while an avatar is set runs it through Util.decodeImage again and hides the
		// add badge.
		if (bmp_userIcon != null) {
			bmp_userIcon = Util.decodeImage(bmp_userIcon, 320);
			UserIcon.setImageBitmap(bmp_userIcon);
			userIcon_add.setVisibility(View.GONE);
		}
		if (!cityName.equals("")) {
			city_lab.setText(cityName);
			cityName = "";
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static fields outlive the activity, so the bitmap is recycled and the fields reset to
		// keep a later instance from reusing them.
		if (bmp_userIcon != null) {
			bmp_userIcon.recycle();
			bmp_userIcon = null;
		}
		platform = null;
		userId = null;
		cityName = "";
	}

	/**
	 * Constant 1, sent as the text "1" in the deviceType part.
	 */
	private int deviceType = 1;
	private String phoneIdent = null;

	@Override
	public void onComplete(AMapLocation location) {
		// A null location is ignored; onFailed also does nothing, so the city stays empty and
		// submit refuses until one is picked from the list.
		if (location != null) {
			city_lab.setText(location.getCity());
		}
	}

	@Override
	public void onFailed() {

	}

	@Override
	public void onBackPressed() {
		// Back always leads to the login screen, never to the previous activity, and this screen
		// finishes.
		startActivity(new Intent(Activity_Registe.this, Activity_Login.class));
		finish();
	}

}
