/*
 * Builds an emoticon panel whose pages are all created up front by showType for one category at a
 * time. The PagerAdapter only hands out the views held in pageViews, and the page dots are rebuilt
 * after each switch. Emoji cells edit the EditText bound by initEditText. Clicks are ignored until
 * it is bound. Gif, sticker and game cells only call the listeners, when they are set. The
 * constructor adds the emoji tab and shows it. showGIFface adds the other tabs, and the tab bar
 * stays hidden until showBottomView.
 */
package com.velvatra.honey.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.honey.R;
import com.velvatra.honey.chat.ChatEmoji;
import com.velvatra.honey.face.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：分页显示表情，页下有页码圆点。点表情把表情代码插到 initEditText 绑定的输入框光标处
 * （显示为图片），每页最后一格是删除键。
 * showBottomView 显示底部分类栏，showGIFface 在分类栏加上动图、大表情和游戏：
 * 点动图/大表情回调 OnGifSelectedListener（gifType 为表情文件的类型 1 或 2），点游戏回调 OnGameSelectedListener。
 * */
public class FaceRelativeLayout extends RelativeLayout {

	/** 选中动图表情 */
	public interface OnGifSelectedListener {
		void onGifSelected(ChatEmoji emoji, int gifType);
	}

	/** 选中游戏，postion 为游戏序号（0 为掷骰子） */
	public interface OnGameSelectedListener {
		void onGameSelected(int postion);
	}

	/** 分类：0、1、2 与 FaceFileUtil 的表情文件类型相同，3 为游戏 */
	private static final int TYPE_EMOJI = 0;
	private static final int TYPE_GIF = 1;
	private static final int TYPE_STICKER = 2;
	private static final int TYPE_GAME = 3;

	/**
	 * An emoji page has 7 x 3 = 21 cells: 20 faces plus the delete key. Gif, sticker and game
	 * pages have 4 x 2 = 8 cells.
	 */
	private static final int EMOJI_COLUMNS = 7, EMOJI_ROWS = 3;
	private static final int GIF_COLUMNS = 4, GIF_ROWS = 2;
	/** 游戏图标，下标即游戏序号 */
	private static final int[] GAME_ICONS = { R.drawable.dice_6 };

	private Context mContext;
	private EditText mEditText;
	private ViewPager vp_face;
	private LinearLayout layout_point;
	private LinearLayout layout_tabs;

	private final List<View> pageViews = new ArrayList<View>();
	private final List<ImageView> pointViews = new ArrayList<ImageView>();
	private final List<TextView> tabViews = new ArrayList<TextView>();
	/**
	 * Starts at -1 so the constructor's showType(TYPE_EMOJI) is not skipped by the same-type
	 * check.
	 */
	private int curType = -1;

	private OnGifSelectedListener mGifListener;
	private OnGameSelectedListener mGameListener;

	private final PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// After a category switch every page is new.
			int index = pageViews.indexOf(object);
			// POSITION_NONE for views no longer in pageViews makes ViewPager drop the old
			// category's pages after notifyDataSetChanged.
			return index < 0 ? POSITION_NONE : index;
		}
	};

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setBackgroundColor(getResources().getColor(R.color.face_panel_bg));
		LayoutInflater.from(context).inflate(R.layout.face_panel, this, true);
		vp_face = (ViewPager) findViewById(R.id.face_viewpager);
		layout_point = (LinearLayout) findViewById(R.id.face_points);
		layout_tabs = (LinearLayout) findViewById(R.id.face_tabs);
		vp_face.setAdapter(pagerAdapter);
		vp_face.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				drawPoint(position);
			}
		});
		addTab(TYPE_EMOJI, R.string.face_tab_emoji);
		showType(TYPE_EMOJI);
	}

	/**
	 * 绑定输入框，点表情插入其中
	 * */
	public void initEditText(EditText editText) {
		mEditText = editText;
	}

	/**
	 * 显示底部分类栏
	 * */
	public void showBottomView() {
		layout_tabs.setVisibility(View.VISIBLE);
	}

	/**
	 * 分类栏加上动图、大表情和游戏
	 * */
	public void showGIFface() {
		addTab(TYPE_GIF, R.string.face_tab_gif);
		addTab(TYPE_STICKER, R.string.face_tab_sticker);
		addTab(TYPE_GAME, R.string.face_tab_game);
		updateTabs();
	}

	public void setOnGifSelectedListener(OnGifSelectedListener listener) {
		mGifListener = listener;
	}

	public void setOnGAMESelectedListener(OnGameSelectedListener listener) {
		mGameListener = listener;
	}

	private void addTab(final int type, int titleResId) {
		for (TextView tab : tabViews) {
			// The tag holds the category, so calling showGIFface again adds no duplicate tabs.
			if ((Integer) tab.getTag() == type) {
				return;
			}
		}
		TextView tab = new TextView(mContext);
		tab.setTag(type);
		tab.setText(titleResId);
		tab.setGravity(Gravity.CENTER);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showType(type);
			}
		});
		// Zero width with weight 1 gives every tab an equal share of the bar.
		layout_tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		tabViews.add(tab);
	}

	private void updateTabs() {
		for (TextView tab : tabViews) {
			if ((Integer) tab.getTag() == curType) {
				tab.setBackgroundColor(getResources().getColor(R.color.face_tab_selected));
			} else {
				tab.setBackgroundColor(0x00000000);
			}
		}
	}

	/**
	 * 切换到某一类，重建各页
	 * */
	private void showType(int type) {
		if (type == curType) {
			return;
		}
		curType = type;
		pageViews.clear();
		// Game indexes run across pages. With the single icon there is one page whose first index
		// is 0.
		if (type == TYPE_GAME) {
			List<Integer> icons = new ArrayList<Integer>();
			for (int icon : GAME_ICONS) {
				icons.add(icon);
			}
			int perPage = GIF_COLUMNS * GIF_ROWS;
			for (int start = 0; start < icons.size(); start += perPage) {
				pageViews.add(createGamePage(icons.subList(start, Math.min(icons.size(), start + perPage)), start));
			}
		} else {
			List<ChatEmoji> list = getFaceList(type);
			if (type == TYPE_EMOJI) {
				// The last cell of each page is the delete key.
				int perPage = EMOJI_COLUMNS * EMOJI_ROWS - 1;
				for (int start = 0; start < list.size(); start += perPage) {
					pageViews.add(createEmojiPage(list.subList(start, Math.min(list.size(), start + perPage))));
				}
				// An empty emoji list still yields one page holding only the delete key. An empty
				// gif or sticker list yields no pages.
				if (list.isEmpty()) {
					pageViews.add(createEmojiPage(list));
				}
			} else {
				int perPage = GIF_COLUMNS * GIF_ROWS;
				for (int start = 0; start < list.size(); start += perPage) {
					pageViews.add(createGifPage(list.subList(start, Math.min(list.size(), start + perPage)), type));
				}
			}
		}
		pagerAdapter.notifyDataSetChanged();
		// Jumps to the first page without animation. initPoints then marks dot 0.
		vp_face.setCurrentItem(0, false);
		initPoints();
		updateTabs();
	}

	private List<ChatEmoji> getFaceList(int type) {
		FaceConversionUtil util = FaceConversionUtil.getInstace();
		// The face data is parsed only when first needed. The application context is used when
		// present, with the given context as fallback.
		if (!util.isParseDataOver()) {
			Context app = mContext.getApplicationContext();
			util.getFileText(app != null ? app : mContext);
		}
		return util.getEmojiList(type);
	}

	private GridView createGrid(int columns, int rows, FaceGridAdapter adapter) {
		GridView grid = new GridView(mContext);
		grid.setNumColumns(columns);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setGravity(Gravity.CENTER);
		grid.setSelector(android.R.color.transparent);
		grid.setVerticalScrollBarEnabled(false);
		int height = getResources().getDimensionPixelSize(R.dimen.face_panel_page_height);
		// Each row gets an equal share of the page height. Example: 300 px with 3 rows gives 100
		// px cells with 16 px padding (100 / 6).
		adapter.itemHeight = height / rows;
		grid.setAdapter(adapter);
		return grid;
	}

	private View createEmojiPage(final List<ChatEmoji> faces) {
		List<Integer> icons = new ArrayList<Integer>();
		for (ChatEmoji emoji : faces) {
			icons.add(emoji.getId());
		}
		icons.add(R.drawable.face_delete);
		GridView grid = createGrid(EMOJI_COLUMNS, EMOJI_ROWS, new FaceGridAdapter(icons));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The delete key sits right after the faces. On a full page of 20 faces, cell 20
				// deletes.
				if (position == faces.size()) {
					deleteFace();
				} else {
					insertFace(faces.get(position));
				}
			}
		});
		return grid;
	}

	private View createGifPage(final List<ChatEmoji> faces, final int gifType) {
		List<Integer> icons = new ArrayList<Integer>();
		for (ChatEmoji emoji : faces) {
			icons.add(emoji.getId());
		}
		GridView grid = createGrid(GIF_COLUMNS, GIF_ROWS, new FaceGridAdapter(icons));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mGifListener != null) {
					mGifListener.onGifSelected(faces.get(position), gifType);
				}
			}
		});
		return grid;
	}

	private View createGamePage(List<Integer> icons, final int firstIndex) {
		GridView grid = createGrid(GIF_COLUMNS, GIF_ROWS, new FaceGridAdapter(icons));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mGameListener != null) {
					// Turns the cell into a game index across pages. With 8 per page, cell 1 of
					// the second page is game 9.
					mGameListener.onGameSelected(firstIndex + position);
				}
			}
		});
		return grid;
	}

	/**
	 * 在光标处插入表情代码（替换选中的文字），显示为表情图片
	 * */
	private void insertFace(ChatEmoji emoji) {
		if (mEditText == null) {
			return;
		}
		Editable text = mEditText.getText();
		int start = mEditText.getSelectionStart();
		int end = mEditText.getSelectionEnd();
		// With no selection, -1 is reported and the face is appended at the end.
		if (start < 0 || end < 0) {
			start = end = text.length();
		}
		SpannableString face = FaceConversionUtil.getInstace().getExpressionString(mContext, mEditText,
				emoji.getCharacter());
		// The selection may run backwards (start > end), so min and max give the range to replace.
		text.replace(Math.min(start, end), Math.max(start, end), face);
	}

	/**
	 * 删除光标前的一个表情（整个表情代码）或一个字
	 * */
	private void deleteFace() {
		if (mEditText == null) {
			return;
		}
		Editable text = mEditText.getText();
		int cursor = mEditText.getSelectionStart();
		if (cursor < 0) {
			cursor = text.length();
		}
		if (cursor == 0) {
			return;
		}
		String before = text.subSequence(0, cursor).toString();
		// By default one char is removed. A trailing low surrogate with a char before it removes
		// the pair, so a two-char character is not split.
		int length = Character.isLowSurrogate(before.charAt(cursor - 1)) && cursor > 1 ? 2 : 1;
		// If the text before the cursor ends with an emoji code, the whole code goes at once. The
		// first matching code in list order wins, so a 4-char code deletes 4 chars.
		for (ChatEmoji emoji : getFaceList(TYPE_EMOJI)) {
			String code = emoji.getCharacter();
			if (code != null && code.length() > 0 && before.endsWith(code)) {
				length = code.length();
				break;
			}
		}
		text.delete(cursor - length, cursor);
	}

	/** 页码圆点 */
	private void initPoints() {
		layout_point.removeAllViews();
		pointViews.clear();
		// A 3 dp margin in pixels; at density 2 this gives 6 px.
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		// A single page needs no dots.
		if (pageViews.size() > 1) {
			for (int i = 0; i < pageViews.size(); i++) {
				ImageView point = new ImageView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = margin;
				lp.rightMargin = margin;
				layout_point.addView(point, lp);
				pointViews.add(point);
			}
		}
		// With no dots, the loop in drawPoint does nothing.
		drawPoint(0);
	}

	private void drawPoint(int index) {
		for (int i = 0; i < pointViews.size(); i++) {
			pointViews.get(i).setImageResource(i == index ? R.drawable.face_point_selected
					: R.drawable.face_point_normal);
		}
	}

	/** 一页表情格子：只显示图片 */
	private class FaceGridAdapter extends BaseAdapter {
		private final List<Integer> icons;
		int itemHeight = AbsListView.LayoutParams.WRAP_CONTENT;

		FaceGridAdapter(List<Integer> icons) {
			this.icons = icons;
		}

		@Override
		public int getCount() {
			return icons.size();
		}

		@Override
		public Object getItem(int position) {
			return icons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps the padding and height set when it was created. This holds
			// because itemHeight is fixed once per adapter by createGrid.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(mContext);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				int padding = itemHeight / 6;
				image.setPadding(padding, padding, padding, padding);
				image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			}
			image.setImageResource(icons.get(position));
			return image;
		}
	}
}
