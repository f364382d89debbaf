package com.velvatra.honey;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.velvatra.honey.common.Util;

/**
 * 等级积分规则（对话框样式）：显示积分规则图，点击关闭。
 */
public class Dialog_ScoreInstruction extends Activity implements View.OnClickListener {

	private ImageView icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_scoreinstruction);

		icon = (ImageView) findViewById(R.id.icon);

		// The rules picture spans four fifths of the screen width and keeps its aspect ratio.
		ViewGroup.LayoutParams params = icon.getLayoutParams();
		params.width = Util.getscreenwidth(getApplicationContext()) * 4 / 5;
		params.height = getHeight(params.width);
		icon.setLayoutParams(params);

		icon.setOnClickListener(this);
	}

	/**
	 * Reads only the bounds of the picture and returns the height that keeps its ratio.
	 */
	private int getHeight(int width) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.activity_scoreinstruction, opts);
		return width * opts.outHeight / opts.outWidth;
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}
