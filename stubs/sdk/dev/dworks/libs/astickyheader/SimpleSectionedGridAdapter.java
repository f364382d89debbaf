// Stand-in for the sticky-header library's SimpleSectionedGridAdapter (dev.dworks.libs.astickyheader):
// wraps a grid adapter and inserts a full-width header row before each section, padding the
// section before it with empty cells so every header starts a new row. The sections are the app's
// zy.com.youmi.honey.common.Section (first item, title, and the grid position this adapter fills in).
package dev.dworks.libs.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import zy.com.youmi.honey.common.Section;

/**
 * Grid adapter with section headers. A header cell is as wide as the grid; the rest of its row and
 * the end of the row before it hold invisible filler cells.
 */
public class SimpleSectionedGridAdapter extends BaseAdapter {

	private static final int ITEM = 0;
	private static final int FILLER = 1;
	private static final int HEADER = 2;
	private static final int HEADER_FILLER = 3;

	private final LayoutInflater inflater;
	private final BaseAdapter baseAdapter;
	private final int sectionResourceId;
	private final int headerLayoutResId;
	private final int headerTextViewResId;
	private GridView gridView;
	private Section[] sections = new Section[0];

	/** Cell kinds and what each refers to (item position, or section index); laid out for cellColumns. */
	private int[] kinds = new int[0];
	private int[] refs = new int[0];
	private int cellColumns = 0;

	public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter, int sectionResourceId, int headerLayoutResId, int headerTextViewResId) {
		this.inflater = LayoutInflater.from(context);
		this.baseAdapter = baseAdapter;
		this.sectionResourceId = sectionResourceId;
		this.headerLayoutResId = headerLayoutResId;
		this.headerTextViewResId = headerTextViewResId;
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				cellColumns = 0;
				notifyDataSetChanged();
			}

			public void onInvalidated() {
				cellColumns = 0;
				notifyDataSetInvalidated();
			}
		});
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	/** Each section's header goes before the wrapped adapter's item section.firstPosition. */
	public void setSections(Section... sections) {
		this.sections = sections.clone();
		Arrays.sort(this.sections, new Comparator<Section>() {
			public int compare(Section a, Section b) {
				return a.firstPosition - b.firstPosition;
			}
		});
		cellColumns = 0;
		notifyDataSetChanged();
	}

	/** Lays the cells out again when the grid's column count has changed (it is known after measuring). */
	private void layoutCells() {
		int columns = gridView == null ? 1 : Math.max(1, gridView.getNumColumns());
		if (columns == cellColumns)
			return;
		cellColumns = columns;
		ArrayList<int[]> cells = new ArrayList<int[]>();
		int count = baseAdapter.getCount();
		int next = 0;
		for (int s = 0; s < sections.length; s++) {
			int first = Math.min(sections[s].firstPosition, count);
			for (; next < first; next++)
				cells.add(new int[] {ITEM, next});
			while (cells.size() % columns != 0)
				cells.add(new int[] {FILLER, next - 1});
			sections[s].sectionedPosition = cells.size();
			cells.add(new int[] {HEADER, s});
			for (int i = 1; i < columns; i++)
				cells.add(new int[] {HEADER_FILLER, s});
		}
		for (; next < count; next++)
			cells.add(new int[] {ITEM, next});
		kinds = new int[cells.size()];
		refs = new int[cells.size()];
		for (int i = 0; i < cells.size(); i++) {
			kinds[i] = cells.get(i)[0];
			refs[i] = cells.get(i)[1];
		}
	}

	@Override
	public int getCount() {
		layoutCells();
		return kinds.length;
	}

	@Override
	public Object getItem(int position) {
		switch (kinds[position]) {
		case ITEM:
			return baseAdapter.getItem(refs[position]);
		case HEADER:
			return sections[refs[position]];
		default:
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return kinds[position] == ITEM ? baseAdapter.getItemId(refs[position]) : -1;
	}

	@Override
	public int getViewTypeCount() {
		return baseAdapter.getViewTypeCount() + 3;
	}

	@Override
	public int getItemViewType(int position) {
		int base = baseAdapter.getViewTypeCount();
		switch (kinds[position]) {
		case ITEM:
			return baseAdapter.getItemViewType(refs[position]);
		case FILLER:
			return base;
		case HEADER:
			return base + 1;
		default:
			return base + 2;
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return kinds[position] == ITEM && baseAdapter.isEnabled(refs[position]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (kinds[position]) {
		case ITEM:
			return baseAdapter.getView(refs[position], convertView, parent);
		case FILLER: {
			// the previous item's cell, hidden, so the row keeps the items' height
			View v = baseAdapter.getView(refs[position], convertView, parent);
			v.setVisibility(View.INVISIBLE);
			return v;
		}
		case HEADER: {
			FullWidthLayout frame = (FullWidthLayout) convertView;
			if (frame == null) {
				frame = new FullWidthLayout(parent.getContext());
				View header = inflater.inflate(sectionResourceId, frame, false);
				View headerLayout = header.findViewById(headerLayoutResId);
				if (headerLayout != null && headerLayout != header)
					headerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				header.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				frame.addView(header);
			}
			TextView title = (TextView) frame.findViewById(headerTextViewResId);
			title.setText(sections[refs[position]].title);
			return frame;
		}
		default: {
			// the header's neighbours: the same layout, hidden, so the row keeps the header's height
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(sectionResourceId, parent, false);
				v.setVisibility(View.INVISIBLE);
			}
			return v;
		}
		}
	}

	/** Measures itself as wide as the grid's content, so the header spans every column. */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = gridView == null ? 0 : gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
			if (width > 0)
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
