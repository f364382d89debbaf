/*
 * Lets the user pick photos from the album through a Fragment_Choosephotos, or take one with the
 * camera, and collects the result in the shared static list ResourceManager.bitmapsList. The
 * caller type comes from the NAME extra. It sets how many photos the fragment accepts, and it
 * decides in finishthis whether the screen just closes, opens the random chat, or starts a square
 * crop. While photos are selected, an action mode shows the count and a done button that hands
 * control back to the fragment. The camera file path is kept in the saved state so a capture can
 * still be found after the activity is recreated.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.crop.Crop;
import com.velvatra.honey.face.FaceConversionUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Activity_Choosephotos extends Activity_Base implements View.OnClickListener {

	/**
	 * NAME is the intent extra key; the *_NAME ints are its values, and finishthis switches on
	 * their literal numbers.
	 */
	public static String NAME = "TOACTIVITY";
	public static int NULL_NAME = 100000;
	public static int USERICONCROPPER_NAME = 1;
	public static int PRIVATECHATROOM_NAME = 2;
	public static int RANDOMCHATROOM_NAME = 3;
	public static int MYPROFILEEDIT_NAME = 4;
	
	/**
	 * Matched in onActivityResult to recognise the camera's result.
	 */
	protected final int REQUEST_CODE_IMAGE = 101;
	/**
	 * Stays NULL_NAME when the extra is missing, and then finishthis leaves the screen open.
	 */
	private int toActivity_type = NULL_NAME;
	//相机拍摄照片的保存路径
	private String curimagepath = "";
	Fragment_Choosephotos currentFragment;
	
	/**
	 * Set by startActionMode; isActionModeStarted only tests it for null.
	 */
	ActionMode mMode;
	TextView mMode_txt;
	RelativeLayout btn_done;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initMainView();
		
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.null_icon_small);
		getSupportActionBar().setLogo(R.drawable.null_icon_small);

		Intent mIntent = getIntent();
		toActivity_type = mIntent.getIntExtra(NAME, NULL_NAME);
		// The list is static and shared, so earlier picks are dropped here; finishthis later
		// decides by its size.
		ResourceManager.bitmapsList.clear();
		// On recreation the fragment manager has already restored the fragment, so this picks it
		// up; on a first start the lookup is replaced below.
		currentFragment = (Fragment_Choosephotos)getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Restores the pending camera path so onActivityResult can still find the captured file.
		if (savedInstanceState != null && savedInstanceState.getString("curimagepath") != null) curimagepath = savedInstanceState.getString("curimagepath");

		if (savedInstanceState == null) {
			setActionBarCustomView();
			FragmentManager fragmentManager = getSupportFragmentManager();
			currentFragment = new Fragment_Choosephotos();
			// The icon and profile-edit callers allow one photo with the flag true; both chat
			// rooms allow up to four with the flag false. Any other type keeps the fragment's own
			// limit.
			if( toActivity_type == USERICONCROPPER_NAME )currentFragment.setMaxSelectSize(true,1);
			else if ( toActivity_type == PRIVATECHATROOM_NAME )currentFragment.setMaxSelectSize(false,4);
			else if ( toActivity_type == RANDOMCHATROOM_NAME )currentFragment.setMaxSelectSize(false,4);
			else if ( toActivity_type == MYPROFILEEDIT_NAME )currentFragment.setMaxSelectSize(true,1);
			fragmentManager.beginTransaction()
			.replace(R.id.content_frame, currentFragment).commit();
			supportInvalidateOptionsMenu();
		}
	}
	 
	@Override
	public void setTitle(CharSequence title) {
		TextView mTitleTextView = null;
		if(android.os.Build.VERSION.SDK_INT >= 11 ){
			int ActionBarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
			mTitleTextView = (TextView)findViewById(ActionBarTitleId);
		} else {
			int android_R_id_title = android.R.id.title;
			mTitleTextView = (TextView)getWindow().findViewById(android_R_id_title);
		}
		SpannableString mTitleString = FaceConversionUtil.getInstace().getExpressionString(this, mTitleTextView, title.toString());
		getSupportActionBar().setTitle(mTitleString);
	}
	
	/**
	 * Names the file by the current time to the second under ResourceManager.CAMERA_ROOT. It then
	 * asks the camera app to write the full image there, and onActivityResult picks it up through
	 * REQUEST_CODE_IMAGE.
	 */
	public void startCamera(){
		try{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			curimagepath = ResourceManager.CAMERA_ROOT+"/IMAGE_"+str+".jpg";
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			Uri uri_curimage = Uri.fromFile(new File(curimagepath));
			// "output" is the key MediaStore.EXTRA_OUTPUT stands for; it makes the camera write to
			// this file.
			intent.putExtra("output",uri_curimage);
			startActivityForResult(intent, REQUEST_CODE_IMAGE);
		}catch(Exception e){e.printStackTrace();}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture leaves the screen open with nothing added.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGE){
			File file = new File(curimagepath);
			if(file.exists()){
				LocalPhotoInfo mLocalPhotoInfo = new LocalPhotoInfo(curimagepath, "file://"+curimagepath,null);
				ResourceManager.bitmapsList.add(mLocalPhotoInfo);
				finishthis();
			}
			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes through onBackPressed so it gets the same exit animation.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Routes the selection by caller type. The chat room types leave the picks in
	 * ResourceManager.bitmapsList. The two cropping types need exactly one photo, and they clear
	 * the list once the crop has been started.
	 */
	public void finishthis(){
		switch(toActivity_type){
		// NULL_NAME: nothing happens and the activity stays open.
		case 100000:
			break;
		case 2:
			finish();
			break;
		// Random chat room: Activity_RandomChat opens only if at least one photo was picked; the
		// screen closes either way.
		case 3:
			if( ResourceManager.bitmapsList.size() > 0 ){
				Intent mIntent = new Intent(Activity_Choosephotos.this,Activity_RandomChat.class);
				startActivity(mIntent);
			}
			finish();
			break;
		// Profile edit: crops to a square file named "cropped" in the cache dir, using the
		// two-argument start variant.
		case 4:
			if( ResourceManager.bitmapsList.size() == 1 ){
				Uri source = Uri.fromFile(new File(ResourceManager.bitmapsList.get(0).uri.replace("file://", "")));
				Uri outputUri = Uri.fromFile(new File(getCacheDir(),"cropped"));
				new Crop(source).output(outputUri).asSquare().start(this,true);
				ResourceManager.bitmapsList.clear();
			}
			finish();

			break;
		// User icon: the same square crop, but started with the one-argument variant.
		case 1:
			if( ResourceManager.bitmapsList.size() == 1 ){
				Uri source = Uri.fromFile(new File(ResourceManager.bitmapsList.get(0).uri.replace("file://", "")));
				Uri outputUri = Uri.fromFile(new File(getCacheDir(),"cropped"));
				new Crop(source).output(outputUri).asSquare().start(this);
				ResourceManager.bitmapsList.clear();
			}
			finish();
			break;
		}
	}
	
	/**
	 * Puts a custom action bar view in place, with a title and an album button that forwards to
	 * the fragment's topmenu_control.
	 */
	public void setActionBarCustomView(){
		LayoutInflater mInflater = LayoutInflater.from(this);  
		View mCustomView = mInflater.inflate(R.layout.fragment_choosephotos_customview, null);
		TextView title_txt = (TextView)mCustomView.findViewById(R.id.title_txt);
		Button btn_album_choose = (Button)mCustomView.findViewById(R.id.btn_album_choose);
		title_txt.setText(getString(R.string.choosephotos));
		btn_album_choose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				currentFragment.topmenu_control();
			}
		});
		getSupportActionBar().setCustomView(mCustomView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	
	/**
	 * mMode_txt and btn_done only exist after this runs, so setTitleforActionMode must not be
	 * called before it. The activity itself handles the done click in onClick.
	 */
	public void startActionMode(){
		mMode = startActionMode(new AnActionModeOfEpicProportions());
		LayoutInflater mInflater = LayoutInflater.from(this);  
		View mCustomView = mInflater.inflate(R.layout.fragment_choosephotos_actionmode_customview, null);
		mMode_txt = (TextView)mCustomView.findViewById(R.id.mMode_txt);
		btn_done = (RelativeLayout)mCustomView.findViewById(R.id.btn_done);
		btn_done.setOnClickListener(this);
		mMode.setCustomView(mCustomView);
	}
	
	public void finishActionMode(){
		mMode.finish();
	}
	
	/**
	 * Inserts the given text into the selected_count string resource; for example "3" fills its
	 * placeholder with 3.
	 */
	public void setTitleforActionMode(String title){
		String title_ = String.format(getString(R.string.selected_count), title);
		mMode_txt.setText(title_);
	}
	
	public boolean isActionModeStarted(){
		if( mMode != null ){
			return true;
		}else
			return false;
	}
	
	@Override
	public void onClick(View v) {
		switch( v.getId() ){
		case R.id.btn_done:
			if( currentFragment instanceof Fragment_Choosephotos ){
				currentFragment.selected_over();
			}
			break;
		}
	}
	
	/**
	 * Keeps an action mode with no menu items; it only exists to show the custom view.
	 */
	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the mode that nothing in its menu changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	// Closing the mode, by back or by finishActionMode, clears the fragment's selection.
        	if( currentFragment instanceof Fragment_Choosephotos ){
				currentFragment.clearSelected();
			}
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curimagepath", curimagepath);
	}

	@Override
	public void onResume() {
		super.onResume();
		supportInvalidateOptionsMenu();
		// MobclickAgent onResume and onPause are paired to track the analytics session.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		// Fades the previous screen in while this one slides out to the right.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
	}
}
