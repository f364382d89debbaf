/*
 * Feeds a list view with a fixed catalog of reward tasks: a top banner, three section headers and
 * task rows, each task row rebuilt from TasksDB whenever it is drawn. getItemViewType picks one of
 * three row layouts, getView inflates or reuses a cell with its ViewHolder, and getTopView,
 * getTitleView or getTaskView fills it. Tapping a task row's status button either opens the screen
 * that fulfils the task or, when a reward is waiting, claims the score on a worker thread. That
 * thread's result comes back through the shared handler, which repaints the button and opens the
 * win dialog. The Context is cast to Activity for navigation, so it must be one.
 */
package com.velvatra.honey.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.honey.Activity_PerfectProfile;
import com.velvatra.honey.Activity_RandomChat;
import com.velvatra.honey.Dialog_Share;
import com.velvatra.honey.Dialog_Task_Win;
import com.velvatra.honey.R;
import com.velvatra.honey.common.ActivityChangeUtils;
import com.velvatra.honey.common.MenuInfo;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.TasksDB;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.task.Task;

import java.util.ArrayList;

/*
任务type:
10:[每日任务]
			1007
			1009
			1010
11:[一次性任务]
			1001
			1002
			1003
			1004
			1005
12：[每版本一次任务]
			1006
 */
public class Fragment_Tasks_Score_adapter extends BaseAdapter {
	
	/**
	 * Section ids 10 to 12 serve both as header markers in the list and as the upper bound that
	 * getItemViewType uses to tell headers from real task ids, which start at 1001.
	 */
	private final int type_day = 10;
	private final int type_onetime = 11;
	private final int type_version = 12;
	
	private LayoutInflater mInflater;
	private Context mcontext;
	
	/**
	 * Status button backgrounds as ARGB values: status 0 means not done, 1 means a reward is
	 * waiting, any other value means claimed.
	 */
	private int color_to_complete = 0xFFFF9856;
	private int color_to_get_reward = 0xFFFF4918;
	private int color_to_completed = 0xFFD3D3D3;
	
	private ArrayList<Task> arrayList = new ArrayList<Task>();
	
	private int viewwidth = 0;
	/**
	 * View type ids must stay within 0 to getViewTypeCount() minus 1, because BaseAdapter uses
	 * them as indexes for recycling.
	 */
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int TYPE_3 = 2;
	private SparseArray<View> viewsArray;
	
	protected final int CREATELIMITSCORE_SUCC = 0;//领取积分成功
	protected final int CREATELIMITSCORE_FAILED = 1;//领取积分失败
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
	 * adapter has to be built on the UI thread for these view updates to be legal. On success the
	 * button turns grey, shows claimed, and Dialog_Task_Win opens with the task id and score. On
	 * failure status goes back to 1 so the user can tap again.
	 */
	protected Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HandlerBody mBody=(HandlerBody)msg.obj;
			switch (msg.what) {
			case CREATELIMITSCORE_SUCC:
				mBody.view.setBackgroundColor(color_to_completed);
				((TextView)(mBody.view)).setText("已领取");
				
				Intent intent = new Intent(mcontext, Dialog_Task_Win.class);
				intent.putExtra("TASKID", mBody.task.task_id);
				intent.putExtra("SCORE", mBody.score);
				mcontext.startActivity(intent);
				break;
			case CREATELIMITSCORE_FAILED:
				// onClick set status 2 when the claim started to block repeat taps, so restoring 1
				// re-enables the claim button.
				mBody.task.task_complete_status = 1;
				mBody.view.setBackgroundColor(color_to_get_reward);
				((TextView)(mBody.view)).setText("领取奖励");
				Toast.makeText(mcontext, mBody.task.task_name+"任务奖励领取失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	/**
	 * Bundles the tapped button, its task and the returned score into one Message.obj, so the
	 * handler can update the right view.
	 */
	class HandlerBody{
		public View view;
		public Task task;
		public int score;
		public HandlerBody(View view,Task task,int score) {
			this.view = view;
			this.task = task;
			this.score = score;
		}
	}
	
	/**
	 * The list is built before viewsArray so the array can be sized from it, and the screen width
	 * is cached once for all row sizing.
	 */
	public Fragment_Tasks_Score_adapter(Context mcontext){
		this.mcontext = mcontext;
		mInflater = LayoutInflater.from(this.mcontext);
		getTaskList_Score();
		viewsArray = new SparseArray<View>(arrayList.size());
		viewwidth = Util.getscreenwidth(mcontext);
	}
	
	/**
	 * Order is the layout: position 0 is always the banner whatever its Task holds, and each
	 * header Task is followed by the tasks of its section. A new task needs a Task(id) after its
	 * header and a case in the click switch.
	 */
	private void getTaskList_Score(){
		arrayList = new ArrayList<Task>();
		Task task = null;
		
		task = new Task();
		arrayList.add(task);
		
		task = new Task(type_day);
		arrayList.add(task);
		
		task = new Task(1007);
		arrayList.add(task);
		
		task = new Task(1009);
		arrayList.add(task);
		
		
		task = new Task(1010);
		arrayList.add(task);
		
		task = new Task(type_onetime);
		arrayList.add(task);
		
		task = new Task(1001);
		arrayList.add(task);
		
		task = new Task(1002);
		arrayList.add(task);
		
		task = new Task(1003);
		arrayList.add(task);
		
		task = new Task(1004);
		arrayList.add(task);
		
		task = new Task(1005);
		arrayList.add(task);
		
		task = new Task(type_version);
		arrayList.add(task);
		
		task = new Task(1006);
		arrayList.add(task);
	}
	
	/**
	 * Clearing and then notifying makes the list rebind every visible row, and getTaskView then
	 * rereads status and progress from TasksDB. Call this after a task's state changes elsewhere.
	 */
	public void notify_for(){
		viewsArray.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Example: position 0 gives TYPE_1 before any id check; Task(11) gives TYPE_2 because 11 <=
	 * 12; Task(1003) gives TYPE_3.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		if(position == 0){
			type = TYPE_1;
		}else{
			Task task = arrayList.get(position);
			if(task.task_id <= type_version){
				type = TYPE_2;
			}else{
				type = TYPE_3;
			}
		}
		return type;
	}
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final int type = getItemViewType(position);
		// ListView only hands back a convertView inflated for the same view type, so the tag cast
		// below always yields a holder whose fields match this layout.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = mInflater.inflate(R.layout.fragment_task_score_listcell02, null);
				holder = new ViewHolder();
				holder.task_top_bg_img=(ImageView)convertView.findViewById(R.id.task_top_bg_img);
				convertView.setTag(holder);
				break;
			case TYPE_2:
				convertView = mInflater.inflate(R.layout.fragment_task_score_listcell03, null);
				holder = new ViewHolder();
				holder.task_type_icon=(ImageView)convertView.findViewById(R.id.task_type_icon);
				holder.task_type_title=(TextView)convertView.findViewById(R.id.task_type_title);
				convertView.setTag(holder);
				
				break;
			case TYPE_3:
				convertView = mInflater.inflate(R.layout.fragment_task_score_listcell, null);
				holder = new ViewHolder();
				holder.content_layout=(RelativeLayout)convertView.findViewById(R.id.content_layout);
				holder.task_complete_status_txt=(TextView)convertView.findViewById(R.id.task_complete_status_txt);
				holder.task_name_txt=(TextView)convertView.findViewById(R.id.task_name_txt);
				holder.task_descriptions_txt=(TextView)convertView.findViewById(R.id.task_descriptions_txt);
				holder.task_award_info_txt=(TextView)convertView.findViewById(R.id.task_award_info_txt);
				holder.task_award_specialconditions_txt=(TextView)convertView.findViewById(R.id.task_award_specialconditions_txt);
				convertView.setTag(holder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder=(ViewHolder) convertView.getTag();
				break;
				
			case TYPE_2:
				holder=(ViewHolder) convertView.getTag();
				break;
				
			case TYPE_3:
				holder=(ViewHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_1:
			getTopView(position, holder);
			break;
			
		case TYPE_2:
			getTitleView(position, holder);
			break;
			
		case TYPE_3:
			getTaskView(position, holder);
			break;
		}
		
		return convertView;
	}

	/**
	 * One holder class serves all three layouts, and only the fields belonging to the inflated
	 * layout are set; the rest stay null.
	 */
	class ViewHolder{
		public ImageView task_top_bg_img;
		
		public RelativeLayout content_layout;
		public TextView task_complete_status_txt;
		public TextView task_name_txt;
		public TextView task_descriptions_txt;
		public TextView task_award_info_txt;
		public TextView task_award_specialconditions_txt;
		
		public ImageView task_type_icon;
		public TextView task_type_title;
	}
	
	private void getTopView(int position,ViewHolder holder){
		ViewGroup.LayoutParams textviewparams = holder.task_top_bg_img.getLayoutParams();
		// Keeps the banner at a 720:267 ratio of screen width. For example, 1080 px gives
		// 1080*267/720 = 400 px. Multiplying before dividing keeps integer division from losing
		// the fraction early.
		textviewparams.height= viewwidth*267/720;
		holder.task_top_bg_img.setLayoutParams(textviewparams);
		
		holder.task_top_bg_img.setBackgroundDrawable(Util.getDrawable(mcontext, R.drawable.task_top_bg));
	}
	private void getTitleView(int position,ViewHolder holder){
		Task task = arrayList.get(position);
		// Only the three section ids are handled. Any other id leaves the recycled icon and title
		// unchanged.
		switch (task.task_id) {
		case type_day:
			holder.task_type_icon.setBackgroundResource(R.drawable.task_type_day);
			holder.task_type_title.setText("每日任务");
			break;
		case type_onetime:
			holder.task_type_icon.setBackgroundResource(R.drawable.task_type_onetime);
			holder.task_type_title.setText("一次性任务");
			break;
		case type_version:
			holder.task_type_icon.setBackgroundResource(R.drawable.task_type_version);
			holder.task_type_title.setText("每版本一次任务");
			break;
		}
	}
	private void getTaskView(int position,ViewHolder holder){
		ViewGroup.LayoutParams textviewparams = holder.task_complete_status_txt.getLayoutParams();
		// Button width and row height scale with screen width on a 903 base. For 1080 px that
		// gives 216000/903 = 239 px wide and 280800/903 = 310 px high after integer truncation.
		textviewparams.width= viewwidth*200/903;
		holder.task_complete_status_txt.setLayoutParams(textviewparams);
		
		ViewGroup.LayoutParams pm = holder.content_layout.getLayoutParams();
		pm.height= viewwidth*260/903;
		holder.content_layout.setLayoutParams(pm);
		
		final Task task = arrayList.get(position);
		// Both values are reread from TasksDB on every bind, so the row shows the stored state
		// instead of whatever the Task held before.
		task.task_complete_status = TasksDB.instance().queryTaskCompleteStatus(task.task_id);
		task.task_completion_quantity = TasksDB.instance().queryTaskSchedule(task.task_id);
		
		
		holder.task_name_txt.setText(task.task_name);
		holder.task_descriptions_txt.setText(task.task_descriptions);
		holder.task_award_info_txt.setText(task.task_award_info);
		
		holder.task_award_specialconditions_txt.setText(task.task_award_specialconditions);
		if(task.task_complete_status == 0){
			holder.task_complete_status_txt.setBackgroundColor(color_to_complete);
			holder.task_complete_status_txt.setText("去完成");
		}else if(task.task_complete_status == 1){
			holder.task_complete_status_txt.setBackgroundColor(color_to_get_reward);
			holder.task_complete_status_txt.setText("领取奖励");
		}else{
			holder.task_complete_status_txt.setBackgroundColor(color_to_completed);
			holder.task_complete_status_txt.setText("已领取");
		}
		
		// The listener is replaced on every bind, so a recycled button acts on the task captured
		// for this position, not on the row it showed earlier.
		holder.task_complete_status_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status 2 covers both claimed and a claim in flight; either way the tap is
				// ignored.
				if(task.task_complete_status==2){
					return;
				}
				if(task.task_complete_status==1){
					((TextView)v).setText("领取中...");
					// Marking 2 before starting the request makes further taps return early until
					// the handler settles the outcome.
					task.task_complete_status = 2;
					createLimitScoreForTask(task,v);
				}else{
					// Any status other than 1 or 2 lands here and navigates by task id. Ids
					// without a case do nothing.
					switch (task.task_id) {
					case 1001:
						//完善资料
						mcontext.startActivity(new Intent(mcontext,Activity_PerfectProfile.class));
						((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_right,android.R.anim.fade_out);
						break;
					case 1002:
						toExplore();
						break;
					case 1003:
						toMyProfile();
						break;
					case 1004:
						toExplore();
						break;
					case 1005:
						//分享
						shareToOthers();
						break;
					case 1006:
						//评分
						evaluate();
						break;
					case 1007:
						toMyProfile();
						break;
					case 1008:
						//随机聊天
						mcontext.startActivity(new Intent(mcontext,Activity_RandomChat.class));
						((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_bottom,android.R.anim.fade_out);
						break;
					case 1009:
						toRecommendDynamic();
						break;
					case 1010:
						toRecommendDynamic();
						break;
					}
				}
			}
		});
	}
	/**
	 * Switches the home tab to index 1, then finishes this activity so that tab becomes visible.
	 * toExplore below does the same steps.
	 */
	private void toRecommendDynamic(){
		MyApplication.getInstance().switchTabMenu(MenuInfo.TABMENU_HOME, 1);
		((Activity)mcontext).finish();
		((Activity)mcontext).overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
	private void toExplore(){
		MyApplication.getInstance().switchTabMenu(MenuInfo.TABMENU_HOME, 1);
		((Activity)mcontext).finish();
		((Activity)mcontext).overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
	/**
	 * Opens the dynamic-create screen and finishes this activity. It then switches the tab menu to
	 * my profile with index -1.
	 */
	private void toMyProfile(){
		ActivityChangeUtils.startActivity_Dynamic_create(mcontext, null, 0);
		((Activity)mcontext).overridePendingTransition(R.anim.slide_in_from_right,android.R.anim.fade_out);
		((Activity)mcontext).finish();
		MyApplication.getInstance().switchTabMenu(MenuInfo.TABMENU_MYPROFILE, -1);
		((Activity)mcontext).overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
	/**
	 * Opens the share dialog and finishes the hosting activity.
	 */
	private void shareToOthers(){
		Intent intent = new Intent(mcontext, Dialog_Share.class);
		mcontext.startActivity(intent);
		((Activity)mcontext).finish();
	}
	/**
	 * Runs the score request off the UI thread. A score above 0 counts as success; zero or
	 * negative counts as failure. The result is posted to handler so the view is touched on the
	 * handler's thread.
	 */
	private void createLimitScoreForTask(final Task task,final View view){
		new Thread(){
			@Override
			public void run() {
				int score = CommonUtils.createLimitScoreForTask(task.task_id);
				Message msg = new Message();
				msg.what = score > 0 ? CREATELIMITSCORE_SUCC:CREATELIMITSCORE_FAILED;
				msg.obj = new HandlerBody(view, task, score);
				handler.sendMessage(msg);
			}
		}.start();
	}
	private void evaluate(){
		// Builds a market URI from this app's package name. Checking queryIntentActivities first
		// avoids ActivityNotFoundException when no store app can handle it; a toast is shown
		// instead.
		Uri uri = Uri.parse("market://details?id=" + mcontext.getApplicationContext().getPackageName());
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		if (mcontext.getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0)
		{
			mcontext.startActivity(rateAppIntent);
		}else{
			Toast.makeText(mcontext, "未找到相关市场支持评价", Toast.LENGTH_SHORT).show();
		}
	}
}
