/*
 * Groups image paths read from a Cursor by their parent folder, returning a map from each folder
 * path to the list of its files in cursor row order.
 */
package com.velvatra.honey.imageview;

import android.database.Cursor;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class ImageCommon {
	/**
	 * 获得系统相册分类的数据
	 * 
	 * @param type
	 *            类型： 0 时读取 "path" 列，否则读取 "_data" 列
	 * @param c
	 *            Cursor
	 * @return HashMap<String, LinkedList<String>>
	 */
	public static HashMap<String, LinkedList<String>> getAlbumsInfo(int type,
			Cursor c) {
		String column_name = "_data";
		if (type == 0) {
			column_name = "path";
		}
		HashMap<String, LinkedList<String>> map = new HashMap<String, LinkedList<String>>();
		// An empty cursor skips the loop and yields an empty map; e.g. rows /a/x.jpg, /a/y.jpg,
		// /b/z.png give {/a=[/a/x.jpg, /a/y.jpg], /b=[/b/z.png]}.
		if (c.moveToFirst()) {
			do {
				String path = c.getString(c
						.getColumnIndex(column_name));
				String albumPath = new File(path).getParent();
				if (map.containsKey(albumPath)) {
					LinkedList<String> photosOftheAlbum = map.remove(albumPath);
					photosOftheAlbum.add(path);
					map.put(albumPath, photosOftheAlbum);
				} else {
					LinkedList<String> photosOftheAlbum = new LinkedList<String>();
					photosOftheAlbum.add(path);
					map.put(albumPath, photosOftheAlbum);
				}
			} while (c.moveToNext());
		}
		return map;
	}
}
