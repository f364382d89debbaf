/*
 * Lets the user edit a status text, with an emoji panel, and submit it from a dialog-style
 * activity with no title bar. onCreate binds the views and hands the text field to the emoji panel
 * so picked faces can be put into it. The OK button sends the typed text through UpdataUtils on a
 * new thread. Only when that call reports success is the text copied into the shared profile in
 * ResourceManager, a profile-changed flag raised and the dialog closed. Cancel closes the dialog,
 * and the face button shows or hides the emoji panel.
 */
package com.velvatra.honey;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.customview.FaceRelativeLayout;
import com.velvatra.honey.httpUtils.UpdataUtils;

public class Activity_Dialogwithface extends Activity implements View.OnClickListener,TextView.OnEditorActionListener {
	 Button btn_expression;
	 Button btn_ok;
	 Button btn_cancel;
	 EditText lab_dialog;
	 FaceRelativeLayout bottom_expression_layout;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
 
        setContentView(R.layout.activity_dialogwithface);
        
        btn_expression = (Button)findViewById(R.id.btn_expression);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        lab_dialog = (EditText)findViewById(R.id.lab_dialog);
      
        bottom_expression_layout = (FaceRelativeLayout)findViewById(R.id.bottom_expression_layout);
        // Must run before the panel is used, so that chosen faces have a field to go into.
        bottom_expression_layout.initEditText(lab_dialog);
        
        btn_expression.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);  
      		
		// The keyboard shows a send key, but onEditorAction returns false, so pressing it gets
		// only the default handling and does not submit.
		lab_dialog.setImeOptions(EditorInfo.IME_ACTION_SEND);
		lab_dialog.setOnEditorActionListener(this);
		

	}

	private void updateUserStatus(final String txtString) {
		new Thread(){
			public void run() {
				// Runs off the main thread. The text is sent exactly as typed, empty text
				// included; on failure nothing is stored and the dialog stays open.
				boolean flag = UpdataUtils.updateUserStatus(Activity_Dialogwithface.this, txtString);
				if(flag)
				{
					ResourceManager.mMyProfile.signature = txtString;
					ResourceManager.isUserProfileUpdata = true;
					Activity_Dialogwithface.this.finish();
				}
			}
		}.start();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String txtString = lab_dialog.getText().toString();
			updateUserStatus(txtString);

			break;
		case R.id.btn_cancel:
			Activity_Dialogwithface.this.finish();
			break;
		case R.id.btn_expression:
			// isShown is true only when the panel and all of its ancestors are visible, so each
			// click flips the panel between visible and gone.
			boolean flag = bottom_expression_layout.isShown();
			bottom_expression_layout.setVisibility(flag ? View.GONE : View.VISIBLE);
			break;
		}		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		return false;
	}
 
}
