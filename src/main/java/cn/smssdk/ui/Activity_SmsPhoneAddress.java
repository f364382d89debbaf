package cn.smssdk.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.R;
import com.velvatra.honey.adapter.Activity_SmsPhoneAddress_adapter;
import com.velvatra.honey.common.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Phone contacts page, opened after a number is bound. It lists the contacts who already use the
 * app (friends in app, with a follow button) and then the other contacts (with an invite SMS).
 * Friends are fetched first, then the contacts; each friend takes the name of the contact holding
 * its number, and that contact leaves the invite list.
 */
public class Activity_SmsPhoneAddress extends SherlockActivity {

	private ListView listView;
	private LinearLayout loading_layout;
	private EventHandler handler;

	private ArrayList<HashMap<String, Object>> friendsInApp = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> contactsInMobile = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smsphoneaddress);
		setTitle("手机通讯录");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		if(Build.VERSION.SDK_INT < 14)
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));

		listView = (ListView) findViewById(R.id.listView);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		loading_layout.setVisibility(View.VISIBLE);

		SmssdkUtils.initSDK(this);
		handler = new EventHandler() {
			public void afterEvent(final int event, final int result, final Object data) {
				if (event != SMSSDK.EVENT_GET_FRIENDS_IN_APP && event != SMSSDK.EVENT_GET_CONTACTS)
					return;
				runOnUiThread(new Runnable() {
					public void run() {
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_GET_FRIENDS_IN_APP) {
								friendsInApp = (ArrayList<HashMap<String, Object>>) data;
								SMSSDK.getContacts(false);
							} else {
								onContactsGot((ArrayList<HashMap<String, Object>>) data);
							}
						} else {
							((Throwable) data).printStackTrace();
							loading_layout.setVisibility(View.GONE);
							Toast.makeText(Activity_SmsPhoneAddress.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		SMSSDK.registerEventHandler(handler);
		SMSSDK.getFriendsInApp();
	}

	private void onContactsGot(ArrayList<HashMap<String, Object>> contacts) {
		contactsInMobile = new ArrayList<HashMap<String, Object>>(contacts);
		for (HashMap<String, Object> friend : friendsInApp) {
			HashMap<String, Object> contact = findContact(String.valueOf(friend.get("country")), String.valueOf(friend.get("phone")));
			if (contact != null) {
				friend.put("displayname", contact.get("displayname"));
				contactsInMobile.remove(contact);
			}
		}
		loading_layout.setVisibility(View.GONE);
		listView.setAdapter(new Activity_SmsPhoneAddress_adapter(this, friendsInApp, contactsInMobile));
		// Every friend in app has now been shown, so the "new friends" mark is cleared.
		SharedPreferencesUtils.saveCellPhoneNewFriendCount(this, 0);
	}

	/** The contact holding this number, written with or without the zone code. */
	private HashMap<String, Object> findContact(String country, String phone) {
		for (HashMap<String, Object> contact : contactsInMobile) {
			ArrayList<HashMap<String, Object>> phones = (ArrayList<HashMap<String, Object>>) contact.get("phones");
			if (phones == null)
				continue;
			for (HashMap<String, Object> p : phones) {
				String number = String.valueOf(p.get("phone")).replaceAll("\\D", "");
				if (number.equals(phone) || number.equals(country + phone) || number.equals("00" + country + phone))
					return contact;
			}
		}
		return null;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, cn.smssdk.R.anim.slide_out_to_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(handler);
	}
}
