/*
 * Builds the app's dialogs and dialog content views. These cover a signature editor with an
 * expression panel, the explore filter, an update prompt that opens the app market, generic
 * OK/cancel and single-choice dialogs, and a task reward prompt. The two custom* methods only
 * return an inflated view, so the caller must host it. The other methods create an AlertDialog
 * around a custom layout and dismiss it from their own button handlers. The filter keeps no
 * selection state of its own: each tab click restyles its group and reports an index through
 * ExploreFilterListener, and cancel replays the starting values.
 */
package com.velvatra.honey.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.honey.Activity_Task;
import com.velvatra.honey.R;
import com.velvatra.honey.customview.CustomEditText;
import com.velvatra.honey.customview.FaceRelativeLayout;

import java.util.ArrayList;

public class DialogUtils {
	
	/**
	 * Inflates the face dialog layout, sets the CustomEditText hint from resources, and links the
	 * editor to the FaceRelativeLayout through initEditText so the panel can insert expressions
	 * into it.
	 */
	public static View customViewWithFace(final Context mContext, String title){
		View layout = LayoutInflater.from(mContext).inflate(R.layout.normal_dialog_withface, null);
		
		final Button btn_expression = (Button)layout.findViewById(R.id.btn_expression);
		final RelativeLayout expression_layout = (RelativeLayout)layout.findViewById(R.id.expression_layout);
		FaceRelativeLayout bottom_expression_layout = (FaceRelativeLayout)layout.findViewById(R.id.bottom_expression_layout);
		final CustomEditText lab_dialog = (CustomEditText)layout.findViewById(R.id.lab_dialog);
		lab_dialog.setHint(mContext.getResources().getString(R.string.fragment_myprofile_signature_txt_hint));
		bottom_expression_layout.initEditText(lab_dialog);
		
		btn_expression.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The expression button toggles the panel. isShown also requires every ancestor to
				// be visible, so a panel that is VISIBLE inside a hidden parent counts as hidden
				// and stays VISIBLE.
				if(expression_layout.isShown()){
					expression_layout.setVisibility(View.GONE);
				} else {
					expression_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		return layout;
	}
	
	/**
	 * Returns only the filter content view. mCity, mSex and mPhotos are the starting indices, and
	 * they use the same codes the tabs later report to the listener.
	 */
	public static View customViewWithExplore(final Context mContext, final int mCity, final int mSex, final int mPhotos, final ExploreFilterListener mListener){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.fragment_explore_filter_dialog, null);
		
		// Each tab group uses one highlight pattern. The selected tab gets white text on a flat
		// leftmenu_select_on_color background, and each other tab in the group gets the selector
		// drawable and color state list back. Every branch must restyle the whole group, because
		// the previous highlight is never cleared separately.
		final Button btn_ok = (Button)layout.findViewById(R.id.btn_ok);
		final Button btn_cancel = (Button)layout.findViewById(R.id.btn_cancel);
		final Button tab_allsex = (Button)layout.findViewById(R.id.tab_allsex);
		final Button tab_boy = (Button)layout.findViewById(R.id.tab_boy);
		final Button tab_girl = (Button)layout.findViewById(R.id.tab_girl);
		final Button tab_allcity = (Button)layout.findViewById(R.id.tab_allcity);
		final Button tab_samecity = (Button)layout.findViewById(R.id.tab_samecity);
		final Button tab_all = (Button)layout.findViewById(R.id.tab_all);
		final Button tab_photos = (Button)layout.findViewById(R.id.tab_photos);
		
		//初始化显示
		if(mPhotos == 1){
			// mPhotos 1 highlights tab_all. Any other value, not only 0, highlights tab_photos.
			tab_all.setTextColor(mContext.getResources().getColor(R.color.white));
			tab_all.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));
			tab_photos.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
			tab_photos.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
		} else {
			tab_photos.setTextColor(mContext.getResources().getColor(R.color.white));
			tab_photos.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));
			tab_all.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
			tab_all.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
		}
		// mCity 0 highlights tab_allcity. Any other value highlights tab_samecity.
		if(mCity == 0){
			tab_allcity.setTextColor(mContext.getResources().getColor(R.color.white));
			tab_allcity.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));
			tab_samecity.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
			tab_samecity.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
		} else {
			tab_samecity.setTextColor(mContext.getResources().getColor(R.color.white));
			tab_samecity.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));
			tab_allcity.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
			tab_allcity.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
		}
		// Sex has three explicit cases. A value outside 0..2 matches none of them and leaves all
		// three tabs with their layout styling.
		if(mSex == 0){
			tab_allsex.setTextColor(mContext.getResources().getColor(R.color.white));
			tab_allsex.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));
			tab_boy.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
			tab_boy.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
			tab_girl.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
			tab_girl.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
		} else if(mSex == 1){
			tab_boy.setTextColor(mContext.getResources().getColor(R.color.white));
			tab_boy.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));		
			tab_allsex.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
			tab_allsex.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
			tab_girl.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
			tab_girl.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
		} else if(mSex == 2){
			tab_girl.setTextColor(mContext.getResources().getColor(R.color.white));
			tab_girl.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));
			tab_boy.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
			tab_boy.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
			tab_allsex.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
			tab_allsex.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
		}
		
		// Each click repeats the init styling for its group and then reports the code that init
		// expects: tab_all reports 1 and tab_photos reports 0. With a null listener, only the
		// colors change.
		tab_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tab_all.setTextColor(mContext.getResources().getColor(R.color.white));
				tab_all.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));
				tab_photos.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
				tab_photos.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
				if(mListener!=null){
					mListener.onPhotos(1);
				}
			}
		});
		
		tab_photos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tab_photos.setTextColor(mContext.getResources().getColor(R.color.white));
				tab_photos.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));
				tab_all.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
				tab_all.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
				if(mListener!=null){
					mListener.onPhotos(0);
				}
			}
		});
		
		// tab_allcity reports 0 and tab_samecity reports 1, matching the mCity check above.
		tab_allcity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tab_allcity.setTextColor(mContext.getResources().getColor(R.color.white));
				tab_allcity.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));
				tab_samecity.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
				tab_samecity.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
				if(mListener!=null){
					mListener.onCity(0);
				}
			}
		});
		
		tab_samecity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tab_samecity.setTextColor(mContext.getResources().getColor(R.color.white));
				tab_samecity.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));
				tab_allcity.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
				tab_allcity.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
				if(mListener!=null){
					mListener.onCity(1);
				}
			}
		});
		
		tab_allsex.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tab_allsex.setTextColor(mContext.getResources().getColor(R.color.white));
				tab_allsex.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));
				tab_boy.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
				tab_boy.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
				tab_girl.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
				tab_girl.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
				if(mListener!=null){
					mListener.onSex(0);
				}
			}
		});
		
		tab_boy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The boy and girl tabs require ResourceManager.mMyProfile.grade of at least 2. A
				// grade of 0 or 1 only shows a toast, and both the styling and the listener stay
				// unchanged. mMyProfile must be set before the click because it is read here.
				if(ResourceManager.mMyProfile.grade<2){
					Toast.makeText(mContext, "该功能仅限LV2及以上用户使用，我会告诉你每日签到及完成任务能快速升级么？", Toast.LENGTH_SHORT).show();
				} else {
					tab_boy.setTextColor(mContext.getResources().getColor(R.color.white));
					tab_boy.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));		
					tab_allsex.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
					tab_allsex.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
					tab_girl.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
					tab_girl.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
					if(mListener!=null){
						mListener.onSex(1);
					}
				}
			}
		});
		
		tab_girl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ResourceManager.mMyProfile.grade<2){
					Toast.makeText(mContext, "该功能仅限LV2及以上用户使用，我会告诉你每日签到及完成任务能快速升级么？", Toast.LENGTH_SHORT).show();
				} else {
					tab_girl.setTextColor(mContext.getResources().getColor(R.color.white));
					tab_girl.setBackgroundColor(mContext.getResources().getColor(R.color.leftmenu_select_on_color));
					tab_boy.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
					tab_boy.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
					tab_allsex.setBackgroundResource(R.drawable.normal_dialog_button_layout_selector);
					tab_allsex.setTextColor(mContext.getResources().getColorStateList(R.color.normal_selectontowhite_selector));
					if(mListener!=null){
						mListener.onSex(2);
					}
				}
			}
		});
		
		// OK neither reads the tabs nor dismisses anything. The listener must already have tracked
		// the choices through onSex, onCity and onPhotos, and must close its own host.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onOK();
				}
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onCancel runs first, then the three starting values are replayed. A listener
				// that recorded changes during the session is thereby reset to what the view
				// opened with. The tab colors are left as they were.
				if(mListener!=null){
					mListener.onCancel();
					mListener.onSex(mSex);
					mListener.onCity(mCity);
					mListener.onPhotos(mPhotos);
				}
			}
		});
		
		return layout;
	}
	
	/**
	 * 版本更新提示
	 * @param context
	 */
	public static void showUpdateDialog(final Context context) {
		// A null context shows nothing. The three AlertDialog buttons close the dialog after their
		// handlers run.
		if (context != null) {
			Dialog dialog = new AlertDialog.Builder(context)
			.setTitle("新版本提示")
			.setMessage("发现新版本,是否立即更新?")
			.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					evaluate(context); // 评估应用
				}
			})
			.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNeutralButton("忽略更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Stores true under the key NEVER_RATE in a private preferences file of the
					// same name. commit writes synchronously on the calling thread, and its
					// returned success flag is ignored.
					SharedPreferences preference = context.getSharedPreferences(
							"NEVER_RATE", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean("NEVER_RATE", true);
					editor.commit();
					dialog.dismiss();
				}
			}).create();
			// Touching outside cannot close this dialog, so the user has to pick a button or press
			// back.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * 跳转至应用商店评估应用
	 * @param context
	 */
	public static void evaluate(Context context) {
		Uri uri = Uri.parse("market://details?id="+context.getApplicationContext().getPackageName());
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		if (context.getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
			context.startActivity(rateAppIntent);
		} else {
			Toast.makeText(context,"未找到相关市场支持下载", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showNormalDialog(Activity activity, String title, String msg, final NormalDialogListener mListener){
		// The two-button form delegates with onlyOK false.
		showNormalDialog(activity, false, title, msg, mListener);
	}
	
	/**
	 * 显示普通对话框
	 * @param activity
	 * @param onlyOK
	 * @param title
	 * @param msg
	 * @param mListener
	 */
	public static void showNormalDialog(Activity activity, boolean onlyOK, String title, String msg, final NormalDialogListener mListener){
		// A null activity shows nothing. onlyOK hides both the cancel button and img_thread.
		if (activity != null) {
			View layout = LayoutInflater.from(activity).inflate(R.layout.normal_dialog_msg, null);//获取自定义布局
			final Button btn_ok = (Button)layout.findViewById(R.id.btn_ok);
			final Button btn_cancel = (Button)layout.findViewById(R.id.btn_cancel);
			final TextView title_txt = (TextView)layout.findViewById(R.id.title_txt);
			final TextView msg_txt = (TextView)layout.findViewById(R.id.msg_txt);
			final ImageView img_thread = (ImageView)layout.findViewById(R.id.img_thread);
			
			btn_cancel.setVisibility(onlyOK? View.GONE:View.VISIBLE);
			img_thread.setVisibility(onlyOK? View.GONE:View.VISIBLE);
			
			final Dialog dialog = new AlertDialog.Builder(activity).setView(layout).create();//创建AlertDialog对象
			// An outside touch closes the dialog without calling onOK or onCancel, so a caller
			// cannot count on one of them always running.
			dialog.setCanceledOnTouchOutside(true);
			title_txt.setText(title);
			msg_txt.setText(msg);
			
			btn_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener runs before the dismiss, so onOK still sees the dialog open.
					if(mListener!=null){
						mListener.onOK();
					}
					if(dialog!=null){
						dialog.dismiss();
					}
				}
			});
			
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener!=null){
						mListener.onCancel();
					}
					if(dialog!=null){
						dialog.dismiss();
					}
				}
			});
			dialog.show();//显示对话框
	    	}
	}
	
	/**
	 * 显示普通单选Dialog
	 * @param context
	 * @param title
	 * @param choiceList
	 * @param mListener
	 */
	public static void showNormalSingleChoiceDialog(final Context context, String title, final ArrayList<SingleChoiceBody> choiceList, final NormalDialogSingleChoiceListener mListener){
		// A null context shows nothing. Clicks set the isChecked flag on the caller's
		// SingleChoiceBody objects in place, so after a choice the passed list itself holds the
		// new selection.
		if(context != null ){
			View layout = LayoutInflater.from(context).inflate(R.layout.normal_dialog_singlechoice, null);//获取自定义布局
			TextView title_txt = (TextView)layout.findViewById(R.id.title_txt);
			title_txt.setText(title);
			final ListView main_list = (ListView)layout.findViewById(R.id.main_list);
			
			BaseAdapter mAdapter = new BaseAdapter() {
				
				@Override
				public int getCount() {
					// Only getCount and getView carry data. getItem returns null and getItemId
					// returns 0, so the click handler works from the position argument alone.
					return choiceList.size();
				}
				
				@Override
				public long getItemId(int position) {
					return 0;
				}
				
				@Override
				public Object getItem(int arg0) {
					return null;
				}
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Each call inflates a new cell instead of reusing convertView, so any
					// previous cell state is never carried over.
					View view = LayoutInflater.from(context).inflate(R.layout.normal_dialog_singlechoice_listcell, null);
					TextView msg_txt = (TextView)view.findViewById(R.id.msg_txt);
					TextView info_txt = (TextView)view.findViewById(R.id.info_txt);
					LinearLayout info_layout = (LinearLayout)view.findViewById(R.id.info_layout);
					ImageView checkbox_icon = (ImageView)view.findViewById(R.id.checkbox_icon);
					
					SingleChoiceBody mBody = choiceList.get(position);
					
					// info must be non-null because length() is called on it. An empty info hides
					// the whole info row.
					info_layout.setVisibility(mBody.info.length() == 0?View.GONE:View.VISIBLE);
					
					msg_txt.setText(mBody.title);
					info_txt.setText(mBody.info);
					checkbox_icon.setBackgroundResource(mBody.isChecked ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
					
					return view;
				}
			};
			main_list.setAdapter(mAdapter);
			
			final Dialog dialog = new AlertDialog.Builder(context).setView(layout).create();//创建AlertDialog对象
			dialog.setCanceledOnTouchOutside(true);
						
			main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Sets exactly one entry to true. For example, clicking position 2 in a
					// four-item list leaves only index 2 checked. The adapter then refreshes, the
					// listener is told, and the dialog closes.
					for(int i = 0; i < choiceList.size(); i++){
						choiceList.get(i).isChecked = i==arg2;
					}
					((BaseAdapter) main_list.getAdapter()).notifyDataSetChanged();

					if(mListener != null){
						mListener.onChecked(arg2);
					}
					dialog.dismiss();
				}
			});
			
			dialog.show();//显示对话框
			
		}
	}
	

	/**
	 * mContext must be an Activity, because both button handlers cast it; unlike the other
	 * dialogs, it is not null-checked. Task ids 1005, 1007 and 1008 get their own message, and
	 * every other id keeps the generic one.
	 */
	public static void showTaskOverDialog(final Context mContext, final int task_id, final boolean isNeedActivityFinish){
		
		String message = "恭喜你完成任务，赶快来领取奖励吧!";
		switch (task_id) {
		case 1005:
			message = "恭喜你完成邀请好友任务，赶快来领取奖励吧!";
			break;
		case 1007://照片分享
			message = "恭喜你完成分享照片任务，赶快来领取奖励吧!";
			break;
		case 1008:
			message = "恭喜你完成随机聊天任务，赶快来领取奖励吧!";
			break;
		default:
			break;
		}
		View layout = LayoutInflater.from(mContext).inflate(R.layout.normal_dialog_msg, null);//获取自定义布局
		final Button btn_ok = (Button)layout.findViewById(R.id.btn_ok);
		final Button btn_cancel = (Button)layout.findViewById(R.id.btn_cancel);
		final TextView title_txt = (TextView)layout.findViewById(R.id.title_txt);
		final TextView msg_txt = (TextView)layout.findViewById(R.id.msg_txt);
		final ImageView img_thread = (ImageView)layout.findViewById(R.id.img_thread);
		
		// Both the cancel button and img_thread are shown, giving the same two-button look as
		// showNormalDialog with onlyOK false.
		btn_cancel.setVisibility(View.VISIBLE);
		img_thread.setVisibility(View.VISIBLE);
		
		final Dialog dialog = new AlertDialog.Builder(mContext).setView(layout).create();//创建AlertDialog对象
		dialog.setCanceledOnTouchOutside(true);
		title_txt.setText("领取奖励");
		msg_txt.setText(message);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before Activity_Task starts. When isNeedActivityFinish is
				// true, the current activity finishes after the launch. overridePendingTransition
				// comes last so the slide-in animation applies to that switch.
				if(dialog!=null){
					dialog.dismiss();
				}
				((Activity)mContext).startActivity(new Intent(mContext, Activity_Task.class));
				if(isNeedActivityFinish) ((Activity) mContext).finish();
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog!=null){
					dialog.dismiss();
				}
				// Cancel closes the dialog and finishes the activity only when asked. An outside
				// touch closes it without finishing, so the host activity stays open.
				if(isNeedActivityFinish) ((Activity) mContext).finish();
			}
		});
		dialog.show();//显示对话框
	}
	
	/**
	 * 发现页面筛选对话框按钮监听
	 */
	public interface ExploreFilterListener{
		/**
		 * Called only from the filter view's OK button. onCancel is always followed by onSex,
		 * onCity and onPhotos with the starting values.
		 */
		public void onOK();
		public void onCancel();
		public void onSex(int index);
		public void onCity(int index);
		public void onPhotos(int index);
	}
	

	
	/**
	 * 普通对话框监听
	 *
	 */
	public interface NormalDialogListener{
		/**
		 * Both methods are called before the dialog is dismissed. Neither runs when the dialog is
		 * closed by an outside touch.
		 */
		public void onOK();
		public void onCancel();
	}
	
	/**
	 * 普通单选对话框监听
	 *
	 */
	public interface NormalDialogSingleChoiceListener{
		/**
		 * Receives the clicked position after the list flags are updated and the adapter is
		 * refreshed, but before the dialog closes.
		 */
		public void onChecked(int index);
	}
}
