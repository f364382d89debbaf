/*
 * Collects a new user's nickname, avatar, birthday, city and sex after a third-party login and
 * registers them with the server. Other screens hand values in through static fields (platform,
 * login_type, bmp_userIcon, cityName), which are read in initView and onResume and cleared in
 * onDestroy. submit checks the form, locks the save controls and starts a worker thread that posts
 * the form, parses the JSON reply and stores the profile in ResourceManager, SharedPreferences and
 * UserProfileDB. The thread reports LOGIN_SUCC, LOGIN_FAILED or LOGIN_TIMEOUT to the main-thread
 * handler, which opens Activity_Home or shows a failure dialog that leads back to Activity_Login.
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
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.citys.CityList;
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Myprofile_edit extends SherlockActivity implements MapUtils.MapLocationListener {
	RadioButton radio_male,radio_female;
	
	/**
	 * A non-empty value is copied into city_lab on the next onResume and then reset to "", so each
	 * pick is applied once.
	 */
	public static String cityName="";
	CircleImageView UserIcon;
	
	/**
	 * Required by submit; sent as Base64 PNG, then recycled and set to null in onDestroy.
	 */
	public static Bitmap bmp_userIcon=null;
	//第三方登录平台的用户id
	public static String userId;
	/**
	 * Sent as the "type" form field and saved with the login state; "104" makes the nickname a
	 * manual entry and skips reading the platform user id.
	 */
	public static String login_type="101" ;       //用户登录方式
	public static Platform platform;
	
	DatePicker datePicker;
	TextView dateofbirth_lab;
	Button btn_save;
	EditText name_lab;
	TextView city_lab;
	
	Dialog dialog=null;	
	Dialog DatePickerDialog=null;
	
	
	private int deviceType=1;
	private String phoneIdent=null;
	/**
	 * While true the save menu item is left out of the menu; showFailedDialog sets it back to
	 * false.
	 */
	private boolean isRunning=false;//是否正在提交用户资料中
	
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
		
		phoneIdent=getMyUUID();//获取UUID
		
		initView();
	}

	/**
	 * Builds a per-device id from three device identifiers; String.hashCode is deterministic, so
	 * the same identifiers always give the same UUID text.
	 */
	private String getMyUUID(){ 
		 TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE); 
		 
		 String tmDevice, tmSerial, androidId; 
		 // Concatenating with "" turns a null identifier into the text "null", so hashCode can
		 // still be called on it.
		 tmDevice = "" + tm.getDeviceId(); 
		 tmSerial = "" + tm.getSimSerialNumber(); 
		 androidId = "" + Settings.Secure.getString(getContentResolver(), 
		                   Settings.Secure.ANDROID_ID); 
		  
		 // The Android ID hash becomes the high 64 bits; the device id hash shifted left 32 and
		 // OR'd with the SIM serial hash becomes the low 64 bits.
		 UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode()); 
		 String uniqueId = deviceUuid.toString(); 
 
		  Log.e("debug", "uuid="+uniqueId); 
		  return uniqueId; 
	}

	private void initView() {
		btn_save=(Button)findViewById(R.id.btn_save);
		btn_save.setClickable(true);
		
		UserIcon=(CircleImageView)this.findViewById(R.id.UserIcon);		
		
		UserIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		
				Crop.toChoosePicFromEdit(Activity_Myprofile_edit.this);
			}
		});
		
		radio_male=(RadioButton)findViewById(R.id.radio_male);
		radio_female=(RadioButton)findViewById(R.id.radio_female);
		
		dateofbirth_lab=(TextView)findViewById(R.id.dateofbirth_lab);
		// showDatePicker splits this text on ResourceManager.date_separator into year, month and
		// day, so every value here must keep that three-part form.
		dateofbirth_lab.setText("1995-01-01");
		dateofbirth_lab.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});	
			
		name_lab=(EditText)findViewById(R.id.name_lab);	
		
		city_lab=(TextView)findViewById(R.id.city_lab);		
		city_lab.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(Activity_Myprofile_edit.this, CityList.class);
				mIntent.putExtra(CityList.FROMACTIVITY, CityList.ACTIVITY_MYPROFILE_EDIT);
				startActivity(mIntent);
			}
		});	
		
		UserIcon.setImageResource(R.drawable.myprofile_edit_addusericon_grey);
		
		if(platform!=null)
			name_lab.setText(platform.getDb().getUserName());
		
		// For type "104" the prefilled platform name is cleared; every other type needs a platform
		// user id, or the screen returns to Activity_Login.
		if(login_type.equals("104")){//这种登录方式需手动输入昵称
			name_lab.setText("");
		}else{
			
			if(platform != null && platform.getDb() != null)
				userId=platform.getDb().getUserId();
			else{
				Toast.makeText(this, "获取第三方登录信息失败", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this,Activity_Login.class));
				finish();
			}
		}
		
		// Without a cached location a MapUtils lookup is started with this activity as its
		// MapLocationListener, so a found city can arrive through onComplete.
		if(MapUtils.getLocation()==null)
			new MapUtils(this,false);
		else
			city_lab.setText(MapUtils.getLocation().getCity());
	}
	
	private void showDatePicker() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		View v= LayoutInflater.from(this).inflate(R.layout.activity_myprofile_edit_datedialog, null);
		datePicker= (DatePicker) v.findViewById(R.id.datePicker);
    	
    	// setMaxDate is only used above SDK 13; on older systems the Util.isDateOverNow check in
    	// onDateChanged keeps future dates out of the label.
    	if (Build.VERSION.SDK_INT > 13)
			datePicker.setMaxDate(System.currentTimeMillis());//不能选择比当前时间晚的日期
    	
    	String dateString= dateofbirth_lab.getText().toString();    	
	    String[] dates=dateString.split(ResourceManager.date_separator);
    	int year = Integer.valueOf(dates[0]);   
        // DatePicker months count from zero, so "01" becomes 0.
        int monthOfYear = Integer.valueOf(dates[1])-1;   
        int dayOfMonth = Integer.valueOf(dates[2]);   
	    
	    datePicker.init(year, monthOfYear, dayOfMonth,new DatePicker.OnDateChangedListener() {
 
			@Override
			public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, so monthOfYear 8 gives "09" after padding and 9 gives
				// "10" with no padding.
				String m = new StringBuilder().append(monthOfYear+1).toString();
				if(monthOfYear < 9)
					m = "0" + m;
				
				String d = new StringBuilder().append(dayOfMonth).toString();
				if(dayOfMonth < 10)
					d = "0" + d;
				
				String date_str = new StringBuilder().append(year)
						.append(ResourceManager.date_separator).append(m)
						.append(ResourceManager.date_separator).append(d).toString();
				if(!Util.isDateOverNow(date_str))
					dateofbirth_lab.setText(date_str);					
			}
		});	
	    
	   
		builder.setView(v);
    	DatePickerDialog=builder.create();
    	DatePickerDialog.setCanceledOnTouchOutside(true);
    	DatePickerDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();

		// Item id 300 is handled in onOptionsItemSelected; hiding it while a request runs keeps a
		// second submit from the menu out.
		if(!isRunning)
			menu.add(0, 300, 0, this.getResources().getString(R.string.myprofile_edit_save)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 300:
			submit();
			break;			
		// The Up button acts like Back, which returns to the login screen.
		case android.R.id.home:
			onBackPressed();
			break;
			
		}
		return true;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			submit();
			break;

		default:
			break;
		}		
	}
	
	private void submit(){
		// Nickname, city and avatar are required; birthday always has a value and sex falls back
		// to "1".
		if(name_lab.getText().toString().length()==0 || city_lab.getText().toString().length()==0 || bmp_userIcon==null){
			Toast.makeText(Activity_Myprofile_edit.this, getString(R.string.myprofile_edit_incomplete_information), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Menu item and button are disabled before the thread starts, so a second tap cannot send
		// a second request while the first runs.
		isRunning=true;
		supportInvalidateOptionsMenu();
		showLoadingDialoog();
		btn_save.setClickable(false);
		btn_save.setText("正在提交...");
		saveOrUpdateUser();//提交个人资料
	}
	
	/**
	 * Message codes the worker thread posts to handler.
	 */
	private final int LOGIN_SUCC=0;
	private final int LOGIN_FAILED=1;
	private final int LOGIN_TIMEOUT=2;
	
	private void showFailedDialog(String title,String msg) {
		// The OK-only dialog can also be closed by a tap outside, so the form is made usable
		// again here rather than in onCancel, which that dialog never calls.
		isRunning=false;
		supportInvalidateOptionsMenu();
		btn_save.setClickable(true);
		btn_save.setText(getString(R.string.myprofile_edit_save));
		DialogUtils.showNormalDialog(Activity_Myprofile_edit.this, true, title, msg, new DialogUtils.NormalDialogListener() {
			@Override
			public void onOK() {
				startActivity(new Intent(Activity_Myprofile_edit.this,Activity_Login.class));
				// Leaving with OK abandons this form and sends the user back to login.
				finish();
			}
			@Override
			public void onCancel() {}
		});
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch views and dialogs for the worker thread.
	 */
	protected Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);   //执行父类的方法
	        switch(msg.what){
	        case LOGIN_SUCC:
	        	if(dialog!=null)dialog.dismiss();

	        	new MapUtils(Activity_Myprofile_edit.this,1);
	        	
				Intent intent=new Intent(Activity_Myprofile_edit.this,Activity_Home.class);
	    		startActivity(intent);
	    		finish();		    			    	
	    		break;
	        case LOGIN_FAILED:	        	
	        	if(dialog!=null)dialog.dismiss();
	        	showFailedDialog("提交失败", "提交个人资料失败,请检查网络连接是否正常");
	        	
	        	break;
	        case LOGIN_TIMEOUT:
	        	if(dialog!=null)dialog.dismiss();
	        	showFailedDialog("提交超时", "提交个人资料超时,请检查网络连接是否正常");
	        	
	        	break;

	        }
	    }
	};
	
	private void saveOrUpdateUser(){
		 new Thread(){
				@Override
		        public void run() {
					HttpClient client = new DefaultHttpClient();
					try {
						HttpPost httpPost;
						   
						httpPost = new HttpPost(MainParameter.SERVER_ADDRESS+"HC_APPClient/client-method/saveOrUpdateUser.json");
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// Always "0"; the real id is taken from the reply.
						params.add(new BasicNameValuePair("userId", "0"));	
						params.add(new BasicNameValuePair("nickname", name_lab.getText().toString()));
						params.add(new BasicNameValuePair("phoneIdent", phoneIdent));	         
						params.add(new BasicNameValuePair("deviceType", deviceType+""));	    	   
						params.add(new BasicNameValuePair("tId", userId));
						params.add(new BasicNameValuePair("type", login_type));
						
						if(bmp_userIcon!=null){
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							// PNG is lossless, so the quality value 90 has no effect on the bytes.
							bmp_userIcon.compress(Bitmap.CompressFormat.PNG, 90, os);
							byte[] data = os.toByteArray();				
							String data1 = Base64.encodeToString(data, Base64.DEFAULT);
							params.add(new BasicNameValuePair("pictureData", data1));
						}
						
						params.add(new BasicNameValuePair("city",  city_lab.getText().toString()));
						params.add(new BasicNameValuePair("birthday",dateofbirth_lab.getText().toString()));
						
						// "2" only when female is checked; male or no choice sends "1".
						params.add(new BasicNameValuePair("sex", radio_female.isChecked()?"2":"1"));
						
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						// Both timeouts are 10 seconds; a connect timeout raises
						// ConnectTimeoutException and gives LOGIN_TIMEOUT, while a read timeout
						// falls to the generic catch and gives LOGIN_FAILED.
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);//连接超时
						client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);//数据读取等待超时（响应超时）	
						HttpResponse httpResponse = client.execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse.getEntity());                   
							System.out.println(strResult);
							
							JSONObject json = new JSONObject(strResult);
							// Success needs HTTP 200, resp_code 0 and a non-zero userId in
							// body.users[0]; anything else ends as LOGIN_FAILED.
							int resultCode=json.getInt("resp_code");
							if(resultCode==0){
								JSONObject jsonObject = json.getJSONObject("body");	
								JSONArray jsonArray=jsonObject.getJSONArray("users");
								JSONObject jsonObject_ = (JSONObject)jsonArray.get(0);								
								if(jsonObject_.getInt("userId")!=0){
									ResourceManager.mMyProfile = new UserProfile();   							
   							
									ResourceManager.mMyProfile.userId=jsonObject_.getInt("userId")+"";    							
									// Carriage returns and line feeds are stripped from the
									// nickname before it is stored.
									ResourceManager.mMyProfile.nickname=jsonObject_.getString("nickname").replaceAll("\r|\n", "");  				                               
									ResourceManager.mMyProfile.profileThumb=jsonObject_.getString("profileThumb");
									// tId keeps the third-party user id sent in the request, not a
									// value from the reply.
									ResourceManager.mMyProfile.tId=userId;
   							
									//保存userId 
									SharedPreferencesUtils.saveLoginUserId(Activity_Myprofile_edit.this.getApplicationContext(), ResourceManager.mMyProfile.userId);
									SharedPreferencesUtils.saveLoginState(Activity_Myprofile_edit.this.getApplicationContext(), true);
									SharedPreferencesUtils.saveLoginType(Activity_Myprofile_edit.this.getApplicationContext(), Activity_Myprofile_edit.login_type);   							
   							
									//保存数据到该用户的数据库数据表中
									if(UserProfileDB.instance().isUserProfileExist(ResourceManager.mMyProfile.userId))
										UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
									else
										UserProfileDB.instance().addUserProfile(ResourceManager.mMyProfile);   												
   							
									// Sent only after the profile has been saved to preferences
									// and the database.
									handler.sendEmptyMessage(LOGIN_SUCC);		
								}else{
									handler.sendEmptyMessage(LOGIN_FAILED);
								}
	
							}else{
								// resp_code -100 shows an extra long toast on the UI thread, then
								// still takes the normal LOGIN_FAILED path.
								if(resultCode== -100)
									Activity_Myprofile_edit.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(Activity_Myprofile_edit.this, "该设备不允许注册", Toast.LENGTH_LONG).show();
										}
									});
								String errMessage = json.getString("resp_msg");
								Log.e("....saveOrUpdateUser.....", errMessage);
								handler.sendEmptyMessage(LOGIN_FAILED);
							}
						}
						else{//请求失败
							Log.e("....saveOrUpdateUser.....", ".....................");
							handler.sendEmptyMessage(LOGIN_FAILED);
						}		
					}catch(ConnectTimeoutException e){
						e.printStackTrace();
						handler.sendEmptyMessage(LOGIN_TIMEOUT);
					}catch (Exception ex) {
						ex.printStackTrace();
						handler.sendEmptyMessage(LOGIN_FAILED);
					}finally {
						// Runs on every outcome, including exceptions, so the client's connections
						// are always released.
						client.getConnectionManager().shutdown();
					}
	        	}  
		    }.start();  
	}
	      
	
	//显示加载对话框
	private void showLoadingDialoog(){				
	    dialog=new Dialog(this,R.style.theme_dialog_alert);	
		View view=LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);		
		dialog.setContentView(view);
		// The loading dialog cannot be dismissed by the user; only the handler closes it once a
		// result arrives.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	public void onResume(){
		super.onResume();		
		MobclickAgent.onResume(this);
		
		if(bmp_userIcon!=null){			
			// Replaced on every resume by the result of Util.decodeImage with 320, then shown in
			// the avatar view.
			bmp_userIcon=Util.decodeImage(bmp_userIcon, 320);    		
			UserIcon.setImageBitmap(bmp_userIcon);
		}
		
		if(!cityName.equals("")){
			city_lab.setText(cityName);
			cityName="";
		}
	}
	
	@Override
	 public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override  
    protected void onDestroy() { 
		super.onDestroy(); 
		// The static fields outlive this activity, so they are cleared here to let the next
		// instance start blank.
		if(bmp_userIcon!=null){
			bmp_userIcon.recycle();
			bmp_userIcon=null;
		}
		
		platform=null;
		userId=null;
		cityName="";
	}


	@Override
	public void onComplete(AMapLocation location) {
		// A null location leaves the city label as it is.
		if(location!=null)
			city_lab.setText(location.getCity());
	}

	@Override
	public void onFailed() {
	}

	@Override
	public void onBackPressed() {
		// Back never returns to the previous screen; it always opens Activity_Login and closes
		// this form.
		startActivity(new Intent(this,Activity_Login.class));
		finish();
	}
}
