/*
 * Signs a user in through Sina Weibo, QZone or Renren authorization via ShareSDK, or through an
 * SMS verification screen, then posts the resulting id to the server login endpoint on a
 * background thread. Each button sets login_type before starting its flow. That code is sent to
 * the server, saved to preferences and read again by the handler and autoFollowSinaWeibo. The
 * worker thread does not touch views; it reports each outcome as a message code to handler. The
 * handler runs on the main thread and either shows an error, opens the home or registration
 * screen, or shows the locked-account dialog.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.smssdk.ui.Activity_SmsVerification;

import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.AES;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MapUtils;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CustomEditText;
import com.velvatra.honey.db.UserProfileDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Login extends Activity implements OnClickListener {
	private Button btn_qq;
	private Button btn_sina;
	private Button btn_renren;
	private Button btn_sms;
	private RelativeLayout loading_layout;
	private TextView state_txt;
	private ImageView bee_icon;
	/**
	 * Request code for the SMS verification screen, so onActivityResult can tell its result apart.
	 */
	private final int SMS_LOGIN_RESULT = 100;
	/**
	 * Login type code sent to the server: 101 Sina Weibo, 102 QZone, 103 Renren, 104 SMS. onClick
	 * overwrites it before each flow starts.
	 */
	private String login_type = "101";
	/**
	 * Phone number returned by SMS verification; kept here because the registration branch of the
	 * handler reads it after login finishes.
	 */
	private String photoNum = "";
	/**
	 * When set, login returns without doing anything; it is set before the request and cleared
	 * after it, whatever the outcome.
	 */
	private boolean isRunning = false;
	/**
	 * Never reset, so the follow in autoFollowSinaWeibo is attempted at most once per activity
	 * instance.
	 */
	private boolean isFollowingSinaWeibo = false;
	protected Dialog mBoxLockedDialog;

	/**
	 * Message codes posted to handler; each value must stay distinct from the others.
	 */
	private final int ACCOUNT_LOCKED = 5;
	
	private final int LOGIN_SUCC = 0;
	private final int LOGIN_FAILED = 1;
	private final int LOGIN_SUCCTO_EDIT =2;
	private final int LOGIN_START =3;
	private final int LOGIN_TIMEOUT =4;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initView();
		
		// A caller can start this screen with isLocked true to show the locked-account dialog at
		// once.
		boolean isLocked = this.getIntent().getBooleanExtra("isLocked",false);
		if(isLocked)
		{
			showlockeddialog();
		}
	}
	
	private void initView(){
		loading_layout = (RelativeLayout)findViewById(R.id.loading_layout);
		state_txt = (TextView)findViewById(R.id.state_txt);
		bee_icon = (ImageView)findViewById(R.id.bee_icon);
		btn_sina = (Button)findViewById(R.id.btn_sina);
		btn_qq = (Button)findViewById(R.id.btn_qq);
		btn_renren = (Button)findViewById(R.id.btn_renren);
		btn_sms = (Button)findViewById(R.id.btn_sms);
		
		ViewGroup.LayoutParams params = bee_icon.getLayoutParams();
		// Height is 506/960 of the screen width, multiplied before dividing to keep integer
		// precision: a 1080 px wide screen gives 1080*506/960 = 569.
		params.height = Util.getscreenwidth(getApplicationContext()) * 506 /960 ;
		bee_icon.setLayoutParams(params);
		bee_icon.setBackgroundDrawable(Util.getDrawable(this, R.drawable.activity_login_beeicon));
		
		btn_sina.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		btn_renren.setOnClickListener(this);
		btn_sms.setOnClickListener(this);
	}
	
	private void showLoading(){
		// The isShown check keeps repeated calls from resetting the overlay; making it clickable
		// lets it consume touches on its area while loading.
		if(!loading_layout.isShown()){
			loading_layout.setVisibility(View.VISIBLE);
			loading_layout.setClickable(true);
			state_txt.setText("正在登录...");
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// The SDK is initialized on every click, before any getPlatform call below.
		ShareSDK.initSDK(this);
		switch (v.getId()) {
			case R.id.btn_qq:
				login_type = "102";
				authorize(ShareSDK.getPlatform(this, QZone.NAME));
				break;
			case R.id.btn_sina:
				login_type = "101";
				authorize(ShareSDK.getPlatform(this, SinaWeibo.NAME));
				break;
			case R.id.btn_renren:
				login_type = "103";
				authorize(ShareSDK.getPlatform(this, Renren.NAME));
				break;
			case R.id.btn_sms:
				login_type = "104";
				SMSLogin();
				break;
		}
	}
	
	/**
	 * Called at the end of every login attempt, but follows the fixed account only when the type
	 * is Sina Weibo. The flag is set before the type check, so a first call with another type also
	 * blocks later follows.
	 */
	public void autoFollowSinaWeibo(){
		if(isFollowingSinaWeibo == false){
			isFollowingSinaWeibo= true;
			if(login_type.equals("101")){
				final String account = "service@app.example";
				Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
				weibo.followFriend(account);
			}
		}
	}
	
	public void autoLogin(){
		View layout = LayoutInflater.from(this).inflate(R.layout.normal_dialog_edit, null);
		final CustomEditText signature_lab = (CustomEditText)layout.findViewById(R.id.lab_dialog);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(layout)
				.setPositiveButton(getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,int which) {
						String content = signature_lab.getText().toString();
						new Thread(){
							@Override
							public void run() {
								// login does blocking network I/O, so it runs on a new thread; the
								// typed number gets the 86 prefix and no platform is passed.
								login(null, "86" + content);
							}
						}.start();	
						dialog.dismiss();
					}
				})
				.setNegativeButton(getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void SMSLogin() {
		// The verification result comes back through onActivityResult with SMS_LOGIN_RESULT.
		Intent intent = new Intent(this, Activity_SmsVerification.class);
		intent.putExtra("TITLE", "手机注册");
		intent.putExtra("TYPE", 0);
		startActivityForResult(intent, SMS_LOGIN_RESULT);
		overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SMS_LOGIN_RESULT) {
			// A null result intent is ignored and the screen stays as it is; a returned intent
			// without SMS_SUCC true is reported as a failed login.
			if (data != null) {
				boolean isSucc = data.getBooleanExtra("SMS_SUCC", false);
				if(isSucc){
					photoNum = data.getStringExtra("cellphone");                            
					
					new Thread(){
						@Override
						public void run() {
							login(null, photoNum);
						}
					}.start();
				}else{
					handler.sendEmptyMessage(LOGIN_FAILED);
				}
				
			}
		}
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Analytics session tracking; the onResume and onPause calls must stay paired.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	/**
	 * Shows the overlay, and removes any stored authorization so the user authorizes again. Then
	 * it installs the listener and requests the current user's info with SSO allowed; the listener
	 * results lead either to login on a new thread or to LOGIN_FAILED.
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			showLoading();
			if(plat.isValid())
			{
				plat.removeAccount();
			}
			
			plat.setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform platform, int action,Throwable t) {
					// Even on an error, a platform that still holds a valid authorization goes on
					// to log in with its stored user id.
					if(platform != null && platform.isValid())
					{
						new Thread(){
							@Override
							public void run() {
								login(platform, platform.getDb().getUserId());
							}
						}.start();
					}else{
						handler.sendEmptyMessage(LOGIN_FAILED);
					}
					t.printStackTrace();
				}
				public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
					// Only a completed user-info request leads to login; any other action counts
					// as failure.
					if (action == Platform.ACTION_USER_INFOR) {
						new Thread(){
							@Override
							public void run() {
								login(platform, platform.getDb().getUserId());
							}
						}.start();
					}else{
						handler.sendEmptyMessage(LOGIN_FAILED);
					}
				}
				public void onCancel(Platform platform, int action) {
					handler.sendEmptyMessage(LOGIN_FAILED);
				}
			});
			plat.SSOSetting(true);
			plat.showUser(null);
		}
	}
	
	/**
	 * Must run off the main thread. Results are reported only through handler messages, and each
	 * path ends in exactly one outcome message after LOGIN_START.
	 */
	private void login(Platform platform, String userId){
		if(isRunning == false){
			isRunning = true;
			handler.sendEmptyMessage(LOGIN_START);
			HttpPost httpPost = new HttpPost(MainParameter.SERVER_ADDRESS + "HC_APPClient/client-method/login.json");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The raw user id is sent through AES.getTId_Login, with the encrypt flag set to 1.
			params.add(new BasicNameValuePair("tId", AES.getTId_Login(userId)));
			params.add(new BasicNameValuePair("encrypt", "1"));
			params.add(new BasicNameValuePair("type", login_type));
			HttpClient client = new DefaultHttpClient();
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// Ten-second connect and read limits. Only a connect timeout maps to
				// LOGIN_TIMEOUT; a read timeout falls into the general catch and becomes
				// LOGIN_FAILED.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 10 * 1000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 10 * 1000);
				HttpResponse httpResponse = client.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					System.out.println(strResult);
					JSONObject json = new JSONObject(strResult);
					// resp_code 0 is success. Only the first user is read, so an empty users array
					// throws and ends as LOGIN_FAILED.
					if (json.getInt("resp_code") == 0) {
						JSONObject jsonObject = json.getJSONObject("body");
						JSONArray jsonArray = jsonObject.getJSONArray("users");
						JSONObject jsonObject_ = (JSONObject)jsonArray.get(0);
						// A userId of 0 means the server has no account for this id, so the user
						// is sent to registration instead.
						if(jsonObject_.getInt("userId") !=0){
							ResourceManager.mMyProfile = new UserProfile();
							ResourceManager.mMyProfile.userId = String.valueOf(jsonObject_.getInt("userId"));						
							ResourceManager.mMyProfile.nickname = jsonObject_.getString("nickname").replaceAll("\r|\n", "");
							ResourceManager.mMyProfile.profileThumb = jsonObject_.getString("profileThumb");
							ResourceManager.mMyProfile.isShield = jsonObject_.getInt("isShield");
							// Defaults to the id passed in; it is replaced below only if the
							// server returns a non-empty tId.
							ResourceManager.mMyProfile.tId = userId;
							// A missing cellphone key throws and also skips the tId step. The
							// error is swallowed, so the profile keeps the values already set.
							try{
								String cellphone = jsonObject_.getString("cellphone");
								if(cellphone != null && cellphone.length() > 0){
									SharedPreferencesUtils.saveCellPhone(this, cellphone);
								}else{
									SharedPreferencesUtils.clearCellPhone(this);
								}
								String tId = jsonObject_.getString("tId");
								if(tId.length() > 0){
									ResourceManager.mMyProfile.tId = AES.getRealTId(tId);
								}
							}catch(Exception e){
								
							}
							// An isShield value of 1 marks a locked account: no login state or
							// profile is saved, and only the dialog is shown.
							if(ResourceManager.mMyProfile.isShield == 1){
								handler.sendEmptyMessage(ACCOUNT_LOCKED);
							}else{
								//  本地登录 状态
								SharedPreferencesUtils.saveLoginUserId(getApplicationContext(), ResourceManager.mMyProfile.userId);
								SharedPreferencesUtils.saveLoginState(getApplicationContext(), true);   // 设置登录状态
								SharedPreferencesUtils.saveLoginType(getApplicationContext(), login_type);  //第三方登录类型		
								// Updates or inserts the profile, so the local table keeps one row
								// per userId.
								if(UserProfileDB.instance().isUserProfileExist(ResourceManager.mMyProfile.userId) ){
									UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
								} else {
									UserProfileDB.instance().addUserProfile(ResourceManager.mMyProfile);
								}
								handler.sendEmptyMessage(LOGIN_SUCC);
							}
						}
						else{
							// The registration path carries the platform in the message; for SMS
							// logins it is null.
							Message mMessage = new Message();
							mMessage.what =LOGIN_SUCCTO_EDIT;
							if(platform!=null)
							{
							mMessage.obj = platform;
							}else{
								mMessage.obj = null;
							}
							handler.sendMessage(mMessage);
						}
					}else{
						String errMessage = json.getString("resp_msg");
						Log.e("...login....", errMessage);
						handler.sendEmptyMessage(LOGIN_FAILED);
					}
				}else{
					handler.sendEmptyMessage(LOGIN_FAILED);
				}
				
			}catch (ConnectTimeoutException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(LOGIN_TIMEOUT);
			}catch (Exception ex) {
				ex.printStackTrace();
				handler.sendEmptyMessage(LOGIN_FAILED);
			}finally {
				// Releases the client's connections on every outcome, including exceptions.
				client.getConnectionManager().shutdown();
			}
			// Reached after any Exception, because both catch blocks handle it, so a failed
			// attempt does not block later logins.
			isRunning = false;
			autoFollowSinaWeibo();
		}
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LOGIN_SUCC:
					state_txt.setText("登录成功，正在加载数据...");	
					new MapUtils(Activity_Login.this, 1);
					Intent intent = new Intent(Activity_Login.this, Activity_Home.class);
					startActivity(intent);
					finish();					
					break;
				case LOGIN_FAILED:
					state_txt.setText("登录失败,请检查网络连接是否正常");	
					loading_layout.setVisibility(View.GONE);
					Toast.makeText(Activity_Login.this, "登录失败,请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
					break;
				case LOGIN_TIMEOUT:
					Toast.makeText(Activity_Login.this, "连接服务器超时,请稍候尝试", Toast.LENGTH_SHORT).show();
					loading_layout.setVisibility(View.GONE);
					break;
				case LOGIN_SUCCTO_EDIT:
					// Registration reads its inputs from static fields rather than intent extras,
					// so they must be set before startActivity. Platform logins pass the platform,
					// and SMS logins pass the phone number as userId.
					if(login_type.equals("104") == false){
						Platform platform = (Platform)msg.obj;
						Activity_Registe.platform = platform;
					}else{
						Activity_Registe.userId = photoNum;
						Activity_Registe.platform =null;
					}
					Activity_Registe.login_type = login_type;
					Intent mIntent =new Intent(Activity_Login.this,Activity_Registe.class);
					startActivity(mIntent);
					finish();
					break;
				case LOGIN_START:
					showLoading();
					break;
				case ACCOUNT_LOCKED:
					loading_layout.setVisibility(View.GONE);
					showlockeddialog();
					break;
			}
		}
	};
	
	/**
	 * Touching outside does not close the dialog; the OK button dismisses it through
	 * mBoxLockedDialog, which is assigned before show.
	 */
	private void showlockeddialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate
				(R.layout.normal_notification_dialog, null);
		Button btn_ok = (Button)v.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBoxLockedDialog.dismiss();
			}
		});
		builder.setView(v);
		mBoxLockedDialog = builder.create();
		mBoxLockedDialog.setCanceledOnTouchOutside(false);
		mBoxLockedDialog.show();
	}
}
