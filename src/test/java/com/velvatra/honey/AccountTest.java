/*
 * Robolectric tests that drive the account screens against a backend replacement and check what
 * ends up on the server, in shared preferences and in the local profile database. Each test builds
 * its activities itself and carries intents and results from one screen to the next by hand,
 * through the shadow's started-activity lists and receiveResult. After a step that works in the
 * background, it calls Backend.until with a condition before it asserts. Numbers come from a
 * shared counter, so a run's tests do not collide on login ids. Static handover fields that the
 * screens set are reset after each test.
 */
package com.velvatra.honey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.smssdk.ui.Activity_SmsCountry;
import cn.smssdk.ui.Activity_SmsPhoneAddress;
import cn.smssdk.ui.Activity_SmsVerification;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.velvatra.honey.citys.CityList;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.httpUtils.UpdataUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import zy.com.youmi.honey.ui.Activity_Cropper;

/** The account: SMS check, registration, login, profile, avatar, settings and phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Seeded from the clock so separate runs start at different numbers; each newPhone call takes
	 * the next value.
	 */
	private static final AtomicLong phones = new AtomicLong(System.nanoTime() % 100000000L);

	private final Context context = RuntimeEnvironment.getApplication();

	/** The screens hand pictures and picks over in statics, which outlive a test. */
	@After
	public void clearHandovers() {
		Activity_Registe.bmp_userIcon = null;
		Activity_Registe.cityName = "";
		Activity_Myprofile_edit.bmp_userIcon = null;
		Activity_Myprofile_edit.cityName = "";
		// Cleared too, so a profile change in one test cannot make a screen in the next test close
		// early.
		ResourceManager.isUserProfileUpdata = false;
	}

	/** A mobile number no other test uses (11 digits, as the China rule wants). */
	private static String newPhone() {
		// "139" plus eight zero-padded digits, e.g. counter 12345 gives 13900012345; the modulo
		// keeps it at eight digits if the counter grows past them.
		return String.format("139%08d", phones.incrementAndGet() % 100000000L);
	}

	/** Taps the action bar item with this id. */
	private static void menu(SherlockActivity a, int id) {
		// Calls the handler directly with a bare item that carries only the id, so no action bar
		// has to be shown.
		a.onOptionsItemSelected(new ActionMenuItem(a, 0, id, 0, 0, ""));
	}

	private static String startedClass(Activity a) {
		Intent i = shadowOf(a).peekNextStartedActivity();
		// peek leaves the intent in place, so polling conditions can call this repeatedly; null
		// until something has been started.
		return i == null ? null : i.getComponent().getClassName();
	}

	/** The activity that a started for a result (taken off its list of started activities too). */
	private static ShadowActivity.IntentForResult startedForResult(Activity a) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The for-result start sits in both lists; removing it from the plain list too means later
		// getNextStartedActivity calls return only what was started afterwards.
		shadowOf(a).getNextStartedActivity();
		return r;
	}

	/** The code that the SMS stand-in sent to this number (the log line an SMS is here). */
	private static String smsCode(String phone) {
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK"))
			if (item.msg.contains(phone))
				code = item.msg.replaceFirst(".*验证码是 (\\d{4}).*", "$1");
		return code;
	}

	/** Runs the SMS screen as started: types the number, asks for a code and submits the one received. */
	private ActivityController<Activity_SmsVerification> smsScreen(Intent toSms, String phone) throws Exception {
		// setup runs create, start and resume, so the views are ready for input.
		ActivityController<Activity_SmsVerification> c = Robolectric.buildActivity(Activity_SmsVerification.class, toSms).setup();
		Activity_SmsVerification sms = c.get();
		((EditText) sms.findViewById(cn.smssdk.R.id.et_write_phone)).setText(phone);
		sms.findViewById(cn.smssdk.R.id.btn_next).performClick();
		Backend.until(() -> smsCode(phone) != null);
		String code = smsCode(phone);
		((EditText) sms.findViewById(cn.smssdk.R.id.verificationCode_txt)).setText(code);
		// Item 328 is the one this flow uses to submit the typed code; the controller is returned
		// so callers can wait for the screen to finish and destroy it.
		menu(sms, 328);
		return c;
	}

	private static String wrong(String code) {
		// The next four-digit code, wrapping at the top: 0420 gives 0421 and 9999 gives 0000, so
		// it always differs from the real one.
		return String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
	}

	/** A picture file as the camera leaves it. */
	private static void writePhoto(File f) throws Exception {
		f.getParentFile().mkdirs();
		// A 400×300 frame, not square, so the crop screen has something to trim.
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(200, 80, 40));
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * The album that caller opened (Activity_Choosephotos): a photo taken with its camera, then
	 * confirmed on the crop screen that the album hands it to. Returns the crop screen.
	 */
	private Activity_Cropper pickAndCrop(Activity caller) throws Exception {
		Intent toAlbum = shadowOf(caller).getNextStartedActivity();
		assertEquals(Activity_Choosephotos.class.getName(), toAlbum.getComponent().getClassName());
		Activity_Choosephotos album = Robolectric.buildActivity(Activity_Choosephotos.class, toAlbum).setup().get();
		// No real camera runs; the test writes the photo itself at the path the album put in the
		// camera intent's output extra.
		album.startCamera();
		ShadowActivity.IntentForResult camera = startedForResult(album);
		writePhoto(new File(((Uri) camera.intent.getParcelableExtra("output")).getPath()));
		// The result carries no data, so the album goes on from the file at its own output path;
		// the next assertion checks that it opened the crop screen.
		shadowOf(album).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		Intent toCrop = shadowOf(album).getNextStartedActivity();
		assertEquals(Activity_Cropper.class.getName(), toCrop.getComponent().getClassName());
		Activity_Cropper cropper = Robolectric.buildActivity(Activity_Cropper.class, toCrop).setup().get();
		// Confirms the crop with the default framing.
		cropper.findViewById(R.id.crop_select).performClick();
		return cropper;
	}

	/** Signs in over XMPP as userId with password (the account that registration made). */
	private static boolean xmppLogin(String userId, String password) throws Exception {
		ConnectionConfiguration cc = new ConnectionConfiguration(MainParameter.HOST, MainParameter.PORT, MainParameter.SERVERNAME);
		// TLS is required, and the roster is not fetched so login needs only the account check;
		// the connection is closed even when connect or login throws.
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		cc.setRosterLoadedAtLogin(false);
		XMPPTCPConnection con = new XMPPTCPConnection(cc);
		try {
			con.connect();
			con.login(userId, password, "test");
			return con.isAuthenticated();
		} finally {
			con.disconnect();
		}
	}

	@Test
	public void newPhoneVerifiedBySmsRegistersAndIsSignedIn() throws Exception {
		Backend.start();
		String phone = newPhone();
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		// The SMS button starts the SMS screen for a result, which is taken here so the test can
		// run that screen itself.
		login.findViewById(R.id.btn_sms).performClick();
		ShadowActivity.IntentForResult toSms = startedForResult(login);
		ActivityController<Activity_SmsVerification> sms = smsScreen(toSms.intent, phone);
		Backend.until(() -> sms.get().isFinishing());
		// Hands the SMS screen's result intent back to login with result code 100.
		shadowOf(login).receiveResult(toSms.intent, 100, shadowOf(sms.get()).getResultIntent());
		sms.destroy();

		// an unknown number goes on to the profile form
		Backend.until(() -> startedClass(login) != null);
		Intent toForm = shadowOf(login).getNextStartedActivity();
		assertEquals(Activity_Registe.class.getName(), toForm.getComponent().getClassName());
		ActivityController<Activity_Registe> c = Robolectric.buildActivity(Activity_Registe.class, toForm).setup();
		Activity_Registe form = c.get();
		form.name_lab.setText("新来的");
		// The city label opens the city list, whose pick reaches the form through its static
		// handover.
		form.city_lab.performClick();
		Intent toCities = shadowOf(form).getNextStartedActivity();
		CityList cities = Robolectric.buildActivity(CityList.class, toCities).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.city_listview);
		list.performItemClick(null, 0, 0); // 北京, a single city
		form.UserIcon.performClick();
		Activity_Cropper cropper = pickAndCrop(form);
		Backend.until(() -> cropper.isFinishing());
		// Pause and resume make the form show the city and avatar that the other screens left for
		// it.
		c.pause().resume();
		assertEquals("北京", form.city_lab.getText().toString());

		// Item 300 submits the form.
		menu(form, 300);
		Backend.until(() -> startedClass(form) != null);
		Intent toHome = shadowOf(form).getNextStartedActivity();
		assertEquals(Activity_Home.class.getName(), toHome.getComponent().getClassName());
		assertTrue(toHome.getBooleanExtra("NEWUSER", false));
		String userId = ResourceManager.mMyProfile.userId;
		JSONObject stored = backend.Users.get(userId);
		assertEquals("新来的", stored.getString("nickname"));
		assertEquals("北京", stored.getString("city"));
		assertNotEquals("", stored.getString("profileThumb"));
		assertEquals(userId, SharedPreferencesUtils.getLoginUserId(context));
		assertTrue(UserProfileDB.instance().isUserProfileExist(userId));
		// The chat account's password is the login id: country prefix 86 plus the number.
		assertTrue(xmppLogin(userId, "86" + phone));
	}

	/** Activity_Login as the SMS screen leaves it: this number verified (the phone-login button). */
	private Activity_Login loginWithVerifiedPhone(String cellphone) {
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		login.findViewById(R.id.btn_sms).performClick();
		ShadowActivity.IntentForResult toSms = startedForResult(login);
		// Skips the SMS screen and hands login the result that screen returns after a successful
		// check.
		shadowOf(login).receiveResult(toSms.intent, 100,
				new Intent().putExtra("SMS_SUCC", true).putExtra("cellphone", cellphone));
		return login;
	}

	@Test
	public void knownPhoneLogsInOpensHomeAndReportsItsLocation() throws Exception {
		// Granted before login so the app can start location updates after signing in.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		String phone = "86" + newPhone();
		Backend.start();
		// Registers the login id on the server beforehand, so login finds an existing user instead
		// of opening the form.
		String userId = backend.Accounts.create(phone, "老用户");
		Activity_Login login = loginWithVerifiedPhone(phone);
		Backend.until(() -> startedClass(login) != null);
		assertEquals(Activity_Home.class.getName(), startedClass(login));
		assertEquals(userId, ResourceManager.mMyProfile.userId);
		assertEquals(phone, ResourceManager.mMyProfile.tId);
		UserProfile stored = new UserProfile();
		UserProfileDB.instance().queryUserProfile(userId, stored);
		assertEquals("老用户", stored.nickname);
		assertTrue(SharedPreferencesUtils.getLoginState(context));
		assertEquals(userId, SharedPreferencesUtils.getLoginUserId(context));

		// after login the position goes to the server with the online status (updateStatus)
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.5);
		fix.setLongitude(121.25);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// Exact comparison works here: 31.5 and 121.25 are exactly representable in binary, so
		// they survive the round trip unchanged.
		Backend.until(() -> backend.Users.get(userId).getDouble("latitude") == 31.5);
		assertEquals(121.25, backend.Users.get(userId).getDouble("longitude"), 0);
		assertTrue(backend.Users.online(userId));
	}

	@Test
	public void lockedAccountIsRefusedWithTheLockedNotice() throws Exception {
		String phone = "86" + newPhone();
		Backend.start();
		String userId = backend.Accounts.create(phone, "封号");
		// Marks the server's copy as locked before login asks for it.
		backend.Users.get(userId).put("isShield", 1);
		Activity_Login login = loginWithVerifiedPhone(phone);
		Backend.until(() -> login.mBoxLockedDialog != null && login.mBoxLockedDialog.isShowing());
		// Nothing started and no login state: the lock notice is the only outcome.
		assertNull(startedClass(login));
		assertFalse(SharedPreferencesUtils.getLoginState(context));
	}

	@Test
	public void failedLoginsShowTheLoginFailedMessage() throws Exception {
		Backend.start();
		String failed = "登录失败,请检查网络连接是否正常";
		// third-party sign-in: the platform (stand-in) is not available
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		login.findViewById(R.id.btn_qq).performClick();
		Backend.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, login.findViewById(R.id.loading_layout).getVisibility());
		assertNull(startedClass(login));
		// a login id that the server refuses
		ShadowToast.reset();
		// An empty login id, which the server refuses.
		Activity_Login refused = loginWithVerifiedPhone("");
		Backend.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(startedClass(refused));
	}

	@Test
	public void smsScreenRefusesEmptyAndWrongNumbersAndWrongCodes() throws Exception {
		// Started with TYPE 0 and nothing typed, so the first tap meets the empty-number check.
		ActivityController<Activity_SmsVerification> c = Robolectric.buildActivity(Activity_SmsVerification.class,
				new Intent().putExtra("TYPE", 0)).setup();
		Activity_SmsVerification sms = c.get();
		sms.findViewById(cn.smssdk.R.id.btn_next).performClick();
		Backend.until(() -> "请填写手机号码".equals(ShadowToast.getTextOfLatestToast()));

		// another country from the picker: its rule refuses a mainland number
		sms.findViewById(cn.smssdk.R.id.tv_country_num).performClick();
		Activity_SmsCountry picker = Robolectric.buildActivity(Activity_SmsCountry.class, shadowOf(sms).getNextStartedActivity())
				.setup().get();
		// The country list is filled in the background; its spinner hides once rows are there.
		Backend.until(() -> picker.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		ListView countries = (ListView) picker.findViewById(R.id.countryListView);
		int hongKong = -1;
		for (int row = 0; row < countries.getAdapter().getCount(); row++)
			if (String.valueOf(countries.getAdapter().getItem(row)).startsWith("香港"))
				hongKong = row;
		countries.performItemClick(null, hongKong, hongKong);
		assertTrue(picker.isFinishing());
		// Pause and resume make the SMS screen show the country code that the picker chose.
		c.pause().resume();
		assertEquals("+852", ((TextView) sms.findViewById(cn.smssdk.R.id.tv_country_num)).getText().toString());
		EditText phone = (EditText) sms.findViewById(cn.smssdk.R.id.et_write_phone);
		// An 11-digit mainland number under +852 breaks that region's rule.
		phone.setText(newPhone());
		sms.findViewById(cn.smssdk.R.id.btn_next).performClick();
		Backend.until(() -> "请填写正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));

		// a wrong code
		String local = "9" + newPhone().substring(4);
		phone.setText(local);
		sms.findViewById(cn.smssdk.R.id.btn_next).performClick();
		Backend.until(() -> smsCode(local) != null);
		((EditText) sms.findViewById(cn.smssdk.R.id.verificationCode_txt)).setText(wrong(smsCode(local)));
		menu(sms, 328);
		Backend.until(() -> "验证码不正确，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open after a wrong code so the user can try again.
		assertFalse(sms.isFinishing());
		c.destroy();
	}

	/** Row position of the profile list (0 header, 1 nickname/sex/age, 2 details), as the list shows it now. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row each call, so every call reflects
		// the list's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void perfectProfileShowsTheServersProfileAndSavesAnEditedRow() throws Exception {
		UserProfile me = Backend.signIn(context, "完善资料");
		// Set on the server after sign-in, so the screen must fetch the profile to show it.
		backend.Users.get(me.userId).put("favorite", "爬山");
		Activity_PerfectProfile perfect = Robolectric.buildActivity(Activity_PerfectProfile.class).setup().get();
		ListView list = (ListView) perfect.findViewById(R.id.perfect_list);
		// Waits until the returned profile object has the server's value before reading the rows.
		Backend.until(() -> "爬山".equals(me.favorite));
		assertEquals("爬山", text(row(list, 2), R.id.lab_interests));
		assertEquals("完善资料", text(row(list, 1), R.id.lab_nickname));

		row(list, 2).findViewById(R.id.layout_job).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.lab_dialog)).setText("厨师");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One edit is checked in three places: the server, the rebuilt row and the local profile
		// database.
		Backend.until(() -> "厨师".equals(backend.Users.get(me.userId).getString("job")));
		Backend.until(() -> "厨师".equals(text(row(list, 2), R.id.lab_job)));
		UserProfile stored = new UserProfile();
		UserProfileDB.instance().queryUserProfile(me.userId, stored);
		assertEquals("厨师", stored.job);
	}

	@Test
	public void profileRowsEditNicknameSexBirthdayAndHometownAndSignIn() throws Exception {
		UserProfile me = Backend.signIn(context, "旧名字");
		Activity_PerfectProfile perfect = Robolectric.buildActivity(Activity_PerfectProfile.class).setup().get();
		ListView list = (ListView) perfect.findViewById(R.id.perfect_list);
		JSONObject server = backend.Users.get(me.userId);

		row(list, 1).findViewById(R.id.layout_nickname).performClick();
		AlertDialog nickname = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) nickname.findViewById(R.id.lab_dialog)).setText("新名字");
		nickname.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.until(() -> "新名字".equals(server.getString("nickname")));

		row(list, 1).findViewById(R.id.layout_sex).performClick();
		// The second choice stores sex 2 on the server.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Backend.until(() -> server.getInt("sex") == 2);

		row(list, 1).findViewById(R.id.layout_age).performClick();
		Dialog birthday = ShadowDialog.getLatestDialog();
		((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(2000, 4, 6);
		birthday.findViewById(R.id.btn_ok).performClick();
		Backend.until(() -> "2000-05-06".equals(server.getString("birthday")));
		// Born in 2000, the age is over 20, and the local profile must agree with the server's
		// value.
		Backend.until(() -> me.age == server.getInt("age") && me.age > 20);

		row(list, 2).findViewById(R.id.layout_permanentlocation).performClick();
		CityList cities = Robolectric.buildActivity(CityList.class, shadowOf(perfect).getNextStartedActivity()).setup().get();
		ListView citiesList = (ListView) cities.findViewById(R.id.city_listview);
		// The same list shows the provinces and, after a tap, that province's cities.
		citiesList.performItemClick(null, 4, 4); // 广东
		citiesList.performItemClick(null, 1, 1); // 深圳
		Backend.until(() -> cities.isFinishing());
		assertEquals("深圳", server.getString("city"));

		// Read before signing in, so the five-point bonus can be checked against it.
		int score = server.getInt("score");
		// The header is the laid-out child, not a rebuilt row, so its icon and score text show
		// what the screen itself changed.
		View header = list.getChildAt(0);
		header.findViewById(R.id.signin_icon).performClick();
		Backend.until(() -> SharedPreferencesUtils.isSignined(context));
		// Runs the UI updates posted after the server answered before they are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(score + 5, server.getInt("score"));
		assertEquals(score + 5, me.score);
		// Compares constant states, since two getDrawable calls return different objects for the
		// same resource.
		assertEquals(context.getResources().getDrawable(R.drawable.signined).getConstantState(),
				header.findViewById(R.id.signin_icon).getBackground().getConstantState());
		assertEquals(String.valueOf(score + 5), text(header, R.id.score_txt));
		assertEquals("新名字", text(row(list, 1), R.id.lab_nickname));
		assertEquals("深圳", text(row(list, 2), R.id.lab_permanentlocation));
	}

	private static Bitmap picture() {
		// A square picture, set straight into the form's static avatar without the crop flow.
		Bitmap bmp = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		return bmp;
	}

	@Test
	public void registrationFormRefusesAMissingNicknameOrAvatar() throws Exception {
		// The form reads its login type and login id from statics, so they are set before it is
		// built.
		Activity_Registe.login_type = "104";
		Activity_Registe.userId = "86" + newPhone();
		Activity_Registe.bmp_userIcon = null;
		Activity_Registe form = Robolectric.buildActivity(Activity_Registe.class).setup().get();
		form.city_lab.setText("上海");
		form.name_lab.setText("没头像");
		menu(form, 300);
		String refused = context.getString(R.string.myprofile_edit_incomplete_information);
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		Activity_Registe.bmp_userIcon = picture();
		form.name_lab.setText("");
		menu(form, 300);
		// Each press shows one toast; the second refusal is the second toast, and no screen was
		// started.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertNull(startedClass(form));
	}

	@Test
	public void olderProfileFormSavesThroughSaveOrUpdateUserJson() throws Exception {
		Backend.start();
		String phone = "86" + newPhone();
		Activity_Myprofile_edit.login_type = "104";
		Activity_Myprofile_edit.userId = phone;
		Activity_Myprofile_edit.bmp_userIcon = picture();
		Activity_Myprofile_edit form = Robolectric.buildActivity(Activity_Myprofile_edit.class).setup().get();
		form.name_lab.setText("老表单");
		form.city_lab.setText("上海");
		// Female is stored on the server as sex 2.
		form.radio_female.setChecked(true);
		menu(form, 300);
		Backend.until(() -> startedClass(form) != null);
		assertEquals(Activity_Home.class.getName(), startedClass(form));
		assertEquals(phone, ResourceManager.mMyProfile.tId);
		JSONObject stored = backend.Users.get(ResourceManager.mMyProfile.userId);
		assertEquals("老表单", stored.getString("nickname"));
		assertEquals(2, stored.getInt("sex"));
		assertEquals("上海", stored.getString("city"));
		assertNotEquals("", stored.getString("profileThumb"));
	}

	@Test
	public void newAvatarIsPickedCroppedAndUploaded() throws Exception {
		UserProfile me = Backend.signIn(context, "换头像");
		// Cleared first, so the avatar screen only closes because of the upload below.
		ResourceManager.isUserProfileUpdata = false;
		ActivityController<Activity_Usericon_cropper> c = Robolectric.buildActivity(Activity_Usericon_cropper.class).setup();
		// no avatar yet: the screen opens the photo picker by itself and its spinner hides
		Backend.until(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		assertEquals(Activity_Choosephotos.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, c.get().findViewById(R.id.loading_pro).getVisibility());
		// The test has consumed that first picker start; item 307 opens the picker again for
		// pickAndCrop to take.
		menu(c.get(), 307);
		Activity_Cropper cropper = pickAndCrop(c.get());
		Backend.until(() -> cropper.isFinishing());
		String thumb = backend.Users.get(me.userId).getString("profileThumb");
		assertNotEquals("", thumb);
		assertEquals(thumb, me.profileThumb);
		assertEquals(thumb, UserProfileDB.instance().queryUserProfileProfileThumb(me.userId));
		// back on the avatar screen, which closes now that the profile changed
		c.pause().resume();
		assertTrue(c.get().isFinishing());
	}

	private static void chooseInLatestDialog(int position) {
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.main_list);
		// Clicks the list row at this position; the row id is 0 and only the position counts.
		choices.performItemClick(null, position, 0);
	}

	@Test
	public void settingsStoreChatTypeAndLocationSharingOnTheServer() throws Exception {
		UserProfile me = Backend.signIn(context, "设置");
		Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		setting.findViewById(R.id.relativeLayout01).performClick();
		chooseInLatestDialog(1);
		// Choice 1 is stored on the server as chat type 1.
		Backend.until(() -> Integer.valueOf(1).equals(backend.Settings.chatType(me.userId)));
		// The label changes after the server answers, so posted work runs first.
		ShadowLooper.idleMainLooper();
		assertEquals(context.getString(R.string.myfaves), text(setting.getWindow().getDecorView(), R.id.who_say));
		assertEquals(1, SharedPreferencesUtils.getChatAuthority(context));

		boolean sharing = SharedPreferencesUtils.isShareLocation(context);
		setting.findViewById(R.id.relativeLayout03).performClick();
		// The server's value is 1 exactly when sharing was on before the tap: sharing true gives
		// server 1, while the preference turns false.
		Backend.until(() -> Integer.valueOf(sharing ? 1 : 0).equals(backend.Settings.showDistance(me.userId)));
		assertEquals(!sharing, SharedPreferencesUtils.isShareLocation(context));
	}

	@Test
	public void settingsRevertWhenTheServerRefuses() throws Exception {
		UserProfile me = Backend.signIn(context, "被拒");
		// A login id that does not match the account, so the server refuses the settings calls.
		me.tId = "not his login id";
		Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		setting.findViewById(R.id.relativeLayout01).performClick();
		chooseInLatestDialog(1);
		Backend.until(() -> context.getString(R.string.setting_chattype_failed).equals(ShadowToast.getTextOfLatestToast()));
		// The chat type stays at 0 and the label at everyone, as before the tap.
		assertEquals(0, SharedPreferencesUtils.getChatAuthority(context));
		assertEquals(context.getString(R.string.everyone), text(setting.getWindow().getDecorView(), R.id.who_say));

		boolean sharing = SharedPreferencesUtils.isShareLocation(context);
		setting.findViewById(R.id.relativeLayout03).performClick();
		// The preference flips at once; the following wait checks that the refusal flips it back
		// and nothing reaches the server.
		assertEquals(!sharing, SharedPreferencesUtils.isShareLocation(context));
		Backend.until(() -> SharedPreferencesUtils.isShareLocation(context) == sharing);
		assertNull(backend.Settings.showDistance(me.userId));
	}

	@Test
	public void settingsPushStyleUpdateCheckAndWhatsNew() throws Exception {
		Backend.signIn(context, "推送");
		Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		int style = SharedPreferencesUtils.getNotificationState(context);
		setting.findViewById(R.id.relativeLayout02).performClick();
		// The tap switches between styles 0 and 3.
		assertEquals(style == 0 ? 3 : 0, SharedPreferencesUtils.getNotificationState(context));

		setting.findViewById(R.id.relativeLayout09).performClick();
		Backend.until(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		setting.findViewById(R.id.relativeLayout08).performClick();
		assertEquals(Activity_WhatsNew.class.getName(), startedClass(setting));
	}

	@Test
	public void logoutTellsTheServerAndLeadsBackToLogin() throws Exception {
		UserProfile me = Backend.signIn(context, "退出");
		// Marks the user online first, so the logout's effect on the server can be seen.
		assertTrue(UpdataUtils.updateStatus(context, me.userId, 1, 0, 0, ""));
		assertTrue(backend.Users.online(me.userId));
		Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		setting.findViewById(R.id.logout).performClick();
		// Logout asks for confirmation in a dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(setting.isFinishing());
		assertFalse(SharedPreferencesUtils.getLoginState(context));
		Backend.until(() -> !backend.Users.online(me.userId));
		assertEquals(0, backend.Users.get(me.userId).getInt("status"));
		// the next start goes to login
		Activity_Start start = Robolectric.buildActivity(Activity_Start.class).setup().get();
		// The start screen moves on after a delay, so the clock is advanced two seconds.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(Activity_Login.class.getName(), startedClass(start));
	}

	/** The phone's contacts as Android's contacts provider answers them: one number per contact. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Filled by the test and read by the provider in the same process; each entry is a name
		 * and a number.
		 */
		static final List<String[]> contacts = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the caller's projection; selection, arguments and sort order are
			// ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < contacts.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++)
					row[k] = Phone.CONTACT_ID.equals(projection[k]) ? Long.valueOf(i)
							: Phone.DISPLAY_NAME.equals(projection[k]) ? contacts.get(i)[0] : contacts.get(i)[1];
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The contacts are read-only here: every write-side method returns null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	@Test
	public void boundPhoneListsTheContactsOnTheAppAndInvitesTheOthers() throws Exception {
		UserProfile me = Backend.signIn(context, "通讯录");
		String phone = newPhone(), friend = newPhone();
		// Cleared because the list is static and lives longer than a test.
		PhoneContacts.contacts.clear();
		PhoneContacts.contacts.add(new String[] { "我自己", phone });
		PhoneContacts.contacts.add(new String[] { "小王", friend });
		// Registered under the contacts authority, so the app's contact queries reach this class.
		Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);

		Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		setting.findViewById(R.id.relativeLayout_bindingCellphone).performClick();
		ActivityController<Activity_SmsVerification> sms = smsScreen(shadowOf(setting).getNextStartedActivity(), phone);
		Backend.until(() -> startedClass(sms.get()) != null);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The bound number is stored with the 86 prefix.
		assertEquals("86" + phone, backend.Settings.phone(me.userId));
		Intent toBook = shadowOf(sms.get()).getNextStartedActivity();
		assertEquals(Activity_SmsPhoneAddress.class.getName(), toBook.getComponent().getClassName());
		sms.destroy();

		Activity_SmsPhoneAddress book = Robolectric.buildActivity(Activity_SmsPhoneAddress.class, toBook).setup().get();
		ListView list = (ListView) book.findViewById(R.id.listView);
		Backend.until(() -> list.getAdapter() != null);
		// Four rows for the two contacts; the test reads the contacts at rows 1 and 3.
		assertEquals(4, list.getAdapter().getCount());
		View onApp = row(list, 1);
		assertEquals("我自己", text(onApp, R.id.tv_name));
		// The first contact's number is the user's own bound phone, so the row shows his nickname
		// and has no add button.
		assertEquals("逗萌昵称:通讯录", text(onApp, R.id.tv_nickname));
		assertEquals(View.GONE, onApp.findViewById(R.id.btn_add).getVisibility());
		View invite = row(list, 3);
		assertEquals("小王", text(invite, R.id.tv_name));
		// The second contact is not on the app, so its button starts an SMS invitation to that
		// number.
		invite.findViewById(R.id.btn_add).performClick();
		Intent sent = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("smsto:" + friend, sent.getDataString());
	}
}
