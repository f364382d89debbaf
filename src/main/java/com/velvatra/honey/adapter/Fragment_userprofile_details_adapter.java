/*
 * Shows a user's profile as a list of exactly two fixed, non-selectable rows, both filled from the
 * shared ResourceManager.mUserProfile each time getView runs. Row 0 holds interests, location,
 * about me, orientation, job and marital status. Row 1 holds nickname, sex, age, last activity and
 * the user note. Every call inflates a fresh view and ignores convertView, so each row shows the
 * profile's fields as they are at that moment. Only the note row reacts to taps, which it passes
 * back to the hosting Activity_Userprofile.
 */
package com.velvatra.honey.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.honey.Activity_Userprofile;
import com.velvatra.honey.R;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.face.FaceConversionUtil;

public class Fragment_userprofile_details_adapter extends BaseAdapter{
	
	private Context mcontext;
	private LayoutInflater mInflater;
	
	public Fragment_userprofile_details_adapter(Context context){
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
	
	}

	/**
	 * Fixed at two rows; getView returns null for any other position.
	 */
	@Override
	public int getCount() {
		return 2;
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
	 * Disables list selection for both rows; the note row still takes taps through its own
	 * listener.
	 */
	public boolean isEnabled (int position){
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// convertView is never reused, so each call inflates a new layout.
		View view = null;
	
		
		if (position == 0) {
			view = mInflater.inflate(R.layout.fragment_userprofile_details_listcell_02, null);
			TextView lab_interests = (TextView) view.findViewById(R.id.lab_interests);
			TextView lab_permanentlocation = (TextView) view.findViewById(R.id.lab_permanentlocation);
			TextView lab_aboutme = (TextView) view.findViewById(R.id.lab_aboutme);
			TextView lab_sexorientation = (TextView) view.findViewById(R.id.lab_sexorientation);
			TextView lab_job = (TextView) view.findViewById(R.id.lab_job);
			TextView lab_maritalstatus = (TextView) view.findViewById(R.id.lab_maritalstatus);
			
			ImageView img_arrow_interests = (ImageView) view.findViewById(R.id.img_arrow_interests);
			ImageView img_arrow_permanentlocation = (ImageView) view.findViewById(R.id.img_arrow_permanentlocation);
			ImageView img_arrow_aboutme = (ImageView) view.findViewById(R.id.img_arrow_aboutme);
			ImageView img_arrow_sexorientation = (ImageView) view.findViewById(R.id.img_arrow_sexorientation);
			ImageView img_arrow_job = (ImageView) view.findViewById(R.id.img_arrow_job);
			ImageView img_arrow_maritalstatus = (ImageView) view.findViewById(R.id.img_arrow_maritalstatus);
			
			// INVISIBLE hides the arrows while keeping the space they take in the layout.
			img_arrow_interests.setVisibility(View.INVISIBLE);
			img_arrow_permanentlocation.setVisibility(View.INVISIBLE);
			img_arrow_aboutme.setVisibility(View.INVISIBLE);
			img_arrow_sexorientation.setVisibility(View.INVISIBLE);
			img_arrow_job.setVisibility(View.INVISIBLE);
			img_arrow_maritalstatus.setVisibility(View.INVISIBLE);
			
			// An empty favorite, aboutMe or job leaves the label's layout text in place instead of
			// showing a blank.
			if (!ResourceManager.mUserProfile.favorite.equals("")) {
				lab_interests.setText(ResourceManager.mUserProfile.favorite);
			}
			lab_permanentlocation.setText(ResourceManager.mUserProfile.city);
			if (!ResourceManager.mUserProfile.aboutMe.equals("")) {
				// aboutMe passes through FaceConversionUtil, which returns a SpannableString for
				// the label.
				SpannableString aboutMeString = FaceConversionUtil.getInstace().getExpressionString(mcontext, lab_aboutme,ResourceManager.mUserProfile.aboutMe);
				lab_aboutme.setText(aboutMeString);
			}
			if (!ResourceManager.mUserProfile.job.equals("")) {
				lab_job.setText(ResourceManager.mUserProfile.job);
			}
			
			// 0 maps to the secrecy string, 1 to male and 2 to female; any other value leaves the
			// label's layout text. The marital status and sex switches below follow the same
			// scheme with their own codes.
			switch (ResourceManager.mUserProfile.interestedIn) {
			case 0:
				lab_sexorientation.setText(mcontext.getResources().getString(R.string.secrecy));
				break;
			case 1:
				lab_sexorientation.setText(mcontext.getResources().getString(R.string.myprofile_edit_male));
				break;
			case 2:
				lab_sexorientation.setText(mcontext.getResources().getString(R.string.myprofile_edit_female));
				break;
			}
			
			switch (ResourceManager.mUserProfile.marriageStatus) {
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
			}
		}else if (position == 1) {
			view = mInflater.inflate(R.layout.fragment_myprofile_details_listcell_04, null);
			RelativeLayout layout_usernote = (RelativeLayout) view.findViewById(R.id.layout_usernote);
			
			TextView lab_nickname = (TextView) view.findViewById(R.id.lab_nickname);
			TextView lab_usernote = (TextView) view.findViewById(R.id.lab_usernote);
			TextView lab_sex = (TextView) view.findViewById(R.id.lab_sex);
			TextView lab_age = (TextView) view.findViewById(R.id.lab_age);
			TextView lab_activityTime = (TextView) view.findViewById(R.id.lab_activityTime);
			
			ImageView thread_usernote = (ImageView) view.findViewById(R.id.thread_usernote);
			ImageView img_nickname = (ImageView) view.findViewById(R.id.img_nickname);
			ImageView img_sex = (ImageView) view.findViewById(R.id.img_sex);
			ImageView img_age = (ImageView) view.findViewById(R.id.img_age);
			ImageView img_activityTime = (ImageView) view.findViewById(R.id.img_activityTime);
			
			// An empty userNote hides both the note row and its separator.
			layout_usernote.setVisibility(ResourceManager.mUserProfile.userNote.length() == 0 ? View.GONE :View.VISIBLE);
			thread_usernote.setVisibility(ResourceManager.mUserProfile.userNote.length() == 0 ? View.GONE :View.VISIBLE);
			
			img_nickname.setVisibility(View.INVISIBLE);
			img_sex.setVisibility(View.INVISIBLE);
			img_age.setVisibility(View.INVISIBLE);
			img_activityTime.setVisibility(View.INVISIBLE);
			
			SpannableString nicknameString = FaceConversionUtil.getInstace().getExpressionStringForComments(mcontext, lab_nickname,ResourceManager.mUserProfile.nickname);
			lab_nickname.setText(nicknameString);
			
			switch (ResourceManager.mUserProfile.sex) {
			case 0:
				lab_sex.setText(mcontext.getResources().getString(R.string.secrecy));
				break;
			case 1:
				lab_sex.setText(mcontext.getResources().getString(R.string.myprofile_edit_male));
				break;
			case 2:
				lab_sex.setText(mcontext.getResources().getString(R.string.myprofile_edit_female));
				break;
			}
			
			lab_age.setText(new StringBuilder(String.valueOf(ResourceManager.mUserProfile.age)).toString());
			// Util.twoDateDistance turns activityTime into the displayed text.
			lab_activityTime.setText(Util.twoDateDistance(ResourceManager.mUserProfile.activityTime));
			lab_usernote.setText(ResourceManager.mUserProfile.userNote);
			
			// The click casts the context to Activity_Userprofile, so this adapter must be built
			// with that activity; it then calls updataUI(0).
			layout_usernote.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((Activity_Userprofile)(mcontext)).updataUI(0);
					
				}
			});
		}
		
		
		return view;
	}

}
