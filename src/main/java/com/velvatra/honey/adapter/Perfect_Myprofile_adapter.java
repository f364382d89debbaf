/*
 * Shows and edits the current user's profile, held in ResourceManager.mMyProfile, as a list of
 * exactly three rows. Row 0 is a header with avatar, nickname, score, signature and a sign-in
 * icon; row 1 holds nickname, sex and age; row 2 holds the remaining detail fields. Tapping a row
 * opens a text, item-list or date dialog, or starts another activity. Each confirmed edit runs a
 * UpdataUtils call on a new thread and posts the result to the handler field, which calls
 * notifyDataSetChanged on success so getView rebuilds every row from the profile. Sign-in results
 * instead update the header's icon and score views, passed along in a HandlerBody.
 */
package com.velvatra.honey.adapter;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvatra.honey.Activity_Usericon_cropper;
import com.velvatra.honey.Dialog_ScoreInstruction;
import com.velvatra.honey.R;
import com.velvatra.honey.citys.CityList;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.customview.CircleImageView;
import com.velvatra.honey.customview.CustomEditText;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.httpUtils.UpdataUtils;

/**
 * Serves as the list adapter and also as the click listener shared by the row 1 and row 2 layouts;
 * onClick tells the rows apart by view id.
 */
public class Perfect_Myprofile_adapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Used for inflating, reading resources, starting activities and as the context argument of
	 * every UpdataUtils call.
	 */
	private Context mcontext;
	private LayoutInflater mInflater;
	/**
	 * Birthday text being edited, in year, month, day order joined by
	 * ResourceManager.date_separator; the date listener writes it and the OK button reads it, so
	 * the two share this field and not a local variable.
	 */
	private String date_str;
	/**
	 * Holds the most recent birthday dialog so its OK and cancel buttons can dismiss it; each call
	 * to ShowBirthdayDialog replaces it.
	 */
	private Dialog DatePickerDialog = null;

	/**
	 * Message codes handled by handler; the four values must stay distinct because handleMessage
	 * switches on them.
	 */
	protected final int USERDETAIL_SUCC = 1;
	protected final int USERDETAIL_FAILED = 2;

	protected final int SIGNIN_FAILED =4;
	protected final int SIGNIN_SUCC =5;
	

	public Perfect_Myprofile_adapter(Context context) {
		this.mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
	}

	@Override
	public int getCount() {
		// Fixed at three because getView builds one layout per position 0, 1 and 2 and returns
		// null for any other position.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are used; every row reads its data straight from
		// ResourceManager.mMyProfile.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is inflated on every call and convertView is never reused, so each refresh
		// reflects the current profile values without stale views.
		View item_view = null;
		if (position == 0) {
			item_view = mInflater.inflate(R.layout.fragment_myprofile_header, null);
			RelativeLayout tab_layout = (RelativeLayout) item_view.findViewById(R.id.tab_layout);
			RelativeLayout signature_layout = (RelativeLayout) item_view.findViewById(R.id.signature_layout);

			TextView myprofile_name_txt = (TextView) item_view.findViewById(R.id.myprofile_name_txt);
			TextView userid_txt = (TextView) item_view.findViewById(R.id.userid_txt);
			final TextView score_txt = (TextView) item_view.findViewById(R.id.score_txt);
			TextView signature_txt = (TextView) item_view.findViewById(R.id.signature_txt);
			CircleImageView myprofile_Icon = (CircleImageView) item_view.findViewById(R.id.myprofile_Icon);

			ImageView online_icon = (ImageView) item_view.findViewById(R.id.online_icon);
			final ImageView signin_icon = (ImageView) item_view.findViewById(R.id.signin_icon);

			// The avatar comes from the profile's thumbnail URI and is loaded asynchronously by
			// ImageLoader with the shared display options.
			String usericon_Uri = ResourceManager.mMyProfile.profileThumb;

			ImageLoader.getInstance().displayImage(usericon_Uri, myprofile_Icon, ResourceManager.instance().options);

			// Carriage returns and line feeds are removed so the header name stays on one line
			// before emoticon codes are turned into images.
			SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
					myprofile_name_txt, ResourceManager.mMyProfile.nickname.replaceAll("\r|\n", ""));
			myprofile_name_txt.setText(nicknameString);
			userid_txt.setText("逗逗号: " + ResourceManager.mMyProfile.userId);
			score_txt.setText("" + ResourceManager.mMyProfile.score);
			// An empty signature shows an edit prompt in the select colour instead of the
			// signature text colour.
			if (ResourceManager.mMyProfile.signature.length() > 0) {
				String signature_str = ResourceManager.mMyProfile.signature.replaceAll("\r|\n", "");
				SpannableString signatureString = FaceConversionUtil.getInstace().getExpressionString(mcontext,
						signature_txt, signature_str, 9);
				signature_txt.setText(signatureString);
				signature_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_text_color));
			} else {
				signature_txt.setText("点击编辑个性签名");
				signature_txt.setTextColor(mcontext.getResources().getColor(R.color.leftmenu_select_on_color));
			}
			// A status of 0 hides the online marker; any other value shows it.
			online_icon.setVisibility((ResourceManager.mMyProfile.status == 0) ? View.GONE : View.VISIBLE);

			// The locally stored sign-in flag picks the icon look; signin checks the same flag
			// again before sending a request.
			boolean isSignined = SharedPreferencesUtils.isSignined(mcontext);

			signin_icon.setBackgroundResource(isSignined ? R.drawable.signined : R.drawable.btn_signin_selector);
			
			tab_layout.setVisibility(View.GONE);
			
			myprofile_Icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mcontext.startActivity(new Intent(mcontext, Activity_Usericon_cropper.class));
				}
			});
			
			signature_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSignature(mcontext.getResources().getString(R.string.fragment_myprofile_signature_note));
				}
			});
			
			signin_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the icon and score views so the handler can change them after the
					// background sign-in finishes.
					signin(signin_icon, score_txt); // 签到
				}
			});

		} else if (position == 1) {
			// The usernote and activity-time parts of this shared layout are hidden, leaving
			// nickname, sex and age visible.
			item_view = mInflater.inflate(R.layout.fragment_myprofile_details_listcell_04, null);
			RelativeLayout layout_usernote = (RelativeLayout) item_view.findViewById(R.id.layout_usernote);

			RelativeLayout layout_nickname = (RelativeLayout) item_view.findViewById(R.id.layout_nickname);
			RelativeLayout layout_sex = (RelativeLayout) item_view.findViewById(R.id.layout_sex);
			RelativeLayout layout_age = (RelativeLayout) item_view.findViewById(R.id.layout_age);

			RelativeLayout layout_activityTime = (RelativeLayout) item_view.findViewById(R.id.layout_activityTime);

			TextView lab_nickname = (TextView) item_view.findViewById(R.id.lab_nickname);
			TextView lab_sex = (TextView) item_view.findViewById(R.id.lab_sex);
			TextView lab_age = (TextView) item_view.findViewById(R.id.lab_age);
			
			ImageView thread_usernote = (ImageView) item_view.findViewById(R.id.thread_usernote);


			// These three layouts route to this adapter's onClick, which opens the matching edit
			// dialog.
			layout_nickname.setOnClickListener(this);
			layout_sex.setOnClickListener(this);
			layout_age.setOnClickListener(this);

			layout_usernote.setVisibility(View.GONE);
			thread_usernote.setVisibility(View.GONE);

			SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext,
					lab_nickname, ResourceManager.mMyProfile.nickname);
			lab_nickname.setText(nicknameString);

			// Sex 0, 1 and 2 map to secrecy, male and female; any other value leaves the label
			// with whatever text the layout gives it.
			switch (ResourceManager.mMyProfile.sex) // 0:性别保密 1:男 2:女
			{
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

			// Age is shown as a plain number; it is edited through the birthday dialog opened from
			// this same row.
			lab_age.setText("" + ResourceManager.mMyProfile.age);

			layout_activityTime.setVisibility(View.GONE);

		} else if (position == 2) {
			item_view = mInflater.inflate(R.layout.fragment_myprofile_details_listcell_02, null);
			RelativeLayout layout_interests = (RelativeLayout) item_view.findViewById(R.id.layout_interests);
			RelativeLayout layout_permanentlocation = (RelativeLayout) item_view
					.findViewById(R.id.layout_permanentlocation);
			RelativeLayout layout_aboutme = (RelativeLayout) item_view.findViewById(R.id.layout_aboutme);
			RelativeLayout layout_sexorientation = (RelativeLayout) item_view.findViewById(R.id.layout_sexorientation);
			RelativeLayout layout_job = (RelativeLayout) item_view.findViewById(R.id.layout_job);
			RelativeLayout layout_maritalstatus = (RelativeLayout) item_view.findViewById(R.id.layout_maritalstatus);

			TextView lab_interests = (TextView) item_view.findViewById(R.id.lab_interests);
			TextView lab_permanentlocation = (TextView) item_view.findViewById(R.id.lab_permanentlocation);
			TextView lab_aboutme = (TextView) item_view.findViewById(R.id.lab_aboutme);
			TextView lab_sexorientation = (TextView) item_view.findViewById(R.id.lab_sexorientation);
			TextView lab_job = (TextView) item_view.findViewById(R.id.lab_job);
			TextView lab_maritalstatus = (TextView) item_view.findViewById(R.id.lab_maritalstatus);
			
			TextView img_interests_null = (TextView) item_view.findViewById(R.id.img_interests_null);
			TextView img_aboutme_null = (TextView) item_view.findViewById(R.id.img_aboutme_null);
			TextView img_job_null = (TextView) item_view.findViewById(R.id.img_job_null);
			
			// Each placeholder view is shown only while its field is empty, e.g. an empty job
			// string makes img_job_null visible.
			img_interests_null.setVisibility((ResourceManager.mMyProfile.favorite.length() == 0) ? View.VISIBLE : View.GONE);
			img_aboutme_null.setVisibility((ResourceManager.mMyProfile.aboutMe.length() == 0) ? View.VISIBLE : View.GONE);
			img_job_null.setVisibility((ResourceManager.mMyProfile.job.length() == 0) ? View.VISIBLE : View.GONE);

			layout_interests.setOnClickListener(this);
			layout_permanentlocation.setOnClickListener(this);
			layout_aboutme.setOnClickListener(this);
			layout_sexorientation.setOnClickListener(this);
			layout_job.setOnClickListener(this);
			layout_maritalstatus.setOnClickListener(this);

			// The favourite, about-me and job labels are set only for non-empty values, so an
			// empty field leaves the layout's own text beside the placeholder.
			if (!ResourceManager.mMyProfile.favorite.equals("")) // 兴趣爱好
				lab_interests.setText(ResourceManager.mMyProfile.favorite);
			lab_permanentlocation.setText(ResourceManager.mMyProfile.city);
			if (!ResourceManager.mMyProfile.aboutMe.equals("")) // 自我描述
			{
				SpannableString mString = FaceConversionUtil.getInstace().getExpressionString(mcontext,
						lab_aboutme, ResourceManager.mMyProfile.aboutMe);
				lab_aboutme.setText(mString);
			}

			if (!ResourceManager.mMyProfile.job.equals("")) // 工作
				lab_job.setText(ResourceManager.mMyProfile.job);

			// 同性异性
			if (ResourceManager.mMyProfile.interestedIn == 0) {
				lab_sexorientation.setText(mcontext.getResources().getString(R.string.secrecy));
			} else {
				// A nonzero interested-in value equal to the user's own sex value shows 同性,
				// otherwise 异性; for example sex 2 with interestedIn 1 shows 异性.
				lab_sexorientation.setText((ResourceManager.mMyProfile.interestedIn == ResourceManager.mMyProfile.sex) ? "同性" : "异性");
			}

			// 婚姻状态 0:婚姻状态保密 1:单身 2:恋爱中 3:已婚
			switch (ResourceManager.mMyProfile.marriageStatus) {
			// Values outside 0 to 3 leave the label unchanged.
			case 0:
				lab_maritalstatus.setText(mcontext.getResources().getString(R.string.secrecy));
				break;
			case 1:
				lab_maritalstatus.setText(mcontext.getResources().getString(
						R.string.fragment_myprofile_details_single));
				break;
			case 2:
				lab_maritalstatus.setText(mcontext.getResources().getString(
						R.string.fragment_myprofile_details_loving));
				break;
			case 3:
				lab_maritalstatus.setText(mcontext.getResources().getString(
						R.string.fragment_myprofile_details_marriaged));
				break;
			default:
				break;
			}
		}
		return item_view;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids that are not listed do nothing.
		switch (v.getId()) {
		case R.id.layout_grade: // 等级规则
			mcontext.startActivity(new Intent(mcontext, Dialog_ScoreInstruction.class));
			break;
		case R.id.layout_shareto: // 分享给好友
			MyApplication.getInstance().homeCallbackTo(10, null);
			break;
		case R.id.layout_nickname: // 昵称
			setNickName(mcontext.getResources().getString(R.string.fragment_myprofile_details_nickname));
			break;
		case R.id.layout_interests: // 兴趣爱好
			ShowDialog(mcontext.getResources().getString(R.string.fragment_myprofile_details_interests), v.getId());
			break;
		case R.id.layout_permanentlocation: // 常住地
			{
				// Opens the city list with a marker naming this profile screen as the caller, so
				// CityList can tell where the request came from.
				Intent mIntent = new Intent(mcontext, CityList.class);
				mIntent.putExtra(CityList.FROMACTIVITY, CityList.FRAGMENT_MYPROFILE_DETAILS);
				mcontext.startActivity(mIntent);
			}
			break;
		case R.id.layout_aboutme: // 自我描述
			setAboutMe(mcontext.getResources().getString(R.string.fragment_myprofile_details_aboutme));
			break;
		case R.id.layout_sexorientation: // 性取向
			ShowChoiceDialog(mcontext.getResources().getString(R.string.fragment_myprofile_details_sexorientation),
					v.getId());
			break;
		case R.id.layout_job: // 职业
			ShowDialog(mcontext.getResources().getString(R.string.fragment_myprofile_details_job), v.getId());
			break;
		case R.id.layout_maritalstatus: // 婚恋状态
			ShowChoiceDialog(mcontext.getResources().getString(R.string.fragment_myprofile_details_maritalstatus),
					v.getId());
			break;
		case R.id.layout_sex: // 性别
			ShowChoiceDialog(mcontext.getResources().getString(R.string.fragment_myprofile_details_sex), v.getId());
			break;
		case R.id.layout_age: // 出生日期
			ShowBirthdayDialog(mcontext.getResources().getString(R.string.fragment_myprofile_details_dateofbirth),
					v.getId());
			break;
		default:
			break;
		}
	}

	/** 昵称 **/
	private void setNickName(String title) {
		// Builds the shared text-entry view with an emoticon panel and preloads it with the
		// current nickname, emoticon codes shown as images.
		View view = DialogUtils.customViewWithFace(mcontext, title);
		final CustomEditText lab_dialog = (CustomEditText) view.findViewById(R.id.lab_dialog);
		SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionString(mcontext,
				lab_dialog, ResourceManager.mMyProfile.nickname);
		lab_dialog.setHint("");
		lab_dialog.setTexts(nicknameString);
		// Limits the nickname to 32 characters; about-me, interests and job allow 255 and the
		// signature 30.
		lab_dialog.setFilters(new InputFilter[] { (new InputFilter.LengthFilter(32)) });

		Dialog dialog = new AlertDialog.Builder(mcontext).setTitle(title).setView(view)
				.setPositiveButton(mcontext.getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read on the UI thread before the network thread starts, so
						// the thread only works with a plain String.
						final String content = lab_dialog.getText().toString();
						new Thread() {
							@Override
							public void run() {
								// The network update runs off the UI thread; its boolean result
								// picks the message code, and on success the cached profile is
								// also written to UserProfileDB.
								boolean flag = UpdataUtils.updateUserNickname(mcontext, content);
								if (flag) {
									// The refresh message is posted before the database write, so
									// the list may redraw while that write is still running on
									// this thread.
									handler.sendEmptyMessage(USERDETAIL_SUCC);
									UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
								} else {
									handler.sendEmptyMessage(USERDETAIL_FAILED);
								}
							}
						}.start();
					}

				})
				.setNegativeButton(mcontext.getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// A tap outside the dialog cancels it without sending anything, the same as the cancel
		// button.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/** 自我描述 **/
	private void setAboutMe(String title) {
		View view = DialogUtils.customViewWithFace(mcontext, title);
		final CustomEditText lab_dialog = (CustomEditText) view.findViewById(R.id.lab_dialog);
		SpannableString aboutMeString = FaceConversionUtil.getInstace().getExpressionString(mcontext, lab_dialog,
				ResourceManager.mMyProfile.aboutMe);
		lab_dialog.setHint("");
		lab_dialog.setTexts(aboutMeString);
		// 255 characters is the limit for about-me, matching the interests and job dialog.
		lab_dialog.setFilters(new InputFilter[] { (new InputFilter.LengthFilter(255)) });

		Dialog dialog = new AlertDialog.Builder(mcontext).setTitle(title).setView(view)
				.setPositiveButton(mcontext.getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String content = lab_dialog.getText().toString();
						new Thread() {
							@Override
							public void run() {
								// The update runs on a thread started from inside another new
								// thread; the outer thread only launches the inner one.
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

				})
				.setNegativeButton(mcontext.getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/** 兴趣爱好 ; 工作 **/
	private void ShowDialog(String title, final int id) {
		// Interests and job share this dialog; the id picks which profile field preloads the text
		// box and which UpdataUtils call runs on OK.
		LayoutInflater inflater = LayoutInflater.from(mcontext);
		final View layout = inflater.inflate(R.layout.normal_dialog_edit, null);
		final CustomEditText signature_lab = (CustomEditText) layout.findViewById(R.id.lab_dialog);
		signature_lab.setHint("");
		SpannableString mString;
		// Any id other than layout_interests preloads the job text, so the default case below
		// sends no update.
		if (id == R.id.layout_interests) {
			mString = FaceConversionUtil.getInstace().getExpressionString(mcontext, signature_lab,
					ResourceManager.mMyProfile.favorite);
		} else {
			mString = FaceConversionUtil.getInstace().getExpressionString(mcontext, signature_lab,
					ResourceManager.mMyProfile.job);
		}
		signature_lab.setTexts(mString);
		signature_lab.setFilters(new InputFilter[] { (new InputFilter.LengthFilter(255)) });

		Dialog dialog = new AlertDialog.Builder(mcontext).setTitle(title).setView(layout)
				.setPositiveButton(mcontext.getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read before the id switch so both branches send the same
						// captured String.
						final String content = signature_lab.getText().toString();
						switch (id) {
						case R.id.layout_interests:
							new Thread() {
								@Override
								public void run() {
									boolean flag = UpdataUtils.updateUserFavorite(mcontext, content);
									if (flag) {
										handler.sendEmptyMessage(USERDETAIL_SUCC);
										UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
									} else {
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
									} else {
										handler.sendEmptyMessage(USERDETAIL_FAILED);
									}
								}
							}.start();
							break;
						default:
							break;
						}
						// Dismisses right after starting the update thread, without waiting for
						// its result.
						dialog.dismiss();
					}

				})
				.setNegativeButton(mcontext.getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/** 婚恋状态 ; 性取向 ; 性别 **/
	private void ShowChoiceDialog(String title, int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setTitle(title);
		switch (id) {
		case R.id.layout_maritalstatus: // 婚恋状态
			builder.setItems(R.array.marriageStatus, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// List positions start at 0 while stored value 0 means secrecy, so the first
					// list item maps to 1; e.g. the third item (which 2) sends 3.
					final int selectId = which + 1;
					new Thread() {
						@Override
						public void run() {
							boolean flag = UpdataUtils.updateUserMarriageStatus(mcontext, selectId);
							if (flag) {
								handler.sendEmptyMessage(USERDETAIL_SUCC);
								UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
							} else {
								handler.sendEmptyMessage(USERDETAIL_FAILED);
							}
						}
					}.start();
				}
			});
			break;
		case R.id.layout_sexorientation: // 性取向
			builder.setItems(R.array.interestdIn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Same offset as the marital list: position 0 is sent as 1, keeping 0 for the
					// secrecy value that getView shows.
					final int selectId = which + 1;
					new Thread() {
						@Override
						public void run() {
							boolean flag = UpdataUtils.updateUserInterestdIn(mcontext, selectId);
							if (flag) {
								handler.sendEmptyMessage(USERDETAIL_SUCC);
								UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
							} else {
								handler.sendEmptyMessage(USERDETAIL_FAILED);
							}
						}
					}.start();
				}
			});
			break;
		case R.id.layout_sex: // 性别
			builder.setItems(R.array.sex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Position 0 sends 1 and position 1 sends 2, the values getView shows as male
					// and female.
					final int selectId = which + 1;
					new Thread() {
						@Override
						public void run() {
							boolean flag = UpdataUtils.updateUserSex(mcontext, selectId);
							if (flag) {
								handler.sendEmptyMessage(USERDETAIL_SUCC);
								UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
							} else {
								handler.sendEmptyMessage(USERDETAIL_FAILED);
							}
						}
					}.start();
				}
			});
			break;
		default:
			break;
		}

		// Only ids handled by the switch above get a list of items; for any other id the dialog
		// shows just the title.
		Dialog ChoiceDialog = builder.create();
		ChoiceDialog.setCanceledOnTouchOutside(true);
		ChoiceDialog.show();
	}

	/** 出生日期 **/
	private void ShowBirthdayDialog(String title, int id) {
		// Starts from the stored birthday; if the user taps OK without moving the picker, this
		// unchanged value is what gets sent.
		date_str = ResourceManager.mMyProfile.birthday;
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		View v = mInflater.inflate(R.layout.normal_dialog_date, null);

		DatePicker datePicker = (DatePicker) v.findViewById(R.id.datePicker);
		// Caps the picker at the current time, but only on SDK versions above 13.
		if (Build.VERSION.SDK_INT > 13) {
			datePicker.setMaxDate(System.currentTimeMillis());
		}

		// A null or empty birthday falls back to 1995-01-01 so the parsing below has three fields.
		if (null == date_str || date_str.equals("")) {
			date_str = "1995-01-01";
		}
		// The stored birthday must split into year, month and day; a missing field or non-numeric
		// text throws during the parsing below.
		String[] dates = date_str.split(ResourceManager.date_separator);

		int year = Integer.valueOf(dates[0]);
		// DatePicker months are zero-based, so a stored month field of 07 becomes index 6.
		int monthOfYear = Integer.valueOf(dates[1]) - 1;
		int dayOfMonth = Integer.valueOf(dates[2]);

		datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// Converts back to a one-based month and pads to two digits; index 8 becomes 09,
				// while index 9 becomes 10 with no padding.
				String m = new StringBuilder(String.valueOf(monthOfYear + 1)).toString();
				if (monthOfYear < 9) {
					m = "0" + m;
				}
				String d = new StringBuilder(String.valueOf(dayOfMonth)).toString();
				if (dayOfMonth < 10) {
					d = "0" + d;
				}

				// Example: year 2001, month index 2 and day 5 give 2001, 03 and 05 joined by the
				// separator.
				date_str = new StringBuilder(String.valueOf(year)).append(ResourceManager.date_separator).append(m)
						.append(ResourceManager.date_separator).append(d).toString();
			}
		});

		Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes first; if the date lies after now, per Util.isDateOverNow,
				// nothing is sent.
				DatePickerDialog.dismiss();
				if (!Util.isDateOverNow(date_str)) {
					new Thread() {
						public void run() {
							boolean flag = UpdataUtils.updateUserBirthday(mcontext, date_str);
							if (flag) {
								handler.sendEmptyMessage(USERDETAIL_SUCC);
								UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
							} else {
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
			public void onClick(View v) {
				DatePickerDialog.dismiss();
			}
		});
		builder.setView(v);
		// Stored in the field before show so the button listeners above, which read the field when
		// clicked, find this dialog.
		DatePickerDialog = builder.create();
		DatePickerDialog.setCanceledOnTouchOutside(true);
		DatePickerDialog.show();
	}

	/** 个性签名 **/
	private void setSignature(String title) {
		View view = DialogUtils.customViewWithFace(mcontext, title);
		final CustomEditText lab_dialog = (CustomEditText) view.findViewById(R.id.lab_dialog);
		// The signature keeps only 30 characters; this filter is set before the current text is
		// loaded into the box.
		lab_dialog.setFilters(new InputFilter[] { (new InputFilter.LengthFilter(30)) });
		SpannableString signatureString = FaceConversionUtil.getInstace().getExpressionString(mcontext, lab_dialog,
				ResourceManager.mMyProfile.signature);
		lab_dialog.setTexts(signatureString);

		Dialog dialog = new AlertDialog.Builder(mcontext).setTitle(title).setView(view)
				.setPositiveButton(mcontext.getResources().getString(R.string.normal_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String content = lab_dialog.getText().toString();
						// Hands off to updateUserStatus, which is the only update path that writes
						// the new value into the cached profile itself.
						updateUserStatus(content);
					}
				})
				.setNegativeButton(mcontext.getResources().getString(R.string.normal_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Sends the signature on a new thread; on success it copies the text into
	 * ResourceManager.mMyProfile, saves the profile, then posts the refresh.
	 */
	private void updateUserStatus(final String content) {
		new Thread() {
			public void run() {
				boolean flag = UpdataUtils.updateUserStatus(mcontext, content);
				// On a false result no message is posted and the profile is left unchanged, so the
				// header keeps the old signature.
				if (flag) {
					ResourceManager.mMyProfile.signature = content;
					UserProfileDB.instance().updateUserProfile(ResourceManager.mMyProfile);
					handler.sendEmptyMessage(USERDETAIL_SUCC);
				}
			}
		}.start();
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the adapter; the
	 * worker threads post here so list and view changes happen on that thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// USERDETAIL_SUCC redraws every row; sign-in codes touch only the views carried in
			// msg.obj; USERDETAIL_FAILED changes nothing.
			switch (msg.what) {
			case USERDETAIL_SUCC:
				notifyDataSetChanged();
				break;
			case SIGNIN_SUCC:
				{
					// The score text is reread from the profile when the message is handled, so it
					// shows whatever score the profile holds at that moment.
					HandlerBody mHandlerBody = (HandlerBody)msg.obj;
					if(mHandlerBody != null)
						mHandlerBody.score_txt.setText("" + ResourceManager.mMyProfile.score);
				}
				break;
			case SIGNIN_FAILED:
				{
					// Restores the tappable icon look that signin replaced before sending its
					// request.
					HandlerBody mHandlerBody = (HandlerBody)msg.obj;
					if(mHandlerBody != null)
						mHandlerBody.v.setBackgroundResource(R.drawable.btn_signin_selector);
				}
			case USERDETAIL_FAILED:
			default:
				break;
			}
		}
	};
	
	/**
	 * Carries the sign-in icon and score views from signin's worker thread to the handler inside
	 * msg.obj.
	 */
	class HandlerBody
	{
		View v;
		TextView score_txt;
		
		public HandlerBody(View v,TextView score_txt)
		{
			this.v = v;
			this.score_txt = score_txt;
		}
	}
	

	/**
	 * Does nothing when the stored flag says today's sign-in is already done; otherwise it updates
	 * the icon at once, sends the request on a new thread and reports through the handler.
	 */
	private void signin(final View v, final TextView txt) {

		boolean isSignined = SharedPreferencesUtils.isSignined(mcontext);

		if (!isSignined) {
			// The icon switches to the signed-in look before the request is sent. If the result is
			// negative, SIGNIN_FAILED restores btn_signin_selector on this same view.
			v.setBackgroundResource(R.drawable.signined);
			new Thread() {
				public void run() {
					int flag = CommonUtils.sign(ResourceManager.mMyProfile.userId);
					
					Message msg = new Message();
					// The points earned (0 or more) are success and store the signed-in status; a
					// negative result leaves it unset so a later tap tries again.
					msg.what = (flag >= 0) ? SIGNIN_SUCC : SIGNIN_FAILED;
					// The message is posted before the signed-in status is saved, so the score
					// refresh does not wait on the preference write.
					msg.obj = new HandlerBody(v,txt);
					handler.sendMessage(msg);
					if(flag >= 0)
						SharedPreferencesUtils.saveSigninStatus(mcontext);

				}
			}.start();
		}
	}

}
