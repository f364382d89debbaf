/*
 * Verifies a phone number by SMS code through SMSSDK, then either returns the number to the caller
 * or binds it to the logged-in profile, as chosen by the "TYPE" extra. The number must match the
 * regex rule for its zone code, held in the static countryRules map that Activity_SmsCountry also
 * fills. If the map is empty, the first tap fetches the supported countries and the check runs
 * when they arrive. A successful code request registers a second event handler, starts a
 * once-per-second countdown on a background thread, and listens for the incoming SMS to fill the
 * code field. The menu's confirm item submits the code, and afterSubmit acts on the result.
 */
package cn.smssdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;
import cn.smssdk.gui.SMSReceiver;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.R;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_SmsVerification extends SherlockActivity implements View.OnClickListener {

	/**
	 * Country id picked in Activity_SmsCountry; it is reset in onCreate and read in onResume to
	 * update the label after returning.
	 */
	public static String currentId = null;
	/**
	 * Maps a zone code without "+" to its phone-number regex; shared with the country screen and
	 * kept for the life of the process.
	 */
	public static HashMap<String, String> countryRules;

	/**
	 * Handles country-list and code-request events; it is registered only between onResume and
	 * onPause.
	 */
	private EventHandler handler;
	/**
	 * Created once after the first successful code request and kept registered until onDestroy, so
	 * submit results arrive through it.
	 */
	private EventHandler handler_IdentifyNum;
	private OnSendMessageHandler osmHandler;
	private BroadcastReceiver smsReceiver;

	private TextView tv_country_num;
	private EditText et_write_phone;
	private EditText tv_verificationcode;
	private Button btn_next;
	private ImageView iv_clear;
	private LinearLayout layout_phone;

	private String currentCode = "86";
	private static final String DEFAULT_COUNTRY_ID = "42";
	private static final int RETRY_INTERVAL = 30;
	/**
	 * Seconds left before another code may be requested, counted down from RETRY_INTERVAL.
	 */
	private int time = 30;
	
	/**
	 * True from a code request until the countdown ends, the request fails, or the SMS code is
	 * read. It blocks new requests in next() and keeps the countdown thread looping, which is why
	 * the field is volatile.
	 */
	private volatile boolean isIdentifyNuming = false;
	
	/**
	 * 0 returns the verified number as a result; 1 binds it to the current profile.
	 */
	private int fromType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smsverification);
		
		SmssdkUtils.initSDK(this);
		String title  = getIntent().getStringExtra("TITLE");
		setTitle(title == null ? "手机号码验证" : title);
		fromType = getIntent().getIntExtra("TYPE", 0);
		// Cleared so that a country picked on an earlier visit is not applied again by onResume.
		currentId = null;
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
        if(Build.VERSION.SDK_INT < 14)
        	getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
        
		initView();
		setHandler();
		
		// The hint depends on the title text passed in by the caller.
		if("重新绑定".equals(title))
			et_write_phone.setHint("输入新的手机号码");
		else
			et_write_phone.setHint("输入手机号码");
	}

	private void initView() {
		layout_phone = (LinearLayout) findViewById(cn.smssdk.R.id.layout_phone);
		tv_country_num = (TextView) findViewById(cn.smssdk.R.id.tv_country_num);
		tv_verificationcode = (EditText) findViewById(cn.smssdk.R.id.verificationCode_txt);
		iv_clear = (ImageView) findViewById(cn.smssdk.R.id.iv_clear);
		btn_next = (Button) findViewById(cn.smssdk.R.id.btn_next);
		et_write_phone = (EditText) findViewById(cn.smssdk.R.id.et_write_phone);
		
		setLayoutParams();
		
		tv_country_num.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		String[] country = getCurrentCountry();
		setCurrentCountry(country);
	}

	private void setLayoutParams() {
		// The phone row spans the screen width minus 24dp, and its height is scaled from the large
		// input background. The code field and the button share that height, with widths scaled
		// from their own backgrounds.
		int max_w = Util.getscreenwidth(this) - Util.dip2px(this, 24.0f);
		int layout_h = getHeight(max_w, cn.smssdk.R.drawable.smssdk_input_bg_focus_large);
		
		LinearLayout.LayoutParams lp1 = (android.widget.LinearLayout.LayoutParams) layout_phone.getLayoutParams();
		lp1.height = layout_h;
		layout_phone.setLayoutParams(lp1);
		
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) tv_verificationcode.getLayoutParams();
		lp2.height = layout_h;
		lp2.width = getWidth(layout_h, cn.smssdk.R.drawable.smssdk_input_bg_focus);
		
		tv_verificationcode.setLayoutParams(lp2);
		
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) btn_next.getLayoutParams();
		lp3.height = layout_h;
		lp3.width = getWidth(layout_h, cn.smssdk.R.drawable.smssdk_next_bg);
		btn_next.setLayoutParams(lp3);
	}
	
	private int getHeight(int width, int resourceId){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		// Keeps the bitmap's aspect ratio with integer division; for example, a 600x100 image at
		// width 1056 gives 100*1056/600 = 176.
		return bitmap.getHeight() * width / bitmap.getWidth() ;
	}
	
	private int getWidth(int height, int resourceId){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		return bitmap.getWidth() * height / bitmap.getHeight() ;
	}

	private void setCurrentCountry(String[] country) {
		if(country != null){
			// Index 1 of the SDK country array is the zone code, so "86" is shown as "+86";
			// getCurCellPhone and checkPhoneNum strip the "+" again.
			currentCode = country[1];
			tv_country_num.setText("+" + currentCode);
		}else{
			tv_country_num.setText("选择国家");
		}
	}

	private String[] getCurrentCountry() {
		String[] country = null;
		// If neither network nor SIM gives an operator string, or no country matches it, the
		// country with DEFAULT_COUNTRY_ID is used.
		String mcc = getMCC();

		if (!TextUtils.isEmpty(mcc))
			country = SMSSDK.getCountryByMCC(mcc);

		if (country == null) {
			country = SMSSDK.getCountry(DEFAULT_COUNTRY_ID);
		}
		return country;
	}

	private String getMCC() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The network operator is preferred; the SIM operator is the fallback when the network
		// gives an empty string.
		String networkOperator = tm.getNetworkOperator();
		if (!TextUtils.isEmpty(networkOperator)) {
			return networkOperator;
		}
		return tm.getSimOperator();
	}

	private void setHandler() {
		handler = new EventHandler() {
			public void afterEvent(final int event, final int result, final Object data) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 获取国家列表完成
								onCountryListGot((ArrayList<HashMap<String, Object>>) data);
							} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								afterVerificationCodeRequested();
							}
						} else {
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)
								isIdentifyNuming = false;
							// A UserInterruptException on a code request shows nothing. Other
							// failures try to read a "detail" field from the exception message as
							// JSON and show it, and any parse error is only logged.
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && data != null && data instanceof UserInterruptException) {
								// request interrupted by the user, nothing to show
							} else {
								try {
									((Throwable) data).printStackTrace();
									Throwable throwable = (Throwable) data;
									String des = new JSONObject(throwable.getMessage()).optString("detail");
									if (!TextUtils.isEmpty(des)) {
										Toast.makeText(Activity_SmsVerification.this, des, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			}
		};
	}

	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
		for (HashMap<String, Object> country : countries) {
			String code = (String) country.get("zone");
			String rule = (String) country.get("rule");
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule))
				continue;

			if(countryRules == null) countryRules = new HashMap<String, String>();
			countryRules.put(code, rule);
		}
		// After the rules arrive, the check that next() postponed resumes with the current field
		// values; whitespace is removed, so "138 0013 8000" becomes "13800138000".
		String phone = et_write_phone.getText().toString().trim().replaceAll("\\s*", "");

		String code = tv_country_num.getText().toString().trim();
		checkPhoneNum(phone, code);
	}

	private void afterVerificationCodeRequested() {
		setHandler_IdentifyNum();
		setSMSReceiver();
	}
	
	private void setSMSReceiver(){
		// Registered once per activity and unregistered in onDestroy.
		if(smsReceiver == null){
			smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
				
				@Override
				public void onReadVerifyCode(final String verifyCode) {
					runOnUiThread(new Runnable() {
						public void run() {
							tv_verificationcode.setText(verifyCode);
							isIdentifyNuming = false;
							// Reading the code ends the countdown early and re-enables the button
							// for a new request.
							btn_next.setText("重新获取");
							btn_next.setEnabled(true);
						}
					});
				}
			});
			
			registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		}
	}

	private void setHandler_IdentifyNum() {
		// Already registered: its afterGet starts the countdown for this request.
		if (handler_IdentifyNum != null)
			return;
		handler_IdentifyNum = new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 验证完成
					afterSubmit(result, data);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					afterGet(result, data);
				}
			}
		};
		SMSSDK.registerEventHandler(handler_IdentifyNum);
		// For the first request the countdown starts here; for later ones afterGet starts it.
		countDown();
	}

	private void countDown() {
		// The background loop posts one tick per second while the flag holds. Each tick checks the
		// flag again, because it may have been cleared between posting and running.
		new Thread() {
			public void run() {
				while (isIdentifyNuming) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isIdentifyNuming)
								return;
							time--;
							// Starting from 30, the 30th tick reaches 0; the button is then
							// re-enabled and time is reset to 30 for the next request.
							if (time == 0) {
								isIdentifyNuming = false;
								btn_next.setText("重新获取");
								btn_next.setEnabled(true);
								time = RETRY_INTERVAL;
							} else {
								btn_next.setText(time + "");
							}
						}
					});

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private void afterSubmit(final int result, final Object data) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (result == SMSSDK.RESULT_COMPLETE) {
					// A non-null map means the code was accepted; its "country" and "phone"
					// entries are used for binding.
					HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
					if (phoneMap != null) {
						switch(fromType){
						case 0://登录注册的验证
							toLogin();
							break;
						case 1://绑定手机的验证
							bindingCellphone(phoneMap);
							break;
						}
					}
					
				} else {
					((Throwable) data).printStackTrace();
					Toast.makeText(Activity_SmsVerification.this, "验证码不正确，请重新输入", Toast.LENGTH_SHORT).show();	
				}
			}
		});
	}
	
	private void toLogin(){
		Intent i = new Intent();
		i.putExtra("SMS_SUCC", true);
		i.putExtra("cellphone", getCurCellPhone());
		// Returns result code 100 with SMS_SUCC and the number with its zone prefix, for example
		// "8613800138000".
		setResult(100, i);
		onBackPressed();
	}
	
	private void bindingCellphone(HashMap<String, Object> phoneMap){
		String country = (String) phoneMap.get("country");
		String phone = (String) phoneMap.get("phone");
		// Profile details go to SMSSDK first. Binding then runs on a background thread, using the
		// number rebuilt from the fields rather than the one in phoneMap.
		registerUser(country, phone);
		new Thread(){
			public void run(){
				String code = tv_country_num.getText().toString().trim();
				String phone = et_write_phone.getText().toString().trim().replaceAll("\\s*", "");
				if (code.startsWith("+")) {
					code = code.substring(1);
				}
				final boolean flag = CommonUtils.bindingCellphone(Activity_SmsVerification.this, ResourceManager.mMyProfile.userId, code + phone);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Activity_SmsVerification.this, flag ? "绑定成功" : "绑定失败", Toast.LENGTH_SHORT).show();
						if (flag){
							startActivity(new Intent(Activity_SmsVerification.this, Activity_SmsPhoneAddress.class));
							overridePendingTransition(cn.smssdk.R.anim.slide_in_from_right, android.R.anim.fade_out);
						}
						// The screen closes whether or not binding succeeded; on success the
						// address screen is opened first.
						onBackPressed();
					}
				});
			}
		}.start();		
	}
	
	private void registerUser(String country, String phone) {
		String uid = ResourceManager.mMyProfile.userId;
		String nickName = ResourceManager.mMyProfile.nickname;
		String avatar = ResourceManager.mMyProfile.profileThumb;
		SMSSDK.submitUserInfo(uid, nickName, avatar, country, phone);
	}

	private void afterGet(final int result, final Object data) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (result == SMSSDK.RESULT_COMPLETE) {
					Toast.makeText(Activity_SmsVerification.this, "验证码已发送", Toast.LENGTH_SHORT).show();
					// Restarts the countdown at the full interval for this request.
					time = RETRY_INTERVAL;
					countDown();
				} else {
					((Throwable) data).printStackTrace();
					Throwable throwable = (Throwable) data;
					try {
						// The failure message is parsed as JSON for "detail"; when that is missing
						// or the message is not JSON, a generic network toast is shown instead.
						JSONObject object = new JSONObject(throwable.getMessage());
						String des = object.optString("detail");
						if (!TextUtils.isEmpty(des)) {
							Toast.makeText(Activity_SmsVerification.this, des, Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(Activity_SmsVerification.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on resume and removed on pause, so country-list and code events reach only
		// the visible screen.
		SMSSDK.registerEventHandler(handler);
		if (currentId != null) {
			String[] country = SMSSDK.getCountry(currentId);
			setCurrentCountry(country);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(handler);
	}

	public void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(handler_IdentifyNum);
		// smsReceiver stays null until a code has been requested.
		if(smsReceiver != null)
			unregisterReceiver(smsReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.smssdk.R.id.btn_next:
			next();
			break;
		case cn.smssdk.R.id.tv_country_num:
			toChooseCountry();
			break;
		case cn.smssdk.R.id.iv_clear:
			et_write_phone.getText().clear();
			break;
		}
	}
		
	private void toChooseCountry(){
		startActivity(new Intent(this, Activity_SmsCountry.class));
		overridePendingTransition(cn.smssdk.R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	
	private void next(){
		// Taps are ignored while a request or countdown is in progress.
		if (!isIdentifyNuming) {
			Util.closeKeyboard(this);
			String phone = et_write_phone.getText().toString().trim().replaceAll("\\s*", "");
			String code = tv_country_num.getText().toString().trim();
			// Without rules, the tap only fetches the countries; handler then calls
			// onCountryListGot, which runs the check.
			if(countryRules != null && countryRules.size()>0){
				tv_verificationcode.setText("");
				checkPhoneNum(phone, code);
			}else{
				SMSSDK.getSupportedCountries();
			}
		}
	}
	
	private void checkPhoneNum(String phone, String code) {
		if (code.startsWith("+")) {
			code = code.substring(1);
		}
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The rule is looked up by the zone code with "+" removed, so "+86" becomes "86"; an
			// unknown zone gets the same toast as a mismatch.
			String rule = countryRules.get(code);
			if (rule == null) {
				Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			// matches() requires the whole number to fit the rule, not just a part of it.
			Pattern p = Pattern.compile(rule);
			Matcher m = p.matcher(phone);
			if (!m.matches()) {
				Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Set before the request so that taps during it are ignored; handler clears it on failure.
		isIdentifyNuming = true;
		SMSSDK.getVerificationCode(code, phone.trim(),osmHandler);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) { 
		menu.clear();
		// 328 is the item id that onOptionsItemSelected matches to call submit.
		menu.add(0, 328, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true; 
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 328:
			submit();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	private void submit(){
		String verificationCode = tv_verificationcode.getText().toString().trim();
		String code = tv_country_num.getText().toString().trim();
		String phone = et_write_phone.getText().toString().trim().replaceAll("\\s*", "");
		if (code.startsWith("+")) {
			code = code.substring(1);
		}
		if (!TextUtils.isEmpty(verificationCode)) {
			// The result arrives as EVENT_SUBMIT_VERIFICATION_CODE and is handled by afterSubmit.
			SMSSDK.submitVerificationCode(code, phone, verificationCode);
		} else {
			Toast.makeText(Activity_SmsVerification.this, "填写验证码", Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	private String getCurCellPhone(){
		String code = tv_country_num.getText().toString().trim();
		String phone = et_write_phone.getText().toString().trim().replaceAll("\\s*", "");
		if (code.startsWith("+")) {
			code = code.substring(1);
		}
		// For example, "+86" and "138 0013 8000" give "8613800138000".
		return code + phone;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, cn.smssdk.R.anim.slide_out_to_right);
	}
}
