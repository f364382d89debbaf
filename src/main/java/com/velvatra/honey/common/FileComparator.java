/*
 * Sorts file lists in place by last-modified time: updateSort puts the newest first, for File or
 * MediaFile lists, and updatedownSort puts the oldest first.
 */
package com.velvatra.honey.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 对文件进行排序
 */
public class FileComparator {
	public static void updateSort(List<File> tempList) {
		Comparator<File> comp = new dateComparator();
		Collections.sort(tempList, comp);
	}

	public static void updatedownSort(List<File> tempList) {
		Comparator<File> cp = new datedownComparator();
		Collections.sort(tempList, cp);
	}
	
	public static void updateSort(ArrayList<MediaFile> tempList) {
		Comparator<MediaFile> comp = new dateComparatorForMedia();
		Collections.sort(tempList, comp);
	}

	// 根据文件修改时间进行降序排序
	private static class dateComparator implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {
			// Example: times 100 and 200 give 100 - 200 < 0, so 1 is returned and the older file
			// goes after the newer one.
			return o1.lastModified() - o2.lastModified() < 0 ? 1 : (o1
					.lastModified() - o2.lastModified() == 0 ? 0 : -1);
		}
	}

	private static class dateComparatorForMedia implements Comparator<MediaFile> {
		@Override
		public int compare(MediaFile f1, MediaFile f2) {
			// Each comparison builds File objects from the paths and asks the file system for
			// their times; a missing file reports 0 and so sorts last.
			File o1 = new File(f1.path);
			File o2 = new File(f2.path);
			return o1.lastModified() - o2.lastModified() < 0 ? 1 : (o1
					.lastModified() - o2.lastModified() == 0 ? 0 : -1);
		}
	}
	
	// 根据文件修改时间进行升序排序
	private static class datedownComparator implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {
			return o1.lastModified() - o2.lastModified() < 0 ? -1 : (o1
					.lastModified() - o2.lastModified() == 0 ? 0 : 1);
		}
	}
}
