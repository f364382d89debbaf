/*
 * Shows the score instruction image at the full screen width, with the height scaled so the image
 * keeps its aspect ratio.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.velvatra.honey.common.Util;

public class Activity_ScoreInstruction extends Activity {
	ImageView icon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_scoreinstruction);
		icon = (ImageView)findViewById(R.id.icon);
		
		
		ViewGroup.LayoutParams params = icon.getLayoutParams();
		     	
		
		params.width = Util.getscreenwidth(this.getApplicationContext()) ;
		params.height= getHeight(params.width);
		icon.setLayoutParams(params);
	     	
	}
	
	private int getHeight(int width) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the size is decoded, so no pixel memory is allocated.
		opts.inJustDecodeBounds = true;
		
		BitmapFactory.decodeResource(getResources(), R.drawable.activity_scoreinstruction,
				opts);
		int width_tmp = opts.outWidth;
		int height_tmp = opts.outHeight;
		
		// Multiplies before dividing so integer division loses less. For example, width 1080 and
		// an image of 720×1600 give 1080*1600/720 = 2400. Density scaling in decodeResource
		// changes both sizes alike, so the ratio holds.
		return width*height_tmp/width_tmp;
	}



}
