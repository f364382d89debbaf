/*
 * Hosts the random-chat screen and swaps a matching animation and a chat room in and out of
 * R.id.randomchat_fragment. Match and leave requests go out on background threads through
 * CommonUtils.chatStatus. Replies arrive as broadcasts whose XML is parsed into the shared
 * mRandomChatUserInfo. Admin replies carrying the session id made by the latest match request
 * drive success, failure or partner-leave handling, and other replies are passed to the room as
 * chat messages through the main-thread handler. A first failure retries by itself, a second
 * offers a dialog to rematch or back out, and chat counts and durations build up in
 * ResourceManager.
 */
package com.velvatra.honey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.chat.RandomChatUserInfo;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MySaxHandler_Admin;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Fragment_RandomChat extends Fragment_Common{
	
	/***
	 * 当前子界面：正在匹配的动画界面或聊天界面
	 */
	public Fragment_Common currentFragment;
	
	/**
	 * Page name reported to analytics in onResume and onPause.
	 */
	private String mPageName="Fragment_RandomChat";
	
	protected Dialog mRematchDialog;
	
	private RandomChatReceiver receiver;
	
	/***
	 * 加载页面
	 */
	public final int RANDOMCHAT_LOADING = 0;
	
	/***
	 * 聊天界面
	 */
	public final int RANDOMCHAT_CHATSPACE = 1;
	
	/**
	 * Guards chatStatus so only one request thread exists at a time; a call made while one is
	 * pending is dropped, not queued.
	 */
	private boolean isRunning = false;
	
	/**
	 * Cleared by leave() so that a failure arriving after the user exits does not pop up the
	 * rematch dialog.
	 */
	private boolean isShowMatchFailedDialog = true;
	
	/**
	 * Last broadcast payload; index 1 holds the XML that is parsed, index 0 is only logged.
	 */
	private String[] randomChatResult = new String[2];
	
	/**
	 * One instance reused for every broadcast, and the same reference is handed to the chat room,
	 * so the room sees each later parse.
	 */
	private RandomChatUserInfo mRandomChatUserInfo = new RandomChatUserInfo();
	
	/*** 重新匹配次数
	 * 
	 */
	private int rematch_count = 0;
	
	/***
	 * 聊天开始时间
	 */
    private long startTime = 0L;
    
    /****
     * 聊天结束时间
     */
    private long endTime = 0L;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_randomchat, container, false);
		// Per-session statistics start from zero each time this view is built.
		ResourceManager.chatTime = 0;
		ResourceManager.chatCount = 0;
		// The loading animation is shown before the first request so matching is visible while the
		// request runs.
		switchLoadingContent();
		
		receiver = new RandomChatReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MainParameter.RANDOMCHAT_ACTION);
		// Registered against the activity; onDestroy unregisters it.
		getActivity().registerReceiver(receiver, filter);
		
		
		isShowMatchFailedDialog = true;
		// Type 1 starts a match request as soon as the screen opens.
		chatStatus(1, null);
        return rootView;
    }
	
  /**
   * isAdded() keeps getFragmentManager() from being used on a detached fragment;
   * commitAllowingStateLoss lets the swap go through even after the activity has saved its state,
   * for example when a broadcast arrives while paused.
   */
  protected void switchLoadingContent(){
  	    
  	    if(!isAdded())
			return;  	    
  	    currentFragment = new Fragment_RandomChat_Loading();
  	    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
  	    fragmentTransaction.replace(R.id.randomchat_fragment, currentFragment).commitAllowingStateLoss();
  	    
    }
	  
	  /**
	   * The shared user info is set on the new room before the transaction commits, so the room
	   * has the partner's data when its view is built.
	   */
	  protected void switchContent(){
	  	    
	  	    if(!isAdded())
				return;  	    
	  	    currentFragment = new Fragment_RandomChatRoom();
	  	    ((Fragment_RandomChatRoom)currentFragment).setRandomChatUserInfo(mRandomChatUserInfo);
	  	    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
	  	    fragmentTransaction.replace(R.id.randomchat_fragment, currentFragment).commitAllowingStateLoss();
	  	    
	    }
	
	/**
	 * Type 1 is a match request and mints a new session id; type 2 is a leave, sent from leave().
	 * A false result triggers match_failed only if isRunning is still set, and match_failed posts
	 * its follow-up work to the handler so that UI work runs on the main thread.
	 */
	private void chatStatus(final int type,final String chatUserId){
	     if(!isRunning){
		 isRunning = true;
		 new Thread(){
			@Override
			public void run() {
				if(type == 1){
					MobclickAgent.onEvent(getActivity(), "EVENT_MATCH_TIMES");
					// Each match request gets a fresh session id, and checkRandomChatUserInfo
					// ignores replies carrying any other id, so late replies to an older request
					// cannot affect the current one.
					ResourceManager.sesseionid = Util.getCurDatetoMd5();
					
				}
				boolean flag =  CommonUtils.chatStatus(getActivity(), type, chatUserId);
				if((flag == false)&&isRunning){
					match_failed();
				}
				isRunning = false;
			}
		    }.start();
		}
	}

	
	protected final int GETMSG_SUCC = 0;
	protected final int REMATCHIMG = 1;
	protected final int SHOWREMATCHDIALOG = 2;
	
	protected final int CANCELMATCH = 3;
	/**
	 * Every UI action from the receiver, the worker thread and the dialog buttons is routed
	 * through here.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case REMATCHIMG://重新匹配
				 chatStatus(1,null);
				break;
			case GETMSG_SUCC://收到单条消息
				// A chat message that arrives while the loading view is still shown is dropped.
				if(currentFragment instanceof Fragment_RandomChatRoom){
					String[] mMsg = (String[]) msg.obj;
					((Fragment_RandomChatRoom)currentFragment).getnewmsg(mMsg,false);
				}
				
				break;
			case SHOWREMATCHDIALOG:
				showRematchDialog();
				break;
			case CANCELMATCH:
				// Assumes the host is Activity_RandomChat, since the activity is cast to it.
				if(getActivity()!=null){
					((Activity_RandomChat)getActivity()).onBackPressed();
				}
				break;

			default:
				break;
			}
			
			
			
		}
	};
	
	/**
	 * Parse errors are printed and swallowed, so mRandomChatUserInfo keeps whatever the handler
	 * had set before the failure.
	 */
	public void getRandomChatUserInfo(String xml_str){
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// 不解析外部实体；解析器不支持这些特性时照常继续
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			MySaxHandler_Admin handler_Admin = new MySaxHandler_Admin(mRandomChatUserInfo);  
			xmlReader.setContentHandler(handler_Admin);
			 InputSource is = new InputSource(new StringReader(xml_str));
		     xmlReader.parse(is); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Types other than the three handled here are ignored.
	 */
	private void checkRandomChatUserInfo(){
		//消息有效
		if(mRandomChatUserInfo.sessionId.equals(ResourceManager.sesseionid)){
			if(mRandomChatUserInfo.type.equals(RandomChatUserInfo.MATCH_SUCC)){
				match_succ();
			}else if(mRandomChatUserInfo.type.equals(RandomChatUserInfo.MATCH_FAILED)){
				match_failed();
			}else if(mRandomChatUserInfo.type.equals(RandomChatUserInfo.USER_LEAVE)){
				user_leave();
			}
		}
	}

	/**
	 * If the matched partner is in the block list, the screen goes back to loading and requests a
	 * new match without counting a chat. Otherwise the chat is counted, the timer starts, and an
	 * already open room is reused instead of being rebuilt.
	 */
	private void match_succ(){
		boolean isBlocker = false;
		MobclickAgent.onEvent(getActivity(), "EVENT_MATCH_SUCCESS");
		PrivateChat mPrivateChat = new PrivateChat(mRandomChatUserInfo);
		for(int i=0;i<ResourceManager.blockUsers.size();i++){
			if(ResourceManager.blockUsers.get(i).userId.equals(mPrivateChat.userId)){
				switchLoadingContent();
				chatStatus(1,null);
				isBlocker = true;
				break;
			}
		}
		if(!isBlocker){
			ResourceManager.chatCount ++;
			startTime = System.currentTimeMillis();
			if(currentFragment instanceof Fragment_RandomChatRoom){
				((Fragment_RandomChatRoom)currentFragment).setRandomChatUserInfo(mRandomChatUserInfo);
			}else{
				switchContent();
			}
		}
		
	}
	
	/**
	 * Example: the first failure leaves the count at 1 and retries after 500 ms; the second brings
	 * it to 2, resets it to 0 and shows the dialog.
	 */
	private void match_failed(){
		rematch_count ++;
		Log.e("rematch_count", ""+rematch_count);
		MobclickAgent.onEvent(getActivity(), "EVENT_MATCH_FAILED");
		if(rematch_count < 2){
			handler.sendEmptyMessageDelayed(REMATCHIMG, 500);
		}else{
			rematch_count = 0;
			handler.sendEmptyMessage(SHOWREMATCHDIALOG);
		}
	}
	private void showRematchDialog(){
		if(isShowMatchFailedDialog){
			// When detached, all pending messages are cleared instead, which ends the retry loop.
			if(!isAdded()||getActivity()==null){
				handler.removeCallbacksAndMessages(null);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			    View v = LayoutInflater.from(getActivity()).inflate(R.layout.normal_rematch_dialog, null);
			    TextView content_txt = (TextView) v.findViewById(R.id.content_txt);
				SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(getActivity(),content_txt, "[委屈]"+getString(R.string.rematch_failed));
				content_txt.setText(mContentString);
			    Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
			    btn_ok.setOnClickListener(new View.OnClickListener(){
    				@Override
    				public void onClick(View v) {
    					mRematchDialog.dismiss();
    					handler.sendEmptyMessageDelayed(REMATCHIMG, 100);
    				}
    			});
			    Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
			    btn_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mRematchDialog.dismiss();
						handler.sendEmptyMessage(CANCELMATCH);
					}
				});
			    builder.setView(v);
			    mRematchDialog = builder.create();
			    // Touching outside cannot dismiss the dialog, so the user must pick rematch or
			    // cancel.
			    mRematchDialog.setCanceledOnTouchOutside(false);
			    mRematchDialog.show();
			}
		}
	}
	/**
	 * Only acts while a room is shown. It closes the timing for the chat, tells the room, then
	 * rematches automatically after one second.
	 */
	private void user_leave(){
		if(currentFragment instanceof Fragment_RandomChatRoom){
			updataChatTime();
			((Fragment_RandomChatRoom)currentFragment).user_leave();
			handler.sendEmptyMessageDelayed(REMATCHIMG, 1000);
		}
	}
	
	
	
	/**
	 * Sends type 2 with the partner's id. It bypasses the isRunning guard, so it goes out even
	 * while a match request is in flight.
	 */
	public void leave(){
		updataChatTime();
		isShowMatchFailedDialog = false;
		new Thread(){
			@Override
			public void run() {
				CommonUtils.chatStatus(getActivity(), 2, mRandomChatUserInfo.userId);
			};
		}.start();
	}
	
	/**
	 * Example: a start of 10000 and an end of 70000 add 60000 ms. Clearing startTime stops the
	 * same chat from being counted twice when both user_leave and leave run.
	 */
	private void updataChatTime(){
		if(startTime > 0){
    		endTime = System.currentTimeMillis();
    		ResourceManager.chatTime += (endTime - startTime);
    	}
    	startTime = 0;
	}
	
	
	@Override
	public void onCreateOptionMenu(Menu menu) {
		
		if(isAdded()){
			menu.clear();
			// Item ids 314 and 315 must match the cases in topmenu_control.
			menu.add(0,314,1,getString(R.string.topmenu_randomchat_history)).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0,315,2,getString(R.string.topmenu_randomchat)).setIcon(R.drawable.topmenu_retry).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
	}
	
	@Override
	protected void topmenu_control(int num){
		switch (num) {
		
		
		case 314:
			startActivity(new Intent(getActivity(),Activity_RandomChat_history.class));
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out ); 
			break;

		case 315:
			
			// Manual rematch; if a request is already running, chatStatus ignores this one while
			// the loading view still resets.
			switchLoadingContent();
			chatStatus(1,null);
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the options menu so this fragment's items appear.
		getActivity().supportInvalidateOptionsMenu();
		MobclickAgent.onPageStart(mPageName); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending rematch, dialog or message posts so none fire after destroy.
		handler.removeCallbacksAndMessages(null);
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Only the chat room consumes back presses; during loading the press is left to the
		// caller.
		return (currentFragment instanceof Fragment_RandomChatRoom)?((Fragment_RandomChatRoom)currentFragment).onBackPressed():false;
	}
	
	/**
	 * The photo is forwarded only while the room is shown; otherwise it is dropped.
	 */
	public void sendphototo(String path, String uri){
		if(currentFragment instanceof Fragment_RandomChatRoom){
			((Fragment_RandomChatRoom)currentFragment).sendphototo(path, uri);
		}
	}
	
	public class RandomChatReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String[] result = intent.getStringArrayExtra("randomchat_result");
			// Payloads without the XML element at index 1 are ignored.
			if(result == null || result.length < 2 || result[1] == null){
				return;
			}
			randomChatResult = result;
			getRandomChatUserInfo(randomChatResult[1]);
			// Admin payloads carry match control, and all others are chat messages for the room.
			if(mRandomChatUserInfo.isAdminInfo()){
				checkRandomChatUserInfo();
			}else{
				Message msg = new Message();
	  		    msg.what = GETMSG_SUCC;
	  		    msg.obj = randomChatResult;
				handler.sendMessage(msg);
			}
			Log.e("randomChatResult", randomChatResult[0]+":::::"+randomChatResult[1]);
		}
	}
}
