/*
 * Adapter that fills a list with medal tasks, one row per task from Task.getTaskList_Medal(),
 * sized from the screen width. Each time a row is bound, it reads the task's progress and status
 * from TasksDB. If the progress has reached the total, it moves status 0 to 1 and saves that.
 * Tapping the row's button either opens the share screen (task 998 while still at status 0) or
 * claims the medal on a worker thread. The claim result comes back through the handler, which
 * updates the button and opens the win dialog, and claimingIds stops a second claim for the same
 * task while one is running.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.honey.Dialog_Share;
import com.velvatra.honey.Dialog_Task_Win;
import com.velvatra.honey.R;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.db.TasksDB;
import com.velvatra.honey.httpUtils.CommonUtils;
import com.velvatra.honey.task.Task;

import java.util.ArrayList;
import java.util.HashSet;

public class Fragment_Tasks_Medal_adapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mInflater;
	private ArrayList<Task> arrayList = new ArrayList<Task>();
	private int viewwidth = 0;
	private int viewheight = 0;
	private int textcolor = 0xff494949;
	private int digitcolor = 0xffffbb19;
	private int notecolor = 0xffd62f21;
	/**
	 * Ids of tasks with a claim request in progress. An id is added on tap and removed when the
	 * handler gets the result, so taps in between are ignored.
	 */
	private HashSet<Integer> claimingIds = new HashSet<Integer>();
	
	public Fragment_Tasks_Medal_adapter(Context mcontext) {
		this.mcontext = mcontext;
		mInflater = LayoutInflater.from(mcontext);
		arrayList = Task.getTaskList_Medal();
		viewwidth = Util.getscreenwidth(mcontext) - Util.dip2px(mcontext, 12);
		// Keeps the row at a 601:280 width-to-height ratio. For example, viewwidth 1044 gives
		// 1044*280/601 = 486 after integer division. Multiplying first keeps the fraction from
		// truncating to zero.
		viewheight = viewwidth*280/601;
	}
	
	/**
	 * Reloads the task list and tells the list view to rebind every visible row.
	 */
	public void notifyDate(){
		arrayList.clear();
		arrayList = Task.getTaskList_Medal();
		this.notifyDataSetChanged();          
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a new row and caches its child views in a ViewHolder only when no recycled view
		// is passed in. Otherwise it reuses the holder stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_task_medal_listcell,null);
			holder = new ViewHolder();
			holder.info_layout = convertView.findViewById(R.id.info_layout);
			holder.content_layout = (RelativeLayout)convertView.findViewById(R.id.content_layout);
			holder.up_img = (ImageView)convertView.findViewById(R.id.up_img);
			holder.bg_img =(ImageView)convertView.findViewById(R.id.bg_img);
			holder.task_name_txt =(TextView)convertView.findViewById(R.id.task_name_txt);
			holder.task_descriptions_txt = (TextView)convertView.findViewById(R.id.task_descriptions_txt);
			holder.task_award_info_txt = (TextView)convertView.findViewById(R.id.task_award_info_txt);
			holder.task_award_specialconditions_txt = (TextView)convertView.findViewById(R.id.task_award_specialconditions_txt);
			holder.task_complete_totalcount_txt = (TextView)convertView.findViewById(R.id.task_complete_totalcount_txt);
			holder.task_complete_count_txt =(TextView)convertView.findViewById(R.id.task_complete_count_txt);
			holder.btn_task_to_complete = (TextView)convertView.findViewById(R.id.btn_task_to_complete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Sets the image width to the row height, so the medal image is square and fills the full
		// height of the row.
		ViewGroup.LayoutParams pm= holder.bg_img.getLayoutParams();
		pm.width = viewheight;
		holder.bg_img.setLayoutParams(pm);
		
		
		ViewGroup.LayoutParams params = holder.content_layout.getLayoutParams();
		params.height=viewheight;
		holder.content_layout.setLayoutParams(params);
		
		ViewGroup.LayoutParams mparams = holder.up_img.getLayoutParams();
		mparams.height = viewheight;
		holder.up_img.setLayoutParams(mparams);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
		// Moves the text block right of the medal image. With viewheight 486, the margin is
		// 486*76/110 = 335 px.
		lp.setMargins( viewheight * 76 / 110, 0, 0, 0);  
		holder.info_layout.setLayoutParams(lp);
		
		holder.task_descriptions_txt.setTextColor(textcolor);
		holder.task_award_info_txt.setTextColor(textcolor);
		holder.task_complete_count_txt.setTextColor(digitcolor);
		holder.task_complete_totalcount_txt.setTextColor(digitcolor);
		holder.task_award_specialconditions_txt.setTextColor(notecolor);
		holder.btn_task_to_complete.setTextColor(0xffffffff);
		
		final Task task = arrayList.get(position);
		holder.task_name_txt.setText(task.task_name);
		holder.task_award_info_txt.setText(task.task_award_info);
		holder.task_award_specialconditions_txt.setText(task.task_award_specialconditions);
		holder.task_descriptions_txt.setText( Util.gettextstyle(task.task_descriptions,task.task_total_quantity + "", digitcolor));
		
		// Progress is read from the database on every bind, so a row scrolled back into view shows
		// the current count and not a stale one.
		task.task_completion_quantity = TasksDB.instance().queryTaskSchedule(task.task_id);
		holder.task_complete_count_txt.setText(task.task_completion_quantity +" / ");
		holder.task_complete_totalcount_txt.setText(task.task_total_quantity+"");
		
		task.task_complete_status = TasksDB.instance().queryTaskCompleteStatus(task.task_id);
		// Promotes a task whose count has reached or passed its total from 0 to 1, and saves it so
		// later binds read 1 straight from the database.
		if (task.task_complete_status == 0 && task.task_completion_quantity >= task.task_total_quantity) {
			task.task_complete_status = 1;
			TasksDB.instance().updateTaskCompleteStatus(task.task_id, 1);
		}
		// Status 0 means not finished, 1 means ready to claim and 2 means claimed. For 1 and 2 the
		// count shows the total, so progress past the target never appears larger than the total.
		switch (task.task_complete_status) {
			case 0:
				holder.btn_task_to_complete.setText(task.task_id == 998?"去完成":"未完成");
				holder.btn_task_to_complete.setBackgroundResource(R.drawable.button_bg_roundcorner);
				break;
			case 1:
				holder.btn_task_to_complete.setText("领取勋章");
				holder.btn_task_to_complete.setBackgroundResource(R.drawable.button_bg_roundcorner_selector);
				holder.task_complete_count_txt.setText(task.task_total_quantity +" / ");
				break;
			case 2:
				holder.btn_task_to_complete.setText("已领取");
				holder.btn_task_to_complete.setBackgroundResource(R.drawable.button_bg_roundcorner_click);
				holder.task_complete_count_txt.setText(task.task_total_quantity +" / ");
				break;
		}
		
		// Picks the medal image by task id.
		switch (task.task_id) {
			case 997:
				holder.bg_img.setBackgroundDrawable(Util.getDrawable(mcontext, R.drawable.task_medal_leader));
				break;
			case 996:
				holder.bg_img.setBackgroundDrawable(Util.getDrawable(mcontext, R.drawable.task_medal_cavalier));
				break;
			case 995:
				holder.bg_img.setBackgroundDrawable(Util.getDrawable(mcontext, R.drawable.task_medal_hero));
				break;
			case 999:
				holder.bg_img.setBackgroundDrawable(Util.getDrawable(mcontext, R.drawable.task_medal_00));
				break;
			case 1000:
				holder.bg_img.setBackgroundDrawable(Util.getDrawable(mcontext, R.drawable.task_medal_01));
				break;
			case 998:
				holder.bg_img.setBackgroundDrawable(Util.getDrawable(mcontext, R.drawable.task_medal_temp));
				break;
		}
		// Tags the button with its current task so the handler can tell whether this view still
		// belongs to the same task when the claim result arrives.
		holder.btn_task_to_complete.setTag(task);
		holder.btn_task_to_complete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (task.task_complete_status == 0 && task.task_id == 998) {
					toShare(task);
				}
				// HashSet.add returns false if the id is already there, so a second tap during a
				// running claim does not start another request.
				if (task.task_complete_status == 1 && claimingIds.add(task.task_id)) {
					((TextView) v).setText("领取中...");
					claimMedal(task, v);
				}
			}
		});
		return convertView;
	}
	
	private void toShare(Task task) {
		Intent mIntent = new Intent(mcontext, Dialog_Share.class);
		mIntent.putExtra("taskId", task.task_id);
		mcontext.startActivity(mIntent);
	}
	
	protected final int CLAIMMEDAL_SUCC = 0;
	protected final int CLAIMMEDAL_FAILED = 1;
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built the adapter. The claim thread posts its result here.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HandlerBody mBody = (HandlerBody)msg.obj;
			claimingIds.remove(mBody.task.task_id);
			// A recycled view now tagged with a different task must not have its button changed.
			// The status update, dialog and toast still apply to the claimed task.
			boolean sameRow = mBody.view.getTag() == mBody.task;
			switch (msg.what) {
				case CLAIMMEDAL_SUCC: {
					// Sets status 2 in memory, so later taps on this button no longer match status
					// 1 in the click listener.
					mBody.task.task_complete_status = 2;
					if (sameRow) {
						mBody.view.setBackgroundResource(R.drawable.button_bg_roundcorner_click);
						((TextView)mBody.view).setText("已领取");
					}
	        		Intent mintent = new Intent(mcontext, Dialog_Task_Win.class);
	        		mintent.putExtra("TASKID", mBody.task.task_id);
	        		mcontext.startActivity(mintent);
				} break;
				case CLAIMMEDAL_FAILED: {
					if (sameRow) {
						// Restores the claimable look so the user can tap again. claimingIds has
						// already released the id.
						mBody.view.setBackgroundResource(R.drawable.button_bg_roundcorner_selector);
						((TextView)mBody.view).setText("领取勋章");
					}
					Toast.makeText(mcontext, mBody.task.task_name + "勋章奖励领取失败", Toast.LENGTH_SHORT).show();
				} break;
			}
		};
	};
	
	/**
	 * Runs the network claim on a new thread so the UI thread is not blocked. It sends
	 * CLAIMMEDAL_SUCC or CLAIMMEDAL_FAILED along with the button and task.
	 */
	private void claimMedal(final Task task, final View v) {
		new Thread() {
			public void run() {
				boolean flag = CommonUtils.claimMedal(task.task_id);
				Message msg = new Message();
				msg.what = flag ? CLAIMMEDAL_SUCC : CLAIMMEDAL_FAILED;
				msg.obj = new HandlerBody(v, task);
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Holds the button and task as they were when the claim was sent, so the handler can compare
	 * them.
	 */
	class HandlerBody {
		public View view = null;
		public Task task = null;
		public HandlerBody(View view, Task task) {
			this.view = view;
			this.task = task;
		}
	}
	
	/**
	 * Caches the views found in a row so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		public View info_layout;
		public RelativeLayout content_layout;
		public ImageView up_img;
		public ImageView bg_img;
		public TextView task_name_txt;
		public TextView task_descriptions_txt;
		public TextView task_award_info_txt;
		public TextView task_award_specialconditions_txt;
		public TextView task_complete_totalcount_txt;
		public TextView task_complete_count_txt;
		public TextView btn_task_to_complete;
	}
}
