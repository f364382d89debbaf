/*
 * Shows a full-screen reward popup for a finished task, using the TASKID and SCORE intent extras.
 * It sizes a medal area to three fifths of the screen width and two full-width glow layers. The
 * medal background is chosen from the task id, and a score digit image is added for ids above
 * 1000. Tapping the mask closes it.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvatra.honey.common.Util;

public class Dialog_Task_Win extends Activity{

	private RelativeLayout mask_layout;
	private RelativeLayout number_layout;
	private ImageView number_img;
	private ImageView star_img;
	private ImageView light_img;
	/**
	 * The initial 5 is always replaced in onCreate, where a missing SCORE extra gives 0.
	 */
	private int score = 5;
	private int task_id = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_task_win);
		task_id = getIntent().getIntExtra("TASKID", 0);
		score = getIntent().getIntExtra("SCORE", 0);
		initView();
	}
	
	private void initView(){
		mask_layout = (RelativeLayout) findViewById(R.id.mask_layout);
		mask_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		number_layout = (RelativeLayout) findViewById(R.id.number_layout);
		number_img = (ImageView) findViewById(R.id.number_img);
		star_img = (ImageView) findViewById(R.id.star_img);
		light_img = (ImageView) findViewById(R.id.light_img);
		
		int screen_w = Util.getscreenwidth(this);
		
		//勋章的背景图比例是1.045

		ViewGroup.LayoutParams pm_01 = number_layout.getLayoutParams();
		pm_01.width = screen_w * 3 / 5;
		// Keeps the 440:460 artwork ratio; on a 720 px wide screen the width is 432 and the height
		// is 432*460/440 = 451 after integer division.
		pm_01.height = pm_01.width * 460 /440;
		number_layout.setLayoutParams(pm_01);
		
		ViewGroup.LayoutParams pm_02 = light_img.getLayoutParams();
		pm_02.width = screen_w;
		// The 640:770 artwork ratio; on a 720 px screen the height is 720*770/640 = 866.
		pm_02.height = pm_02.width * 770 / 640;
		light_img.setLayoutParams(pm_02);
		
		
		ViewGroup.LayoutParams pm_03 = star_img.getLayoutParams();
		pm_03.width = screen_w;
		pm_03.height = pm_03.width * 770 / 640;
		star_img.setLayoutParams(pm_03);
		
		light_img.setBackgroundDrawable(Util.getDrawable(this, R.drawable.light_bg));
		star_img.setBackgroundDrawable(Util.getDrawable(this, R.drawable.light_1));
		
		// Ids above 1000 are checked first, so 1000 itself reaches its own medal branch. Scores
		// other than 5, 10, 15 and 2 leave number_img with the image from the layout.
		if(task_id > 1000){
			number_layout.setBackgroundResource(R.drawable.task_win_score_bg);
			if(score == 5){
				number_img.setBackgroundResource(R.drawable.no_09);
			}else if(score == 10){
				number_img.setBackgroundResource(R.drawable.no_14);
			}else if(score == 15){
				number_img.setBackgroundResource(R.drawable.no_19);
			}else if(score == 2){
				number_img.setBackgroundResource(R.drawable.no_06);
			}
		}else if(task_id == 999){
			number_layout.setBackgroundResource(R.drawable.task_win_medal_bg01);
		}else if(task_id == 1000){
			number_layout.setBackgroundResource(R.drawable.task_win_medal_bg00);
		}else if(task_id == 997){
			number_layout.setBackgroundResource(R.drawable.task_win_medal_bg_leader);
		}else if(task_id == 996){
			number_layout.setBackgroundResource(R.drawable.task_win_medal_bg_cavalier);
		}else if(task_id == 995){
			number_layout.setBackgroundResource(R.drawable.task_win_medal_bg_hero);
		}else{
			number_layout.setBackgroundResource(R.drawable.task_win_medal_bg_temp);
		}
		
		
	}
	
	
	@Override
	public void onBackPressed() {
		// The mask is hidden before the default back handling finishes the activity.
		mask_layout.setVisibility(View.GONE);
		super.onBackPressed();
	}
	
}
