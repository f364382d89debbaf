/*
 * Describes one menu entry (id, title, optional content, icon and selector resources, selected
 * flag) and holds the id constants for each menu. The ids fall in separate ranges: 200s for the
 * left menu, 300s for the top menu, 400s for chat-room extras and 2000s for tabs, so no value
 * repeats across menus.
 */
package com.velvatra.honey.common;

public class MenuInfo {

	public int id = 0;
	public String title = "";
	public String content = "";
	public int selectorId = 0;
	/**
	 * No constructor sets this: it starts false and callers change it.
	 */
	public boolean isSelected = false;

	public int iconResId = 0;
	// Top menu
	public final static int TOPMENU_SUBMIT = 300;
	public final static int TOPMENU_RANDOMCHAT = 301;
	public final static int TOPMENU_PUBLICDYNAMIC = 302;
	public final static int TOPMENU_SEARCH = 303;
	public final static int TOPMENU_ADDCONTACT = 304;
	public final static int TOPMENU_FLYSOMEWHERE = 305;
	public final static int TOPMENU_REFRESH = 306;
	public final static int TOPMENU_ALBUM = 307;
	public final static int TOPMENU_SHARE = 308;
	public final static int TOPMENU_REPORT = 309;
	public final static int TOPMENU_BLOCK = 310;
	public final static int TOPMENU_GOINVISIBLE = 311;
	public final static int TOPMENU_CHANGEACCOUNT = 312;
	public final static int TOPMENU_LOGOUT = 313;
	public final static int TOPMENU_RANDOMCHAT_HISTORY = 314;
	public final static int TOPMENU_RANDOMCHAT_RESTART = 315;
	public final static int TOPMENU_DELETE = 316;
	public final static int TOPMENU_CLEARALLUNREAD = 317;
	public final static int TOPMENU_BLOCKANDDELETE = 318;
	public final static int TOPMENU_USERPRIOFILE = 319;
	public final static int TOPMENU_FAVORITEUSER = 320;
	public final static int TOPMENU_CANCELFAVORITEUSER = 321;
	public final static int TOPMENU_FILTER = 322;
	public final static int TOPMENU_SETTING = 323;
	public final static int TOPMENU_CANCELREPLY = 324;
	public final static int TOPMENU_ONEKEYREPORT = 325;
	public final static int TOPMENU_REMARK = 326;
	public final static int TOPMENU_CONTACT = 327;
	public final static int TOPMENU_NEXT = 328;
	public final static int TOPMENU_FAVE = 329;
	public final static int TOPMENU_INFO = 330;
	public final static int TOPMENU_SAVE = 331;
	/**
	 * TOPMENU_ALL is 335 and TOPMENU_MORE is 334, and 332 and 333 are not defined here, so a new
	 * top-menu id must avoid every listed value.
	 */
	public final static int TOPMENU_ALL = 335;
	public final static int TOPMENU_MORE = 334;


	// LEFT menu
	public final static int LEFTMENU_NULL = 200;
	public final static int LEFTMENU_MYPROFILE = 201;
	public final static int LEFTMENU_RANDOMCHAT = 202;
	public final static int LEFTMENU_EXPLORE = 203;
	public final static int LEFTMENU_CHATS = 204;
	public final static int LEFTMENU_CONTACTS = 205;
	public final static int LEFTMENU_FEED = 206;
	public final static int LEFTMENU_SETTINGS = 207;

	// Tab menu
	public final static int TABMENU_EXPLORE = 2001;
	public final static int TABMENU_CHATS = 2002;
	public final static int TABMENU_RANDOMCHAT = 2003;
	public final static int TABMENU_FEED = 2004;
	public final static int TABMENU_MYPROFILE = 2005;
	public final static int TABMENU_DYNAMICCREATE = 2006;
	public final static int TABMENU_HOME = 2007;

	// ChatRoom
	public final static int FRAGMENT_CHATROOM_MOREMENU_CAMERA = 401;// 拍照
	public final static int FRAGMENT_CHATROOM_MOREMENU_ALBUM = 402;// 打开相册
	public final static int FRAGMENT_CHATROOM_MOREMENU_PHONECONTACTS = 403;// 手机联系人
	public final static int FRAGMENT_CHATROOM_MOREMENU_LOCATION = 404;// 地理位置

	/**
	 * The second argument is stored as title, not content; only the four-argument form with two
	 * strings sets content.
	 */
	public MenuInfo(int id, String content) {
		this.id = id;
		this.title = content;
	}

	// Tab menu
	public MenuInfo(int id, String content, int iconResId) {
		this.id = id;
		this.title = content;
		this.iconResId = iconResId;
	}

	// Tab menu
	public MenuInfo(int id, String content, int iconResId, int selectorResId) {
		this.id = id;
		this.title = content;
		this.iconResId = iconResId;
		this.selectorId = selectorResId;
	}


	/**
	 * Unlike the other constructors, this one takes title and content as separate arguments.
	 */
	public MenuInfo(int id, String title, String content, int iconResId) {
		this.id = id;
		this.content = content;
		this.title = title;
		this.iconResId = iconResId;

	}

	/**
	 * The only accessor; every other field is public and read directly.
	 */
	public int getId() {
		return id;
	}


}
