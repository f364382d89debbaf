/*
 * Ties a chat voice message to its audio file, its views and its list position.
 */
package com.velvatra.honey.chat;

import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class VoiceInfo {

	public ChatMsgEntity entity;
	public File voiceFile;
	public TextView voiceTv;
	public ImageView unread_icon;
	public int position;
	
	public VoiceInfo(){
		
	}
}
