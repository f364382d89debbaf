package com.velvatra.honey;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.adapter.Fragment_Chats_adapter;
import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.chat.System_Notification;
import com.velvatra.honey.common.ChatMsgSendListenerCallBack;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.httpUtils.QueryUtils;
import com.velvatra.honey.swipelistview.BaseSwipeListViewListener;
import com.velvatra.honey.swipelistview.SwipeListView;

import java.util.ArrayList;

/**
 *@category:与好友的聊天列表
 * 
 */
public class Fragment_Chats extends Fragment_Common implements ChatMsgSendListenerCallBack {
	private String 						    mPageName = "Fragment_Chats";
	public SwipeListView 					chats_listview;
	private Fragment_Chats_adapter 			adapter;
	private ProgressBar 					loading_pro;
	
	private int statusQueryStart = 0;
	private int statusQuerySize = 10;

	private TextView txt_newfriend_count;
	private TextView txt_praise_count;
	private TextView txt_comment_count;
	private TextView txt_notification_count;
	
	
	private SoundPool 						sndPool;
	
	private ArrayList<PrivateChat> 			temp_list = new ArrayList<PrivateChat>();
	private ArrayList<PrivateChat> 			chats_list = new ArrayList<PrivateChat>();
	
	protected final int REFRESH_SUCC = 0;
	protected final int GETCHATSLIST_SUCC = 1;

	public Fragment_Chats() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_chats, container,
				false);

		MyApplication.getInstance().addChatMsgSendCallbackObject(this);
		
		if (sndPool != null) {
			sndPool.release();
		}
		sndPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		loading_pro = (ProgressBar) rootView.findViewById(R.id.loading_pro);

		chats_listview = (SwipeListView) rootView
				.findViewById(R.id.chats_listview);
		
		//滑动覆盖部分宽度
		chats_listview.setOffsetLeft(Util.getscreenwidth(getActivity()) * 3 / 4);
		chats_listview.setOffsetRight(Util.getscreenwidth(getActivity()) * 3 / 4);
		
		addHearderAndFooterView();
		
		adapter = new Fragment_Chats_adapter(getActivity(), chats_list,
				this, sndPool);
		chats_listview.setAdapter(adapter);
		
		chats_listview.setAnimationTime(100);// Set animation time when swiping
		chats_listview
				.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		chats_listview.setSwipeCloseAllItemsWhenMoveList(true);
		
		loading_pro.setVisibility(View.GONE);
		
		refresh();

		return rootView;
	}
	
	

	private void addHearderAndFooterView() {
		View hearderView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chats_header, null);
        
        txt_newfriend_count = (TextView) hearderView.findViewById(R.id.txt_newfriend_count);
		txt_praise_count = (TextView) hearderView.findViewById(R.id.txt_praise_count);
		txt_comment_count = (TextView) hearderView.findViewById(R.id.txt_comment_count);
		txt_notification_count = (TextView) hearderView.findViewById(R.id.txt_notification_count);
		
        showNewNotice();
	
		hearderView.findViewById(R.id.layout_newfriend).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onHeaderClick(MainParameter.SYSTEM_ID_FAVED, System_Notification.faved_notify);
			}
        });
		hearderView.findViewById(R.id.layout_praise).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onHeaderClick(MainParameter.SYSTEM_ID_LIKED, System_Notification.liked_notify);
			}
        });
		hearderView.findViewById(R.id.layout_comment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onHeaderClick(MainParameter.SYSTEM_ID_COMMENT, System_Notification.comment_notify);
			}
        });
		hearderView.findViewById(R.id.layout_notification).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onHeaderClick(MainParameter.SYSTEM_ID_NOTICE, "NOTICE");
			}
        });
		
		chats_listview.addHeaderView(hearderView);
		
		View footer = new View(getActivity());
        // Spacer footer so the last item is not hidden behind the tab menu
        AbsListView.LayoutParams lpWg = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.tabmenu_layout_height));
        footer.setLayoutParams(lpWg);
        chats_listview.addFooterView(footer);
	}
	
	private void onHeaderClick(String userId, String flag){
		
		ChatsDB.instance().updateChatNewMsgCount(userId, 0);
		
		adapter.notifyDataSetChanged();
		showNewNotice();
		
		Intent intent = new Intent(getActivity(), Activity_Chats_Notice.class);
		intent.putExtra("noticeType", flag);
		startActivity(intent);
	    getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	

	private void showNewNotice() {
		int count_faved = ChatsDB.instance().queryChatsNewMsgCount(getActivity(), MainParameter.SYSTEM_ID_FAVED);
		int count_liked = ChatsDB.instance().queryChatsNewMsgCount(getActivity(), MainParameter.SYSTEM_ID_LIKED);
		int count_comment = ChatsDB.instance().queryChatsNewMsgCount(getActivity(), MainParameter.SYSTEM_ID_COMMENT);
		int count_notice = ChatsDB.instance().queryChatsNewMsgCount(getActivity(), MainParameter.SYSTEM_ID_NOTICE);
		
		txt_newfriend_count.setText(count_faved+"");
		txt_praise_count.setText(count_liked+"");
		txt_comment_count.setText(count_comment+"");
		txt_notification_count.setText(count_notice+"");
		
		txt_newfriend_count.setVisibility(View.VISIBLE);
		txt_praise_count.setVisibility(View.VISIBLE);
		txt_comment_count.setVisibility(View.VISIBLE);
		txt_notification_count.setVisibility(View.VISIBLE);
		
		if(count_faved == 0){
			txt_newfriend_count.setVisibility(View.INVISIBLE);
		}else if(count_faved >0 && count_faved<10){
			txt_newfriend_count.setBackgroundResource(R.drawable.icon_count_bg);
		}else{
			txt_newfriend_count.setBackgroundResource(R.drawable.icon_count_bg_big);
		}
		
		if(count_liked == 0){
			txt_praise_count.setVisibility(View.INVISIBLE);
		}else if(count_liked >0 && count_liked<10){
			txt_praise_count.setBackgroundResource(R.drawable.icon_count_bg);
		}else{
			txt_praise_count.setBackgroundResource(R.drawable.icon_count_bg_big);
		}
		
		if(count_comment == 0){
			txt_comment_count.setVisibility(View.INVISIBLE);
		}else if(count_comment >0 && count_comment<10){
			txt_comment_count.setBackgroundResource(R.drawable.icon_count_bg);
		}else{
			txt_comment_count.setBackgroundResource(R.drawable.icon_count_bg_big);
		}
		
		if(count_notice == 0){
			txt_notification_count.setVisibility(View.INVISIBLE);
		}else if(count_notice >0 && count_notice<10){
			txt_notification_count.setBackgroundResource(R.drawable.icon_count_bg);
		}else{
			txt_notification_count.setBackgroundResource(R.drawable.icon_count_bg_big);
		}
	}

	/**
	 * 
	 * @category:刷新聊天列表
	 * 
	 */
	protected void refresh() {

		new Thread(){
			@Override
			public void run() {
				
				statusQueryStart = 0;
				statusQuerySize = 10;

				// Refreshes can overlap (one per incoming message); the lock keeps each query's
				// rows whole, so the last refresh to finish leaves the latest rows.
				synchronized (temp_list) {
					temp_list.clear();

					ChatsDB.instance().queryChats(temp_list);

					handler.sendEmptyMessage(REFRESH_SUCC);
				}
			};
		}.start();


	}
	
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case REFRESH_SUCC: {
				chats_list.clear();
				synchronized (temp_list) {
					chats_list.addAll(temp_list);
				}

				adapter.notifyDataSetChanged();
				
				getUsersStatus();
				
				loading_pro.setVisibility(View.GONE);
			}
				break;
				
			case GETCHATSLIST_SUCC: {
				adapter.notifyDataSetChanged();
				
				loading_pro.setVisibility(View.GONE);
				break;
			}
			}
		}
	};


	private void getUsersStatus(){
		String userIds = "";
		int size = Math.min(chats_list.size(), statusQueryStart+statusQuerySize);
		if (size != statusQueryStart){
			for(int i=statusQueryStart; i<size; i++){
		 		if(i==statusQueryStart){
		 			userIds = chats_list.get(i).userId;
		 		}else{
		 			userIds = userIds+","+chats_list.get(i).userId;
		 		}
			}
			statusQueryStart = size;
			getUsersStatus(userIds);
		}
	}
	

	/**
	 * @param userIds comma-separated ids of the users whose status is queried
	 */
	private void getUsersStatus(final String userIds) {
		new Thread() {
			@Override
			public void run() {
				String sessionId = Util.getCurDatetoMd5();
				String result = QueryUtils.getUsersStatus(userIds, sessionId);
				if(result.equals(sessionId)){
					handler.sendEmptyMessage(GETCHATSLIST_SUCC);
				}
			}
		}.start();
	}

	/**
	 * @category: 刷新UI
	 */
	public void updataUI() {
		chats_listview.closeOpenedItems();
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh();
				MyApplication.getInstance().homeCallbackTo(3, null);
			}
		}, 200);
	}

	@Override
	public void onResume() {
		super.onResume();

		getActivity().supportInvalidateOptionsMenu();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {

		if (this.isAdded()) {
			menu.clear();

			menu.add(0, 327, 2, getResources().getString(R.string.leftmenu_contacts)).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);

		}
	}

	@Override
	protected void topmenu_control(int num) {

		switch (num) {

		case 327: {

			getActivity().startActivity(new Intent(getActivity(), Activity_Contacts.class));
		    getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);		
		    break;
		}
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	protected void UpdataUIforAll() {
		showNewNotice();
		refresh();
	}

	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onOpened(int position, boolean toRight) {
			adapter.setChildOpened(position, toRight);
		}

		@Override
		public void onClosed(int position, boolean fromRight) {
			adapter.setChildClosed(position);
		}

		@Override
		public void onClickBackView(int position) {
			chats_listview.closeOpenedItems();

			adapter.setChildClosed(position);
		}

		@Override
		public void onClickFrontView(int position) {

			if (chats_listview.isOpened(position)) {

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						chats_listview.closeOpenedItems();
					}
				}, 100);
			}
			else {
				// position 0 is the header view
				if (position-1 < chats_list.size()) {

					PrivateChat mPrivateChat = chats_list.get(position-1);

					startChatWith(mPrivateChat);
				}
			}
		}
	}
	
	private void startChatWith(PrivateChat mPrivateChat) {

		Intent intent = new Intent(getActivity(), Activity_PrivateChat.class);

		Bundle bundle = new Bundle();

		bundle.putSerializable("privateChat", mPrivateChat);

		intent.putExtras(bundle);

		getActivity().startActivity(intent);
	    getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
		
	    mPrivateChat.newmsgcount = 0; 
	    ChatsDB.instance().updateChat(mPrivateChat);
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		MyApplication.getInstance().delChatMsgSendCallbackObject(this);
		
		sndPool.unload(R.raw.sound_yo);
		sndPool.release();
	}


	@Override
	public void updateChat() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showNewNotice();
				refresh();
			}
		});
	}


	@Override
	public void updateChatNoteSendstate(String entityId, int type) {
		
	}

}
