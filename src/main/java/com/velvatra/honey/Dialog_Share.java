/*
 * Shows a bottom-sheet grid of six share platforms and, on a tap, shares one of three kinds of
 * content through ShareSDK. onItemClick picks the path from the intent extras read in onCreate. A
 * positive taskId first fetches the user's latest dynamic on a worker thread and hands it to the
 * main-thread handler, which calls shareTempTaskTo. Otherwise a positive dynamicId shares that
 * dynamic, and with neither extra the app itself is recommended. A successful share updates a task
 * record or score, shows a toast and then plays the same slide-out exit as the cancel button.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.db.TasksDB;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享对话框
 *
 *Dialog_Share
 */
public class Dialog_Share extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private RelativeLayout dialog_layout;
	private RelativeLayout root_layout;
	private Button btn_cancel;
	private GridView plat_grid;
	private PlatAdapter adapter;
	private AnimationController mController;
	/**
	 * Platform rows in grid order; getPlats fills it before initView builds the adapter that reads
	 * it.
	 */
	private ArrayList<PlatBody> arrayList = new ArrayList<PlatBody>();
	/**
	 * Zero or absent means no dynamic was passed, which sends taps to shareToOthers unless taskId
	 * is set.
	 */
	private int dynamicId = 0;
	/**
	 * Replaced in onCreate by the extra, which is null if the caller did not supply it.
	 */
	private String thumbUrl = "";
	/**
	 * Caption supplied by the caller; shareDynamicTo falls back to a nickname-based text when it
	 * is null or empty.
	 */
	private String content = null;
	private int taskId = 0;
	/**
	 * Written by the worker thread in getUserDynamicsPhotos before it posts GETDYNAMICID_SUCC, so
	 * shareTempTaskTo can read it on the main thread.
	 */
	private DynamicsPhotos mDynamicsPhotos = null;
	/**
	 * Set while a fetch is in flight so that repeated taps do not start a second query thread.
	 */
	private boolean isRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);
		taskId = getIntent().getIntExtra("taskId", 0);
		dynamicId = getIntent().getIntExtra("dynamicId", 0);
		thumbUrl = getIntent().getStringExtra("thumbUrl");
		content = getIntent().getStringExtra("content");
		// Must run before initView, because the adapter's getCount reads arrayList as soon as it
		// is attached to the grid.
		getPlats();
		initView();
	}
	
	private void initView(){
		mController = new AnimationController();
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		dialog_layout = (RelativeLayout) findViewById(R.id.dialog_layout);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		
		btn_cancel.setOnClickListener(this);
		
		plat_grid = (GridView) findViewById(R.id.plat_grid);
		adapter = new PlatAdapter();
		plat_grid.setAdapter(adapter);
		plat_grid.setOnItemClickListener(this);
		//对话框从底部弹入
		mController.bottomIn(dialog_layout, 200, 0);	}

	/**
	 * 获取分享的平台
	 */
	private void getPlats(){
		// Cleared first so a repeated call cannot duplicate the six entries.
		arrayList.clear();
		arrayList.add(new PlatBody(R.drawable.plat_qq, "QQ", QQ.NAME));
		arrayList.add(new PlatBody(R.drawable.plat_sinaweibo, "新浪微博", SinaWeibo.NAME));
		arrayList.add(new PlatBody(R.drawable.plat_qqzone, "QQ空间", QZone.NAME));
		arrayList.add(new PlatBody(R.drawable.plat_weixin, "微信好友", Wechat.NAME));
		arrayList.add(new PlatBody(R.drawable.plat_weixin_moment, "微信朋友圈", WechatMoments.NAME));
		arrayList.add(new PlatBody(R.drawable.plat_renren, "人人网", Renren.NAME));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//分享页面退出
		case R.id.btn_cancel:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
    public void onBackPressed()
    {
		// Back and the cancel button both close through this 200 ms slide-out, and the activity
		// finishes only when the animation ends.
		mController.bottomOut(dialog_layout, 200, 0,new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				root_layout.setVisibility(View.GONE);
				Dialog_Share.this.finish();
			}
		});
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// taskId takes priority over dynamicId; each branch receives the tapped PlatBody.
		if(taskId > 0){
			getUserDynamicsPhotos(adapter.getItem(position));
		}else{
			if(dynamicId > 0){
				shareDynamicTo(adapter.getItem(position));
			}else{
				shareToOthers(adapter.getItem(position));
			}
		}
	}

	private void getUserDynamicsPhotos(final PlatBody mPlatBody){
		// Taps made while a fetch is running are dropped rather than queued.
		if(!isRunning){
			isRunning = true;
			new Thread(){
				@Override
				public void run() {
					ArrayList<DynamicsPhotos> templist = new ArrayList<DynamicsPhotos>();
					// Only the first element of templist is used, and an empty result counts as a
					// failure even when the query reports success.
					boolean flag = QueryUtils.getUserDynamicsPhotos(ResourceManager.mMyProfile.userId, MainParameter.SYSTEM_ID, 1, 1, templist);
					if(flag && !templist.isEmpty()){
						mDynamicsPhotos =  templist.get(0);
						Message msg = new Message();
						msg.what = GETDYNAMICID_SUCC;
						msg.obj = mPlatBody;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = GETDYNAMICID_FAILED;
						msg.obj = mPlatBody;
						handler.sendMessage(msg);
					}
					// Cleared only after the message is posted, so a tap that arrives before the
					// handler runs is still ignored.
					isRunning = false;
				}
			}.start();
		}
	}
	
	
	protected final int GETDYNAMICID_SUCC = 0;
	protected final int GETDYNAMICID_FAILED = 1;
	/**
	 * Built in a field initializer on the main thread, so handleMessage runs on the UI thread,
	 * where it can show toasts and start the share.
	 */
	protected Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			PlatBody mBody = (PlatBody) msg.obj;
			switch(msg.what){
			case GETDYNAMICID_SUCC:
				shareTempTaskTo(mBody);
				break;
			case GETDYNAMICID_FAILED:
				Toast.makeText(Dialog_Share.this, "分享失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	
	//分享任务对应的最新动态
	private void shareTempTaskTo(PlatBody mBody){
		ShareSDK.initSDK(this);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(4);
		sp.setText("羊年祝福绝不要庸俗，进来感受一下“逗萌”的祝福吧!");
		// Every platform except SinaWeibo gets the dynamic's thumbnail URL.
		if(!mBody.platNameID.equals(SinaWeibo.NAME)){
			sp.setImageUrl(mDynamicsPhotos.thumbUrl);  
		}
		if(mBody.platNameID.equals(WechatMoments.NAME)||mBody.platNameID.equals(Wechat.NAME)){
			sp.setTitle("羊年祝福绝不要庸俗，进来感受一下“逗萌”的祝福吧!");
			sp.setUrl("http://www.app.example/share/shareDynamic.html?dynamicId="+mDynamicsPhotos.dynamicId);
			// For Wechat and WechatMoments, task 998 is set from 0 to 1 here, before the share
			// outcome is known; onComplete repeats the check.
			int task_status = TasksDB.instance().queryTaskCompleteStatus(998);
			if(task_status == 0){
				TasksDB.instance().updateTaskCompleteStatus(998, 1);
			}
		}else if(!mBody.platNameID.equals(QZone.NAME)&&!mBody.platNameID.equals(QQ.NAME)){
			sp.setTitle("羊年祝福绝不要庸俗，进来感受一下“逗萌”的祝福吧!"); 
			sp.setTitleUrl("http://www.app.example/share/shareDynamic.html?dynamicId="+mDynamicsPhotos.dynamicId);
			sp.setUrl("http://www.app.example/share/shareDynamic.html?dynamicId="+mDynamicsPhotos.dynamicId);  
			sp.setSite("逗萌官网");  
			sp.setSiteUrl("http://www.app.example");
			sp.setComment("逗萌分享"); 
		}else{
			sp.setTitle("羊年祝福绝不要庸俗，进来感受一下“逗萌”的祝福吧!");
			sp.setTitleUrl("http://www.app.example/share/shareDynamic.html?dynamicId="+mDynamicsPhotos.dynamicId);
		}
		Platform plat = ShareSDK.getPlatform(this, mBody.platNameID);
		// The callbacks post to the UI thread with runOnUiThread because they show toasts and
		// start the exit animation.
		plat.setPlatformActionListener(new PlatformActionListener() {
						
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				arg2.printStackTrace();
				runOnUiThread(new Runnable(){
					public void run() {
						Toast.makeText(Dialog_Share.this, "分享失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2){
				runOnUiThread(new Runnable(){
					public void run() {
						int task_status = TasksDB.instance().queryTaskCompleteStatus(998);
						if(task_status == 0){
							TasksDB.instance().updateTaskCompleteStatus(998, 1);
						}
						Toast.makeText(Dialog_Share.this, "分享成功", Toast.LENGTH_SHORT).show();
						onBackPressed();
					}
				});
			}
				
			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
		plat.share(sp);
	}
	
	//分享线上动态
	private void shareDynamicTo(PlatBody mBody){
		ShareSDK.initSDK(this);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        String text;
        // For example, a null content or a content of "" both lead to the default text built from
        // the current user's nickname.
        if(content ==null||content.length()==0){
        	text = "快来看看我分享的"+"\""+ResourceManager.mMyProfile.nickname+"\"的动态,超喜欢的!";
        }else{
        	text = content;
        }
        // Unlike the task path, this path attaches the thumbnail for every platform, including
        // SinaWeibo.
        sp.setImageUrl(thumbUrl);
        // Only Wechat and WechatMoments use the caller's content as the text; the other branches
        // always send the nickname text.
        if(mBody.platNameID.equals(WechatMoments.NAME)||mBody.platNameID.equals(Wechat.NAME)){
        	sp.setTitle("快来看看我分享的"+"\""+ResourceManager.mMyProfile.nickname+"\"的动态,超喜欢的!");
        	sp.setText(text);
        	sp.setUrl("http://www.app.example/share/shareDynamic.html?dynamicId="+dynamicId);
        	// For the WeChat platforms, task 1010 goes from 0 to 1 before sharing, just as task
        	// 998 does in shareTempTaskTo.
        	int task_status = TasksDB.instance().queryTaskCompleteStatus(1010);
        	if(task_status == 0){
        		TasksDB.instance().updateTaskCompleteStatus(1010, 1);
            }
        }else if(!mBody.platNameID.equals(QZone.NAME)&&!mBody.platNameID.equals(QQ.NAME)){
        	sp.setTitle("快来看看我分享的来自逗萌的动态!");
        	sp.setText("快来看看我分享的"+"\""+ResourceManager.mMyProfile.nickname+"\"的动态,超喜欢的!"); 
			sp.setTitleUrl("http://www.app.example/share/shareDynamic.html?dynamicId="+dynamicId);
			sp.setUrl("http://www.app.example/share/shareDynamic.html?dynamicId="+dynamicId);  
			sp.setSite("逗萌官网");  
			sp.setSiteUrl("http://www.app.example");
			sp.setComment("逗萌分享"); 
        }else{
        	sp.setTitle("快来看看我分享的来自逗萌的动态!");
        	sp.setText("快来看看我分享的"+"\""+ResourceManager.mMyProfile.nickname+"\"的动态,超喜欢的!"); 
        	sp.setTitleUrl("http://www.app.example/share/shareDynamic.html?dynamicId="+dynamicId);
        }
        Platform plat = ShareSDK.getPlatform(this, mBody.platNameID);
        plat.setPlatformActionListener(new PlatformActionListener() {
					
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				runOnUiThread(new Runnable(){
					public void run() {
						Toast.makeText(Dialog_Share.this, "分享失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2){
				runOnUiThread(new Runnable(){
					public void run() {
						int task_status = TasksDB.instance().queryTaskCompleteStatus(1010);
						if(task_status == 0){
							TasksDB.instance().updateTaskCompleteStatus(1010, 1);
						}
						Toast.makeText(Dialog_Share.this, "分享成功", Toast.LENGTH_SHORT).show();
						onBackPressed();
					}
				});
			}
				
			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
		plat.share(sp);
	}
	
	
	//第三方分享
	private void shareToOthers(PlatBody mBody){
		
		//将bitmap存为file提供分享的图片
		String name = "honey_icon";
		// The launcher icon is written to the temp folder once and reused on later shares.
		File file = new File(ResourceManager.TEMP_PATH+"/"+name);
		if(!file.exists()){
			Util.saveBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher), name, 100);
		}
		
		ShareSDK.initSDK(this);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        sp.setTitle("推荐好玩的逗萌给你");
		sp.setTitleUrl("http://www.app.example");
		sp.setText("这里有我美美哒的照片和有趣的新朋友! 逗萌里搜索\""+ResourceManager.mMyProfile.userId+"\"”加我，跟我一起逗萌吧!");
		// Checked again after the save attempt; if the file still does not exist, the share goes
		// out without an image.
		if(file.exists()){
			sp.setImagePath(ResourceManager.TEMP_PATH+"/"+name);
		}
		sp.setUrl("http://www.app.example");  
		sp.setSite("逗萌官网");  
		sp.setSiteUrl("http://www.app.example");
		sp.setComment("逗萌分享"); 
		// Task 1005 is set to 1 on every call, before and regardless of the share result.
		TasksDB.instance().updateTaskCompleteStatus(1005, 1);
        Platform plat = ShareSDK.getPlatform(this, mBody.platNameID);
        plat.setPlatformActionListener(new PlatformActionListener() {
		
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				runOnUiThread(new Runnable(){
					public void run() {
						Toast.makeText(Dialog_Share.this, "分享失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2){
				runOnUiThread(new Runnable(){
					public void run() {
						// On success, createLimitScore is called with 2 before the toast and the
						// exit animation.
						CommonUtils.createLimitScore(2);
						Toast.makeText(Dialog_Share.this, "分享成功", Toast.LENGTH_SHORT).show();
						onBackPressed();
					}
				});
			}
				
			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
        plat.share(sp);
	}
	
	
	/**
	 * 分享的平台
	 */
	class PlatBody{
		public int iconId;
		public String platName;
		public String platNameID;
		public PlatBody(int iconId,String platName,String platNameID){
			this.iconId = iconId;
			this.platName = platName;
			this.platNameID = platNameID;
		}
	}
	
	/**
	 * 适配器
	 */
	class PlatAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public PlatBody getItem(int position) {
			// Returns the typed PlatBody so that onItemClick can pass it on without a cast.
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; click handling uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is inflated from dialog_share_gridcell and filled with the row's icon as
			// background and its label.
			View view = LayoutInflater.from(Dialog_Share.this).inflate(R.layout.dialog_share_gridcell, null);
			ImageView plat_icon = (ImageView) view.findViewById(R.id.plat_icon);
			TextView plat_name = (TextView) view.findViewById(R.id.plat_name);
			PlatBody mBody = arrayList.get(position);
			plat_icon.setBackgroundResource(mBody.iconId);
			plat_name.setText(mBody.platName);
			return view;
		}
		
	}
	
}
