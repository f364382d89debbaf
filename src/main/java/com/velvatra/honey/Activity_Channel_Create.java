/*
 * Creates a channel, or, when the "flag" extra is 1, edits the channel passed as the "channel"
 * extra, prefilling its name and introduction. createChannel validates both fields, then calls
 * UpdataUtils.updateChannel or QueryUtils.createChannel on a worker thread. On success it records
 * the time in the "createtime" preferences under the user's id. handler then opens Activity_Home
 * and closes this screen.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.httpUtils.QueryUtils;
import com.velvatra.honey.httpUtils.UpdataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Activity_Channel_Create extends SherlockActivity {

	private Button button01;
	private EditText editText01, editText02;
	private ImageView imageView01;
	private TextView textView01;

	private RelativeLayout.LayoutParams mLayoutParams;
	private Channel mChannel;
	
	/**
	 * Set while a request is in flight so repeated taps on button01 start no second thread; it is
	 * cleared on every exit path of createChannel and by the worker after it posts its result.
	 */
	private boolean isRunning = false;
	protected final int POST_SUCC = 0;
    protected final int POST_FAILED = 1;
	protected Handler handler = new Handler(){
	    	
		 	public void handleMessage(android.os.Message msg) {
			 		super.handleMessage(msg);
			 		switch(msg.what){
			 			case POST_SUCC:
			 				// Activity_Home is started first, then this screen finishes through
			 				// onBackPressed with its closing animation.
			 				startActivity(new Intent(Activity_Channel_Create.this,Activity_Home.class));
			 				onBackPressed();
			 				break;
			 			case POST_FAILED:
			 				Toast.makeText(Activity_Channel_Create.this, "创建失败!", Toast.LENGTH_SHORT).show();
			 				break;
		 			}
		 	};
	 };
	 
	/**
	 * flag = 1 update
	 * otherwise create
	 */
	private int updateflag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_create_channel1);
		setTitle("创建频道");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		if(Build.VERSION.SDK_INT <14)
		{
    		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
        }

		button01 	= (Button) findViewById(R.id.button01);
		editText01 	= (EditText) findViewById(R.id.editText01);
		editText02 	= (EditText) findViewById(R.id.editText02);
		imageView01 = (ImageView) findViewById(R.id.imageView01);
		textView01 	= (TextView) findViewById(R.id.textView01);
		
		// The image takes a quarter of the screen height, e.g. 1920 px gives 480.
		int height = Util.getscreenheight(Activity_Channel_Create.this)/4;
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, height);

		imageView01.setLayoutParams(mLayoutParams);
		
		// getInt returns 0 when "flag" is absent, so any value but 1 means create mode; the extras
		// bundle itself must be present.
		updateflag 	= getIntent().getExtras().getInt("flag");
		if(updateflag == 1){
			mChannel = (Channel) getIntent().getSerializableExtra("channel");
			editText01.setText(mChannel.name);
			editText02.setText(mChannel.introduction);
			// Edit mode hides textView01 and relabels the button as save.
			textView01.setVisibility(View.GONE);
			button01.setText("保存");
		}

		button01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createChannel();
			}
		});

	}

	private void createChannel() {
		if(!isRunning){
			isRunning = true;
			final String name = editText01.getText().toString();
			final String introduction = editText02.getText().toString();
			// Name is checked before introduction, so with both empty only the name prompt
			// appears.
			if(name != null && name.length() != 0){
				if(introduction != null && introduction.length() != 0){
					
					new Thread() {
			            public void run() {
			            	boolean flag;
			            	if(updateflag == 1){
			            		flag = UpdataUtils.updateChannel(mChannel.channelId, ResourceManager.mMyProfile.userId, name, introduction);
			            	}else{
				            	flag = QueryUtils.createChannel(name, introduction, ResourceManager.mMyProfile.userId);
			            	}
				           if(flag) {
				        	   // Stores the current local time as yyyy-MM-dd HH:mm:ss keyed by the
				        	   // user id, so a later write for the same user replaces the earlier
				        	   // one. Mode 0 is MODE_PRIVATE.
				        	   SharedPreferences preferences = Activity_Channel_Create.this.getSharedPreferences("createtime", 0);  //直接获取对象
				        	   SharedPreferences.Editor editor = preferences.edit();//获取编辑器
				        	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				        	   editor.putString(ResourceManager.mMyProfile.userId, sdf.format(new Date()));
				        	   editor.commit();
				            }
				            // Posted before isRunning is cleared, so the result is already on its
				            // way to the main thread before another request can begin.
				            handler.sendEmptyMessage(flag?POST_SUCC:POST_FAILED);
				            isRunning = false;
			            }
			        }.start();
				}else{
					Toast.makeText(this, "请输入频道简介", Toast.LENGTH_SHORT).show();
					isRunning = false;
				}
			}else{
				Toast.makeText(this, "请输入频道名称", Toast.LENGTH_SHORT).show();
				isRunning = false;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The previous screen fades in while this one slides out to the right.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}
