package com.velvatra.honey.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段录像的进度条。已录好的各段画成实心条，段与段之间画一道白色分隔；
 * 处于 START 状态时，从最后一段的终点起按实际经过的时间向右增长。
 * 宽度对应 setTotalTime 给出的最长时间。
 * */
public class ProgressView extends View {

	/** 录制状态 */
	public enum State {
		START, PAUSE
	}

	private final Paint mProgressPaint = new Paint();
	private final Paint mSplitPaint = new Paint();
	private final Paint mBackgroundPaint = new Paint();

	/** 每段结束时的累计时间（毫秒），递增 */
	private final List<Integer> mProgressList = new ArrayList<Integer>();
	private long mTotalTime = 1;
	private State mCurrentState = State.PAUSE;
	/** 进入 START 的时刻 */
	private long mStartTime = 0;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBackgroundPaint.setColor(0x33000000);
		mProgressPaint.setColor(0xfffcc832);
		mSplitPaint.setColor(0xffffffff);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without an exact height the bar is 6dp tall.
		int height = (int) (6 * getResources().getDisplayMetrics().density);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	/** 最长录制时间（毫秒） */
	public void setTotalTime(long totalTime) {
		mTotalTime = totalTime > 0 ? totalTime : 1;
		invalidate();
	}

	public void setCurrentState(State state) {
		mCurrentState = state;
		if (state == State.START) {
			mStartTime = SystemClock.uptimeMillis();
		}
		invalidate();
	}

	/** 记录一段结束时的累计时间（毫秒） */
	public void putProgressList(int time) {
		mProgressList.add(time);
		invalidate();
	}

	/** 删除最后一段 */
	public void removeLastProgress() {
		if (mProgressList.size() > 0) {
			mProgressList.remove(mProgressList.size() - 1);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		canvas.drawRect(0, 0, width, height, mBackgroundPaint);

		long lastTime = mProgressList.isEmpty() ? 0 : mProgressList.get(mProgressList.size() - 1);
		long current = lastTime;
		if (mCurrentState == State.START) {
			current += SystemClock.uptimeMillis() - mStartTime;
		}
		current = Math.min(current, mTotalTime);
		float right = width * current / (float) mTotalTime;
		canvas.drawRect(0, 0, right, height, mProgressPaint);

		float splitWidth = Math.max(1, 2 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mProgressList.size(); i++) {
			float x = width * Math.min(mProgressList.get(i), mTotalTime) / (float) mTotalTime;
			canvas.drawRect(x - splitWidth, 0, x, height, mSplitPaint);
		}

		if (mCurrentState == State.START && current < mTotalTime) {
			postInvalidateOnAnimation();
		}
	}
}
