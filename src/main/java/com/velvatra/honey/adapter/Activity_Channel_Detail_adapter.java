/*
 * Renders one channel's detail page as a single list row: its counts, its name, nickname and
 * introduction with expression spans, and rows the user can tap. getView rebuilds the whole cell
 * from the shared mChannel each time and gives every row a MyListeners, which picks an action by
 * the tapped view's id. Most taps open another screen and pass mChannel as a Serializable extra
 * named "channel". Editing the introduction sends the update from a worker thread, which writes
 * the new text into mChannel and posts to handler; handler then refreshes the list or shows a
 * toast on the thread it belongs to.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.honey.Activity_Channel_Admins;
import com.velvatra.honey.Activity_Channel_Blocklist;
import com.velvatra.honey.Activity_Channel_Member;
import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.Dialog_Channel_Share;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.customview.CustomEditText;
import com.velvatra.honey.face.FaceConversionUtil;
import com.velvatra.honey.httpUtils.UpdataUtils;

public class Activity_Channel_Detail_adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mcontext;
	/**
	 * The constructor replaces this default with the caller's Channel. The rows, the intents and
	 * the update thread all read or change that one object.
	 */
	private Channel mChannel = new Channel();

	public Activity_Channel_Detail_adapter(Context context,Channel mChannel) {
		super();
		this.mcontext=context;
		this.mInflater = LayoutInflater.from(mcontext);
		this.mChannel=mChannel;

	}

	@Override
	public int getCount() {
		// There is always exactly one row, because the whole detail page is one list cell.
		return 1;

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This inflates a new cell on every call and ignores convertView. With one row, each
		// notifyDataSetChanged therefore rebuilds the cell from mChannel's current fields. No
		// parent is passed, so the root's layout params from XML are not applied.
		convertView=mInflater.inflate(R.layout.activity_channel_detail_listcell, null);
		RelativeLayout relativeLayout01=(RelativeLayout)convertView.findViewById(R.id.relativeLayout01);
		RelativeLayout relativeLayout02=(RelativeLayout)convertView.findViewById(R.id.relativeLayout02);
		RelativeLayout relativeLayout03=(RelativeLayout)convertView.findViewById(R.id.relativeLayout03);
		RelativeLayout relativeLayout04=(RelativeLayout)convertView.findViewById(R.id.relativeLayout04);
		RelativeLayout relativeLayout05=(RelativeLayout)convertView.findViewById(R.id.relativeLayout05);
		RelativeLayout relativeLayout06=(RelativeLayout)convertView.findViewById(R.id.relativeLayout06);
		RelativeLayout relativeLayout07=(RelativeLayout)convertView.findViewById(R.id.relativeLayout07);
		RelativeLayout layout_admin=(RelativeLayout)convertView.findViewById(R.id.layout_admin);
		ImageView divide=(ImageView)convertView.findViewById(R.id.divider);

		// Only channel managers see the blocklist row and its divider. The click handler checks
		// manager status again before opening the blocklist.
		if(Channel.isChannelManager(mChannel)){
			relativeLayout06.setVisibility(View.VISIBLE);
			divide.setVisibility(View.VISIBLE);
		}else{
			relativeLayout06.setVisibility(View.GONE);
			divide.setVisibility(View.GONE);
		}
		TextView textView12=(TextView)convertView.findViewById(R.id.textView12);
		TextView textView22=(TextView)convertView.findViewById(R.id.textView22);
		TextView textView32=(TextView)convertView.findViewById(R.id.textView32);
		TextView textView42=(TextView)convertView.findViewById(R.id.textView42);
		TextView textView52=(TextView)convertView.findViewById(R.id.textView52);
		TextView textView62=(TextView)convertView.findViewById(R.id.textView62);
		TextView txt_manager_count=(TextView)convertView.findViewById(R.id.txt_manager_count);

		// Counts get a unit suffix; for example, a photoCount of 12 shows as "12张". The blocked
		// count is shown as a bare number.
		textView42.setText(mChannel.photoCount+"张");

		//加载成员数
		textView52.setText(mChannel.channelPersonCount+"人");

		//黑名单人数
		textView62.setText(mChannel.blockCount+"");

		//管理员数量
		txt_manager_count.setText(mChannel.channelAdminNum+"个");

		// getExpressionString turns the text into a SpannableString sized for the given TextView.
		// Nickname and introduction are handled the same way.
		SpannableString sp= FaceConversionUtil.getInstace().getExpressionString(mcontext,textView12, mChannel.name);
		textView12.setText(sp);

		SpannableString sp2= FaceConversionUtil.getInstace().getExpressionString(mcontext,textView22, mChannel.nickname);
		textView22.setText(sp2);


		SpannableString sp3= FaceConversionUtil.getInstace().getExpressionString(mcontext,textView32, mChannel.introduction);
		textView32.setText(sp3);

		//监听事件
		relativeLayout01.setOnClickListener(new MyListeners());
		relativeLayout02.setOnClickListener(new MyListeners());
		relativeLayout03.setOnClickListener(new MyListeners());
		relativeLayout04.setOnClickListener(new MyListeners());
		relativeLayout05.setOnClickListener(new MyListeners());
		relativeLayout06.setOnClickListener(new MyListeners());
		relativeLayout07.setOnClickListener(new MyListeners());
		layout_admin.setOnClickListener(new MyListeners());

		return convertView;
	}



	private class MyListeners implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The navigation cases cast mcontext to Activity to set the slide-in transition. The
			// adapter must therefore be built with an Activity context.
			switch (v.getId()) {
			case R.id.relativeLayout02://昵称
				// The target user is passed through the static ResourceManager.mUserProfile, not
				// an intent extra. It is replaced with a fresh profile that holds only the
				// channel's userId.
				ResourceManager.mUserProfile=new UserProfile();
				ResourceManager.mUserProfile.userId=mChannel.userId;
				mcontext.startActivity(new Intent(mcontext,Activity_Userprofile.class));
				((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);
				break;

			case R.id.layout_admin://管理员

				Intent mIntent =new Intent(mcontext,Activity_Channel_Admins.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("channel",mChannel);
				mIntent.putExtras(bundle);
				mcontext.startActivity(mIntent);
				((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);

				break;
			case R.id.relativeLayout03://频道简介
				//查询频道管理员
				if(Channel.isChannelManager(mChannel)){
					ShowDialog();
				}


				break;
			case R.id.relativeLayout05://加载成员

				Intent mIntent1=new Intent(mcontext,Activity_Channel_Member.class);
				Bundle bundle1=new Bundle();
				bundle1.putSerializable("channel",mChannel);
				mIntent1.putExtras(bundle1);
				mcontext.startActivity(mIntent1);
				((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);

				break;
			case R.id.relativeLayout06://黑名单管理


				//查询频道管理员
				if(mChannel.blockCount ==0){
				}else{//加载黑名单

					// With a blockCount of zero the tap does nothing. Otherwise a non-manager is
					// stopped here before the blocklist opens.
					if(!Channel.isChannelManager(mChannel)){
						return;
					}

					Intent mIntent2=new Intent(mcontext,Activity_Channel_Blocklist.class);
					Bundle bundle2=new Bundle();
					bundle2.putSerializable("channel",mChannel);
					mIntent2.putExtras(bundle2);
					mcontext.startActivity(mIntent2);
					((Activity) mcontext).overridePendingTransition(R.anim.slide_in_from_right, android.R.anim.fade_out);


				}

				break;
			case R.id.relativeLayout07://频道分享

				share();

				break;
			default:
				break;
			}
		}

	}



	/**
	 * Opens the share dialog with the same "channel" extra. Unlike the other screens, it starts
	 * with no custom transition.
	 */
	private void share() {
		Intent intent =new Intent(mcontext,Dialog_Channel_Share.class);
		Bundle  bundle =new Bundle();
		bundle.putSerializable("channel", mChannel);
		intent.putExtras(bundle);

		mcontext.startActivity(intent);
	}


	// 显示输入对话框
	private void ShowDialog() {
		// The editor is prefilled with the current introduction and has an empty hint.
		View layout = mInflater.inflate(
				R.layout.normal_dialog_edit, null);
		final CustomEditText signature_lab = (CustomEditText) layout
				.findViewById(R.id.lab_dialog);
		signature_lab.setHint("");
		signature_lab.setTexts(mChannel.introduction);


		android.app.AlertDialog	dialog =new android.app.AlertDialog.Builder(mcontext)
		.setTitle("频道简介")
		.setView(layout)
		.setPositiveButton(mcontext.getResources().getString(R.string.normal_ok),new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, int whichButton) {

				// The text is read on the UI thread before the worker starts. The worker's result
				// reaches the UI only through handler.
				final String content = signature_lab.getText().toString();
				new Thread(){
					@Override
					public void run() {
						// The third argument is null and the fourth is the new text.
						// mChannel.introduction changes only when the update reports success, so a
						// failure leaves the old text in place.
						boolean flag=UpdataUtils.updateChannel(mChannel.channelId,
								mChannel.userId,null,content);

						if(flag){
							mChannel.introduction=content;
							handler.sendEmptyMessage(USERDETAIL_SUCC);
						}else{
							handler.sendEmptyMessage(USERDETAIL_FAILED);
						}
					}
				}.start();



				// The dialog closes at once and does not wait for the update result.
				dialog.dismiss();
			}
		})
		.setNegativeButton(mcontext.getResources().getString(R.string.normal_cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				dialog.dismiss();
			}
		})
		.create();
		// Tapping outside the dialog cancels it, the same as the Cancel button.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}




	//成功
	protected final int USERDETAIL_SUCC = 1;
	//失败
	protected final int USERDETAIL_FAILED = 2;
	/**
	 * A Handler made with no Looper binds to the thread that constructs the adapter. That thread
	 * must be the UI thread so the refresh and the toast run there.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case USERDETAIL_SUCC:
				//更新频道资料
				notifyDataSetChanged();
				break;


			case USERDETAIL_FAILED:
				// On failure the old introduction stays; only a short toast reports it.
				Toast.makeText(mcontext, "更新频道简介失败", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};





}
