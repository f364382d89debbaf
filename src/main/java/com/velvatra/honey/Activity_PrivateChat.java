/*
 * Hosts a one-to-one chat in a Fragment_PrivateChatRoom and routes photos and incoming messages to
 * it. onCreate takes the chat from the intent extra "privateChat" and finishes at once if it is
 * missing or has the current user's own id. Otherwise it clears the unread count, installs or
 * recovers the fragment, registers PrivateChatReceiver and refreshes the partner's name on a
 * worker thread. Worker threads report through handler, which runs on the main thread. Photos
 * arrive from the camera through onActivityResult, using curimagepath kept across recreation, or
 * from the shared ResourceManager.bitmapsList, which onResume drains.
 */
package com.velvatra.honey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.common.ActivityChangeUtils;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.db.ChatsDB;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Activity_PrivateChat extends Activity_Common {

	/**
	 * Request code that ties the camera result in onActivityResult to startCamera.
	 */
	protected final int REQUEST_CODE_IMAGE = 102;
	/**
	 * Output path of the pending camera capture. It is saved in onSaveInstanceState because the
	 * activity may be recreated while the camera app is open.
	 */
	private String curimagepath = "";
	PrivateChatReceiver receiver;
	private String userNote = "";

	private PrivateChat mPrivateChat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the cached profile has no photos, the details are fetched again, and the handler
		// leaves this screen if the count is still 0.
		if(ResourceManager.mMyProfile.photoCount<=0)
			userDetail();
		
		// Clears photos queued earlier, so onResume sends only photos queued after this screen
		// opened.
		ResourceManager.bitmapsList.clear();
		mPrivateChat = (PrivateChat) this.getIntent().getSerializableExtra("privateChat");
		if (mPrivateChat != null && !mPrivateChat.userId.equals(ResourceManager.mMyProfile.userId)) {
			// 初始化未读条数为0
			mPrivateChat.newmsgcount = 0;
			// Saves the zeroed unread count.
			ChatsDB.instance().updateChat(mPrivateChat);

			// Placeholder so currentFragment is never null. After recreation it is replaced by the
			// restored chat room fragment, which is given the chat again.
			currentFragment = new Fragment_Common();
			
			// The fragment is set up only on first creation. After recreation the restored
			// fragment is looked up instead. The receiver is registered every time.
			if (savedInstanceState == null) {
				setTitle(mPrivateChat.nickname);
				FragmentManager fragmentManager = getSupportFragmentManager();
				currentFragment = new Fragment_PrivateChatRoom();
				((Fragment_PrivateChatRoom) currentFragment).setData(mPrivateChat);
				fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commitAllowingStateLoss();
				supportInvalidateOptionsMenu();
			} else {
				android.support.v4.app.Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (restored instanceof Fragment_PrivateChatRoom) {
					currentFragment = (Fragment_PrivateChatRoom) restored;
					((Fragment_PrivateChatRoom) currentFragment).setData(mPrivateChat);
				}
				if (savedInstanceState.getString("curimagepath") != null) curimagepath = savedInstanceState.getString("curimagepath");
			}
			
            receiver = new PrivateChatReceiver();
    		IntentFilter filter = new IntentFilter();
    	    filter.addAction(MainParameter.PCR_ACTION);
    		registerReceiver(receiver, filter);
			getNewData();

		} else {
			// Covers both a missing extra and a chat with oneself. The receiver stays null in this
			// case, and onDestroy checks for that.
			this.finish();
		}

	}
	
	private void userDetail() {
		new Thread() {
			public void run() {
				boolean flag = QueryUtils.userDetail(ResourceManager.mMyProfile);
				// The success message is posted before the profile is written to UserProfileDB, so
				// the handler may run before that write finishes.
				if (flag) {
					handler.sendEmptyMessage(USERDETAIL_SUCC);

					// Updates an existing row or inserts a new one, so the database keeps one row
					// per user id.
					if (UserProfileDB.instance().isUserProfileExist(ResourceManager.mMyProfile.userId)) {
						UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
					} else {
						UserProfileDB.instance().addUserProfile(ResourceManager.mMyProfile);
					}
				} else {
					handler.sendEmptyMessage(USERDETAIL_FAILED);
				}
			};
		}.start();
	}
	
	/**
	 * Message codes shared by both worker threads and handler.
	 */
	protected final int GETDATA_SUCC = 0,USERDETAIL_SUCC=1,USERDETAIL_FAILED=2;
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case GETDATA_SUCC:
				setTitle(userNote);
				break;
			case USERDETAIL_SUCC:
				// The photo count is read from the refreshed profile. If it is 0, the unlock
				// dialog replaces this screen.
				if(ResourceManager.mMyProfile.photoCount==0){
					startActivity(new Intent(Activity_PrivateChat.this, Dialog_Unlock_ChatPermission.class));
					
					Activity_PrivateChat.this.finish();
					overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
				}
				break;
			case USERDETAIL_FAILED:
				// A failed fetch closes the chat instead of leaving it open without profile data.
				Toast.makeText(Activity_PrivateChat.this, "获取用户信息失败,请检查网络...", Toast.LENGTH_SHORT).show();
				onBackPressed();
				break;
			}
		};
	};
	
	private void getNewData() {
		new Thread() {
			public void run() {
				// This local PrivateChat shadows the field and carries only the refreshed fields.
				// The field is read through Activity_PrivateChat.this.
				PrivateChat mPrivateChat = new PrivateChat();
				UserProfile mUserProfile = QueryUtils.userDetail(Activity_PrivateChat.this.mPrivateChat.userId);
				// An empty userId means the lookup returned no user, so nothing is updated or
				// posted.
				if (mUserProfile.userId.length() > 0) {
					mPrivateChat.userId = mUserProfile.userId;
					// The user's note wins when it is non-empty. Example: note "" with nickname
					// "Ann" gives "Ann", while note "Boss" gives "Boss".
					mPrivateChat.nickname = (mUserProfile.userNote.length() == 0) ? mUserProfile.nickname : mUserProfile.userNote;
					mPrivateChat.profileThumb = mUserProfile.profileThumb;
					ChatsDB.instance().updateChatUserInfo(mPrivateChat);
					if (ChatsDB.instance().isChatNotesExist(mPrivateChat.userId))
						ChatsDB.instance().updateChatNotesUserInfo(mPrivateChat);
					// Written on the worker thread and read by handler after the GETDATA_SUCC
					// message, which sets it as the title.
					userNote = mPrivateChat.nickname;
					handler.sendEmptyMessage(GETDATA_SUCC);
				}
			}
		}.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curimagepath", curimagepath);
	}

	public void onResume() {
		super.onResume();
		
		// Each queued photo goes to the chat room, and the list is then cleared so a later resume
		// does not send it again.
		if (ResourceManager.bitmapsList.size() > 0) {
			String path = "";
			String uri = "";
			for (int i = 0; i < ResourceManager.bitmapsList.size(); i++) {
				LocalPhotoInfo info = ResourceManager.bitmapsList.get(i);
				path = info.imagePth;
				uri = info.uri;
				this.sendphototo(path, uri);
			}
		}
		ResourceManager.bitmapsList.clear();
		
		supportInvalidateOptionsMenu();
		MobclickAgent.onResume(this);

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void startCamera() {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			Date curDate = new Date(System.currentTimeMillis());
			String dateString = formatter.format(curDate);
			// The timestamp makes each capture name distinct down to the second, under
			// ResourceManager.CAMERA_ROOT.
			curimagepath = ResourceManager.CAMERA_ROOT + "/IMAGE_" + dateString + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri_curimage = Uri.fromFile(new File(curimagepath));
			// With EXTRA_OUTPUT the camera writes the full image to curimagepath, so the result
			// intent need not carry it.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri_curimage);
			startActivityForResult(intent, REQUEST_CODE_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startAlbum() {
		ActivityChangeUtils.startActivity_ChoosephotosFromPrivateChatRoom(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled capture sends nothing.
		if (resultCode == -1) {
			if (requestCode == REQUEST_CODE_IMAGE) {
				File file = new File(curimagepath);
				// The photo is sent only when a file exists at the saved path.
				if (file.exists()) {
					sendphototo(curimagepath, "file://" + curimagepath);
				}
			}
		}
	}

	public void sendphototo(String path, String uri) {
		// Photos are dropped when the current fragment is not the chat room, such as the
		// placeholder set in onCreate.
		if (currentFragment instanceof Fragment_PrivateChatRoom)
			((Fragment_PrivateChatRoom) currentFragment).sendphototo(path, uri);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Null when onCreate finished early without registering it.
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	public class PrivateChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards the broadcast's "msg" string array and its "isAdded" flag, false when
			// absent, to the chat room. Broadcasts that arrive while another fragment is current
			// are ignored.
			if (currentFragment instanceof Fragment_PrivateChatRoom) {
				String[] msg = intent.getStringArrayExtra("msg");
				boolean flag = intent.getBooleanExtra("isAdded", false);
				((Fragment_PrivateChatRoom) currentFragment).getnewmsg(msg,flag);
			}
		}
	}

}
