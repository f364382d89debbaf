package com.velvatra.honey.citys;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velvatra.honey.Activity_Myprofile_edit;
import com.velvatra.honey.Activity_Registe;
import com.velvatra.honey.R;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.httpUtils.UpdataUtils;

/**
 * City picker: a list of provinces, then the cities of the chosen one (a province with a single
 * city is picked at once). The extra FROMACTIVITY says where the city goes:
 * ACTIVITY_MYPROFILE_EDIT hands it to the profile form through its static cityName (the edit screen
 * and the registration screen built from it both read it in onResume); FRAGMENT_MYPROFILE_DETAILS
 * saves it as the user's hometown on the server and refreshes the profile page.
 */
public class CityList extends SherlockActivity {

	public static final String FROMACTIVITY = "FROMACTIVITY";
	public static final int ACTIVITY_MYPROFILE_EDIT = 0;
	public static final int FRAGMENT_MYPROFILE_DETAILS = 1;

	/** Each row: the province, then its cities. */
	private static final String[][] PROVINCES = {
		{"北京", "北京"},
		{"上海", "上海"},
		{"天津", "天津"},
		{"重庆", "重庆"},
		{"广东", "广州", "深圳", "珠海", "佛山", "东莞", "汕头"},
		{"浙江", "杭州", "宁波", "温州", "绍兴"},
		{"江苏", "南京", "苏州", "无锡", "常州"},
		{"四川", "成都", "绵阳", "乐山"},
		{"湖北", "武汉", "宜昌", "襄阳"},
		{"湖南", "长沙", "株洲", "岳阳"},
		{"福建", "福州", "厦门", "泉州"},
		{"山东", "济南", "青岛", "烟台"},
		{"河南", "郑州", "洛阳", "开封"},
		{"陕西", "西安", "咸阳", "宝鸡"},
		{"辽宁", "沈阳", "大连"},
		{"香港", "香港"},
		{"澳门", "澳门"},
		{"台湾", "台北", "高雄", "台中"},
	};

	private int fromActivity;
	private ListView city_listview;
	/** Index in PROVINCES whose cities are shown, or -1 while the provinces are shown. */
	private int province = -1;
	private boolean isSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.leftmenu_bg));
		if(Build.VERSION.SDK_INT < 14)
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_actionbar));

		fromActivity = getIntent().getIntExtra(FROMACTIVITY, ACTIVITY_MYPROFILE_EDIT);
		city_listview = (ListView) findViewById(R.id.city_listview);
		city_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (province < 0) {
					if (PROVINCES[position].length == 2)
						pickCity(PROVINCES[position][1]);
					else
						showCities(position);
				} else {
					pickCity(PROVINCES[province][position + 1]);
				}
			}
		});
		showProvinces();
	}

	private void showProvinces() {
		province = -1;
		setTitle("选择城市");
		String[] names = new String[PROVINCES.length];
		for (int i = 0; i < PROVINCES.length; i++)
			names[i] = PROVINCES[i][0];
		city_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private void showCities(int index) {
		province = index;
		setTitle(PROVINCES[index][0]);
		String[] cities = new String[PROVINCES[index].length - 1];
		System.arraycopy(PROVINCES[index], 1, cities, 0, cities.length);
		city_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
	}

	private void pickCity(final String city) {
		switch (fromActivity) {
		case FRAGMENT_MYPROFILE_DETAILS:
			// One save at a time; the page closes once the server has answered.
			if (isSaving)
				return;
			isSaving = true;
			new Thread() {
				public void run() {
					final boolean flag = UpdataUtils.updateUserHometown(CityList.this, city);
					runOnUiThread(new Runnable() {
						public void run() {
							isSaving = false;
							Toast.makeText(CityList.this, flag ? "修改成功" : "修改失败", Toast.LENGTH_SHORT).show();
							if (flag) {
								MyApplication.getInstance().homeCallbackTo(0, null);
								close();
							}
						}
					});
				}
			}.start();
			break;
		default:
			Activity_Myprofile_edit.cityName = city;
			Activity_Registe.cityName = city;
			close();
			break;
		}
	}

	private void close() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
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
		// From a province's cities, back returns to the provinces.
		if (province >= 0) {
			showProvinces();
			return;
		}
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}
