/*
 * A ListView whose rows slide sideways to reveal a back view. Open rows are stored in two
 * SparseBooleanArrays keyed by position, and layoutChildren reapplies their offsets to recycled
 * rows. A touch is tracked from onDown through checkStartSwipe, which decides between a swipe and
 * a vertical scroll. During a swipe, moveFront follows the finger within limits, and finishSwipe
 * chooses the end state. animateTo updates the open state at once, and it reports onOpened or
 * onClosed only when the animation ends without being cancelled.
 */
package com.velvatra.honey.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvatra.honey.R;

/**
 * 可左右滑动的列表：每行由后视图（id swipe_back，放操作按钮）和盖在上面的前视图（id front）组成，
 * 横向拖动前视图即露出后视图。向左滑打开后前视图左移到只剩 offsetLeft 宽，
 * 向右滑打开后右移到只剩 offsetRight 宽。没有 front 的行（如 header、footer）不能滑动。
 * 行号（position）是 ListView 的行号，包含 header。
 * */
public class SwipeListView extends ListView {

	/** 滑动模式：-1 使用列表的模式，0 不能滑动，1 左右都可以，2 只能向右，3 只能向左 */
	private static final int SWIPE_MODE_DEFAULT = -1;
	private static final int SWIPE_MODE_NONE = 0;
	private static final int SWIPE_MODE_BOTH = 1;
	private static final int SWIPE_MODE_RIGHT = 2;
	private static final int SWIPE_MODE_LEFT = 3;
	/** onStartOpen 的 action：滑开露出后视图 */
	private static final int SWIPE_ACTION_REVEAL = 0;

	/**
	 * List-wide mode; a row uses it unless the listener's onChangeSwipeMode returns something
	 * other than -1.
	 */
	private int swipeMode = SWIPE_MODE_BOTH;
	private float offsetLeft = 0;
	private float offsetRight = 0;
	private long animationTime;
	private boolean swipeCloseAllItemsWhenMoveList = true;
	private SwipeListViewListener swipeListViewListener;

	/** 打开的行（值恒为 true）及其打开方向（true 为向右打开） */
	private final SparseBooleanArray opened = new SparseBooleanArray();
	/**
	 * Read only where opened is true for the same key; a missing key reads as false.
	 */
	private final SparseBooleanArray openedRight = new SparseBooleanArray();

	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	// 一次触摸的状态
	private float downX, downY;
	/**
	 * The touch fields below are filled by onDown and cleared by resetTouch. downFront is non-null
	 * only when the touch began on a swipeable row that was not animating.
	 */
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private int rowWidth;
	private int rowSwipeMode;
	private float baseTranslation;
	private float slopOffset;
	private boolean swiping;
	private boolean verticalMoved;
	private VelocityTracker velocityTracker;

	/** 正在做打开/关闭动画的前视图 */
	private View animatingFront;

	private ListAdapter observedAdapter;
	/**
	 * Any data change clears all open state, because positions may no longer refer to the same
	 * rows.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onListChanged();
		}

		@Override
		public void onInvalidated() {
			onListChanged();
		}
	};

	private final OnClickListener frontClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position comes from the clicked view's row, so it is correct on recycled rows.
			int position = getPositionForView(v);
			if (swipeListViewListener != null && position != INVALID_POSITION) {
				swipeListViewListener.onClickFrontView(position);
			}
		}
	};

	private final OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (swipeListViewListener != null && position != INVALID_POSITION) {
				swipeListViewListener.onClickBackView(position);
			}
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * 0 不能滑动，1 左右都可以（默认），2 只能向右，3 只能向左
	 * */
	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	/** 向左打开后前视图留在屏幕上的宽度 */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/** 向右打开后前视图留在屏幕上的宽度 */
	public void setOffsetRight(float offsetRight) {
		this.offsetRight = offsetRight;
	}

	/** 打开/关闭动画时长（毫秒） */
	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	/** 列表上下滚动时是否关闭所有打开的行 */
	public void setSwipeCloseAllItemsWhenMoveList(boolean swipeCloseAllItemsWhenMoveList) {
		this.swipeCloseAllItemsWhenMoveList = swipeCloseAllItemsWhenMoveList;
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer is moved from the previous adapter to the new one, and open state is
		// cleared since the positions belonged to the old data.
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		opened.clear();
		openedRight.clear();
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
	}

	/** 该行是否处于打开状态 */
	public boolean isOpened(int position) {
		return opened.get(position);
	}

	/**
	 * 关闭所有打开的行（可见的行带动画）
	 * */
	public void closeOpenedItems() {
		// Keys are copied first, because animateTo and the else branch below delete entries from
		// opened while the loop runs.
		int[] positions = new int[opened.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = opened.keyAt(i);
		}
		int first = getFirstVisiblePosition();
		for (int position : positions) {
			boolean right = openedRight.get(position);
			// Rows scrolled off screen have no child view. They are closed in state at once and
			// reported through onClosed, with no animation.
			View child = getChildAt(position - first);
			View front = child == null ? null : child.findViewById(R.id.front);
			if (front != null) {
				animateTo(front, position, 0, false, right);
			} else {
				opened.delete(position);
				openedRight.delete(position);
				if (swipeListViewListener != null) {
					swipeListViewListener.onClosed(position, right);
				}
			}
		}
	}

	/**
	 * 数据变化后各行的行号可能已经变了，打开状态全部清除
	 * */
	private void onListChanged() {
		opened.clear();
		openedRight.clear();
		if (swipeListViewListener != null) {
			swipeListViewListener.onListChanged();
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Rows are recycled, so each bound row gets the click handlers and the offset of the
		// position it now shows.
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			View front = child.findViewById(R.id.front);
			if (front == null) {
				continue;
			}
			front.setOnClickListener(frontClickListener);
			View back = child.findViewById(R.id.swipe_back);
			if (back != null) {
				back.setOnClickListener(backClickListener);
			}
			// A front that is still animating is skipped, so a layout pass does not jump it to its
			// end position.
			if (front != animatingFront) {
				front.setTranslationX(openedTranslation(first + i, child.getWidth()));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the move becomes a swipe, returning true takes the rest of the gesture from the
			// child views.
			addMovement(ev);
			if (swiping || checkStartSwipe(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The superclass sees the up or cancel before the touch state is cleared for the next
			// gesture.
			boolean result = super.onInterceptTouchEvent(ev);
			resetTouch();
			return result;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// During a swipe, every event is consumed here and none reach ListView scrolling. A cancel
		// returns the row to where it started.
		if (swiping) {
			addMovement(ev);
			if (action == MotionEvent.ACTION_MOVE) {
				moveFront(ev.getX());
			} else if (action == MotionEvent.ACTION_UP) {
				finishSwipe(false);
			} else if (action == MotionEvent.ACTION_CANCEL) {
				finishSwipe(true);
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			addMovement(ev);
			if (checkStartSwipe(ev)) {
				return true;
			}
		}
		boolean result = super.onTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			resetTouch();
		}
		return result;
	}

	private void onDown(MotionEvent ev) {
		// Clears anything left from an earlier gesture. The velocity tracker is started even when
		// the touch misses every row.
		resetTouch();
		downX = ev.getX();
		downY = ev.getY();
		velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		int position = pointToPosition((int) downX, (int) downY);
		if (position == INVALID_POSITION) {
			return;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		View front = child == null ? null : child.findViewById(R.id.front);
		// A row still sliding open or shut is left alone until its animation ends.
		if (front == null || front == animatingFront) {
			return;
		}
		int mode = swipeListViewListener != null ? swipeListViewListener.onChangeSwipeMode(position)
				: SWIPE_MODE_DEFAULT;
		downPosition = position;
		downFront = front;
		rowWidth = child.getWidth();
		// The listener's -1 means the row uses the list-wide mode; any other value overrides it
		// for this row.
		rowSwipeMode = mode == SWIPE_MODE_DEFAULT ? swipeMode : mode;
		// The drag starts from the row's current offset, which is non-zero if the row is already
		// open.
		baseTranslation = openedTranslation(position, rowWidth);
	}

	private boolean checkStartSwipe(MotionEvent ev) {
		if (downFront == null || verticalMoved || rowSwipeMode == SWIPE_MODE_NONE) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Vertical movement past the slop takes priority. Once it happens, the gesture can no
		// longer become a swipe, and open rows are closed if that option is enabled.
		if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
			verticalMoved = true;
			if (swipeCloseAllItemsWhenMoveList) {
				closeOpenedItems();
			}
			return false;
		}
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) < Math.abs(dy)) {
			return false;
		}
		boolean isOpened = opened.get(downPosition);
		// Only a closed row is held to its allowed direction; an open row can be dragged either
		// way to close it.
		if (!isOpened) {
			if ((dx < 0 && rowSwipeMode == SWIPE_MODE_RIGHT) || (dx > 0 && rowSwipeMode == SWIPE_MODE_LEFT)) {
				return false;
			}
		}
		swiping = true;
		// The slop is subtracted later in moveFront, so the front starts moving from its base
		// offset, not from where the slop was crossed.
		slopOffset = dx > 0 ? touchSlop : -touchSlop;
		if (getParent() != null) {
			// Stops parent views, such as a pager, from taking the gesture away mid-swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The list's own press and scroll tracking is cancelled; this gesture belongs to the row.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (swipeListViewListener != null) {
			if (isOpened) {
				swipeListViewListener.onStartClose(downPosition, openedRight.get(downPosition));
			} else {
				swipeListViewListener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, dx > 0);
			}
		}
		return true;
	}

	private void moveFront(float x) {
		float translation = baseTranslation + (x - downX - slopOffset);
		// Example: a row 1000 wide with offsetLeft 200 can go left to -800. With slop 16 and a
		// finger at -316, the offset is 0 + (-316 + 16) = -300.
		float min = (rowSwipeMode == SWIPE_MODE_BOTH || rowSwipeMode == SWIPE_MODE_LEFT) ? -(rowWidth - offsetLeft) : 0;
		float max = (rowSwipeMode == SWIPE_MODE_BOTH || rowSwipeMode == SWIPE_MODE_RIGHT) ? (rowWidth - offsetRight) : 0;
		// The range is widened to include the starting offset, so an open row can still move even
		// if its mode would now exclude that side.
		min = Math.min(min, baseTranslation);
		max = Math.max(max, baseTranslation);
		translation = Math.max(min, Math.min(max, translation));
		downFront.setTranslationX(translation);
		if (swipeListViewListener != null) {
			swipeListViewListener.onMove(downPosition, translation);
		}
	}

	/**
	 * 松手：拖过一半或顺着方向快速滑动则打开（已打开的则关闭），否则回到原状态
	 * */
	private void finishSwipe(boolean cancelled) {
		View front = downFront;
		int position = downPosition;
		float translation = front.getTranslationX();
		boolean wasOpened = opened.get(position);
		boolean wasRight = openedRight.get(position);

		float velocityX = 0, velocityY = 0;
		if (velocityTracker != null) {
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			velocityX = velocityTracker.getXVelocity();
			velocityY = velocityTracker.getYVelocity();
		}
		// A fling needs enough horizontal speed and must move more sideways than up or down; a
		// cancelled gesture never counts as a fling.
		boolean fling = !cancelled && Math.abs(velocityX) >= minFlingVelocity
				&& Math.abs(velocityX) > Math.abs(velocityY);

		if (cancelled) {
			animateTo(front, position, baseTranslation, wasOpened, wasRight);
		} else if (!wasOpened) {
			boolean right = translation > 0;
			float openDistance = right ? rowWidth - offsetRight : rowWidth - offsetLeft;
			// Example: width 1000 and offsetLeft 200 give openDistance 800. A drag to -300 is
			// under 400, so the row springs back, unless a leftward fling opens it to -800.
			boolean open = translation != 0 && (Math.abs(translation) > openDistance / 2
					|| (fling && (velocityX > 0) == right));
			animateTo(front, position, open ? (right ? openDistance : -openDistance) : 0, open, right);
		} else {
			// Example: a row open at -800 and dragged to -300 has moved 500, more than 400, so it
			// closes. Crossing or reaching 0, or flinging against the open side, also closes it.
			boolean crossed = (translation > 0) != (baseTranslation > 0) || translation == 0;
			boolean close = crossed || Math.abs(translation - baseTranslation) > Math.abs(baseTranslation) / 2
					|| (fling && (velocityX > 0) != wasRight);
			animateTo(front, position, close ? 0 : baseTranslation, !close, wasRight);
		}
		resetTouch();
	}

	private void animateTo(final View front, final int position, float target, final boolean open,
			final boolean right) {
		final boolean wasOpened = opened.get(position);
		final boolean wasRight = openedRight.get(position);
		// State changes before the animation starts, so isOpened and layout already reflect the
		// target.
		if (open) {
			opened.put(position, true);
			openedRight.put(position, right);
		} else {
			opened.delete(position);
			openedRight.delete(position);
		}
		animatingFront = front;
		// animatingFront makes onDown ignore the row and makes layoutChildren leave its offset
		// alone until the animation finishes.
		front.animate().translationX(target).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A superseded animation leaves the state to the one that replaced it.
				if (cancelled) {
					return;
				}
				front.animate().setListener(null);
				if (animatingFront == front) {
					// Only cleared if no other front has started animating since.
					animatingFront = null;
				}
				if (swipeListViewListener == null) {
					return;
				}
				// onOpened fires for a newly opened row or a change of side, and onClosed only if
				// the row had been open. An open row that snaps back to open reports nothing.
				if (open && (!wasOpened || wasRight != right)) {
					swipeListViewListener.onOpened(position, right);
				} else if (!open && wasOpened) {
					swipeListViewListener.onClosed(position, wasRight);
				}
			}
		});
	}

	/** 该行前视图应有的横向偏移：关闭为 0，向左打开为负，向右打开为正 */
	private float openedTranslation(int position, int width) {
		if (!opened.get(position)) {
			return 0;
		}
		// Example: width 1000 with offsetRight 100 gives 900 when open to the right; with
		// offsetLeft 200 it gives -800 when open to the left.
		return openedRight.get(position) ? width - offsetRight : -(width - offsetLeft);
	}

	private void addMovement(MotionEvent ev) {
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
	}

	private void resetTouch() {
		downFront = null;
		downPosition = INVALID_POSITION;
		swiping = false;
		verticalMoved = false;
		if (velocityTracker != null) {
			// The tracker is recycled back to the platform pool, and the field is nulled so
			// addMovement becomes a no-op.
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
