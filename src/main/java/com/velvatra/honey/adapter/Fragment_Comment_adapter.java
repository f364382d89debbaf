/*
 * Binds a list whose row 0 shows the feed itself and whose later rows each show one comment, using
 * two row layouts chosen by view type. getView reuses recycled rows through the ViewHolder stored
 * in each view's tag and cancels any pending image load before binding new data. Comment rows map
 * the list row to a comment index by subtracting one, and the row click callbacks and the shared
 * avatar handler use that same offset. The name spans and the avatar lead to userRelationShip,
 * which opens the profile screen for the chosen user id.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.Fragment_Comments;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Comment;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.customview.DynamicDetailHeader;
import com.velvatra.honey.customview.DynamicDetailHeader.OnDynamicDetailHeaderListener;
import com.velvatra.honey.face.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情评论
 * 
 * 
 */
public class Fragment_Comment_adapter extends BaseAdapter implements OnClickListener {
	private Context mcontext;
	private LayoutInflater mInflater;
	private List<Comment> commentslist = new ArrayList<Comment>();
	/**
	 * The initial value is overwritten in the constructor from R.color.title_unselect_color; it
	 * colours the time text, single names and both reply-name spans.
	 */
	private int name_color = 0xffb1a7a7;
	private Fragment_Comments mFragment;
	/**
	 * Passed unchanged to the header's refreshUI on every bind of row 0.
	 */
	private int curposition = 0;
	private Feed mFeed;
	/**
	 * View type values must fall in 0..getViewTypeCount()-1, hence 0 and 1 for a count of 2.
	 */
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;

	public Fragment_Comment_adapter(Context context, int position, Feed feed, List<Comment> list,
			Fragment_Comments fragment) {
		this.mcontext = context;
		this.mInflater = LayoutInflater.from(mcontext);
		// Stores the caller's list reference, not a copy, so the caller's later changes show up
		// here once the list is redrawn.
		commentslist = list;
		curposition = position;
		mFeed = feed;
		mFragment = fragment;
		name_color = mcontext.getResources().getColor(R.color.title_unselect_color);
	}

	/**
	 * With 3 comments this returns 4 rows; with no comments it still returns 1, so the header
	 * always shows.
	 */
	public int getCount() {
		// The first row is the feed header
		return commentslist.size() + 1;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only row 0 is the header; every other position is a comment row.
		return position == 0 ? TYPE_1 : TYPE_2;
	};

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Because getViewTypeCount returns 2, ListView only hands back a convertView of the same type,
	 * so the tag cast in the else branch matches the layout.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = mInflater.inflate(R.layout.fragment_comments_listcell_header, null);
				holder = new ViewHolder();
				holder.header_layout = (DynamicDetailHeader) convertView.findViewById(R.id.header_layout);
				holder.header_layout.init(mcontext);
				convertView.setTag(holder);
				break;

			case TYPE_2:
				convertView = mInflater.inflate(R.layout.fragment_comments_listcell, null);
				holder = new ViewHolder();
				holder.main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
				holder.CommentIcon = (CircleImageView) convertView.findViewById(R.id.CommentIcon);
				holder.CommentName_txt = (TextView) convertView.findViewById(R.id.CommentName_txt);
				holder.CommentTime_txt = (TextView) convertView.findViewById(R.id.CommentTime_txt);
				holder.CommentMsg_txt = (TextView) convertView.findViewById(R.id.CommentMsg_txt);
				holder.top_thread = (ImageView) convertView.findViewById(R.id.top_thread);
				convertView.setTag(holder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder = (ViewHolder) convertView.getTag();
				// Stops any load the header started for its previous bind so stale results do not
				// land in it.
				holder.header_layout.cancelDisplayTask();
				break;

			case TYPE_2:
				holder = (ViewHolder) convertView.getTag();
				// Cancels the avatar request left over from the row this view last showed, so an
				// old image cannot replace the new one.
				ImageLoader.getInstance().cancelDisplayTask(holder.CommentIcon);
				break;
			}
		}

		switch (type) {
		case TYPE_1:
			getHeader(holder);
			break;

		case TYPE_2:
			getComments(position, holder);
			break;
		}
		return convertView;
	}

	/**
	 * The listener is set again on each bind, so a header's refresh always reaches the current
	 * fragment.
	 */
	private void getHeader(ViewHolder holder) {
		holder.header_layout.refreshUI(curposition, mFeed, false);
		holder.header_layout.setOnDynamicDetailHeaderListener(new OnDynamicDetailHeaderListener() {
			@Override
			public void onRefresh() {
				mFragment.refresh();
			}
		});

	}

	/**
	 * Row 1 maps to commentslist[0], and only that row shows top_thread; row 3 maps to index 2
	 * with top_thread hidden.
	 */
	private void getComments(final int position, ViewHolder holder) {
		holder.top_thread.setVisibility(position - 1 == 0 ? View.VISIBLE : View.GONE);
		final Comment mComment = commentslist.get(position - 1);

		final String usericon_Uri = mComment.profileThumb;
		// Shows the default icon right away so a recycled row does not keep the previous user's
		// avatar while the new one loads.
		holder.CommentIcon.setImageResource(R.drawable.usericon_default);
		ImageLoader.getInstance().displayImage(usericon_Uri, holder.CommentIcon, ResourceManager.instance().options,
				null);
		holder.main_layout.setBackgroundResource(R.drawable.normal_whitetogrey_selector);
		holder.main_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mFragment) {
					// Passes the comment index, not the list row.
					mFragment.onItemClick(position - 1);
				}
			}
		});

		holder.main_layout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (null != mFragment) {
					mFragment.onItemLongClick(position - 1);
				}
				// Returning true consumes the long press, so releasing does not also deliver the
				// ordinary click.
				return true;
			}

		});

		// The name shown is userNote when it is non-empty, otherwise nickname.
		String nick_key = "";
		if (mComment.userNote.length() == 0)
			nick_key = mComment.nickname;
		else
			nick_key = mComment.userNote;
		// When replyUserId is "0", the whole TextView is one clickable name; any other value
		// builds the two-span reply text.
		if (mComment.replyUserId.equals("0")) {
			holder.CommentName_txt.setTextColor(name_color);
			holder.CommentName_txt.setBackgroundResource(R.drawable.normal_nulltogrey_selector);
			SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionString(mcontext,
					holder.CommentName_txt, nick_key);
			holder.CommentName_txt.setText(nicknameString);
			holder.CommentName_txt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					userRelationShip(mComment.userId);
				}
			});

		} else {
			// Reply: both the author and the replied-to user are clickable
			holder.CommentName_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
			holder.CommentName_txt.setBackgroundResource(R.drawable.normal_nulltonull_selector);
			// Clears a listener a recycled view may still hold from the single-name branch, so
			// only the spans react.
			holder.CommentName_txt.setOnClickListener(null);
			SpannableString mkey = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
					holder.CommentName_txt, nick_key + " 回复 " + mComment.replyNickname);
			// Offsets are counted on the raw string: for nick_key "Ann" and replyNickname "Bo" the
			// text is "Ann 回复 Bo", the first span covers [0,3) and the second [7,9).
			mkey.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					userRelationShip(mComment.userId);
					widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// Replaces the default link colour and underline, so both names look like the
					// single-name case.
					ds.setColor(name_color);
					ds.setUnderlineText(false);
				}
			}, 0, nick_key.length(), 0);
			mkey.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					userRelationShip(mComment.replyUserId);
					widget.setBackgroundResource(R.drawable.normal_nulltonull_selector);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(name_color);
					ds.setUnderlineText(false);
				}
			}, (nick_key + " 回复 ").length(), (nick_key + " 回复 " + mComment.replyNickname).length(),
					0);
			// ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
			holder.CommentName_txt.setMovementMethod(LinkMovementMethod.getInstance());
			holder.CommentName_txt.setText(mkey, BufferType.SPANNABLE);

		}

		SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(mcontext,
				holder.CommentMsg_txt, mComment.content);
		holder.CommentMsg_txt.setText(mContentString);

		holder.CommentTime_txt.setTextColor(name_color);
		holder.CommentTime_txt.setText(Util.twoDateDistance(mComment.createTime));

		// The row position is kept in the tag because this adapter is one shared listener for
		// every avatar and reads the tag to find the comment.
		holder.CommentIcon.setTag(position);
		holder.CommentIcon.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The tag holds the list row, so one is subtracted to get the comment index.
		int position = (Integer) v.getTag();
		final Comment mComment = commentslist.get(position - 1);
		switch (v.getId()) {
		case R.id.CommentIcon:
			userRelationShip(mComment.userId);
			break;

		}
	}

	/**
	 * The shared ResourceManager.mUserProfile is replaced with a fresh profile holding only the
	 * userId before the activity starts. The cast requires mcontext to be an Activity.
	 */
	private void userRelationShip(String userId) {
		ResourceManager.mUserProfile = new UserProfile();
		ResourceManager.mUserProfile.userId = userId;
		Intent userProfile = new Intent(mcontext, Activity_Userprofile.class);
		mcontext.startActivity(userProfile);
		((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}

	/**
	 * Header rows fill only header_layout; comment rows fill every other field and leave
	 * header_layout null.
	 */
	class ViewHolder {
		public DynamicDetailHeader header_layout;
		public CircleImageView CommentIcon;
		public RelativeLayout main_layout;
		public TextView CommentName_txt;
		public TextView CommentMsg_txt;
		public TextView CommentTime_txt;
		public ImageView top_thread;
	}
}
