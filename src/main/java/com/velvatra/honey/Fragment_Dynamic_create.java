/*
 * Builds the screen for composing one post around a single local photo or video cover, then turns
 * the entered text, mentions, comment permission, share target and channel into a Feed that goes
 * to the application's publish queue. A host calls setBitmap, and optionally setType and setData,
 * before the view is built, because initView reads those fields at once. Other screens' results
 * arrive through the three static fields, which refreshData reads on each resume. Mentions live as
 * " @nickname " in the text and in toUsers; the TextWatcher callbacks keep the two in step, and
 * the mentions are rewritten to " {userId,nickname} " at publish time.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.SingleChoiceBody;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.FaceRelativeLayout;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.video.editor.VideoCoversActivity;

import java.util.ArrayList;

/**
 * 创建动态的Fragment
 */
public class Fragment_Dynamic_create extends Fragment_Common implements View.OnClickListener,TextWatcher {
	/**
	 * Static, so shared by every instance; read by refreshData, sent to the channel picker and
	 * reset to null in onDestroy.
	 */
	public static Channel mChannel = null;

	/**
	 * Static cover path for a video post; when it differs from the current image path, refreshData
	 * makes it the new uri and image and reloads the preview.
	 */
	public static String coverPath = null;
	
	/**
	 * Static user picked for a mention; refreshData appends it once, skips it if its userId is
	 * already in toUsers, and sets it back to null.
	 */
	public static UserProfile newUser = null;
	
	/**
	 * Comment permission: 0 for everyone, 1 for my faves; the dialog position maps straight onto
	 * it because its two choices are listed in that order.
	 */
	private int isComment = 0;
	
	private String content_str = "";
	
	/**
	 * initView, onClick and refreshData dereference this, so setBitmap must supply it before the
	 * view exists.
	 */
	private LocalPhotoInfo mLocalPhotoInfo = null;

	/**
	 * Length captured just before each edit so onTextChanged can tell a deletion from one typed
	 * character.
	 */
	private int beforeCount = 0;

	/** 0:不同步,1:同步到微信朋友圈,2:同步到QQ空间 */
	private int shareto_type = 1;
	
	/** 显示类型 */
	private int showType = 0;

	/** 频道ID */
	private int channelId = 0;
	
	/** 频道名称 */
	private String channelName;

	/** 多图发布（Fragment_Dynamic_MutiCreate）中的一页：各页由它统一发布，本页不显示发布按钮 */
	private boolean isMuti = false;

	/**
	 * Mentioned users in the order added; getContent rewrites their nicknames and delete drops an
	 * entry when its mention is cut.
	 */
	private ArrayList<UserProfile> toUsers = new ArrayList<UserProfile>();

	View rootView;
	/** 同步频道文本 */
	TextView sync_channel_txt;
	
	/** 内容输入框 */
	EditText lab_content;

	/** 评论权限 */
	TextView comment_authority_type_txt;
	
	/** 视频标识 */
	TextView media_txt;

	/** 上传图片 */
	ImageView img_content;

	/** 微信朋友圈 */
	ImageView weixin_moment_img;

	/** QQ空间 */
	ImageView qqzone_img;

	/** 发布 */
	Button btn_public;

	/** 到XXX */
	Button btn_touser;

	/** 表情 */
	Button btn_expression;

	/** 表情选择布局 */
	private RelativeLayout expression_layout;

	/** 评论权限布局*/
	private RelativeLayout comment_authority_layout;
	
	/** 底部表情布局*/
	private FaceRelativeLayout bottom_expression_layout;
	
	/** 同步频道布局 */
	private RelativeLayout sync_channel_layout;
	
	/**
	 * what code the fallback decoding thread uses to hand its bitmap to handler.
	 */
	protected final int GETIMAGE_SUCC = 0;
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView =  inflater.inflate(R.layout.activity_dynamic_create, container, false);
		initView();
		// Runs after initView because it draws on the share icons that initView looks up.
		switchSharetoType();
		return rootView;
	}

	/**
	 * Only takes effect before onCreateView; true hides the publish button in initView.
	 */
	public void setType(boolean isMuti){
		this.isMuti = isMuti;
	}

	/**
	 * Must also come before onCreateView: showType 0 shows the sync channel row and any other
	 * value hides it, though refreshData recomputes showType on each resume.
	 */
	public void setData(int showType, int channelId, String channelName){
		this.showType = showType;
		this.channelId = channelId;
		this.channelName = channelName;
    }
	
	private void initView(){
		sync_channel_layout = (RelativeLayout)rootView.findViewById(R.id.sync_channel_layout);
        sync_channel_layout.setVisibility(showType == 0 ? View.VISIBLE : View.GONE);
        sync_channel_txt = (TextView)rootView.findViewById(R.id.sync_channel_txt);
		lab_content = (EditText) rootView.findViewById(R.id.lab_content);
		comment_authority_type_txt = (TextView) rootView.findViewById(R.id.comment_authority_type_txt);
		media_txt = (TextView) rootView.findViewById(R.id.media_txt);
		img_content = (ImageView) rootView.findViewById(R.id.img_content);
		weixin_moment_img = (ImageView) rootView.findViewById(R.id.weixin_moment_img);
		qqzone_img = (ImageView) rootView.findViewById(R.id.qqzone_img);
		btn_public = (Button) rootView.findViewById(R.id.btn_public);
		btn_touser = (Button) rootView.findViewById(R.id.btn_touser);
		btn_expression = (Button) rootView.findViewById(R.id.btn_expression);
		expression_layout = (RelativeLayout) rootView.findViewById(R.id.expression_layout);
		comment_authority_layout = (RelativeLayout) rootView.findViewById(R.id.comment_authority_layout);
		bottom_expression_layout = (FaceRelativeLayout) rootView.findViewById(R.id.bottom_expression_layout);
		bottom_expression_layout.initEditText(lab_content);
		comment_authority_type_txt.setText((isComment == 0?getString(R.string.comment_everyone):getString(R.string.comment_myfaves)));
		btn_public.setVisibility(isMuti ? View.GONE : View.VISIBLE);
		btn_public.setOnClickListener(this);
		img_content.setOnClickListener(this);
		weixin_moment_img.setOnClickListener(this);
		qqzone_img.setOnClickListener(this);
		btn_touser.setOnClickListener(this);
		btn_expression.setOnClickListener(this);
		comment_authority_layout.setOnClickListener(this);
		sync_channel_layout.setOnClickListener(this);
		lab_content.addTextChangedListener(this);
		lab_content.requestFocus();
		// Preview settings: reset the view before loading, cache on disk, scale exactly, decode as
		// RGB_565 and fade in over 500 ms.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(500))
		.build();
		showImage();
		if (mLocalPhotoInfo.moviePth != null) {
			media_txt.setVisibility(View.VISIBLE);
		}else{
			media_txt.setVisibility(View.GONE);
		}
	}

	private void switchSharetoType(){
		if (getActivity() != null) {
			// When attached, the saved share target replaces the default of 1; each icon is drawn
			// on only for its own value, so 0 draws both off.
			shareto_type = SharedPreferencesUtils.getCreateDynamic_ShareToType(getActivity());
		}
		weixin_moment_img.setBackgroundResource(shareto_type == 1 ? R.drawable.weixin_moment : R.drawable.weixin_moment_null);
		qqzone_img.setBackgroundResource(shareto_type == 2 ? R.drawable.qqzone : R.drawable.qqzone_null);
	}

	/**
	 * Handler() with no arguments binds to the looper of the thread that creates the fragment;
	 * setImage's worker posts here so the ImageView is set on that thread.
	 */
	protected final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETIMAGE_SUCC:
				Bitmap bmp = (Bitmap) msg.obj;
				if (bmp != null) {
					img_content.setImageBitmap(bmp);
				}
				break;
			default:
				break;
			}
		}
	};

	private void showImage(){
		// Loads imagePth through the shared ImageLoader; only a failed load falls back to decoding
		// the file directly.
		ImageLoader.getInstance().displayImage(mLocalPhotoInfo.imagePth, img_content, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				setImage();
			}
		});
	}
	
	private void setImage(){
		// Skipped when detached, since the decode needs the activity as a Context; the bitmap,
		// possibly null, is sent with GETIMAGE_SUCC and a null one leaves the view unchanged.
		if (getActivity() != null) {
			new Thread(){
				public void run() {
					Bitmap mBitmap = Util.getImage(getActivity(), mLocalPhotoInfo.imagePth, 320);
					Message msg = new Message();
					msg.what = GETIMAGE_SUCC;
					msg.obj = mBitmap;
					handler.sendMessage(msg);
				};
			}.start();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_content:
			// Photos open in the single picture viewer; videos open the cover editor with movie
			// path, image path and watermark.
			if (mLocalPhotoInfo.moviePth == null) {
				Intent mIntent = new Intent(getActivity(), PictureBrowserforSingle.class);
				mIntent.putExtra(PictureBrowserforSingle.LOCALURIKEY, true);
				mIntent.putExtra(PictureBrowserforSingle.URLKEY, mLocalPhotoInfo.imagePth);
				startActivity(mIntent);
			}else{
				Intent intent = new Intent(getActivity(), VideoCoversActivity.class);
				intent.putExtra("moviePath", mLocalPhotoInfo.moviePth);
				intent.putExtra("imagePath", mLocalPhotoInfo.imagePth);
				intent.putExtra("watermark",mLocalPhotoInfo.watermark);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			}
			break;
		case R.id.btn_touser://提到谁谁
			toAddUser();
			break;
		case R.id.btn_expression://表情
			showFace();
			break;
		case R.id.comment_authority_layout://评论权限
			showCommentAuthorityDialog();
			break;
        case R.id.sync_channel_layout:
        	Intent intent = new Intent(getActivity(), Activity_Channel_Select.class);
        	Bundle bundle = new Bundle();
			bundle.putSerializable("channel", mChannel);
			intent.putExtras(bundle);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
            break;
		case R.id.weixin_moment_img:
			// Toggles WeChat Moments between 1 and 0 and always draws the QQ icon off, so at most
			// one target is chosen; e.g. 2 becomes 1 on tap.
			shareto_type = shareto_type == 1 ? 0 : 1;
			weixin_moment_img.setBackgroundResource(shareto_type == 1 ? R.drawable.weixin_moment : R.drawable.weixin_moment_null);
			qqzone_img.setBackgroundResource(R.drawable.qqzone_null);
			break;
		case R.id.qqzone_img:
			// Same toggle for QQ Zone between 2 and 0; e.g. from 1 a tap gives 2 and turns the
			// WeChat icon off.
			shareto_type = shareto_type == 2 ? 0 : 2;
			qqzone_img.setBackgroundResource(shareto_type == 2 ? R.drawable.qqzone : R.drawable.qqzone_null);
			weixin_moment_img.setBackgroundResource(R.drawable.weixin_moment_null);
			break;
		case R.id.btn_public:
			// Publishing is ignored while the media uri is null or empty.
			if (mLocalPhotoInfo.uri == null||mLocalPhotoInfo.uri.equals("")) {
				break;
			}
			createDynamic();
			break;
		default:
			break;
		}

	}

	private void toAddUser(){
		Intent mIntent = new Intent(getActivity(), com.velvatra.honey.Activity_Dynamic_Create_toUser.class);
		mIntent.putExtra("FROM", "Fragment_Dynamic_create");
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
	}
	
	private void showCommentAuthorityDialog(){
		ArrayList<SingleChoiceBody> choiceList = new ArrayList<SingleChoiceBody>();
		choiceList.add(new SingleChoiceBody(getString(R.string.comment_everyone),"",isComment == 0));
		choiceList.add(new SingleChoiceBody(getString(R.string.comment_myfaves),"",isComment == 1));
		DialogUtils.showNormalSingleChoiceDialog(getActivity(), getString(R.string.comment_authority), choiceList, new DialogUtils.NormalDialogSingleChoiceListener() {
			
			@Override
			public void onChecked(int position) {
				// The row label is refreshed at once from the new position.
				isComment = position;
				comment_authority_type_txt.setText(isComment == 0?getString(R.string.comment_everyone):getString(R.string.comment_myfaves));
			}
		});
	}

	/**
	 * 显示或隐藏表情
	 */
	private void showFace() {
		if (expression_layout.isShown()) {
			expression_layout.setVisibility(View.GONE);
		} else {
			expression_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 跳转页面并将动态加入发布队列
	 */
	private void createDynamic() {
		// The feed is queued only after navigation starts; getDynamicForPublic still reads this
		// fragment's views and fields at that point.
		ResourceManager.bitmapsList.clear();
		Intent intent = new Intent();
        // showType 1 returns to the channel's post list; 0 or 2 go home with CLEAR_TOP, removing
        // activities above an existing home instance.
        if (showType == 1) {
			intent.setClass(getActivity(), Activity_Channel_Dynamics.class);
		}else{
			intent.setClass(getActivity(), Activity_Home.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
        getActivity().startActivity(intent);
    	getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
		MyApplication.getInstance().addPublicObject(getDynamicForPublic());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}
	
	private void refreshData(){
		// 1 stays 1; otherwise 2 with a picked channel and 0 without, e.g. 0 with a channel
		// becomes 2, then 0 again once mChannel is null.
		showType = showType == 1 ? 1 :(mChannel == null ? 0 : 2);
		if (mChannel != null) { 
			channelId = mChannel.channelId;
			channelName = mChannel.name;
			sync_channel_txt.setText("#"+channelName);
		}else{
			sync_channel_txt.setText("");
		}
		if (mLocalPhotoInfo.moviePth != null) {
			if (coverPath != null && !coverPath.equals(mLocalPhotoInfo.imagePth)) {
				mLocalPhotoInfo.uri = coverPath;
				mLocalPhotoInfo.imagePth = coverPath;
				showImage();
			}
		}
		// The watcher stays attached, but the text grows by at least three characters (space, @,
		// space), so onTextChanged neither runs delete nor opens the picker.
		if (newUser != null && !isUserAdded(newUser)) {
			toUsers.add(new UserProfile(newUser));
			content_str = lab_content.getText().toString()+" @"+newUser.nickname+" ";
			SpannableString contentString = FaceConversionUtil.getInstace().getExpressionStringForComments(getActivity(), lab_content, content_str);
			lab_content.setText(contentString);
			Spannable spanText = (Spannable) lab_content.getText();
			Selection.setSelection(spanText, lab_content.getText().length());
			// Consumed so the same pick is not appended again on the next resume.
			newUser = null;
		}
	}

	/**
	 * Duplicate check by userId with equals, stopping at the first match.
	 */
	private boolean isUserAdded(UserProfile newUser){
		boolean flag = false;
		for (int i = 0; i < toUsers.size(); i++) {
			if (toUsers.get(i).userId.equals(newUser.userId)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	protected void setBitmap(LocalPhotoInfo mLocalPhotoInfo){
		// A null argument keeps the previous media.
		if (mLocalPhotoInfo != null) {
			this.mLocalPhotoInfo = mLocalPhotoInfo;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns true only when it hid an open expression panel.
		if (expression_layout.isShown()) {
			expression_layout.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Static channel and cover are reset so a later composer starts without them.
		mChannel = null;
		channelId = 0;
		channelName = null;
		mLocalPhotoInfo = null;
		coverPath = null;
	}
	
	protected Feed getDynamicForPublic(){
		if (lab_content != null) {
			content_str = lab_content.getText().toString();
		}else{
			content_str = "";
		}
		Feed mDynamic = new Feed(ResourceManager.mMyProfile.userId, 
				toUsers, 
				mLocalPhotoInfo, 
				getContent(), 
				isComment,
				shareto_type,
				channelId,
				showType);
		// Saving the share target lets switchSharetoType restore it on the next composer.
		SharedPreferencesUtils.saveCreateDynamic_ShareToType(getActivity(), shareto_type);
		return mDynamic;
	}
	
	private String getContent(){
		String replace_str = "";
		String nick_str = "";
		for (int i = 0; i < toUsers.size(); i++) {
			replace_str = " {"+toUsers.get(i).userId+","+toUsers.get(i).nickname+"} ";
			nick_str = " @"+toUsers.get(i).nickname+" ";
			content_str = content_str.replace(nick_str, replace_str);
		}
		return content_str;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		beforeCount = s.length();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any shrink with mentions present runs delete; only growth by exactly one character runs
		// checkAdd, so pasting several characters ending in @ does not open the picker.
		if (s.length() < beforeCount && toUsers.size() > 0) {
			delete(s);
		}
		if (s.length() == beforeCount+1) {
			checkAdd(s);
			
		}
	}

	private void checkAdd(CharSequence s){
		// Only an @ at the very end of the whole text opens the picker; an @ typed before existing
		// text does not.
		if (s.toString().endsWith("@")) {
			toAddUser();
			// The typed "@" is removed here because refreshData() appends a complete " @nickname "
			// when a user is picked. This watcher is detached while setText() runs.
			content_str = s.toString().substring(0, s.length()-1);
			SpannableString contentString = FaceConversionUtil.getInstace().getExpressionStringForComments(getActivity(), lab_content, content_str);
			lab_content.removeTextChangedListener(this);
			lab_content.setText(contentString);
			lab_content.addTextChangedListener(this);
			Spannable spanText = (Spannable) lab_content.getText();
			Selection.setSelection(spanText, lab_content.getText().length());
		}
	}
	
	private void delete(CharSequence s){
		String nick_str = "";
		for (int i = 0; i < toUsers.size(); i++) {
			nick_str = " @"+toUsers.get(i).nickname+" ";
			// A mention counts only when the text after the deletion ends with its full " @nick ";
			// e.g. deleting x from "hi @Ann x" leaves "hi @Ann ", so the mention is dropped and 6
			// characters cut, giving "hi".
			if (s.toString().endsWith(nick_str)) {
				toUsers.remove(toUsers.get(i));
				content_str = s.toString().substring(0, s.length()-nick_str.length());
				SpannableString contentString = FaceConversionUtil.getInstace().getExpressionStringForComments(getActivity(), lab_content, content_str);
				// The watcher stays attached, so this shorter text re-enters onTextChanged and is
				// checked again against the remaining mentions.
				lab_content.setText(contentString);
				Spannable spanText = (Spannable) lab_content.getText();
				Selection.setSelection(spanText, lab_content.getText().length());
				break;
			}
		}
	}

}
