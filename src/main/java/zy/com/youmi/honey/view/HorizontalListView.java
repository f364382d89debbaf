/*
 * Lays out adapter items left to right and scrolls them horizontally, keeping only the children
 * that fall inside the view's width. A GestureDetector turns drags into changes of mNextX and
 * flings into Scroller runs. Each requestLayout lets onLayout move from mCurrentX to mNextX: it
 * drops children that left the view, fills gaps on both sides, then places children from
 * mDisplayOffset. Removed children are pooled by view type and handed back to getView. A data
 * change sets a flag that onLayout answers by rebuilding from position 0 and scrolling back to the
 * old offset.
 */
package zy.com.youmi.honey.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 横向滚动的列表：按 ListAdapter 从左到右排列各项，可拖动和快速滑动，
 * 只保留屏幕上可见的项，移出屏幕的项回收给 getView 复用；点击某项回调 OnItemClickListener。
 * */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 屏幕上最左一项之前那一项的序号 */
	private int mLeftViewIndex = -1;
	/** 下一个要加到右边的项的序号 */
	private int mRightViewIndex = 0;
	/** 当前和将要滚动到的横向位置 */
	private int mCurrentX;
	private int mNextX;
	/**
	 * Stays at MAX_VALUE until the last item has been laid out, so until then only 0 bounds
	 * scrolling.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/** 最左一项的左边相对控件左边的偏移（≤0） */
	private int mDisplayOffset = 0;
	private boolean mDataChanged = false;

	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/** 按 view type 存放回收的项 */
	private final List<LinkedList<View>> mRemovedViews = new ArrayList<LinkedList<View>>();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	/**
	 * Posted while the Scroller is still moving, so each frame lays out again and the fling
	 * advances.
	 */
	private final Runnable mRequestLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the old x minus the new x, so dragging left makes it positive and
				// scrolls toward later items.
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling has a negative velocityX but must
				// raise the offset. The fling is bounded to 0..mMaxX.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Child i is adapter position mLeftViewIndex + 1 + i. For example, with
						// mLeftViewIndex 4, the child at i 2 is position 7.
						int position = mLeftViewIndex + 1 + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private synchronized void reset() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		mRemovedViews.clear();
		requestLayout();
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// Items may have come or gone: rebuild from the start and scroll back to where the
			// list was.
			int oldCurrentX = mCurrentX;
			reset();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// Example: mCurrentX 100 and mNextX 130 give dx -30, shifting every child 30 px left.
		int dx = mCurrentX - mNextX;
		// Order matters. Off-screen children are pooled first so fillList can reuse them, and
		// positionItems runs last, once the set of children is final.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		if (!mScroller.isFinished()) {
			post(mRequestLayoutRunnable);
		}
	}

	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		// Edges are tested with dx added because the children have not moved yet. Items are added
		// until the right edge passes the width or the adapter runs out.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = obtainView(mRightViewIndex);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			// Example for the bound below: mCurrentX 0, width 1000 and the last item ending at
			// 1500 give mMaxX 500. When all items fit, mMaxX is 0.
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// The last item is on screen: the list can scroll until its right edge meets the
				// view's right edge.
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = obtainView(mLeftViewIndex);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// A child whose right edge will be at or left of 0 is off screen. Its width is added to
		// mDisplayOffset so the next child's start stays where it was.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			recycle(mLeftViewIndex + 1, child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			recycle(mRightViewIndex - 1, child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			// dx is applied once, here. Each child is then placed at the running left edge with
			// its measured size and its top at 0.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = null;
		if (type >= 0 && type < mRemovedViews.size()) {
			convertView = mRemovedViews.get(type).poll();
		}
		return mAdapter.getView(position, convertView, this);
	}

	private void recycle(int position, View child) {
		// Positions outside the adapter and negative view types, such as IGNORE_ITEM_VIEW_TYPE,
		// are not pooled.
		if (position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		int type = mAdapter.getItemViewType(position);
		if (type < 0) {
			return;
		}
		while (mRemovedViews.size() <= type) {
			mRemovedViews.add(new LinkedList<View>());
		}
		mRemovedViews.get(type).offer(child);
	}

	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		int heightSpec = params.height >= 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(), params.height == ViewGroup.LayoutParams.MATCH_PARENT
						? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		int widthSpec = params.width >= 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child handled it, so a drag that starts on an
		// item still scrolls the list.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
