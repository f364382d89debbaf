/*
 * A BaseAdapter over a list the caller owns. Reads go straight to that list, and a null list
 * counts as empty.
 */
package com.velvatra.honey.swipelistview;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 滑动列表的适配器基类：直接使用调用方传入的列表（不复制），
 * 调用方改动列表后 notifyDataSetChanged 即可；子类只需实现 getView。
 * */
public abstract class ArrayAdapter<T> extends BaseAdapter {

	private List<T> mObjects;

	public ArrayAdapter(List<T> objects) {
		mObjects = objects;
	}

	@Override
	public int getCount() {
		return mObjects == null ? 0 : mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change when rows move.
		return position;
	}
}
