/*
 * Shows one feed's detail and its comments in a pull-to-refresh list, and lets the user post,
 * reply to, copy, delete and report comments, or report or save the feed itself. Each network call
 * runs on a plain background thread that fills the shared templist or builds a result object, then
 * posts a message code; the handler applies the result to commentslist, mFeed and the adapter.
 * setData must run before onCreateView, which builds the adapter from mFeed and starts the first
 * load through refresh. The isRunning flag keeps detail loads, page loads, posting and deletion
 * from overlapping, and comment changes go to other listeners through MyApplication's CallbackTo.
 */
package com.velvatra.honey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velvatra.honey.adapter.Fragment_Comment_adapter;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.common.Comment;
import com.velvatra.honey.common.DynamicsInfoChangedInterface;
import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.HandlerBody_DynamicPhotos;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.AnimationController;
import com.velvatra.honey.customview.FaceRelativeLayout;
import com.velvatra.honey.customview.MyTextClickSpan;
import com.velvatra.honey.db.FeedsDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.QueryUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener in several roles: the publish and expression buttons' click listener,
 * the input's touch listener, the retry span's click listener, the scroll listener behind
 * PauseOnScrollListener, and a receiver of feed changes registered with MyApplication.
 */
public class Fragment_Comments extends Fragment_Common implements View.OnClickListener, AbsListView.OnScrollListener, View.OnTouchListener, MyTextClickSpan.MyTextClickSpanListener, DynamicsInfoChangedInterface {

	/**
	 * Must be inflated before initBottomView runs, because that method finds its views through it.
	 */
	private View rootView;

	private PullToRefreshListView CommentsListView;

	/**
	 * The ListView inside CommentsListView, which holds the adapter, the paging footer and the
	 * selection.
	 */
	private ListView mlistview;

	private EditText comment_lab;

	private Button btn_expression;

	private Button btn_publiccomment;

	private RelativeLayout loading_layout;

	private TextView loadingstate_txt;

	private ProgressBar loading_bar;

	private ProgressBar loading_pro;

	private FaceRelativeLayout bottom_expression_layout;

	/**
	 * Holds commentslist by reference, so the handler changes that list in place and then calls
	 * notifyDataSetChanged.
	 */
	private Fragment_Comment_adapter adapter;

	/**
	 * Inflated once, then added by startLoading and removed by stopLoading for each page request.
	 */
	private View footView;

	/**
	 * One-based page of comments. A full reload resets it to 1, onScroll raises it before a page
	 * request, and a failed page lowers it again.
	 */
	private int pageIndex = 1;

	/**
	 * Used as the page size for both comments and praise users.
	 */
	private int pageSize = 24;

	/**
	 * Null until setData runs; nearly every method reads it.
	 */
	private Feed mFeed;

	/**
	 * The list on screen, changed in the handler and read by the click and scroll callbacks.
	 */
	private List<Comment> commentslist = new ArrayList<Comment>();

	/**
	 * Filled by worker threads, then copied into commentslist by the REFRESH_SUCC and
	 * GETCOMMENT_SUCC branches.
	 */
	private List<Comment> templist = new ArrayList<Comment>();

	/**
	 * Stays true until the first REFRESH_SUCC. It picks the full-screen loading layout over the
	 * pull indicator, and refresh acts only while it is true.
	 */
	public boolean isFirstRefresh = true;

	/**
	 * A single busy flag shared by detail loads, page loads, posting and deletion. The publish
	 * button and onScroll also check it before starting work.
	 */
	private boolean isRunning = false;

	/**
	 * Guards feed reports only, separately from isRunning.
	 */
	private boolean isReporting = false;

	/**
	 * Set when the input is tapped, so onBackPressed knows to close the keyboard.
	 */
	private boolean isOnTouch = false;

	private int curposition = 0;

	/**
	 * Total comment count, seeded from mFeed.commentCount and moved by one on each post or delete.
	 * Paging in onScroll stops once commentslist reaches it.
	 */
	private int commentsTotalCount = 0;

	/**
	 * "0" means no reply target, and getReplyState tests exactly this value.
	 */
	private String replyUserId = "0";

	private String replyNickname = "";

	/**
	 * Shown instead of replyNickname whenever it is not empty.
	 */
	private String userNote = "";

	protected final int REFRESH_SUCC = 0;

	protected final int REFRESH_FAILED = 10;

	protected final int GETCOMMENT_SUCC = 1;

	protected final int GETCOMMENT_FAILED = 2;

	protected final int COMMENT_SUCC = 3;

	protected final int COMMENT_FAILED = 4;

	protected final int COMMENT_NOAUTHORITY = 5;

	protected final int DELETECOMMENT_SUCC = 6;

	protected final int DELETECOMMENT_FAILED = 7;

	protected final int REPORT_RESULT = 8;

	protected final int DATECHANGED = 9;

	protected final int REPORT_SUCC = 11;

	protected final int REPORT_FAILED = 12;

	/**
	 * Created with no Looper argument, so it runs on the thread that constructs the fragment;
	 * every branch below touches views and lists there, never on the worker threads.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Replaces the whole list with the first page. A first load fades out the overlay;
			// later pulls only end the pull indicator.
			case REFRESH_SUCC:// 进入动态详情SUCC
				commentslist.clear();
				commentslist.addAll(templist);
				adapter.notifyDataSetChanged();
				if (isFirstRefresh) {
					AnimationController mController = new AnimationController();
					mController.fadeOut(loading_layout, 200, 0);
				} else {
					CommentsListView.onRefreshComplete();
				}
				isFirstRefresh = false;
				isRunning = false;
				break;
			case REFRESH_FAILED:
				// On a first load, keeps the overlay up, hides the spinner, and turns the last
				// four characters of the message into a link that calls onTextClick and so refresh
				// again.
				if (isFirstRefresh) {
					loading_layout.setVisibility(View.VISIBLE);
					loading_bar.setVisibility(View.GONE);
					loadingstate_txt.setClickable(true);
					String str = "获取动态详情失败，点击重新获取";
					SpannableString spStr = new SpannableString(str);
					MyTextClickSpan clickSpan = new MyTextClickSpan(Fragment_Comments.this);
					// 最后四个字“重新获取”可点击。
					spStr.setSpan(clickSpan, str.length() - 4, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					loadingstate_txt.setText(spStr);
					loadingstate_txt.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					CommentsListView.onRefreshComplete();
				}
				isRunning = false;
				break;
			case GETCOMMENT_SUCC:// 评论数据返回
				// Appends the next page after the loaded comments, then removes the loading
				// footer.
				commentslist.addAll(templist);
				adapter.notifyDataSetChanged();
				isRunning = false;
				stopLoading();
				break;
			case GETCOMMENT_FAILED:// 评论数据失败
				// Undoes the increment made in onScroll, so the next scroll asks for the same
				// page. For example, if page 3 fails, pageIndex drops back to 2 and the next
				// trigger raises it to 3 again.
				pageIndex--;
				isRunning = false;
				stopLoading();
				break;
			case COMMENT_SUCC: // 发布评论
				// The count and both lists change before updateNewComments runs. As a result, the
				// summary sent with change type 1 carries the new total and puts the new comment
				// first among at most three.
				mFeed.commentCount++;
				mFeed.comment_list.add(0, (Comment) msg.obj);
				commentslist.add(0, (Comment) msg.obj);
				adapter.notifyDataSetChanged();
				mlistview.setSelection(1);
				commentsTotalCount++;
				MyApplication.getInstance().CallbackTo(curposition, updateNewComments(), 1);
				// Clears the input and re-enables the button; the worker thread clears isRunning
				// itself.
				finishComment();
				break;
			case COMMENT_FAILED:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "发表评论失败", Toast.LENGTH_SHORT).show();
				}
				finishComment();
				break;
			case COMMENT_NOAUTHORITY:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "对不起,此动态设置了评论权限", Toast.LENGTH_SHORT).show();
				}
				finishComment();
				break;
			case DELETECOMMENT_SUCC:
				loading_pro.setVisibility(View.GONE);
				btn_publiccomment.setClickable(true);
				// Removes the same Comment object that was handed to the worker, from both the
				// feed's cached list and the displayed list, so the cache matches what is shown.
				mFeed.commentCount--;
				mFeed.comment_list.remove((Comment) msg.obj);
				commentslist.remove((Comment) msg.obj);
				adapter.notifyDataSetChanged();
				// The total drops here, before the summary is built, so listeners get the count
				// after the delete.
				commentsTotalCount--;
				MyApplication.getInstance().CallbackTo(curposition, updateNewComments(), 1);
				break;
			case DELETECOMMENT_FAILED:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "删除评论失败", Toast.LENGTH_SHORT).show();
				}
				loading_pro.setVisibility(View.GONE);
				btn_publiccomment.setClickable(true);
				break;
			case REPORT_RESULT:// 举报评论
				if (getActivity() != null) {
					// msg.obj is the success or failure text built in reportComment.
					Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case DATECHANGED:
				// Feed-change callbacks can arrive before onCreateView has made the adapter, hence
				// the null check.
				if (getActivity() != null && adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case REPORT_SUCC:// 动态举报返回
				if (getActivity() != null) {
					// Marks both mFeed and the copy built in toReport as reported, then passes
					// that copy on with the change type set in toReport.
					mFeed.isReport = 1;
					HandlerBody_DynamicPhotos mbody = (HandlerBody_DynamicPhotos) msg.obj;
					mbody.dynamicsPhotos.isReport = 1;
					MyApplication.getInstance().CallbackTo(mbody.curposition, mbody.dynamicsPhotos, mbody.changeType);
				}
				break;
			case REPORT_FAILED:
				if (getActivity() != null) {
					String content = (String) msg.obj;
					Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(com.velvatra.honey.R.layout.fragment_comments, container, false);
		// Registers for feed-change callbacks; onDestroy removes the registration.
		MyApplication.getInstance().addCallbackObject(this);
		initBottomView();

		// Inflated with no parent so it can be added to and removed from the list as a footer many
		// times.
		footView = inflater.inflate(com.velvatra.honey.R.layout.loading_view_bottom, null);
		loading_layout = (RelativeLayout) rootView.findViewById(com.velvatra.honey.R.id.loading_layout);
		loadingstate_txt = (TextView) rootView.findViewById(com.velvatra.honey.R.id.loadingstate_txt);
		loading_bar = (ProgressBar) rootView.findViewById(com.velvatra.honey.R.id.loading_bar);
		loading_pro = (ProgressBar) rootView.findViewById(com.velvatra.honey.R.id.loading_pro);
		CommentsListView = (PullToRefreshListView) rootView.findViewById(com.velvatra.honey.R.id.comment_ListView);
		CommentsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down after the first load always goes to the network, because
				// isFirstRefresh is then false.
				getDynamicsDetail();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// DO NOTHING
			}
		});

		mlistview = CommentsListView.getRefreshableView();
		// The adapter takes mFeed and curposition at this point, so setData has to come before the
		// view is created.
		adapter = new Fragment_Comment_adapter(getActivity(), curposition, mFeed, commentslist, this);
		mlistview.setAdapter(adapter);
		// PauseOnScrollListener pauses image loading while the list scrolls or flings, and passes
		// scroll events on to this fragment's onScroll and onScrollStateChanged.
		mlistview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));		
		mlistview.setSelection(0);
		// Resets the flags so that refresh below shows the full-screen loading state each time the
		// view is built.
		initialiseData();
		refresh();
		return rootView;
	}

	public void initialiseData() {
		isFirstRefresh = true;
		isRunning = false;
		replyUserId = "0";
		replyNickname = "";
		userNote = "";
	}

	public void setData(Feed mFeed, int position) {
		this.mFeed = mFeed;
		this.curposition = position;
		// Paging stops when the loaded count reaches this total.
		this.commentsTotalCount = mFeed.commentCount;
	}

	/**
	 * 加载动态详情、点赞用户和第一页评论
	 */
	private void getDynamicsDetail() {
		// If an earlier load of this feed fully succeeded, the first display reuses
		// mFeed.comment_list without a network call. It still goes through REFRESH_SUCC so the
		// overlay is removed the same way.
		if (isFirstRefresh && mFeed.isGETDATASUCC) {
			templist.clear();
			pageIndex = 1;
			templist.addAll(mFeed.comment_list);
			handler.sendEmptyMessage(REFRESH_SUCC);
			return;
		}

		if (!isRunning) {
			isRunning = true;
			new Thread() {
				@Override
				public void run() {
					boolean flag_01 = false;
					boolean flag_02 = false;
					// Fills mFeed from the server and stores it in FeedsDB. If the call fails, a
					// copy already in FeedsDB is loaded instead and counts as success.
					boolean flag = QueryUtils.getDynamicsDetail(ResourceManager.mMyProfile.userId, mFeed.dynamicId, mFeed);
					if (flag) {
						FeedsDB.instance().addFeed(mFeed);
					} else {
						if (FeedsDB.instance().isFeedExist(mFeed)) {
							FeedsDB.instance().queryFeed(mFeed);
							flag = true;
						}
					}
					// Praise users are fetched only when detail is available. Otherwise userId
					// becomes "", so the owner checks in ShowChoiceDialog and toFollow do not
					// match the current user.
					if (flag) {
						flag_01 = QueryUtils.getDynamicPraiseUsers(ResourceManager.mMyProfile.userId, mFeed.dynamicId, 1, pageSize, mFeed.PraiseUsers);
					} else {
						mFeed.userId = "";
					}
					if (mFeed != null) {
						templist.clear();
						pageIndex = 1;
						// The first page of comments is fetched in every case and written both to
						// templist, for display, and to mFeed.comment_list, as the cache the
						// shortcut above reuses.
						flag_02 = QueryUtils.getDynamicPageComments(mFeed.dynamicId, pageIndex, pageSize, templist);
						mFeed.comment_list.clear();
						mFeed.comment_list.addAll(templist);
					}
					// The cache flag is set only when detail, praise users and comments all
					// succeed, so a partial load is fetched again on the next first display.
					if (flag && flag_01 && flag_02) {
						mFeed.isGETDATASUCC = true;
					}
					// REFRESH_SUCC is sent whatever the flags were, so the handler shows whatever
					// templist holds, which may be empty.
					handler.sendEmptyMessage(REFRESH_SUCC);
				}
			}.start();
		}
	}

	/**
	 * Shows the paging footer and starts its frame animation. GETCOMMENT_SUCC and
	 * GETCOMMENT_FAILED each call stopLoading, which undoes both steps.
	 */
	private void startLoading() {
		mlistview.addFooterView(footView);
		ImageView view = (ImageView) footView.findViewById(com.velvatra.honey.R.id.loading_anim);
		AnimationDrawable animation = (AnimationDrawable) view.getDrawable();
		animation.start();
	}

	private void stopLoading() {
		ImageView view = (ImageView) footView.findViewById(com.velvatra.honey.R.id.loading_anim);
		AnimationDrawable animation = (AnimationDrawable) view.getDrawable();
		animation.stop();
		mlistview.removeFooterView(footView);
	}

	private void initBottomView() {
		btn_publiccomment = (Button) rootView.findViewById(com.velvatra.honey.R.id.btn_publiccomment);
		btn_expression = (Button) rootView.findViewById(com.velvatra.honey.R.id.btn_expression);
		comment_lab = (EditText) rootView.findViewById(com.velvatra.honey.R.id.comment_lab);
		comment_lab.setHint("说点什么吧");
		btn_publiccomment.setOnClickListener(this);
		btn_expression.setOnClickListener(this);
		comment_lab.setOnTouchListener(this);
		bottom_expression_layout = (FaceRelativeLayout) rootView.findViewById(com.velvatra.honey.R.id.bottom_expression_layout);
		// Links the expression panel to the input so that chosen expressions go into it.
		bottom_expression_layout.initEditText(comment_lab);
	}

	public void refresh() {
		// Acts only before the first successful load. It shows the overlay with a spinner and a
		// status text that cannot be clicked, then starts the load.
		if (isFirstRefresh) {
			loading_pro.setVisibility(View.GONE);
			loading_layout.setVisibility(View.VISIBLE);
			loadingstate_txt.setVisibility(View.VISIBLE);
			loading_bar.setVisibility(View.VISIBLE);
			loadingstate_txt.setClickable(false);
			loadingstate_txt.setText("正在获取动态详情,请稍候......");
			getDynamicsDetail();
		}
	}

	/**
	 * 获取评论
	 */
	private void getDynamicsComments() {
		// Loads page pageIndex into templist. The handler then either appends it or rolls
		// pageIndex back, and clears isRunning in both branches.
		if (!isRunning) {
			isRunning = true;
			new Thread() {
				@Override
				public void run() {
					templist.clear();
					boolean flag = QueryUtils.getDynamicPageComments(mFeed.dynamicId, pageIndex, pageSize, templist);
					if (flag) {
						handler.sendEmptyMessage(GETCOMMENT_SUCC);
					} else {
						handler.sendEmptyMessage(GETCOMMENT_FAILED);
					}
				}
			}.start();
		}
	}

	/**
	 * 发布评论
	 */
	private void commentForDynamic() {
		if (!isRunning) {
			isRunning = true;
			new Thread() {

				@Override
				public void run() {
					String commentId = CommonUtils.commentForDynamic(ResourceManager.mMyProfile.userId, mFeed.dynamicId, comment_lab.getText().toString(), replyUserId, replyNickname);
					// The service returns the new comment id. The code treats an empty string as
					// failure and "-1001" as a lack of permission to comment on this feed.
					if (commentId.equals("")) {
						handler.sendEmptyMessage(COMMENT_FAILED);
					} else if (commentId.equals("-1001")) {
						handler.sendEmptyMessage(COMMENT_NOAUTHORITY);
					} else {
						// Builds the displayed comment locally from the current profile and the
						// input text, with the device clock formatted as yyyy-MM-dd HH:mm:ss,
						// instead of reloading the list.
						Comment mComment = new Comment();
						mComment.userId = ResourceManager.mMyProfile.userId;
						mComment.profileThumb = ResourceManager.mMyProfile.profileThumb;
						mComment.nickname = ResourceManager.mMyProfile.nickname;
						mComment.content = comment_lab.getText().toString();
						mComment.replyUserId = replyUserId;
						// 本机显示时优先使用备注名
						mComment.replyNickname = userNote.length() > 0 ? userNote : replyNickname;
						mComment.commentId = commentId;
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());
						String str = formatter.format(curDate);
						mComment.createTime = str;
						Message msg = new Message();
						msg.what = COMMENT_SUCC;
						msg.obj = mComment;
						handler.sendMessage(msg);
					}
					// Cleared by the worker after posting its message, not by the handler.
					isRunning = false;
				}
			}.start();
		}
	}

	/**
	 * Builds the summary sent to other listeners: the feed id, the running total, and at most the
	 * first three displayed comments. With 10 comments loaded it takes 3; with 2 it takes 2; with
	 * none the list stays empty.
	 */
	private DynamicsPhotos updateNewComments() {
		DynamicsPhotos mDynamicsPhotos = new DynamicsPhotos();
		mDynamicsPhotos.dynamicId = mFeed.dynamicId;
		mDynamicsPhotos.commentCount = commentsTotalCount;
		int size = Math.min(commentslist.size(), 3);
		mDynamicsPhotos.comments.clear();
		for (int i = 0; i < size; i++) {
			Comment mComment = commentslist.get(i);
			mDynamicsPhotos.comments.add(mComment);
		}
		return mDynamicsPhotos;
	}

	/**
	 * The reply target stays set; only cancelReply clears it.
	 */
	private void finishComment() {
		comment_lab.setText("");
		loading_pro.setVisibility(View.GONE);
		btn_publiccomment.setClickable(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.velvatra.honey.R.id.btn_expression:
			// Toggles the expression panel, closing the soft keyboard before showing the panel.
			if (bottom_expression_layout.isShown()) {
				bottom_expression_layout.setVisibility(View.GONE);
			} else {
				Util.closeKeyboard(getActivity());
				bottom_expression_layout.setVisibility(View.VISIBLE);
			}
			break;
		case com.velvatra.honey.R.id.btn_publiccomment:
			// Needs an idle fragment and non-empty text. The spinner and the disabled button last
			// until a COMMENT_* branch calls finishComment.
			if (!isRunning && comment_lab.getText().toString().length() > 0) {
				loading_pro.setVisibility(View.VISIBLE);
				btn_publiccomment.setClickable(false);
				commentForDynamic();
			}
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns true, consuming the back press, only when it closed the expression panel.
		// Otherwise it closes the keyboard if the input was tapped and returns false.
		if (bottom_expression_layout.isShown()) {
			bottom_expression_layout.setVisibility(View.GONE);
			isOnTouch = false;
			return true;
		} else {
			if (isOnTouch) {
				Util.closeKeyboard(getActivity());
				isOnTouch = false;
			}
			return false;
		}
	}

	public void onItemLongClick(int position) {
		// position indexes commentslist directly.
		Comment mComment = commentslist.get(position);
		ShowChoiceDialog(mComment);
	}

	/**
	 * 点击自己的评论弹出操作菜单，点击他人的评论则进入回复状态
	 * 
	 * @param position
	 */
	public void onItemClick(int position) {
		Comment mComment = commentslist.get(position);
		// Tapping your own comment opens the action menu; tapping anyone else's makes its author
		// the reply target.
		if (mComment.userId.equals(ResourceManager.mMyProfile.userId)) {
			ShowChoiceDialog(mComment);
		} else {
			replyUserId = mComment.userId;
			replyNickname = mComment.nickname;
			userNote = mComment.userNote;
			setReplyState();
		}
	}

	public void setReplyState() {
		if (getReplyState()) {
			// The hint names the reply target, using the note before the nickname, and the input
			// takes focus.
			String text = "回复: " + (userNote.length() > 0 ? userNote : replyNickname);
			SpannableString mContentString = FaceConversionUtil.getInstace().getExpressionString(getActivity(), comment_lab, text);
			comment_lab.setHint(mContentString);
			comment_lab.setHintTextColor(getResources().getColor(com.velvatra.honey.R.color.leftmenu_text_color));
			comment_lab.requestFocus();
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	public boolean getReplyState() {
		// Only replyUserId decides the reply state; replyNickname and userNote are not consulted.
		return !replyUserId.equals("0");
	}

	protected void cancelReply() {
		// userNote is not reset here, and the hint becomes empty rather than the initial prompt.
		replyUserId = "0";
		replyNickname = "";
		comment_lab.setHint("");
	}

	/**
	 * 评论长按的Dialog
	 * 
	 * @param mComment
	 */
	private void ShowChoiceDialog(final Comment mComment) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The comment's author and the feed's owner both get the own-menu, whose item 1 deletes;
		// anyone else gets item 1 as report. Item 0 copies the text in both menus.
		builder.setItems(mComment.userId.equals(ResourceManager.mMyProfile.userId) || mFeed.userId.equals(ResourceManager.mMyProfile.userId) ? com.velvatra.honey.R.array.comment_menu_own : com.velvatra.honey.R.array.comment_menu_other, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 复制
					String content = mComment.content;
					Util.clipText(getActivity(), content);
					break;
				case 1:// 删除或举报
					if (mComment.userId.equals(ResourceManager.mMyProfile.userId) || mFeed.userId.equals(ResourceManager.mMyProfile.userId)) {
						deleteComment(mComment);
					} else {
						ShowDialog("举报原因:", mComment);
					}
					break;
				}
			}
		});
		Dialog ChoiceDialog = builder.create();
		ChoiceDialog.setCanceledOnTouchOutside(true);
		ChoiceDialog.show();
	}

	/**
	 * 评论举报
	 * 
	 * @param title
	 */
	private void ShowDialog(String title, final Comment mComment) {
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View layout = mInflater.inflate(com.velvatra.honey.R.layout.normal_dialog_edit, null);
		final EditText content_lab = (EditText) layout.findViewById(com.velvatra.honey.R.id.lab_dialog);
		Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setView(layout).setPositiveButton(getActivity().getResources().getString(com.velvatra.honey.R.string.normal_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The reason is sent as typed, even if empty.
				String content = content_lab.getText().toString();
				reportComment(mComment, content);
				dialog.dismiss();
			}
		}).setNegativeButton(getActivity().getResources().getString(com.velvatra.honey.R.string.normal_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 评论举报逻辑处理
	 * 
	 * @param mComment
	 */
	private void reportComment(final Comment mComment, final String content) {
		// No busy flag guards this, so each confirmation starts its own request.
		new Thread() {
			@Override
			public void run() {
				boolean flag = CommonUtils.reportComment(ResourceManager.mMyProfile.userId, mComment.userId, mComment.commentId, content);
				Message msg = new Message();
				msg.what = REPORT_RESULT;
				msg.obj = flag ? "举报成功" : "举报失败";
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 删除评论
	 * 
	 * @param mComment
	 */
	private void deleteComment(final Comment mComment) {
		// Skipped while another task runs, or when the comment has no id.
		if (!isRunning && !mComment.commentId.equals("")) {
			loading_pro.setVisibility(View.VISIBLE);
			btn_publiccomment.setClickable(false);
			isRunning = true;
			new Thread() {

				@Override
				public void run() {
					boolean flag = CommonUtils.deleteComment(ResourceManager.mMyProfile.userId, mComment.commentId);
					if (flag) {
						Message msg = new Message();
						msg.what = DELETECOMMENT_SUCC;
						// Passes the same instance, so the handler's remove calls find it in both
						// the cache and the displayed list.
						msg.obj = mComment;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(DELETECOMMENT_FAILED);
					}
					// Cleared after the message is posted, as in commentForDynamic.
					isRunning = false;
				}
			}.start();
		}
	}

	/**
	 * 更多操作对话框（举报动态、保存图片）
	 */
	protected void showMoreDialog() {
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		// This local view is separate from the fragment's rootView field.
		ViewGroup rootView = (ViewGroup) mInflater.inflate(com.velvatra.honey.R.layout.channel_feed_moredialog, null);
		RelativeLayout main_layout = (RelativeLayout) rootView.findViewById(com.velvatra.honey.R.id.main_layout);
		android.widget.RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		main_layout.setLayoutParams(mLayoutParams);
		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rootView);

		ImageView thread_block = (ImageView) rootView.findViewById(com.velvatra.honey.R.id.thread_block);
		TextView txt_block = (TextView) rootView.findViewById(com.velvatra.honey.R.id.txt_block);
		// The block and delete entries are hidden, which leaves report, save and cancel.
		thread_block.setVisibility(View.GONE);
		txt_block.setVisibility(View.GONE);
		ImageView thread_delete = (ImageView) rootView.findViewById(com.velvatra.honey.R.id.thread_delete);
		TextView txt_delete = (TextView) rootView.findViewById(com.velvatra.honey.R.id.txt_delete);
		thread_delete.setVisibility(View.GONE);
		txt_delete.setVisibility(View.GONE);
		TextView txt_report = (TextView) rootView.findViewById(com.velvatra.honey.R.id.txt_report);
		txt_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toReport();
				dialog.dismiss();
			}
		});
		TextView txt_save = (TextView) rootView.findViewById(com.velvatra.honey.R.id.txt_save);
		txt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.savephototoLocal(getActivity(), mFeed.pictureUrl, mFeed.nickname);
				dialog.dismiss();
			}
		});
		TextView txt_cancel = (TextView) rootView.findViewById(com.velvatra.honey.R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Pins the dialog to the bottom and stretches it to the screen's width.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		Window dialogWindow = dialog.getWindow();
		Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	/**
	 * 举报动态
	 */
	private void toReport() {
		final HandlerBody_DynamicPhotos dynamicPhotosBody = new HandlerBody_DynamicPhotos();
		// Change type 2 is the report case in onDynamicsInfoChanged, and the REPORT_SUCC branch
		// passes this body on unchanged.
		dynamicPhotosBody.changeType = 2;
		dynamicPhotosBody.curposition = curposition;
		dynamicPhotosBody.dynamicsPhotos = new DynamicsPhotos(mFeed);
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View layout = mInflater.inflate(com.velvatra.honey.R.layout.normal_dialog_edit, null);
		final EditText content_lab = (EditText) layout.findViewById(com.velvatra.honey.R.id.lab_dialog);
		Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("举报原因:").setView(layout).setPositiveButton(getResources().getString(com.velvatra.honey.R.string.normal_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String content = content_lab.getText().toString();
				// Sends nothing if the feed is already marked as reported.
				if (mFeed.isReport == 0) {
					reportDynamic(dynamicPhotosBody, content);
				}
				dialog.dismiss();
			}
		}).setNegativeButton(getResources().getString(com.velvatra.honey.R.string.normal_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void reportDynamic(final HandlerBody_DynamicPhotos mBody, final String content) {
		// While a report is in flight, another attempt only shows a toast.
		if (isReporting) {
			Toast.makeText(getActivity(), "举报中...", Toast.LENGTH_SHORT).show();
		} else {
			isReporting = true;
			new Thread() {
				@Override
				public void run() {
					boolean flag = CommonUtils.reportDynamic(getActivity(), ResourceManager.mMyProfile.userId, mFeed.dynamicId, content);
					if (flag) {
						Message msg = new Message();
						msg.what = REPORT_SUCC;
						msg.obj = mBody;
						handler.sendMessage(msg);
						// Saves mFeed to FeedsDB right after posting the success message.
						FeedsDB.instance().updateFeed(mFeed);
					} else {
						Message msg = new Message();
						msg.what = REPORT_FAILED;
						msg.obj = "举报失败";
						handler.sendMessage(msg);
					}
					isReporting = false;
				}
			}.start();
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// 点击输入框时隐藏表情面板
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isOnTouch = true;
			bottom_expression_layout.setVisibility(View.GONE);
		}
		// Returns false so the input still gets the touch and shows its cursor and keyboard.
		return false;
	}

	@Override
	public void onTextClick(ChatMsgEntity mChatMsgEntity) {
		// DO NOTHING
	}

	@Override
	public void onTextClick() {
		// Tapping the retry link reloads; this works because a failed first load leaves
		// isFirstRefresh true.
		refresh();
	}

	/*-------------------------Other Functions ------------------------------*/

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is exactly two before the end. For example, with 27
		// rows, first visible 20 and 5 visible, 20 + 5 == 25. It also needs an idle fragment and
		// fewer comments loaded than the total. Row counts include any rows the list adds itself,
		// such as the footer.
		if (firstVisibleItem + visibleItemCount == (totalItemCount - 2) && !isRunning && commentslist.size() > 0 && commentslist.size() < commentsTotalCount) {
			pageIndex++;
			startLoading();
			getDynamicsComments();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// When scrolling stops, pull-down is enabled only if the top child sits at the list's
			// top edge, or the list is empty.
			View v = view.getChildAt(0);
			int scrollTop = v == null ? 0 : v.getTop();
			if (scrollTop == 0) {
				CommentsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				CommentsListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}

	@Override
	public void onDynamicsInfoChanged(int curposition, DynamicsPhotos dynamicsPhotos, int changeType) {
		// Matches by dynamicId. Praise and report changes update mFeed and redraw through the
		// handler; comment and delete changes are ignored.
		Log.e("...onDynamicsInfoChanged...", curposition + "::::" + dynamicsPhotos.dynamicId + ":::" + changeType);
		switch (changeType) {
		case 0: // change Praise
			if (mFeed.dynamicId == dynamicsPhotos.dynamicId) {
				mFeed.isPraise = dynamicsPhotos.isPraise;
				mFeed.likeCount = dynamicsPhotos.likeCount;
				handler.sendEmptyMessage(DATECHANGED);
			}
			break;
		case 1: // change Comment
			break;
		case 2: // change Report
			if (mFeed.dynamicId == dynamicsPhotos.dynamicId) {
				mFeed.isReport = dynamicsPhotos.isReport;
				handler.sendEmptyMessage(DATECHANGED);
			}
			break;
		case 3: // change Delete
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreateView.
		MyApplication.getInstance().delCallbackObject(this);
	}

	@Override
	public void toPictureBrowser(int curposition) {
		// 不处理。
	}

	@Override
	public void toComment(int dynamicId) {
		// Reacts only for this feed: opens the keyboard, focuses the input and hides the
		// expression panel.
		if (mFeed.dynamicId == dynamicId) {
			Util.openKeyboard(getActivity());
			comment_lab.requestFocus();
			if (bottom_expression_layout.isShown()) {
				bottom_expression_layout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void toFollow(String userId, int isLike) {
		// Updates isLike only when the followed user is this feed's author.
		if (mFeed.userId.equals(userId)) {
			mFeed.isLike = isLike;
			handler.sendEmptyMessage(DATECHANGED);
		}
	}
}
