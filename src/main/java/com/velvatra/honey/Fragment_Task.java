/*
 * Shows a task list through one of two adapters, picked by task_type when the view is created.
 * setTaskType must therefore be called before onCreateView for the choice to take effect. Each
 * onResume refreshes whichever adapter exists and asks the activity to rebuild its menu.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velvatra.honey.adapter.Fragment_Tasks_Medal_adapter;
import com.velvatra.honey.adapter.Fragment_Tasks_Score_adapter;

public class Fragment_Task extends Fragment_Common{
	private ListView mListView;
	private Fragment_Tasks_Score_adapter s_Adapter;
	private Fragment_Tasks_Medal_adapter m_Adapter;

//	0->积分任务；1->勋章任务
	private int task_type=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_task, container,
				false);
		mListView = (ListView)rootView.findViewById(R.id.task_list);
		// The adapter is chosen once. Changing task_type after this does not swap it, and a value
		// other than 0 or 1 leaves the list without an adapter.
		if(task_type==0){
			s_Adapter = new Fragment_Tasks_Score_adapter(getActivity());
			mListView.setAdapter(s_Adapter);
		}else if(task_type==1){
			m_Adapter = new Fragment_Tasks_Medal_adapter(getActivity());
			mListView.setAdapter(m_Adapter);
		}
		
		return rootView;
	}

	public void setTaskType(int task_type){
		this.task_type=task_type;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
		updataUI();
	}
	
	/**
	 * Only one adapter is ever created, and neither exists before onCreateView, hence the null
	 * checks. The medal adapter is refreshed through its own notifyDate method.
	 */
	public void updataUI(){
		if(s_Adapter!=null){
			s_Adapter.notifyDataSetChanged();
		}
		if(m_Adapter!=null){
			m_Adapter.notifyDate();
		}
	}
	
	protected final int REFRESH_SUCC = 0;
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_SUCC:
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
}
