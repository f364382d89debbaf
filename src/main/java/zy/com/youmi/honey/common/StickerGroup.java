/*
 * Holds one sticker category: id, name and a subcategory list that starts empty rather than null.
 */
package zy.com.youmi.honey.common;

import java.util.ArrayList;

/**
 * 贴纸大类：贴纸库的一页，下分若干小类。
 */
public class StickerGroup {
	public int groupId = 0;
	public String groupName = "";
	public ArrayList<StickerSonGroup> stickerSonList = new ArrayList<StickerSonGroup>();
}
