/*
 * Accepts file names whose text after the last dot is png, jpg, jpeg, bmp or gif in any letter
 * case, both as a FilenameFilter and through a static check.
 */
package com.velvatra.honey.imageview;

import java.io.File;
import java.io.FilenameFilter;

public class PhotoFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String file) {
		return isPhotoType(file);
	}

	/**
	 * 判断字符串是否为图片
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isPhotoType(String fileName) {
		if (fileName == null) {
			return false;
		}
		// Only the last dot counts, so "a.gif.txt" fails, and a name without a dot is false.
		int index = fileName.lastIndexOf('.');
		if (index == -1) {
			return false;
		}
		String typeString = fileName.substring(index + 1).toLowerCase();
		if (typeString.equalsIgnoreCase("png")
				|| typeString.equalsIgnoreCase("jpg")
				|| typeString.equalsIgnoreCase("jpeg")
				|| typeString.equals("bmp") || typeString.equals("gif")) {
			return true;
		}
		return false;
	}
}
