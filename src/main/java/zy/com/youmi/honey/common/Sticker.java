/*
 * Plain sticker data. Every field starts at zero, an empty string or false, so a sticker whose
 * fields were never filled has no null strings.
 */
package zy.com.youmi.honey.common;

/**
 * 一张贴纸：所属大类（father）、小类（son），缩略图 pasterUrl、大图 pictureUrl；
 * isNeedShare 为 true 时要先分享才能用。
 */
public class Sticker {
	public int pasterId = 0;
	public String pasterName = "";
	public String pasterUrl = "";
	public String pictureUrl = "";
	public int fatherId = 0;
	public String fatherName = "";
	public int sonId = 0;
	public String sonName = "";
	/** 使用（下载）次数 */
	public int useCount = 0;
	public boolean isNeedShare = false;
}
