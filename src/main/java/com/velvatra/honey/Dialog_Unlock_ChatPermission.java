/*
 * Shows a guide screen with an animated arrow image and two buttons. One button opens dynamic
 * creation and the other finishes with a fade-in and a slide-out to the right. Back is swallowed,
 * so the enter button is the only way to close it.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.velvatra.honey.common.ActivityChangeUtils;
import com.velvatra.honey.common.Util;

/**
 * 引导界面
 *
 *Dialog_Unlock_ChatPermission
 */

public class Dialog_Unlock_ChatPermission extends Activity implements View.OnClickListener{
	private ImageView iv_bg,btn_create,iv_boult;
	private Button btn_into;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommend_guide_cell01);
		initView();
	}
	
	private void initView(){
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		btn_create = (ImageView) findViewById(R.id.btn_create);
		iv_boult = (ImageView) findViewById(R.id.iv_boult);
		btn_into = (Button) findViewById(R.id.btn_into);
		// The cast requires iv_boult's image in the layout to be an AnimationDrawable; start()
		// plays its frames.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable)iv_boult.getDrawable();
		mAnimationDrawable.start();
		iv_bg.setBackgroundDrawable(Util.getDrawable(this, R.drawable.iv_recommend_guide));
		btn_create.setOnClickListener(this);
		btn_into.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//创建动态
		case R.id.btn_create:
			// The guide stays on the stack underneath, so returning from creation shows it again.
			ActivityChangeUtils.startActivity_Dynamic_create(this, null, 0);
			break;

		//进入
		case R.id.btn_into:
			finish();
			// Applied immediately after finish() so that this transition replaces the default exit
			// animation.
			overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
			break;
		default:
			break;
		}
		
	}
	/**
	 * super is not called, so the back key does nothing here.
	 */
	@Override
	public void onBackPressed() {
		//Back键失效
	}
	
}
