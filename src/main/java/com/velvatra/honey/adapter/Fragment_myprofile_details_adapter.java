/*
 * Shows the signed-in user's profile as three fixed list rows and lets each field be edited in
 * place, all read from the shared ResourceManager.mMyProfile. getView inflates a fresh row on
 * every call, binds the profile values and registers this adapter as the click listener. onClick
 * routes by view id either to another screen or to an edit dialog. Each confirmed edit starts a
 * background thread that calls an UpdataUtils method. On success that thread posts a code to
 * handler and then writes mMyProfile to UserProfileDB, and the handler, on the thread that built
 * the adapter, either redraws the rows or calls the home callback.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.honey.Activity_Home;
import com.velvatra.honey.Activity_MyMedalList;
import com.velvatra.honey.Activity_Task;
import com.velvatra.honey.Dialog_ScoreInstruction;
import com.velvatra.honey.R;
import com.velvatra.honey.citys.CityList;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CustomEditText;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.UpdataUtils;

/**
 * @Description 用户详细资料ListView，适用于3个不同的显示列表cell) ，此处不设计ViewHolder缓存机制。
 */
public class Fragment_myprofile_details_adapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Created once from the constructor's context and reused to inflate both the list rows and the
	 * dialog layouts.
	 */
	private LayoutInflater mInflater;
	/**
	 * Cast to Activity in onClick for the transitions, so a non-Activity context throws
	 * ClassCastException there; also checked against Activity_Home in getView.
	 */
	private Context mcontext;
	/**
	 * Kept as a field so the OK and cancel listeners, built before the dialog exists, can dismiss
	 * it; it is assigned in ShowBirthdayDialog before show().
	 */
	private Dialog DatePickerDialog = null;
	/**
	 * Working birthday string that the date listener rewrites and the OK button uploads, laid out
	 * as year, month, day joined by ResourceManager.date_separator.
	 */
	private String date_str;
	/**
	 * Message codes posted from the upload threads to handler: the first calls the home callback,
	 * the second redraws the list, the third is ignored.
	 */
	protected final int USERDETAIL_SUCC_TO_UPDATA_PARENT = 0;
	protected final int USERDETAIL_SUCC = 1;
    protected final int USERDETAIL_FAILED = 2;

	public Fragment_myprofile_details_adapter(Context context)
	{
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
	}

	/**
	 * The row count is fixed and does not depend on any data list, so it always returns three.
	 */
	@Override
	public int getCount()
	{
		return 3;
	}

	/**
	 * No item list backs the rows; they read mMyProfile directly, so callers always get null here.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * convertView is ignored and each row is inflated anew with a null parent, so every redraw
	 * rebinds from mMyProfile; a position outside 0 to 2 would return null, but getCount keeps
	 * positions inside that range.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		if (position == 0) { // 用户积分、勋章显示
			view = mInflater.inflate(R.layout.fragment_myprofile_details_listcell_01, null);
			RelativeLayout layout_shareto = (RelativeLayout) view.findViewById(R.id.layout_shareto);// 用户分享
			RelativeLayout layout_grade = (RelativeLayout) view.findViewById(R.id.layout_grade);// 用户等级
			RelativeLayout layout_task = (RelativeLayout) view.findViewById(R.id.layout_task);// 每日任务
			RelativeLayout layout_medal = (RelativeLayout) view.findViewById(R.id.layout_medal);// 用户勋章

			TextView lab_grade = (TextView) view.findViewById(R.id.lab_grade);// 用户等级
			TextView lab_medal = (TextView) view.findViewById(R.id.lab_medal);// 用户勋章

			// All four areas share this adapter as listener; onClick tells them apart by view id.
			layout_medal.setOnClickListener(this);
			layout_shareto.setOnClickListener(this);
			layout_grade.setOnClickListener(this);
			layout_task.setOnClickListener(this);

			lab_grade.setText("Lv " + ResourceManager.mMyProfile.grade);
			// Cleared first so that a medal code with no text, or code 1000 at a low grade, leaves
			// the label empty instead of stale.
			lab_medal.setText("");

			// Code 1000 shows a grade label only above grade 3: grade 3 stays blank, grade 5 shows
			// LV5; codes 1001 to 1005 map to fixed titles and any other code stays blank.
			switch (ResourceManager.mMyProfile.medalType) {
			case 1000:
				if (ResourceManager.mMyProfile.grade > 3)
					lab_medal.setText("等级LV" + ResourceManager.mMyProfile.grade);
				break;
			case 1001:
				lab_medal.setText("逗萌达人");
				break;
			case 1002:
				lab_medal.setText("逗萌萌主");
				break;
			case 1003:
				lab_medal.setText("逗萌队长");
				break;
			case 1004:
				lab_medal.setText("逗萌骑士");
				break;
			case 1005:
				lab_medal.setText("超级英雄");
				break;
			default:
				break;
			}

		} else if (position == 1) { // 用户偏好显示
			view = mInflater.inflate(R.layout.fragment_myprofile_details_listcell_02, null);
			RelativeLayout layout_interests = (RelativeLayout) view.findViewById(R.id.layout_interests);// 用户爱好
			RelativeLayout layout_permanentlocation = (RelativeLayout) view.findViewById(R.id.layout_permanentlocation);// 用户城市
			RelativeLayout layout_aboutme = (RelativeLayout) view.findViewById(R.id.layout_aboutme);// 用户个人介绍
			RelativeLayout layout_sexorientation = (RelativeLayout) view.findViewById(R.id.layout_sexorientation);// 性取向
			RelativeLayout layout_job = (RelativeLayout) view.findViewById(R.id.layout_job);// 工作内容
			RelativeLayout layout_maritalstatus = (RelativeLayout) view.findViewById(R.id.layout_maritalstatus);// 婚姻状况

			TextView lab_interests = (TextView) view.findViewById(R.id.lab_interests);
			TextView lab_permanentlocation = (TextView) view.findViewById(R.id.lab_permanentlocation);
			TextView lab_aboutme = (TextView) view.findViewById(R.id.lab_aboutme);
			TextView lab_sexorientation = (TextView) view.findViewById(R.id.lab_sexorientation);
			TextView lab_job = (TextView) view.findViewById(R.id.lab_job);
			TextView lab_maritalstatus = (TextView) view.findViewById(R.id.lab_maritalstatus);

			TextView img_interests_null = (TextView) view.findViewById(R.id.img_interests_null);
			TextView img_aboutme_null = (TextView) view.findViewById(R.id.img_aboutme_null);
			TextView img_job_null = (TextView) view.findViewById(R.id.img_job_null);

			// 折中形式：显示未编辑的标识
			img_interests_null.setVisibility(ResourceManager.mMyProfile.favorite.length() == 0 ? View.VISIBLE : View.GONE);
			img_aboutme_null.setVisibility(ResourceManager.mMyProfile.aboutMe.length() == 0 ? View.VISIBLE : View.GONE);
			img_job_null.setVisibility(ResourceManager.mMyProfile.job.length() == 0 ? View.VISIBLE : View.GONE);

			layout_interests.setOnClickListener(this);
			layout_permanentlocation.setOnClickListener(this);
			layout_aboutme.setOnClickListener(this);

			layout_sexorientation.setOnClickListener(this);
			layout_job.setOnClickListener(this);
			layout_maritalstatus.setOnClickListener(this);

			// An empty favourite leaves whatever text the layout supplies instead of setting an
			// empty string.
			if (!ResourceManager.mMyProfile.favorite.equals(""))
				lab_interests.setText(ResourceManager.mMyProfile.favorite);
			lab_permanentlocation.setText(ResourceManager.mMyProfile.city);
			if (!ResourceManager.mMyProfile.aboutMe.equals("")) {
				// The text goes through FaceConversionUtil, which gets the label and returns a
				// SpannableString shown in place of the plain text.
				SpannableString aboutMeString = FaceConversionUtil.getInstace().getExpressionString(mcontext, lab_aboutme, ResourceManager.mMyProfile.aboutMe);
				lab_aboutme.setText(aboutMeString);	
			}
			if (!ResourceManager.mMyProfile.job.equals(""))
				lab_job.setText(ResourceManager.mMyProfile.job);

			// Zero shows the secrecy string; any other value is compared with sex, e.g. sex 1 with
			// interestedIn 1 gives the same-sex label and interestedIn 2 gives the other.
			if (ResourceManager.mMyProfile.interestedIn == 0)
				lab_sexorientation.setText(mcontext.getResources().getString(R.string.secrecy));
			else
				lab_sexorientation.setText(ResourceManager.mMyProfile.interestedIn == ResourceManager.mMyProfile.sex ? "同性" : "异性");

			// Codes 0 to 3 map to secrecy, single, in love and married; any other value keeps the
			// layout's default text.
			switch (ResourceManager.mMyProfile.marriageStatus) {
			case 0:
				lab_maritalstatus.setText(mcontext.getResources().getString(R.string.secrecy));
				break;
			case 1:
				lab_maritalstatus.setText(mcontext.getResources().getString(R.string.fragment_myprofile_details_single));
				break;
			case 2:
				lab_maritalstatus.setText(mcontext.getResources().getString(R.string.fragment_myprofile_details_loving));
				break;
			case 3:
				lab_maritalstatus.setText(mcontext.getResources().getString(R.string.fragment_myprofile_details_marriaged));
				break;
			default:
				break;
			}
		} else if (position == 2) { // 用户个人信息显示
			view = mInflater.inflate(R.layout.fragment_myprofile_details_listcell_04, null);
			RelativeLayout layout_usernote = (RelativeLayout) view.findViewById(R.id.layout_usernote);
			RelativeLayout layout_nickname = (RelativeLayout) view.findViewById(R.id.layout_nickname);// 用户昵称
			RelativeLayout layout_sex = (RelativeLayout) view.findViewById(R.id.layout_sex);// 用户性别
			RelativeLayout layout_age = (RelativeLayout) view.findViewById(R.id.layout_age);// 用户年龄
			RelativeLayout layout_activityTime = (RelativeLayout) view.findViewById(R.id.layout_activityTime);// 用户活跃时间

			TextView lab_nickname = (TextView) view.findViewById(R.id.lab_nickname);
			TextView lab_sex = (TextView) view.findViewById(R.id.lab_sex);
			TextView lab_age = (TextView) view.findViewById(R.id.lab_age);

			ImageView thread_usernote = (ImageView) view.findViewById(R.id.thread_usernote);
            ImageView img_bottom = (ImageView)view.findViewById(R.id.img_bottom);

			layout_nickname.setOnClickListener(this);
			layout_sex.setOnClickListener(this);
			layout_age.setOnClickListener(this);
			
		    // The note row and its divider are hidden on every bind, so they never appear in this
		    // list.
		    layout_usernote.setVisibility(View.GONE);
		    thread_usernote.setVisibility(View.GONE);
		    
			// Only when the host is Activity_Home is the bottom spacer resized to the tab menu
			// height; other hosts keep the height from the layout.
			if (mcontext instanceof Activity_Home) {
				ViewGroup.LayoutParams lp = img_bottom.getLayoutParams();
				lp.height = mcontext.getResources().getDimensionPixelSize(R.dimen.tabmenu_layout_height);
				img_bottom.setLayoutParams(lp);
			}

			// The nickname uses the ForComments conversion, unlike the aboutMe text in row 1,
			// which uses getExpressionString.
			SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext, lab_nickname, ResourceManager.mMyProfile.nickname);
			lab_nickname.setText(nicknameString);
			// Codes match ShowChoiceDialog's which + 1 encoding: 0 is secrecy, 1 male, 2 female;
			// other values keep the layout text.
			switch (ResourceManager.mMyProfile.sex) {
			case 0:
				lab_sex.setText(mcontext.getResources().getString(R.string.secrecy));
				break;
			case 1:
				lab_sex.setText(mcontext.getResources().getString(R.string.myprofile_edit_male));
				break;
			case 2:
				lab_sex.setText(mcontext.getResources().getString(R.string.myprofile_edit_female));
				break;
			default:
				break;
			}
			// Age is shown as stored; it is not edited directly, since tapping it opens the
			// birthday picker.
			lab_age.setText(ResourceManager.mMyProfile.age + "");

			// The activity-time row is hidden on every bind and is given no click listener.
			layout_activityTime.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.layout_shareto:
			// Sharing is passed to the application's home callback with code 10 and no data;
			// nothing else happens here.
			MyApplication.getInstance().homeCallbackTo(10, null);
			break;
		case R.id.layout_grade:// 跳转到积分介绍
			// Each navigation case casts the context to Activity to set the slide-in transition
			// right after starting the screen.
			mcontext.startActivity(new Intent(mcontext, Dialog_ScoreInstruction.class));
			((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			break;
		case R.id.layout_task:// 跳转到积分任务
			mcontext.startActivity(new Intent(mcontext, Activity_Task.class));
			((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			break;
		case R.id.layout_medal:// 跳转到我勋章墙
			mcontext.startActivity(new Intent(mcontext, Activity_MyMedalList.class));
			((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			break;
		case R.id.layout_interests:
			// Interests and job share ShowDialog, which uses the view id to pick the field to
			// prefill and the upload to call.
			ShowDialog(mcontext.getResources().getString(R.string.fragment_myprofile_details_interests), v.getId());
			break;
		case R.id.layout_permanentlocation:
			// The extra tells CityList which screen opened it; no result is read back in this
			// adapter.
			Intent mIntent = new Intent(mcontext, CityList.class);
			mIntent.putExtra(CityList.FROMACTIVITY, CityList.FRAGMENT_MYPROFILE_DETAILS);
			mcontext.startActivity(mIntent);
			((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			break;
		case R.id.layout_aboutme:
			setAboutMe(mcontext.getResources().getString(R.string.fragment_myprofile_details_aboutme));
			break;
		case R.id.layout_sexorientation:
			ShowChoiceDialog(mcontext.getResources().getString(R.string.fragment_myprofile_details_sexorientation), v.getId());
			break;
		case R.id.layout_job:
			ShowDialog(mcontext.getResources().getString(R.string.fragment_myprofile_details_job), v.getId());
			break;
		case R.id.layout_maritalstatus:
			ShowChoiceDialog(mcontext.getResources().getString(R.string.fragment_myprofile_details_maritalstatus), v.getId());
			break;
		case R.id.layout_nickname:
			setNickName(mcontext.getResources().getString(R.string.fragment_myprofile_details_nickname));
			break;
		case R.id.layout_sex:
			ShowChoiceDialog(mcontext.getResources().getString(R.string.fragment_myprofile_details_sex), v.getId());
			break;
		case R.id.layout_age:
			// The age row edits the birthday; ShowBirthdayDialog receives the id but does not use
			// it.
			ShowBirthdayDialog(mcontext.getResources().getString(R.string.fragment_myprofile_details_dateofbirth), v.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * @Description 设置用户昵称
	 */
	private void setNickName(final String title)
	{
		// The view comes from DialogUtils.customViewWithFace and must contain a CustomEditText
		// with id lab_dialog.
		final View view = DialogUtils.customViewWithFace(mcontext, title);
		final CustomEditText lab_dialog = (CustomEditText) view.findViewById(R.id.lab_dialog);

		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionString(mcontext, lab_dialog, ResourceManager.mMyProfile.nickname);
		// The hint is cleared and the current nickname prefilled as a converted SpannableString
		// via setTexts.
		lab_dialog.setHint("");
		lab_dialog.setTexts(nicknameString);
		// InputFilter LengthFilter这个类可以限制输入字符的长度
		lab_dialog.setFilters(new InputFilter[] {
		        new InputFilter.LengthFilter(16)
		});

		// 创建一个图文混排dialog
		Dialog dialog = new AlertDialog.Builder(mcontext).setTitle(title).setView(view).setPositiveButton(mcontext.getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// The text is read here on the main thread and captured in a final local, so the
				// worker thread never touches the view.
				final String content = lab_dialog.getText().toString();					
				// The upload runs off the main thread; a nickname success posts the code that
				// calls the home callback instead of redrawing this list.
				new Thread() {
					@Override
					public void run() {
						boolean flag = UpdataUtils.updateUserNickname(mcontext, content);
						if (flag) {
							// The message is posted before the database write, so the handler may
							// run before the profile is saved locally.
							handler.sendEmptyMessage(USERDETAIL_SUCC_TO_UPDATA_PARENT);
							UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
						} else {
							handler.sendEmptyMessage(USERDETAIL_FAILED);
						}
					}
				}.start();
			}
		}).setNegativeButton(mcontext.getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).create();
		// Touching outside closes the dialog without saving, as cancel does.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * @Description 设置用户个人描述
	 */
	private void setAboutMe(final String title)
	{
		// Same flow as setNickName, but allows 255 characters and a success redraws this list
		// instead of calling the home callback.
		final View view = DialogUtils.customViewWithFace(mcontext, title);
		final CustomEditText lab_dialog = (CustomEditText) view.findViewById(R.id.lab_dialog);

		SpannableString aboutMeString = FaceConversionUtil.getInstace().getExpressionString(mcontext, lab_dialog, ResourceManager.mMyProfile.aboutMe);
		lab_dialog.setHint("");
		lab_dialog.setTexts(aboutMeString);
		// InputFilter LengthFilter这个类可以限制输入字符的长度
		lab_dialog.setFilters(new InputFilter[] {
		        new InputFilter.LengthFilter(255)
		});

		Dialog dialog = new AlertDialog.Builder(mcontext).setTitle(title).setView(view).setPositiveButton(mcontext.getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				final String content = lab_dialog.getText().toString();
								
				// The outer thread only starts the inner one; the upload and the handler message
				// run on the inner thread.
				new Thread() {
					@Override
					public void run() {
							new Thread() {
								@Override
								public void run() {
									boolean flag = UpdataUtils.updateUserAboutMe(mcontext, content);
									if (flag) {
										handler.sendEmptyMessage(USERDETAIL_SUCC);
										UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);									
									} else {
										handler.sendEmptyMessage(USERDETAIL_FAILED);
									}
								}
							}.start();
					}
				}.start();
			}
		}).setNegativeButton(mcontext.getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	
	/**
	 * @Description 显示用户参数输入对话框
	 */
	private void ShowDialog(final String title, final int id)
	{
		// Uses normal_dialog_edit rather than the DialogUtils view, and only its lab_dialog field
		// is read.
		final View layout = mInflater.inflate(R.layout.normal_dialog_edit, null);
		final CustomEditText signature_lab = (CustomEditText) layout.findViewById(R.id.lab_dialog);
		signature_lab.setHint("");
		
		SpannableString mString;
		// Interests prefill from favorite; any other id, in practice job, prefills from job.
		if (id == R.id.layout_interests) {
			mString = FaceConversionUtil.getInstace().getExpressionString(mcontext, signature_lab, ResourceManager.mMyProfile.favorite);
		}else {
			mString = FaceConversionUtil.getInstace().getExpressionString(mcontext, signature_lab, ResourceManager.mMyProfile.job);
		}
		
		signature_lab.setTexts(mString);
		// InputFilter LengthFilter这个类可以限制输入字符的长度
		signature_lab.setFilters(new InputFilter[] {
		        new InputFilter.LengthFilter(255)
		});
		// 创建一个图文混排dialog
		Dialog dialog = new AlertDialog.Builder(mcontext).setTitle(title).setView(layout).setPositiveButton(mcontext.getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				final String content = signature_lab.getText().toString();
					
				// The upload is picked by id; an id that is neither interests nor job starts no
				// thread, but the dialog still closes.
				switch (id) {
				case R.id.layout_interests:
					new Thread() {
						@Override
						public void run() {
							boolean flag = UpdataUtils.updateUserFavorite(mcontext, content);
							if (flag) {
								handler.sendEmptyMessage(USERDETAIL_SUCC);
								UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);									
							}else {
								handler.sendEmptyMessage(USERDETAIL_FAILED);
							}
						}
					}.start();
					break;
				case R.id.layout_job:
					new Thread() {
						@Override
						public void run() {
							boolean flag = UpdataUtils.updateUserJob(mcontext, content);
							if (flag) {
								handler.sendEmptyMessage(USERDETAIL_SUCC);
								UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);									
							}else {
								handler.sendEmptyMessage(USERDETAIL_FAILED);
							}
						}
					}.start();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		}).setNegativeButton(mcontext.getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * @Description 显示用户参数选择对话框
	 */
	private void ShowChoiceDialog(final String title, final int id)
	{
		// Builds a plain list dialog for sex orientation, marital status or sex; tapping an item
		// closes it and starts the upload.
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setTitle(title);
		switch (id) {
		case R.id.layout_sexorientation:
			builder.setItems(R.array.interestdIn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which)
				{					
					new Thread() {
						@Override
						public void run() {
							// The zero-based item index is sent plus one, so the first item is
							// sent as 1 and 0 stays free for the secrecy value that getView shows.
							boolean flag = UpdataUtils.updateUserInterestdIn(mcontext, (which + 1));
							if (flag) {
								handler.sendEmptyMessage(USERDETAIL_SUCC);
								UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);									
							}else {
								handler.sendEmptyMessage(USERDETAIL_FAILED);
							}
						}
					}.start();
				}
			});
			break;
		case R.id.layout_maritalstatus:
			builder.setItems(R.array.marriageStatus, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which)
				{
					new Thread() {
						@Override
						public void run() {
							// Same which + 1 encoding; a stored 1 is shown by getView as the
							// single label and 3 as married.
							boolean flag = UpdataUtils.updateUserMarriageStatus(mcontext, (which + 1));
							if (flag) {
								handler.sendEmptyMessage(USERDETAIL_SUCC);
								UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);									
							}else {
								handler.sendEmptyMessage(USERDETAIL_FAILED);
							}
						}
					}.start();
				}
			});
			break;
		case R.id.layout_sex:			
			builder.setItems(R.array.sex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which)
				{
					new Thread() {
						@Override
						public void run() {
							// Index 0 is sent as 1 and index 1 as 2, which getView shows as male
							// and female.
							boolean flag = UpdataUtils.updateUserSex(mcontext, (which + 1));
							if (flag) {
								handler.sendEmptyMessage(USERDETAIL_SUCC);
								UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile); 									
							}else {
								handler.sendEmptyMessage(USERDETAIL_FAILED);
							}
						}
					}.start();
				}
			});
			break;
		// An unknown id adds no items, so the dialog shows only its title.
		default:
			break;
		}
		
		Dialog ChoiceDialog = builder.create();
		ChoiceDialog.setCanceledOnTouchOutside(true);
		ChoiceDialog.show();
	}

	/**
	 * @Description 显示生日选择器对话框
	 */
	private void ShowBirthdayDialog(final String title, final int id)
	{
		// Starts from the stored birthday each time the dialog opens, discarding any value left
		// from a cancelled earlier dialog.
		date_str = ResourceManager.mMyProfile.birthday;
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		View v = mInflater.inflate(R.layout.normal_dialog_date, null);
		DatePicker datePicker = (DatePicker) v.findViewById(R.id.datePicker);
		// On SDK versions above 13 the picker cannot scroll past the current moment.
		if (Build.VERSION.SDK_INT > 13)
			datePicker.setMaxDate(System.currentTimeMillis());
		// A null or empty birthday falls back to a fixed default so the split below always has
		// three parts.
		if (date_str == null || date_str.equals(""))
			date_str = "1995-01-01";

		// Expects three numeric parts; the month is reduced by one because DatePicker months are
		// zero-based, e.g. month 01 becomes index 0, January.
		String[] dates = date_str.split(ResourceManager.date_separator);
		int year = Integer.valueOf(dates[0]);
		int monthOfYear = Integer.valueOf(dates[1]) - 1;
		int dayOfMonth = Integer.valueOf(dates[2]);

		datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// The index is moved back to a calendar month and zero-padded: index 8 gives 09,
				// index 9 gives 10; day 5 gives 05.
				String m = (monthOfYear + 1) + "";
				if (monthOfYear < 9)
					m = "0" + m;

				String d = dayOfMonth + "";
				if (dayOfMonth < 10)
					d = "0" + d;

				// date_str changes only when the user moves the picker, so pressing OK without a
				// change uploads the stored or default date.
				date_str = year + ResourceManager.date_separator + m + ResourceManager.date_separator + d;
			}
		});

		Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The dialog closes first; a date that Util.isDateOverNow rejects is then dropped
				// silently, with no upload and no message.
				DatePickerDialog.dismiss();
				if (!Util.isDateOverNow(date_str)) { // 判断日期是否跃过当前时间
					new Thread() {
						@Override
						public void run() {
							boolean flag = UpdataUtils.updateUserBirthday(mcontext, date_str);
							if (flag) {
								handler.sendEmptyMessage(USERDETAIL_SUCC);
								UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);									
							}else {
								handler.sendEmptyMessage(USERDETAIL_FAILED);
							}
						}
					}.start();
				}
			}
		});

		Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				DatePickerDialog.dismiss();
			}
		});
		builder.setView(v);
		// Assigned before show(), so by the time either button can be pressed the listeners'
		// reference is set.
		DatePickerDialog = builder.create();
		DatePickerDialog.setCanceledOnTouchOutside(true);
		DatePickerDialog.show();
	}


	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
	 * adapter must be created on the main thread for notifyDataSetChanged to run there.
	 */
	protected Handler handler= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case USERDETAIL_SUCC_TO_UPDATA_PARENT:
				// A nickname change is reported to the application's home callback with code 0 and
				// no data; this list is not redrawn here.
				MyApplication.getInstance().homeCallbackTo(0, null);	
				break;
			case USERDETAIL_SUCC:
				// Rebinds all three rows, since getView rebuilds each one from mMyProfile.
				notifyDataSetChanged();
				break;
			// A failed upload is ignored: the user gets no message and the rows keep their earlier
			// values.
			case USERDETAIL_FAILED:
				break;
			}			
		}
	};	
}
