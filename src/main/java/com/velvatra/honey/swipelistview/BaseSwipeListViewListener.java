/*
 * Do-nothing implementation of every SwipeListViewListener callback. Subclasses override only what
 * they need. onChangeSwipeMode returns -1, which SwipeListView takes to mean that row uses the
 * list-wide swipe mode; the other callbacks are empty.
 */
package com.velvatra.honey.swipelistview;

/**
 * SwipeListViewListener 的空实现，使用时只需重写关心的回调。
 * */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}

	/**
	 * 返回 -1：该行使用列表统一的滑动模式
	 * */
	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
