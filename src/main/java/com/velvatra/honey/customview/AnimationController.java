/*
 * Couples view animations with visibility changes. Each slide or fade builds an AlphaAnimation or
 * a TranslateAnimation, with offsets measured in the view's own size, and passes it to baseIn or
 * baseOut. Those apply the duration and start delay, then attach a listener that shows the view
 * when it starts or sets it GONE when it ends. The controller holds no state, so one instance can
 * drive any number of views.
 */
package com.velvatra.honey.customview;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 常用的显示/隐藏动画：淡入淡出、从上/下/右侧滑入滑出。
 * ...In 动画开始时把控件设为 VISIBLE，...Out 动画结束时设为 GONE
 * （带监听的 bottomOut 由调用方的监听决定结束后的状态）。
 * durationMillis 为动画时长，delayMillis 为开始前的延迟。
 * */
public class AnimationController {

	public void fadeIn(View view, long durationMillis, long delayMillis) {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		baseIn(view, animation, durationMillis, delayMillis);
	}

	public void fadeOut(View view, long durationMillis, long delayMillis) {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		baseOut(view, animation, durationMillis, delayMillis);
	}

	/** 从上方滑入 */
	public void upIn(View view, long durationMillis, long delayMillis) {
		// A Y start of -1 relative to self places the view one full height above its spot, so it
		// slides down into place.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		baseIn(view, animation, durationMillis, delayMillis);
	}

	/** 向上方滑出 */
	public void upOut(View view, long durationMillis, long delayMillis) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		baseOut(view, animation, durationMillis, delayMillis);
	}

	/** 从下方滑入 */
	public void bottomIn(View view, long durationMillis, long delayMillis) {
		baseIn(view, bottomOutAnimationReversed(), durationMillis, delayMillis);
	}

	/** 向下方滑出 */
	public void bottomOut(View view, long durationMillis, long delayMillis) {
		baseOut(view, bottomOutAnimation(), durationMillis, delayMillis);
	}

	/**
	 * 向下方滑出，结束后的处理交给 listener（控件的可见性不在这里改变）
	 * */
	public void bottomOut(View view, long durationMillis, long delayMillis,
			Animation.AnimationListener listener) {
		// No listener from this class is attached, so the view stays VISIBLE unless listener
		// changes it. Without fillAfter, the view snaps back to its place when the animation ends.
		Animation animation = bottomOutAnimation();
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	/** 从右侧滑入 */
	public void rightIn(View view, long durationMillis, long delayMillis) {
		// The view starts one full width to the right of its spot.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		baseIn(view, animation, durationMillis, delayMillis);
	}

	/** 向右侧滑出 */
	public void rightOut(View view, long durationMillis, long delayMillis) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		baseOut(view, animation, durationMillis, delayMillis);
	}

	/**
	 * 关注/点赞时的心跳动画：放大到 1.5 倍再缩回，同时略微变透明再恢复
	 * */
	public static void showFaveAnimation(Context context, View view) {
		// true makes both children share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		// Pivots of 0.5 relative to self scale around the centre, so the view grows evenly on
		// every side.
		ScaleAnimation scale = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// A repeat count of 1 with REVERSE plays forward then back. With the set's 250 ms applied
		// to each child, the beat takes 500 ms and ends at the original size and opacity.
		scale.setRepeatCount(1);
		scale.setRepeatMode(Animation.REVERSE);
		AlphaAnimation alpha = new AlphaAnimation(1f, 0.6f);
		alpha.setRepeatCount(1);
		alpha.setRepeatMode(Animation.REVERSE);
		set.addAnimation(scale);
		set.addAnimation(alpha);
		set.setDuration(250);
		view.startAnimation(set);
	}

	private Animation bottomOutAnimation() {
		return new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
	}

	private Animation bottomOutAnimationReversed() {
		return new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
	}

	/**
	 * VISIBLE is set in onAnimationStart, which fires only after the start offset has passed.
	 */
	private void baseIn(final View view, Animation animation, long durationMillis, long delayMillis) {
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// A GONE view is never drawn, so its animation would never start; with a delay the view
		// stays hidden until the start offset has passed.
		if (view.getVisibility() == View.GONE) {
			view.setVisibility(delayMillis > 0 ? View.INVISIBLE : View.VISIBLE);
		}
		view.startAnimation(animation);
	}

	private void baseOut(final View view, Animation animation, long durationMillis, long delayMillis) {
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is set GONE only when the animation ends, so it keeps its layout space
				// until then.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animation);
	}
}
