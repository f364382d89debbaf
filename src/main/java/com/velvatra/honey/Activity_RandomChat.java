/*
 * Hosts the random chat screen in a Fragment_RandomChat, forwards photos to it and handles
 * leaving. Photos come from the camera through onActivityResult, using curimagepath kept across
 * recreation, or from the shared ResourceManager.bitmapsList, which sendphotos drains on each
 * resume. Back presses go through exit, which needs two presses within 2000 ms. showRank then
 * leaves the chat and either shows the task dialog or finishes.
 */
package com.velvatra.honey;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velvatra.honey.common.ActivityChangeUtils;
import com.velvatra.honey.common.DialogUtils;
import com.velvatra.honey.common.LocalPhotoInfo;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.db.TasksDB;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Activity_RandomChat extends Activity_Common implements Fragment_RandomChat_Loading.OnAnimationEndListener {

	protected final int REQUEST_CODE_IMAGE = 100;
	private String curimagepath = "";
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ResourceManager.bitmapsList.clear();

		// Placeholder so currentFragment is never null. After recreation it becomes the restored
		// fragment, if that fragment is a Fragment_Common.
		currentFragment = new Fragment_Common();
		if (savedInstanceState == null) {
			setTitle(getString(R.string.leftmenu_randomchat));
			FragmentManager fragmentManager = getSupportFragmentManager();
			currentFragment = new Fragment_RandomChat();

			fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
			supportInvalidateOptionsMenu();
		} else {
			android.support.v4.app.Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (restored instanceof Fragment_Common)
				currentFragment = (Fragment_Common) restored;
			if (savedInstanceState.getString("curimagepath") != null) curimagepath = savedInstanceState.getString("curimagepath");
		}

	}

	public void startAlbum() {
		ActivityChangeUtils.startActivity_ChoosephotosFromRandomChatRoom(this);
	}

	public void sendphotos() {
		if (currentFragment instanceof Fragment_RandomChat) {
			String path = "";
			String uri = "";
			if (ResourceManager.bitmapsList.size() > 0) {
				for (int i = 0; i < ResourceManager.bitmapsList.size(); i++) {
					LocalPhotoInfo info = ResourceManager.bitmapsList.get(i);
					path = info.imagePth;
					uri = info.uri;
					if (currentFragment instanceof Fragment_RandomChat)
						((Fragment_RandomChat) currentFragment).sendphototo(path, uri);
				}
			}
			// The list is cleared only while the random chat fragment is current, so otherwise
			// queued photos wait for a later resume.
			ResourceManager.bitmapsList.clear();
		}
	}

	public void startCamera() {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			Date curDate = new Date(System.currentTimeMillis());
			String dateString = formatter.format(curDate);
			// Timestamped name under ResourceManager.CAMERA_ROOT. It is saved in
			// onSaveInstanceState so it survives recreation during the capture.
			curimagepath = ResourceManager.CAMERA_ROOT + "/IMAGE_" + dateString + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri_curimage = Uri.fromFile(new File(curimagepath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri_curimage);
			startActivityForResult(intent, REQUEST_CODE_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 is Activity.RESULT_OK. The photo is sent only if the camera wrote a file at
		// curimagepath.
		if (resultCode == -1) {
			if (requestCode == REQUEST_CODE_IMAGE) {
				if (currentFragment instanceof Fragment_RandomChat) {
					File file = new File(curimagepath);
					if (file.exists()) {
						((Fragment_RandomChat) currentFragment).sendphototo(curimagepath, "file://" + curimagepath);
					}
				}
			}
		}
	}

	@Override
	public void onAnimationEnd() {
		// Called by the loading fragment when its animation ends, so the chat fragment can switch
		// its content.
		if (currentFragment instanceof Fragment_RandomChat)
			((Fragment_RandomChat) currentFragment).switchContent();
	}

	private void showRank() {
		if (currentFragment instanceof Fragment_RandomChat) {
			((Fragment_RandomChat) currentFragment).leave();

			// chatTime is in milliseconds. Example: 200000 gives 200 seconds, which is over 180,
			// so task 1008 is marked complete if its status was 0.
			int time = (int) (ResourceManager.chatTime / 1000);
			if (time > 180 && TasksDB.instance().queryTaskCompleteStatus(1008) == 0) {
				TasksDB.instance().updateTaskCompleteStatus(1008, 1);
				// This branch does not call finish, so the activity stays open behind the dialog.
				DialogUtils.showTaskOverDialog(this, 1008, true);
			} else {
				finish();
				overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
			}
		} else {
			finish();
			overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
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
		sendphotos();

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; exit decides whether to leave.
		exit();
	}

	private void exit() {
		if (toast == null)
			toast = Toast.makeText(this, "再按一次退出随机聊天", Toast.LENGTH_SHORT);
		Date curDate = new Date(System.currentTimeMillis());
		long time = curDate.getTime();
		// curtime 0 means there was no earlier press. Example: presses at 10000 and 11500 ms
		// differ by 1500, within 2000, so the toast is cancelled and showRank runs. A second press
		// at 13000 would instead restart the window.
		if (curtime == 0) {
			curtime = time;
			toast.show();
		} else {
			if ((time - curtime) > 2000) {
				curtime = time;
				toast.show();
			} else {
				toast.cancel();
				showRank();
			}
		}
	}

	/**
	 * Time in milliseconds of the last press that showed the toast, or 0 before the first press.
	 */
	private long curtime = 0;

}
