/*
 * Reads one of three bundled asset text files, chosen by type, into a list with one string per
 * line, decoded as UTF-8.
 */
package com.velvatra.honey.face;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FaceFileUtil {
	
	
	
	/**
	 * 加载表情文件
	 * @param mContext
	 * @param emojiType 类型
	 * @return 表情列表，读取失败时为 null
	 */
	public static List<String> getEmojiFile(Context mContext,int emojiType) {
		try {
			List<String> list = new ArrayList<String>();
			InputStream in = null;
			// Type picks the asset: 0 emoji, 1 emoji_gif, 2 emoji_game.
			switch (emojiType) {
			case 0: //图片
				in = mContext.getResources().getAssets().open("emoji");
				break;
			case 1: //Gif
				in = mContext.getResources().getAssets().open("emoji_gif");
				break;
			case 2: //Game
				in = mContext.getResources().getAssets().open("emoji_game");
				break;
			default:
				break;
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8")); // 用于包装InputStreamReader,提高处理性能。因为BufferedReader有缓冲的，而InputStreamReader没有。  
			String str = null;  
			try {
			// readLine drops line endings, so each line, blank ones included, becomes one entry.
			while((str = br.readLine()) != null) {  
			    list.add(str);
			}
			} finally {
				br.close();
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException, so callers get null rather than an empty list.
		return null;
	}

}
