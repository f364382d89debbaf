/*
 * Shows a two-page guide in a pager: the first page lists recommended users, and the second shows
 * an animated arrow with buttons to post or leave. getData fills a temporary list on a worker
 * thread and messages the handler, which copies the results into the adapter's list and hides the
 * progress layout. The pager starts locked. The first page's button unlocks it and scrolls to page
 * 1, and selecting page 1 locks it again and starts the animation. Back presses are ignored, so
 * the guide is left through the enter button.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Activity_Recommend_Guide_adapter;
import com.velvatra.honey.common.ActivityChangeUtils;
import com.velvatra.honey.common.Explore;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.HackyViewPager;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.util.ArrayList;

public class Activity_Recommend_Guide extends Activity implements
		AbsListView.OnScrollListener, View.OnClickListener {

	private Activity_Recommend_Guide_adapter adapter;
	private ImageView iv_bg;// 背景
	private LinearLayout layout_pro;

	private HackyViewPager mViewPager;
	private ArrayList<View> viewlist = new ArrayList<View>();
	/**
	 * The adapter's backing list, changed only in the handler on the main thread; templist is the
	 * one the worker thread fills.
	 */
	private ArrayList<Explore> arrayList = new ArrayList<Explore>();
	private ArrayList<Explore> templist = new ArrayList<Explore>();
	private ListView mlistview;
	private Button btn_next;// 好的
	private Button btn_into;// 进入长假
	private ImageView btn_create;// 发动态

	private ImageView iv_boult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_guide);
		initView();
		getData();

	}

	private void initView() {

		layout_pro = (LinearLayout) findViewById(R.id.layout_pro);

		mViewPager = (HackyViewPager) findViewById(R.id.pager);
		// Locked from the start, so page 1 is reached through btn_next.
		mViewPager.setLocked(true);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		LayoutInflater mInflater = LayoutInflater.from(this);
		// The order of adds fixes the page indices: 0 is the user list and 1 is the closing page,
		// matching setCurrentItem(1, true) and case 1 in onPageSelected.
		viewlist.add(getViewCell00(mInflater));
		viewlist.add(getViewCell01(mInflater));

		// Hands out the same two prebuilt views each time; instantiateItem returns the view itself
		// as the key, so isViewFromObject can compare by identity.
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return viewlist.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(viewlist.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(viewlist.get(position));

				return viewlist.get(position);
			}
		});

	}

	private View getViewCell00(LayoutInflater mInflater) {
		View view = mInflater.inflate(R.layout.activity_recommend_guide_cell00, null);

		btn_next = (Button) view.findViewById(R.id.btn_next);

		mlistview = (ListView) view.findViewById(R.id.mlistview);
		// The adapter holds this same arrayList instance, so clear, addAll and
		// notifyDataSetChanged in the handler refresh the list without a new adapter.
		adapter = new Activity_Recommend_Guide_adapter(this, arrayList);
		mlistview.setAdapter(adapter);

		// Both flags are false, so image loading pauses neither while scrolling nor while
		// flinging; the activity receives the forwarded scroll callbacks, which are empty.
		mlistview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false, this));

		btn_next.setOnClickListener(this);

		return view;
	}

	private View getViewCell01(LayoutInflater mInflater) {
		View view = mInflater.inflate(R.layout.activity_recommend_guide_cell01, null);

		iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
		
		btn_create = (ImageView) view.findViewById(R.id.btn_create);
		iv_boult = (ImageView) view.findViewById(R.id.iv_boult);
		btn_into = (Button) view.findViewById(R.id.btn_into);

		// The cast needs the layout to give iv_boult an AnimationDrawable; it is stopped here and
		// only started once page 1 is selected.
		AnimationDrawable anim = (AnimationDrawable) iv_boult.getDrawable();
		anim.stop();

		iv_bg.setBackgroundDrawable(Util.getDrawable(this,
				R.drawable.iv_recommend_guide));

		btn_create.setOnClickListener(this);
		btn_into.setOnClickListener(this);

		return view;
	}

	public void getData() {

		layout_pro.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {

				// A new list is made for each call, and getHotUsers fills it before the result
				// message is sent.
				templist = new ArrayList<Explore>();
				boolean suc = QueryUtils.getHotUsers(
						ResourceManager.mMyProfile.userId,
						ResourceManager.mMyProfile.sex,
						ResourceManager.mMyProfile.score, 1, 10, templist);
				// The handler was created on the main thread, so handleMessage runs there and may
				// touch views.
				handler.sendEmptyMessage(suc ? REFRESH_SUCC : REFRESH_FAILED);
			}
		}.start();
	}

	protected final int REFRESH_SUCC = 0;// 数据回来
	protected final int REFRESH_FAILED = 1;// 连接失败

	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case REFRESH_SUCC:

				// A successful but empty result keeps the entries already shown instead of
				// clearing them.
				if (templist.size() > 0) {
					arrayList.clear();
					arrayList.addAll(templist);
					adapter.notifyDataSetChanged();
				}

				layout_pro.setVisibility(View.GONE);

				break;

			case REFRESH_FAILED:
				layout_pro.setVisibility(View.GONE);
				break;

			}

		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_next:

			// Unlocked just before moving to page 1; onPageSelected locks it again on arrival.
			mViewPager.setLocked(false);
			mViewPager.setCurrentItem(1, true);
			break;

		case R.id.btn_create:

			ActivityChangeUtils.startActivity_Dynamic_create(this, null, 0);
			break;

		case R.id.btn_into:
			finish();

			// Called right after finish, so this fade and slide play as this activity closes.
			overridePendingTransition(android.R.anim.fade_in,
					R.anim.slide_out_to_right);

			break;

		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 1:
				// Locks again on page 1, restoring the locked state the guide started with.
				mViewPager.setLocked(true);
				AnimationDrawable anim = (AnimationDrawable) iv_boult
						.getDrawable();
				anim.start();
				break;

			}

		}

	}

	// The back key is ignored on this guide
	@Override
	public void onBackPressed() {
	}
}
