/*
 * Shows profile details in a pull-to-refresh list whose pulling and touch input are both turned
 * off. UpdataUIforBaseInfo lets callers redraw the rows after the underlying profile data changes.
 */
package com.velvatra.honey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvatra.honey.adapter.Fragment_userprofile_details_adapter;

public class Fragment_Userprofile_details extends Fragment_Common{
	PullToRefreshListView fragment_myprofile_details_list;
	Fragment_userprofile_details_adapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_myprofile_details, container,
				false);
		fragment_myprofile_details_list=(PullToRefreshListView)rootView.findViewById(R.id.fragment_myprofile_details_list);
		adapter = new Fragment_userprofile_details_adapter(getActivity());
		// The adapter is set through the pull-to-refresh wrapper rather than on its inner
		// ListView.
		fragment_myprofile_details_list.setAdapter(adapter);
		fragment_myprofile_details_list.setMode(PullToRefreshBase.Mode.DISABLED);
		fragment_myprofile_details_list.setEnabled(false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	public void UpdataUIforBaseInfo(){
		// adapter is null until onCreateView runs, so a call before then does nothing.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
}
