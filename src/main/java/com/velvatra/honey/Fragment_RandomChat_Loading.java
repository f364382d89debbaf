/*
 * Plays the matching animation: a bee flies in, bobs until asked to stop, then flies out and
 * notifies the host. The bee sequence is chained through nested listeners, with each phase's end
 * starting the next, and the last hides the bee and calls OnAnimationEndListener. Two cloud layers
 * scroll in repeating passes, driven by two runnables on a shared handler that repost themselves
 * while juage is true. The host activity must implement OnAnimationEndListener.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.AnimationController;

public class Fragment_RandomChat_Loading extends Fragment_Common {
	public TranslateAnimation shake,ta_from,ta_to;
	public ImageView img_bee,img_matching,img01,img02,img03,img04;
	public RelativeLayout layout,layout01,layout02;
	/**
	 * While true, both cloud runnables keep rescheduling themselves.
	 */
	public boolean juage = true;
	public Animation animation1,animation2;
	public OnAnimationEndListener listener;
	/**
	 * Public stop flag for the bob loop; it is checked on each repeat.
	 */
	public boolean isAnimStop = false;
	/**
	 * Two cloud image pairs; count picks which pair each layer shows.
	 */
	public int[][] images = { { R.drawable.instachat_cloud1, R.drawable.instachat_cloud2 },
			{ R.drawable.instachat_cloud3, R.drawable.instachat_cloud4 } };
	public int count = 0;
	/**
	 * Counts completed bob passes since the bob started.
	 */
	public int totalDuration = 0;
	
	public interface OnAnimationEndListener{
		public void onAnimationEnd();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Throws ClassCastException if the host activity does not implement the interface.
		listener = (OnAnimationEndListener)activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_randomchat_loading, container, false);
		img01=(ImageView) rootView.findViewById(R.id.img01);
		img02=(ImageView) rootView.findViewById(R.id.img02);
		img03=(ImageView) rootView.findViewById(R.id.img03);
		img04=(ImageView) rootView.findViewById(R.id.img04);
		img_bee=(ImageView) rootView.findViewById(R.id.img_bee);
		img_matching=(ImageView) rootView.findViewById(R.id.img_matching);

		AnimationController mAnimationController = new AnimationController();
		mAnimationController.fadeIn(img_matching, 300,0);

		img_bee.setBackgroundDrawable(Util.getDrawable(getActivity(), R.drawable.randomchat_icon));

		layout = (RelativeLayout) rootView.findViewById(R.id.layout);
		layout01 = (RelativeLayout) rootView.findViewById(R.id.layout01);
		layout02 = (RelativeLayout) rootView.findViewById(R.id.layout02);
		// The first cloud pass starts after 100 ms, and the foreground cloud after 5 s.
		handler.postDelayed(runnable, 100);
		handler.postDelayed(runnable01, 5000);
		Animation_Cat();
		
		return rootView;
	}
	/**
	 * The fly-in moves from two widths left and two heights down to the rest position over 800 ms.
	 */
	private void Animation_Cat(){
		isAnimStop = false;
		AnimationSet animationSet = new AnimationSet(true);
		ta_from = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_SELF, +2.0f, 
		        Animation.RELATIVE_TO_SELF, 0.0f);
		ta_from.setDuration(800);
		animationSet.addAnimation(ta_from);
		animationSet.setFillAfter(false);
		ta_from.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				AnimationController mController = new AnimationController();
				mController.fadeIn(img_matching,500,0);
				
				// The bob moves 80 px down over 400 ms and back, repeating forever in reverse
				// mode.
				shake = new TranslateAnimation(0.0f, 0.0f, 0.0f, 80.0f);
		        shake.setDuration(400);
		        shake.setRepeatCount(-1);
		        shake.setRepeatMode(Animation.REVERSE);
		        img_bee.setAnimation(shake);
		        shake.start();
				shake.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						totalDuration=0;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						totalDuration++;
						if(isAnimStop){
							// Stopping only on an even pass count means the bee has just returned
							// to rest. For example, the pass ending at count 1 leaves it 80 px
							// down, and the one ending at count 2 brings it back up, so it is
							// cancelled there.
							if(totalDuration%2 == 0){
								animation.cancel();
							}
						}
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						AnimationSet animationSet1 = new AnimationSet(true);
						// The fly-out moves two widths right and two heights up over 400 ms,
						// accelerating.
						ta_to = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, 
								Animation.RELATIVE_TO_SELF, 2f,
						        Animation.RELATIVE_TO_SELF, 0, 
						        Animation.RELATIVE_TO_SELF, -2f);
						ta_to.setDuration(400);
						animationSet1.addAnimation(ta_to);
				        animationSet1.setFillAfter(false);
						animationSet1.setInterpolator(new AccelerateInterpolator());
						img_bee.startAnimation(animationSet1);
						ta_to.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// Without fillAfter the bee would snap back into view, so it is
								// hidden before the listener is told.
								img_bee.setVisibility(View.INVISIBLE);
								listener.onAnimationEnd();
							}
						});
					}

				});
			}
		});
		img_bee.startAnimation(animationSet);
	}
	
	public Handler handler = new Handler();
	public Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// layout slides from 0 to one width left while layout01 slides from one width right to
			// 0, both linear over 15 s. The two form a moving strip, and the repost period equals
			// the duration so passes join end to end.
			AnimationSet animationSet1 = new AnimationSet(true);
			AnimationSet animationSet2 = new AnimationSet(true);
			    layout.setVisibility(View.VISIBLE);
			    layout01.setVisibility(View.VISIBLE);
				TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
						Animation.RELATIVE_TO_SELF, -1,
				        Animation.RELATIVE_TO_SELF, 0, 
				        Animation.RELATIVE_TO_SELF, 0);
				ta.setDuration(15000);
				animationSet1.addAnimation(ta);
				animationSet1.setFillAfter(true);
				animationSet1.setInterpolator(new LinearInterpolator());
				
				TranslateAnimation TA = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, 
						Animation.RELATIVE_TO_SELF, 0,
				        Animation.RELATIVE_TO_SELF, 0, 
				        Animation.RELATIVE_TO_SELF, 0);
				TA.setDuration(15000);
				animationSet2.addAnimation(TA);
				animationSet2.setFillAfter(true);
				animationSet2.setInterpolator(new LinearInterpolator());
			
				layout.startAnimation(animationSet1);
				layout01.startAnimation(animationSet2);
				
				// Example: with count 0, img01 and img02 get row 0 and count becomes 1, so img03
				// and img04 get row 1; the next pass swaps the rows.
				img01.setBackgroundResource(images[count%2][0]);
				img02.setBackgroundResource(images[count%2][1]);
				count ++;
				img03.setBackgroundResource(images[count%2][0]);
				img04.setBackgroundResource(images[count%2][1]);
				
				if(juage){
					handler.postDelayed(runnable, 15000);
				}
		}
	};
	public Runnable runnable01 = new Runnable() {
		@Override
		public void run() {
			layout02.setVisibility(View.VISIBLE);
			AnimationSet animationSet1 = new AnimationSet(true);
			// layout02 crosses from the parent's right edge to its left over 5 s, and the 10 s
			// repost leaves a 5 s gap between passes.
			TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, 
					Animation.RELATIVE_TO_PARENT, -1,
			        Animation.RELATIVE_TO_SELF, 0, 
			        Animation.RELATIVE_TO_SELF, 0);
			ta.setDuration(5000);
			animationSet1.addAnimation(ta);
			animationSet1.setFillAfter(true);
			animationSet1.setInterpolator(new LinearInterpolator());
			layout02.startAnimation(animationSet1);
			
			if(juage){
				handler.postDelayed(runnable01, 10000);
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// the cloud runnables re-post themselves; stop them with the screen
		handler.removeCallbacksAndMessages(null);
	}
}
