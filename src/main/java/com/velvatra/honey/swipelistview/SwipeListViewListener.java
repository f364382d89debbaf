package com.velvatra.honey.swipelistview;

public interface SwipeListViewListener {

	/**
	 * 数据更新
	 */
	public void onListChanged();

	/**
	 * 正在移动行
	 * 
	 * @param position
	 * @param x
	 */
	public void onMove(int position, float x);

	/**
	 * 点击打开行
	 * 
	 * @param position
	 * @param toRight
	 */
	public void onOpened(int position, boolean toRight);

	/**
	 * 点击回关闭行
	 * 
	 * @param position
	 * @param fromRight
	 */
	public void onClosed(int position, boolean fromRight);

	/**
	 * 开始打开行
	 * 
	 * @param position
	 * @param action
	 * @param right
	 */
	public void onStartOpen(int position, int action, boolean right);

	/**
	 * 开始关闭行
	 * 
	 * @param position
	 * @param right
	 */
	public void onStartClose(int position, boolean right);

	/**
	 * 选择改变
	 * 
	 * @param position
	 * @param selected
	 */
	public void onChoiceChanged(int position, boolean selected);

	/**
	 * 选择状态改变 开始
	 */
	public void onChoiceStarted();

	/**
	 * 选择状态改变 结束
	 */
	public void onChoiceEnded();

	/**
	 * 点击前视图
	 * 
	 * @param position
	 */
	public void onClickFrontView(int position);

	/**
	 * 点击后视图
	 * 
	 * @param position
	 */
	public void onClickBackView(int position);

	/**
	 * 滚动到视图顶部
	 */
	public void onFirstListItem();

	/**
	 * 滚动到视图底部
	 */
	public void onLastListItem();

	/**
	 * Called for one row to choose its swipe mode; the returned int is that mode.
	 */
	public int onChangeSwipeMode(int position);

	/**
	 * If the positions arrive high to low, as the name says, removing them in that order keeps the
	 * remaining indices valid.
	 */
	public void onDismiss(int[] reverseSortedPositions);

}
