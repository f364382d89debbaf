/*
 * Shows one sticker group as a grid with a header per subgroup. getData flattens the group's
 * subgroups into a single stickers list and records where each subgroup starts; initView wraps the
 * grid adapter in SimpleSectionedGridAdapter, which puts the headers at those positions. It runs
 * on every onCreateView, after first clearing both lists.
 */
package zy.com.youmi.honey.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.velvatra.honey.R;

import dev.dworks.libs.astickyheader.SimpleSectionedGridAdapter;

import java.util.ArrayList;

import zy.com.youmi.honey.adapter.StickerLib_GridAdapter;
import zy.com.youmi.honey.common.Section;
import zy.com.youmi.honey.common.Sticker;
import zy.com.youmi.honey.common.StickerGroup;
import zy.com.youmi.honey.common.StickerSonGroup;

public class Fragment_StickerLib extends Fragment {

	private View rootView;
	
	/**
	 * Set only by the one-argument constructor; the retained instance keeps it.
	 */
	private StickerGroup stickerGroup;
	private ArrayList<Sticker> stickers = new ArrayList<Sticker>(); 
	private StickerLib_GridAdapter sDapter;
	private ArrayList<Section> sections = new ArrayList<Section>();
	
	private String[] mGroupNames;
	/**
	 * Index in stickers where each subgroup begins, paired by index with mGroupNames.
	 */
	private Integer[] mGroupposition;


	private GridView sGV;
	
	/**
	 * Used when the framework re-creates the fragment itself, leaving stickerGroup null.
	 */
	public Fragment_StickerLib(){}
	
	public Fragment_StickerLib(StickerGroup stickerGroup){
		this.stickerGroup = stickerGroup;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept across a rotation, so the page keeps its group.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.zy_fragment_stickerlib, container, false);
		getData();
		initView();
		return rootView;
		
	}

	
	private void getData(){
		stickers.clear();
		sections.clear();
		// A page that the framework rebuilt after the process was restored has no group: it
		// stays empty.
		if (stickerGroup == null)
			return;
		//适配
		this.mGroupNames = new String[stickerGroup.stickerSonList.size()];
		this.mGroupposition = new Integer[stickerGroup.stickerSonList.size()];
		
		// Each start index is the list size before adding; subgroups of 3, 5 and 2 stickers give
		// starts 0, 3 and 8 in a list of 10.
		for(int i=0;i<stickerGroup.stickerSonList.size();i++){
			StickerSonGroup mGroup = stickerGroup.stickerSonList.get(i);
			mGroupNames[i] = mGroup.sonName;
			mGroupposition[i] = stickers.size();
			stickers.addAll(mGroup.stickerList);
		}
		
		// One section per subgroup, in subgroup order, so headers follow the order of
		// stickerSonList.
		for(int i=0;i<mGroupNames.length;i++){
			sections.add(new Section(mGroupposition[i], mGroupNames[i]));
		}
		
		
	}
	
	private void initView(){
		
		sDapter = new StickerLib_GridAdapter(getActivity(), stickers);
		sGV = (GridView) rootView.findViewById(R.id.sGV);
		// The header layout and its ids are passed in so the wrapper can inflate a header row at
		// each section's position.
		SimpleSectionedGridAdapter simpleSectionedGridAdapter = new SimpleSectionedGridAdapter(getActivity(), sDapter, R.layout.zy_stickergroup_item, R.id.groupheader_layout, R.id.groupheader);
		simpleSectionedGridAdapter.setGridView(sGV);
		//设置分组(位置及分组名)
		simpleSectionedGridAdapter.setSections(sections.toArray(new Section[0]));
		sGV.setAdapter(simpleSectionedGridAdapter);
	}
	
}
