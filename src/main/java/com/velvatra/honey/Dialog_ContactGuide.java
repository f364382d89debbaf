/*
 * Shows a full-screen guide overlay whose highlighted icon is picked by the int extra "GUIDETYPE"
 * (default 0), moving that icon with an endless up-and-down translation. Any tap on the overlay or
 * an icon goes through onBackPressed. That method stops the animation, hides the overlay, saves in
 * shared preferences that the matching guide has been seen, and finishes.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvatra.honey.common.SharedPreferencesUtils;

public class Dialog_ContactGuide extends Activity implements View.OnClickListener {

	/**
	 * Callers can use this as the extra key; onCreate reads the same literal.
	 */
	public static String GUIDETYPE = "GUIDETYPE";

	private ImageView guide_icon01, guide_icon02, guide_icon03, guide_icon04;
	private RelativeLayout guide_layout;

	private int GuideType = 0;

	private TranslateAnimation shake;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_contactguide);

		GuideType = getIntent().getIntExtra("GUIDETYPE", 0);

		init();
	}

	private void init() {

		guide_layout = (RelativeLayout) findViewById(R.id.guide_layout);
		guide_icon01 = (ImageView) findViewById(R.id.guide_icon01);
		guide_icon02 = (ImageView) findViewById(R.id.guide_icon02);
		guide_icon03 = (ImageView) findViewById(R.id.guide_icon03);
		guide_icon04 = (ImageView) findViewById(R.id.guide_icon04);

		guide_icon01.setOnClickListener(this);
		guide_icon02.setOnClickListener(this);
		guide_icon03.setOnClickListener(this);
		guide_icon04.setOnClickListener(this);
		guide_layout.setOnClickListener(this);

		// Moves 20 pixels down over 500 ms. With REVERSE and INFINITE it swings back and forth
		// until cancelled in onBackPressed.
		shake = new TranslateAnimation(0, 0, 0, 20);
		shake.setDuration(500);
		shake.setRepeatCount(Animation.INFINITE);
		shake.setRepeatMode(Animation.REVERSE);

		// Types 1 and 2 use the same drawable on different icons. Values outside 0 to 3 set no
		// icon, but the animation still starts.
		switch (GuideType) {
		case 0:
			guide_icon01
					.setBackgroundResource(R.drawable.dialog_guide_contact);
			guide_icon01.setAnimation(shake);

			break;
		case 1:
			guide_icon02
					.setBackgroundResource(R.drawable.dialog_guide_creatdynamic);
			guide_icon02.setAnimation(shake);

			break;
		case 2:
			guide_icon03
					.setBackgroundResource(R.drawable.dialog_guide_creatdynamic);
			guide_icon03.setAnimation(shake);
			break;
		case 3:
			guide_icon04
					.setBackgroundResource(R.drawable.dialog_guide_randomchat);
			guide_icon04.setAnimation(shake);
			break;
		}

		shake.start();

	}

	@Override
	public void onBackPressed() {
		if (shake != null) {
			shake.cancel();
		}

		guide_layout.setVisibility(View.GONE);

		// Types 1 and 2 write the same create-dynamic flag; any other type saves nothing before
		// finishing.
		switch (GuideType) {
		case 0:
			SharedPreferencesUtils.saveContactGuideState(getApplicationContext(), true);
			break;
		case 1:
			SharedPreferencesUtils.saveCreateDynamicGuideState(getApplicationContext(), true);
			break;
		case 2:
			SharedPreferencesUtils.saveCreateDynamicGuideState(getApplicationContext(), true);
			break;
		case 3:
			SharedPreferencesUtils.saveRandomChatGuideState(getApplicationContext(), true);
			break;
		}

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Every view given this listener closes the guide, so no id check is needed.
		onBackPressed();
	}

}
