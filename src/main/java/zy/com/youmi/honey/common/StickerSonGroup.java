/*
 * Holds one sticker subcategory: id, name and a sticker list that starts empty.
 */
package zy.com.youmi.honey.common;

import java.util.ArrayList;

/**
 * 贴纸小类：一个小类下的贴纸。
 */
public class StickerSonGroup {
	public int sonId = 0;
	public String sonName = "";
	public ArrayList<Sticker> stickerList = new ArrayList<Sticker>();
}
