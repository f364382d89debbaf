/*
 * Lets the user pick people from their follow list and sends each of them a channel invitation
 * over XMPP. onCreate reads the channel extra and calls getFollowUsers, whose worker thread loads
 * users into templist and posts REFRESH_SUCC when the returned total is positive. The handler then
 * copies those users into arrayList_follows, the adapter's list. Tapping a row toggles its ischeck
 * flag and keeps selectlist in step. The menu action shows a toast, sends to every selected user
 * on a background thread and leaves the screen without waiting.
 */
package com.velvatra.honey;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.adapter.Activity_Channel_Invite_Friend_adapter;
import com.velvatra.honey.chat.ChatMessage;
import com.velvatra.honey.chat.ChatMessagetoXML;
import com.velvatra.honey.chat.XmppTool;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;

public class Activity_Channel_InviteFriend01 extends SherlockActivity implements AdapterView.OnItemClickListener {

	private Activity_Channel_Invite_Friend_adapter adapter;
	private ListView listView;

	private int pageIndex = 1;
	/**
	 * Only page 1 is requested, with a page size of 10000; no further page is loaded.
	 */
	private int pageSize = 10000;

	private ArrayList<UserProfile> arrayList_follows = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> templist = new ArrayList<UserProfile>();
	private ArrayList<UserProfile> selectlist = new ArrayList<UserProfile>();

	protected final int REFRESH_SUCC = 0;
	protected final int REFRESH_FAILED = 1;
	private Channel mChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend_channel);
		mChannel = (Channel) getIntent().getSerializableExtra("channel");
		setTitle("邀请好友");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));// 设置actionbar背景色
		if (Build.VERSION.SDK_INT < 14) {// android 4.0以下系统手动设置actionbar背景时使用
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		}

		listView = (ListView) findViewById(R.id.listView);
		adapter = new Activity_Channel_Invite_Friend_adapter(Activity_Channel_InviteFriend01.this, arrayList_follows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		getFollowUsers();
	}

	protected void getFollowUsers() {

		new Thread() {

			@Override
			public void run() {
				templist.clear();
				int totalCount = QueryUtils.getFollowUsers(Activity_Channel_InviteFriend01.this,ResourceManager.mMyProfile.userId, pageIndex, pageSize, templist);
				// REFRESH_FAILED has no case in the handler, so a total of zero leaves the list
				// unchanged, which is empty on first load.
				handler.sendEmptyMessage(totalCount > 0 ? REFRESH_SUCC : REFRESH_FAILED);
			}

		}.start();
	}

	protected Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_SUCC:

				arrayList_follows.clear();
				// templist is written by the worker and read here only after the message arrives,
				// once the query has returned.
				arrayList_follows.addAll(templist);
				adapter.notifyDataSetChanged();

				break;

			default:
				break;
			}
		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(Menu.NONE, 328, Menu.NONE, "确定邀请").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 328:
			next();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// The position is used directly as an index into arrayList_follows, the list the adapter
		// shows.
		UserProfile mUProfile = arrayList_follows.get(position);
		mUProfile.ischeck = !mUProfile.ischeck;
		adapter.notifyDataSetChanged();
		// Each tap flips the flag and adds or removes the profile. For example, two taps on the
		// same row add it and then remove it again, leaving no entry.
		if (mUProfile.ischeck) {
			selectlist.add(mUProfile);
		} else {
			selectlist.remove(mUProfile);
		}
	}

	private void next() {
		// The 0 duration is Toast.LENGTH_SHORT.
		Toast.makeText(this, "已发出邀请!", 0).show();
		new Thread() {
			public void run() {
				for (int i = 0; i < selectlist.size(); i++) {
					UserProfile mUProfile = selectlist.get(i);
					sendmsg(mUProfile);
				}
			};

		}.start();
		// The screen closes at once; the sends continue on the thread started above.
		onBackPressed();
	}

	private void sendmsg(UserProfile mUProfile) {
		try {
			// When the connection is down, the recipient is skipped with no error shown.
			if (XmppTool.getInstance().getCon().isConnected()) {
				XMPPConnection con = XmppTool.getInstance().getCon();
				ChatManager chatManager = ChatManager.getInstanceFor(con);
				// The recipient address is userId@SERVERNAME, and the null listener means replies
				// are not handled here.
				Chat chat = chatManager.createChat(mUProfile.userId + "@" + MainParameter.SERVERNAME, null);

				ChatMessage msg = new ChatMessage();
				msg.type = ChatMessagetoXML.TYPE_INVITE_CHANNEL;
				msg.channel.name = this.mChannel.name;
				msg.channel.channelId = this.mChannel.channelId;
				// The channel's iconUrl is carried in the message as thumbUrl.
				msg.channel.thumbUrl = this.mChannel.iconUrl;

				org.jivesoftware.smack.packet.Message mMessage = new org.jivesoftware.smack.packet.Message();
				mMessage.setTo(mUProfile.userId + "@" + MainParameter.SERVERNAME);
				mMessage.setBody(ChatMessagetoXML.toXML(msg));
				try {
					chat.sendMessage(mMessage);
				} finally {
					chat.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
