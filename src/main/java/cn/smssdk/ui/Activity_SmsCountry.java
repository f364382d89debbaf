/*
 * Lets the user pick a country for phone verification and writes the choice into static fields of
 * Activity_SmsVerification. While SearchEngine prepares, a loading layout is shown. Afterwards, on
 * the UI thread, the screen either reuses the shared countryRules map or asks SMSSDK for the
 * supported countries through a temporary event handler, fills the map, and then shows the list.
 * Clicking a country whose zone code has a rule stores its id in currentId and closes the screen.
 * The action-bar search field filters the list as the text changes.
 */
package cn.smssdk.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CountryListView;
import cn.smssdk.gui.GroupListView;
import cn.smssdk.gui.SearchEngine;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_SmsCountry extends SherlockActivity implements GroupListView.OnItemClickListener, SearchView.OnQueryTextListener{

	private CountryListView countryListView;
	private EventHandler handler;
	private LinearLayout loading_layout;
	/**
	 * Set in onDestroy so that a late SearchEngine callback does no work once the activity is
	 * gone.
	 */
	private boolean destroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smscountry);
		setTitle("选择国家和地区");
		getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
        if(Build.VERSION.SDK_INT < 14)
        	getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));
		initView();
	}

	private void initView() {
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		loading_layout.setVisibility(View.VISIBLE);
		// The callback may arrive off the UI thread, so afterPrepare posts its work to the UI
		// thread before touching views or handlers.
		SearchEngine.prepare(this, new Runnable() {
			public void run() {
				afterPrepare();
			}
		});
	}

	private void afterPrepare() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (destroyed) {
					return;
				}
				// Rules fetched earlier by either screen are reused, so the network request is
				// made only when the shared map is null or empty.
				if(Activity_SmsVerification.countryRules == null || Activity_SmsVerification.countryRules.size() <=0){
					handler = new EventHandler() {
						public void afterEvent(final int event, final int result, final Object data) {
							if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
								runOnUiThread(new Runnable() {
									public void run() {
										if (result == SMSSDK.RESULT_COMPLETE){
											// On success the data is a list of maps with "zone"
											// and "rule" entries; on failure it is a Throwable,
											// and the screen shows a toast and closes.
											onCountryListGot((ArrayList<HashMap<String, Object>>) data);
										}else{
											((Throwable) data).printStackTrace();
											Toast.makeText(Activity_SmsCountry.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
											onBackPressed();
										}
									}
								});
							}
						}
					};
					SMSSDK.registerEventHandler(handler);
					SMSSDK.getSupportedCountries();
				}else{
					initPage();
				}
			}
		});
	}

	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
		for (HashMap<String, Object> country : countries) {
			String code = (String) country.get("zone");
			String rule = (String) country.get("rule");
			// Entries missing either field are skipped, so the map holds only zones that can be
			// checked against a pattern.
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule))
				continue;
			if(Activity_SmsVerification.countryRules == null)
				Activity_SmsVerification.countryRules = new HashMap<String, String>();
			Activity_SmsVerification.countryRules.put(code, rule);
		}
		initPage();
	}

	private void initPage() {
		loading_layout.setVisibility(View.GONE);
		countryListView = (CountryListView) findViewById(R.id.countryListView);
		countryListView.setOnItemClickListener(this);
	}

	public void onItemClick(GroupListView parent, View view, int group, int position) {
		// A negative position carries no country and is ignored.
		if (position < 0) {
			return;
		}
		// Index 1 is the zone code looked up in countryRules. Index 2 is the id stored in
		// currentId, which Activity_SmsVerification reads in onResume to refresh its country
		// label.
		String[] country = countryListView.getCountry(group, position);
		if(Activity_SmsVerification.countryRules != null && Activity_SmsVerification.countryRules.containsKey(country[1])){
			Activity_SmsVerification.currentId = country[2];
			SMSSDK.unregisterEventHandler(handler);
			onBackPressed();
		}else{
			Toast.makeText(this, "当前服务暂不支持此国家，请选择其它国家", Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) { 
		menu.clear();
		MenuItem mSearch = menu.add("搜索");
		// The platform's SearchView: ABS's own needs ABS's layouts, which its jar does not carry.
		SearchView searchView = new SearchView(this);
		searchView.setOnQueryTextListener(this);
		mSearch.setActionView(searchView);
		mSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true; 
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
		// Unregistering here stops further country-list events from reaching a screen that is
		// closing.
		SMSSDK.unregisterEventHandler(handler);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		SMSSDK.unregisterEventHandler(handler);
		super.onDestroy();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView's default behaviour; filtering
		// happens only on text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if(countryListView != null){
			// The query is lowercased before the list searches with it.
			countryListView.onSearch(newText.toString().toLowerCase());
		}
		return false;
	}
}
