// Stand-in for the SMS SDK's grouped list (cn.smssdk.gui.GroupListView): a ListView whose rows are
// group titles, each followed by that group's items; clicks report (group, position in group).
package cn.smssdk.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list of titled groups. A click on a group's title row reports position -1.
 */
public class GroupListView extends ListView {

	public interface OnItemClickListener {
		void onItemClick(GroupListView parent, View view, int group, int position);
	}

	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<ArrayList<String>> items = new ArrayList<ArrayList<String>>();
	private final GroupAdapter adapter = new GroupAdapter();

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
	}

	/** Shows these groups: titles.get(g) above the texts in items.get(g). */
	void setGroups(ArrayList<String> titles, ArrayList<ArrayList<String>> items) {
		this.titles = titles;
		this.items = items;
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
				int[] gp = locate(row);
				listener.onItemClick(GroupListView.this, view, gp[0], gp[1]);
			}
		});
	}

	/** {group, position in group} of a list row; position is -1 for a title row. */
	private int[] locate(int row) {
		for (int g = 0; g < titles.size(); g++) {
			int size = items.get(g).size();
			if (row <= size)
				return new int[] {g, row - 1};
			row -= size + 1;
		}
		return new int[] {-1, -1};
	}

	private class GroupAdapter extends BaseAdapter {

		public int getCount() {
			int n = 0;
			for (ArrayList<String> group : items)
				n += group.size() + 1;
			return n;
		}

		public Object getItem(int row) {
			int[] gp = locate(row);
			return gp[1] < 0 ? titles.get(gp[0]) : items.get(gp[0]).get(gp[1]);
		}

		public long getItemId(int row) {
			return row;
		}

		public int getViewTypeCount() {
			return 2;
		}

		public int getItemViewType(int row) {
			return locate(row)[1] < 0 ? 0 : 1;
		}

		public View getView(int row, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			boolean title = getItemViewType(row) == 0;
			if (tv == null) {
				tv = new TextView(getContext());
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, title ? 4 : 12, getResources().getDisplayMetrics());
				tv.setPadding(pad * (title ? 3 : 1), pad, pad, pad);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, title ? 14 : 17);
				tv.setTextColor(title ? Color.DKGRAY : Color.BLACK);
				if (title)
					tv.setBackgroundColor(0xFFE8E8E8);
			}
			tv.setText(String.valueOf(getItem(row)));
			return tv;
		}
	}
}
