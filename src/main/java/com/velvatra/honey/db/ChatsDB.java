/*
 * Keeps the signed-in user's conversation list and message history in a local SQLite file, reached
 * through one shared instance. CHATSBOX holds one summary row per conversation partner: last
 * content, date, unread count and send state. CHATROOMBOX holds the individual messages. Every
 * query and write is scoped by an ownerId taken from ResourceManager.mMyProfile.userId, so that
 * profile must be loaded before most calls; only queryChatsNewMsgCount(Context) loads it itself.
 * Rows are read back by column position, so the CREATE TABLE column order and the getString/getInt
 * indexes must stay in step, and deleting a conversation summary also deletes its messages.
 */
package com.velvatra.honey.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvatra.honey.chat.ChatMessagetoXML;
import com.velvatra.honey.chat.ChatMsgEntity;
import com.velvatra.honey.chat.PrivateChat;
import com.velvatra.honey.common.Channel;
import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.SharedPreferencesUtils;
import com.velvatra.honey.common.UserProfile;
import com.velvatra.honey.common.Util;

import java.io.File;
import java.util.ArrayList;

public class ChatsDB {
	/**
	 * Declared volatile so the unlocked read in instance() sees a fully built object once createDb
	 * has published it.
	 */
	private static volatile ChatsDB	_instance	= null;
	private SQLiteDatabase	db			= null;

	/**
	 * Creates the directory, runs Util.checkChatDB, opens or creates chatsdb.db and then creates
	 * both tables. If the handle is not open, it only logs and no tables are created.
	 */
	private ChatsDB() {
		// The directory has to exist before openOrCreateDatabase, because SQLite does not create
		// missing parent directories for a database file.
		File boxFile = new File(ResourceManager.DBDIR_PATH);
		if (!boxFile.exists()) {
			boxFile.mkdirs();
		}

		Util.checkChatDB();

		final String dbpath = ResourceManager.DBDIR_PATH + "/" + "chatsdb.db";

		db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

		if (!db.isOpen()) {
			Log.e("DB", "Init sqlite3 failed");
		} else {
			// Readers rely on these positions: 0 id, 1 ownerId, 2 userId, 3 nickname, 4
			// profileThumb, 5 content, 6 date, 7 newmsgcount, 8 lastMsgSendState, 9 type. IF NOT
			// EXISTS leaves an existing table's schema untouched, so adding a column here will not
			// change a file that already exists. There is no key, so nothing stops two rows for
			// the same owner and partner.
			final String createtable = "CREATE TABLE IF NOT EXISTS CHATSBOX(" + "id TEXT,"
					+ "ownerId TEXT," + "userId TEXT,"
					+ "nickname TEXT," + "profileThumb TEXT," + "content TEXT,"
					+ "date TEXT,"
					+ "newmsgcount INTEGER," + "lastMsgSendState INTEGER,"
					+ "type TEXT)";

			execSql(createtable);

			// Positions run 0 id through 7 type, then 8 profileUrl, 9 voiceLength, 10 photoUrl, 11
			// msgForm, 12 sendstate, 13 unsend_content, 14 thumbUrl, 15-17 the other user's id,
			// nick and thumb, and 18-20 the three system_Notification columns. For channel message
			// types, columns 18-20 hold the channel id, thumb and name instead.
			final String table_chatroom = "CREATE TABLE IF NOT EXISTS CHATROOMBOX("
					+ "id TEXT," + "ownerId TEXT," + "userId TEXT,"
					+ "nickname TEXT," + "profileThumb TEXT," + "content TEXT," + "date TEXT," + "type TEXT," + "profileUrl TEXT,"
					+ "voiceLength TEXT," + "photoUrl TEXT," + "msgForm INTEGER," + "sendstate INTEGER," + "unsend_content TEXT,"
					+ "thumbUrl TEXT," + "otherUserId TEXT," + "otherUserNick TEXT," + "otherUserProfileThumb TEXT,"
					+ "system_NotificationDynamicId TEXT," + "system_NotificationThumbUrl TEXT,"
					+ "system_Notificationtext TEXT)";

			execSql(table_chatroom);
		}
	}

	/**
	 * Checks again under the class lock, so two threads that both saw null in instance() still
	 * build only one ChatsDB.
	 */
	private static synchronized void createDb() {
		if (_instance == null)
			_instance = new ChatsDB();
	}

	/**
	 * Reads the volatile field once into a local. After creation it returns without taking any
	 * lock.
	 */
	public static ChatsDB instance() {
		ChatsDB inst = _instance;
		if (inst == null) {
			synchronized (ChatsDB.class) {
				createDb();
				inst = _instance;
			}
		}
		return inst;
	}

	/**
	 * Drops the cached instance so the next constructor reopens the file and runs Util.checkChatDB
	 * again. The previous db handle is closed first.
	 */
	public static synchronized ChatsDB createNew() {
		if (_instance != null && _instance.db != null)
			_instance.db.close();
		// Clearing the field first is required, because createDb builds a new instance only when
		// _instance is null.
		_instance = null;
		createDb();
		return _instance;
	}

	/**
	 * Does nothing for a null or empty statement or a closed handle. A SQLException is logged and
	 * swallowed, so the delete methods that go through here return true even when the statement
	 * failed. Bind arguments go through execSQL, so values are never spliced into the SQL text.
	 */
	private final void execSql(String sql, Object... bindArgs) {
		if (sql == null || sql.length() == 0)
			return;

		try {
			if (db != null && db.isOpen())
				db.execSQL(sql, bindArgs);
		} catch (final SQLException e) {
			Log.e("DB", e.getMessage());
		}
	}

	/**
	 * Sums the unread counts in column 7 over all of the owner's summary rows, except rows whose
	 * userId equals MainParameter.SYSTEM_ID. Example: counts 3 and 2 plus a SYSTEM_ID row with 5
	 * give 5. This is an exact match, unlike queryChats, which filters with isSystemNoticeId.
	 */
	public int queryChatsNewMsgCount(Context context) {
		// Lazily builds the profile from the stored login id. This is the only method here that
		// fills ResourceManager.mMyProfile.
		if (ResourceManager.mMyProfile == null) {
			String userId = SharedPreferencesUtils.getLoginUserId(context);
			ResourceManager.mMyProfile = new UserProfile();
			UserProfileDB.instance().queryUserProfile(userId, ResourceManager.mMyProfile);
		}

		// An empty profile userId means there is no owner to scope by, so 0 is returned without
		// querying.
		if (ResourceManager.mMyProfile == null || ResourceManager.mMyProfile.userId.length() == 0)
			return 0;

		String sql = "SELECT * FROM CHATSBOX WHERE ownerId=?";

		final Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(ResourceManager.mMyProfile.userId) });

		final int cnt = cur.getCount();
		int count = 0;

		// On an empty cursor moveToFirst fails, but the loop runs cnt = 0 times, so no column is
		// read.
		cur.moveToFirst();
		for (int i = 0; i < cnt; i++) {

			String userId = cur.getString(2);
			if (!userId.equals(MainParameter.SYSTEM_ID)) {
				count += cur.getInt(7);
			}
			cur.moveToNext();
		}

		cur.close();
		return count;
	}

	/**
	 * Returns column 7 of the first row for this partner, or 0 when userId is null or empty or no
	 * row matches. Unlike the overload above, it does not load the profile, so mMyProfile must
	 * already be set.
	 */
	public int queryChatsNewMsgCount(Context context, String userId) {
		int count = 0;
		if (userId != null && userId.length() != 0) {
			String sql = "SELECT * FROM CHATSBOX WHERE ownerId=? AND userId=?";

			final Cursor cur = db.rawQuery(sql,
					new String[] { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(userId) });
			final int cnt = cur.getCount();

			cur.moveToFirst();
			if (cnt > 0)
				count = cur.getInt(7);

			cur.close();
		}

		return count;
	}

	/**
	 * Clears the list and refills it with the owner's conversations, newest first. date is TEXT,
	 * so DESC compares strings: "2024-05-01" sorts above "2024-04-30", but a non-fixed-width
	 * format would not sort by time.
	 */
	public void queryChats(ArrayList<PrivateChat> list) {
		// The list is cleared only after this guard passes, so on an early return the caller's
		// list keeps its old contents.
		if (list == null || ResourceManager.mMyProfile == null || ResourceManager.mMyProfile.userId.length() == 0)
			return;

		list.clear();

		String sql = "SELECT * FROM CHATSBOX WHERE ownerId=? ORDER BY date DESC";

		final Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(ResourceManager.mMyProfile.userId) });
		final int cnt = cur.getCount();

		cur.moveToFirst();

		for (int i = 0; i < cnt; i++) {
			// System-notice rows are left out of the list, but the cursor still advances below, so
			// the row count stays in step.
			if (MainParameter.isSystemNoticeId(cur.getString(2))) {
				// skip system notice
			} else {
				PrivateChat mPrivateChat = new PrivateChat();
				mPrivateChat.id = cur.getString(0);
				mPrivateChat.userId = cur.getString(2);
				mPrivateChat.nickname = cur.getString(3);
				mPrivateChat.profileThumb = cur.getString(4);
				mPrivateChat.content = cur.getString(5);
				mPrivateChat.date = cur.getString(6);
				mPrivateChat.newmsgcount = cur.getInt(7);
				mPrivateChat.lastMsgSendState = cur.getInt(8);
				mPrivateChat.type = cur.getString(9);

				list.add(mPrivateChat);
			}
			cur.moveToNext();
		}

		cur.close();
	}

	/**
	 * Copies the matching row into the caller's object. If several rows match, the last one wins.
	 * If none match, the object is left unchanged.
	 */
	public void queryChats(String userId, PrivateChat mPrivateChat) {
		String sql = "SELECT * FROM CHATSBOX WHERE ownerId=? AND userId=?";

		final Cursor cur = db.rawQuery(sql,
				new String[] { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(userId) });
		final int cnt = cur.getCount();

		cur.moveToFirst();

		for (int i = 0; i < cnt; i++) {
			mPrivateChat.id = cur.getString(0);
			mPrivateChat.userId = cur.getString(2);
			mPrivateChat.nickname = cur.getString(3);
			mPrivateChat.profileThumb = cur.getString(4);
			mPrivateChat.content = cur.getString(5);
			mPrivateChat.date = cur.getString(6);
			mPrivateChat.newmsgcount = cur.getInt(7);
			mPrivateChat.lastMsgSendState = cur.getInt(8);
			mPrivateChat.type = cur.getString(9);

			cur.moveToNext();
		}

		cur.close();
	}

	/**
	 * Returns false for null or feed-notify items. Otherwise it inserts a new row and returns true
	 * without checking insert's result, which is -1 on failure. ownerId comes from the current
	 * profile, not from the chat object. No check for an existing row is made, so pair this with
	 * isExist or updateChat.
	 */
	public boolean addChat(PrivateChat mPrivateChat) {
		if (mPrivateChat == null || mPrivateChat.type.equals(ChatMessagetoXML.TYPE_NEW_FEED_NOTIFY))
			return false;

		final ContentValues fields = new ContentValues();

		fields.put("id", mPrivateChat.id);
		fields.put("ownerId", ResourceManager.mMyProfile.userId);
		fields.put("userId", mPrivateChat.userId);
		fields.put("nickname", mPrivateChat.nickname);
		fields.put("profileThumb", mPrivateChat.profileThumb);
		fields.put("content", mPrivateChat.content);
		fields.put("date", mPrivateChat.date);
		fields.put("newmsgcount", mPrivateChat.newmsgcount);
		fields.put("lastMsgSendState", mPrivateChat.lastMsgSendState);
		fields.put("type", mPrivateChat.type);

		db.insert("CHATSBOX", null, fields);

		return true;
	}

	/**
	 * Clears both the owner's summaries and, through deleteAllChatNotes, all of the owner's
	 * messages.
	 */
	public boolean deleteAllChats() {
		String sql = "DELETE FROM CHATSBOX WHERE ownerId=?";
		execSql(sql, String.valueOf(ResourceManager.mMyProfile.userId));

		// notes
		deleteAllChatNotes();

		return true;
	}

	/**
	 * Removes one partner's summary row and then that partner's messages in CHATROOMBOX.
	 */
	public boolean deleteChat(String userId) {
		String sql = "DELETE FROM CHATSBOX WHERE ownerId=? AND userId=?";
		execSql(sql, String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(userId));

		// notes
		deleteChatNotes(userId);

		return true;
	}

	/**
	 * Only the summary row is changed. Message rows are renamed separately by
	 * updateChatNotesUserInfo.
	 */
	public void updateChatUserInfo(PrivateChat mPrivateChat) {
		ContentValues fields = new ContentValues();
		fields.put("nickname", mPrivateChat.nickname);
		fields.put("profileThumb", mPrivateChat.profileThumb);
		// where
		String whereClause = "ownerId=?" + " and userId=?";
		String[] whereArgs = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(mPrivateChat.userId) };

		db.update("CHATSBOX", fields, whereClause, whereArgs); // 返回修改的记录条数
	}

	/**
	 * Zeroes the unread count of every summary the owner has, system rows included.
	 */
	public void clearChatNewMsgCount() {
		ContentValues fields = new ContentValues();
		fields.put("newmsgcount", 0);
		// where
		String whereClause = "ownerId=?";
		String[] whereArgs = { String.valueOf(ResourceManager.mMyProfile.userId) };

		db.update("CHATSBOX", fields, whereClause, whereArgs); // 返回修改的记录条数
	}

	/**
	 * Rewrites the last-message fields of an existing summary and leaves id, nickname and thumb
	 * alone. If no row matches, update changes 0 rows and nothing is inserted.
	 */
	public void updateChat(PrivateChat mPrivateChat) {
		if (mPrivateChat == null || mPrivateChat.type.equals(ChatMessagetoXML.TYPE_NEW_FEED_NOTIFY))
			return;

		ContentValues fields = new ContentValues();
		fields.put("content", mPrivateChat.content);
		fields.put("date", mPrivateChat.date);
		fields.put("newmsgcount", mPrivateChat.newmsgcount);
		fields.put("lastMsgSendState", mPrivateChat.lastMsgSendState);
		fields.put("type", mPrivateChat.type);

		// where
		String whereClause = "ownerId=?" + " and userId=?";
		String[] whereArgs = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(mPrivateChat.userId) };

		db.update("CHATSBOX", fields, whereClause, whereArgs); // 返回修改的记录条数
	}

	/**
	 * Sets the count to the given value rather than adding to it. Pass the new total.
	 */
	public void updateChatNewMsgCount(String userId, int newmsgcount) {
		ContentValues fields = new ContentValues();
		fields.put("newmsgcount", newmsgcount);
		// where
		String whereClause = "ownerId=?" + " and userId=?";
		String[] whereArgs = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(userId) };

		db.update("CHATSBOX", fields, whereClause, whereArgs); // 返回修改的记录条数
	}

	/**
	 * Unlike updateChat, this leaves date and newmsgcount as they are, so the conversation keeps
	 * its place in the date-ordered list from queryChats.
	 */
	public void updateChatContent(PrivateChat mPrivateChat) {
		ContentValues fields = new ContentValues();
		fields.put("content", mPrivateChat.content);
		fields.put("lastMsgSendState", mPrivateChat.lastMsgSendState);
		fields.put("type", mPrivateChat.type);
		// where
		String whereClause = "ownerId=?" + " and userId=?";
		String[] whereArgs = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(mPrivateChat.userId) };

		db.update("CHATSBOX", fields, whereClause, whereArgs); // 返回修改的记录条数
	}

	/**
	 * A null or empty id answers false without querying. Otherwise it only counts the matching
	 * rows.
	 */
	public boolean isExist(String userId) {
		if (userId == null || userId.length() == 0)
			return false;

		boolean ret = false;
		String sql = "SELECT * FROM CHATSBOX WHERE ownerId=? AND userId=?";

		final Cursor cur = db.rawQuery(sql,
				new String[] { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(userId) });
		final int cnt = cur.getCount();
		cur.close();

		if (cnt > 0)
			ret = true;
		return ret;
	}

	/**
	 * There is no null guard here. String.valueOf turns a null userId into the text "null", so it
	 * is bound as that string and not as SQL NULL.
	 */
	public boolean isChatNotesExist(String userId) {
		String sql = "SELECT * FROM CHATROOMBOX WHERE ownerId=? AND userId=?";

		final Cursor cur = db.rawQuery(sql,
				new String[] { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(userId) });
		final int cnt = cur.getCount();
		if (cnt == 0) {
			cur.close();
			return false;
		}

		cur.close();
		return true;
	}

	/**
	 * Returns null only for an empty userId. Otherwise it returns a new entity even when no row
	 * matched, with its fields at their defaults. If several rows match, the last one wins.
	 */
	public ChatMsgEntity queryChatNote(String userId, String id) {
		ChatMsgEntity mChatMsgEntity = null;
		if (userId == null || userId.length() == 0)
			return mChatMsgEntity;

		String sql = "SELECT * FROM CHATROOMBOX WHERE ownerId=? AND userId=? AND id=?";

		final Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(ResourceManager.mMyProfile.userId),
				String.valueOf(userId), String.valueOf(id) });
		final int cnt = cur.getCount();

		cur.moveToFirst();

		mChatMsgEntity = new ChatMsgEntity();

		for (int i = 0; i < cnt; i++) {

			mChatMsgEntity.id = cur.getString(0);
			mChatMsgEntity.userId = cur.getString(2);
			mChatMsgEntity.nickname = cur.getString(3);
			mChatMsgEntity.profileThumb = cur.getString(4);
			mChatMsgEntity.content = cur.getString(5);
			mChatMsgEntity.date = cur.getString(6);
			mChatMsgEntity.type = cur.getString(7);
			mChatMsgEntity.profileUrl = cur.getString(8);
			mChatMsgEntity.voiceLength = cur.getString(9);
			mChatMsgEntity.photoUrl = cur.getString(10);
			mChatMsgEntity.msgForm = cur.getInt(11);
			mChatMsgEntity.sendstate = cur.getInt(12);
			mChatMsgEntity.unsend_content = cur.getString(13);
			mChatMsgEntity.thumbUrl = cur.getString(14);
			mChatMsgEntity.otherUserId = cur.getString(15);
			mChatMsgEntity.otherUserNick = cur.getString(16);
			mChatMsgEntity.otherUserProfileThumb = cur.getString(17);

			// For these five channel types, columns 18-20 are read back as channel data, mirroring
			// how addChatNotes stores them. All other types read the notification fields.
			if (ChatMessagetoXML.TYPE_CHANNEL_PASS_NOTIFY.equals(mChatMsgEntity.type)
					|| ChatMessagetoXML.TYPE_CHANNEL_REJECT_NOTIFY.equals(mChatMsgEntity.type)
					|| ChatMessagetoXML.TYPE_CHANNEL_JOIN_NOTIFY.equals(mChatMsgEntity.type)
					|| ChatMessagetoXML.TYPE_INVITE_CHANNEL.equals(mChatMsgEntity.type)
					|| ChatMessagetoXML.TYPE_CHANNEL_MANAGER_NOTIFY.equals(mChatMsgEntity.type)) {
				mChatMsgEntity.channel = new Channel();
				try {
					// A null or non-numeric stored value throws inside Integer.valueOf and is
					// caught, leaving channelId at its default.
					mChatMsgEntity.channel.channelId = Integer.valueOf(cur.getString(18));
				} catch (Exception e) {
				}
				mChatMsgEntity.channel.thumbUrl = cur.getString(19);
				mChatMsgEntity.channel.name = cur.getString(20);

			} else {
				mChatMsgEntity.system_NotificationDynamicId = cur.getString(18);
				mChatMsgEntity.system_NotificationThumbUrl = cur.getString(19);
				mChatMsgEntity.system_Notificationtext = cur.getString(20);
			}

			cur.moveToNext();
		}

		cur.close();

		return mChatMsgEntity;
	}

	/**
	 * Keeps the cursor order, the same as passing order=false.
	 */
	public void queryChatNotes(String userId, ArrayList<ChatMsgEntity> list) {
		queryChatNotes(userId, list, false);
	}

	/**
	 * With order true, each row is inserted at index 0, so cursor rows A,B,C become [C,B,A]. With
	 * false they stay [A,B,C]. There is no ORDER BY, so the base order is whatever SQLite returns.
	 */
	public void queryChatNotes(String userId, ArrayList<ChatMsgEntity> list, boolean order) {

		if (list == null)
			return;

		list.clear();

	    String sql = "SELECT * FROM CHATROOMBOX WHERE ownerId=? AND userId=?";
		final Cursor cur = db.rawQuery(sql,
				new String[] { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(userId) });
		final int cnt = cur.getCount();

		cur.moveToFirst();

		for (int i = 0; i < cnt; i++) {

			ChatMsgEntity mChatMsgEntity = new ChatMsgEntity();

			mChatMsgEntity.id = cur.getString(0);
			mChatMsgEntity.userId = cur.getString(2);
			mChatMsgEntity.nickname = cur.getString(3);
			mChatMsgEntity.profileThumb = cur.getString(4);
			mChatMsgEntity.content = cur.getString(5);
			mChatMsgEntity.date = cur.getString(6);
			mChatMsgEntity.type = cur.getString(7);
			mChatMsgEntity.profileUrl = cur.getString(8);
			mChatMsgEntity.voiceLength = cur.getString(9);
			mChatMsgEntity.photoUrl = cur.getString(10);
			mChatMsgEntity.msgForm = cur.getInt(11);
			mChatMsgEntity.sendstate = cur.getInt(12);
			mChatMsgEntity.unsend_content = cur.getString(13);
			mChatMsgEntity.thumbUrl = cur.getString(14);
			mChatMsgEntity.otherUserId = cur.getString(15);
			mChatMsgEntity.otherUserNick = cur.getString(16);
			mChatMsgEntity.otherUserProfileThumb = cur.getString(17);

			if (ChatMessagetoXML.TYPE_CHANNEL_PASS_NOTIFY.equals(mChatMsgEntity.type)
					|| ChatMessagetoXML.TYPE_CHANNEL_REJECT_NOTIFY.equals(mChatMsgEntity.type)
					|| ChatMessagetoXML.TYPE_CHANNEL_JOIN_NOTIFY.equals(mChatMsgEntity.type)
					|| ChatMessagetoXML.TYPE_INVITE_CHANNEL.equals(mChatMsgEntity.type)
					|| ChatMessagetoXML.TYPE_CHANNEL_MANAGER_NOTIFY.equals(mChatMsgEntity.type)) {
				mChatMsgEntity.channel = new Channel();
				try {
					mChatMsgEntity.channel.channelId = Integer.valueOf(cur.getString(18));
				} catch (Exception e) {
				}
				mChatMsgEntity.channel.thumbUrl = cur.getString(19);
				mChatMsgEntity.channel.name = cur.getString(20);

			} else {
				mChatMsgEntity.system_NotificationDynamicId = cur.getString(18);
				mChatMsgEntity.system_NotificationThumbUrl = cur.getString(19);
				mChatMsgEntity.system_Notificationtext = cur.getString(20);
			}

			if (order) {
				list.add(0, mChatMsgEntity);
			} else {
				list.add(mChatMsgEntity);
			}
			cur.moveToNext();
		}

		cur.close();
	}

	/**
	 * Reports true without querying when userId is null or empty.
	 */
	public boolean isChatEmpty(String userId) {
		boolean chatIsEmpty = true;
		if (userId != null && userId.length() != 0) {
			String sql = "SELECT * FROM CHATROOMBOX WHERE ownerId=? AND userId=?";
			final Cursor cur = db.rawQuery(sql,
					new String[] { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(userId) });
			final int cnt = cur.getCount();
			cur.close();
			if (cnt != 0) {
				chatIsEmpty = false;
			}
		}

		return chatIsEmpty;
	}

	/**
	 * Page 1 holds the last pageSize rows of the cursor, and higher pages reach earlier rows. The
	 * list is not cleared, so each page is prepended to what it already holds. Returns true once
	 * the page reached row 0. With cnt=25 and pageSize=10, pageNum=4 gives start=0 and end=0, so
	 * no rows are read and the result is true.
	 */
	public boolean queryChatNotes(String userId, ArrayList<ChatMsgEntity> list, int pageSize, int pageNum) {
		if (list == null)
			list = new ArrayList<ChatMsgEntity>();

		String sql = "SELECT * FROM CHATROOMBOX WHERE ownerId=? AND userId=?";

		final Cursor cur = db.rawQuery(sql,
				new String[] { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(userId) });
		final int cnt = cur.getCount();
		// Worked example: cnt=25, pageSize=10, pageNum=1 gives start=25 and end=15, so the loop
		// reads ten rows. pageNum=3 gives start=5 and end=0, so it reads five rows.
		int start = Math.max(0, cnt - (pageNum - 1) * pageSize);
		int end = Math.max(0, start - pageSize);

		// Rows are read backward from row start - 1. Each one is inserted at index 0, so the page
		// ends up in cursor order. The loop runs start - end times.
		cur.moveToPosition(start - 1);

		for (int i = start; i > end; --i) {

			ChatMsgEntity mChatMsgEntity = new ChatMsgEntity();

			mChatMsgEntity.id = cur.getString(0);
			mChatMsgEntity.userId = cur.getString(2);
			mChatMsgEntity.nickname = cur.getString(3);
			mChatMsgEntity.profileThumb = cur.getString(4);
			mChatMsgEntity.content = cur.getString(5);
			mChatMsgEntity.date = cur.getString(6);
			mChatMsgEntity.type = cur.getString(7);
			mChatMsgEntity.profileUrl = cur.getString(8);
			mChatMsgEntity.voiceLength = cur.getString(9);
			mChatMsgEntity.photoUrl = cur.getString(10);
			mChatMsgEntity.msgForm = cur.getInt(11);
			mChatMsgEntity.sendstate = cur.getInt(12);
			mChatMsgEntity.unsend_content = cur.getString(13);
			mChatMsgEntity.thumbUrl = cur.getString(14);
			mChatMsgEntity.otherUserId = cur.getString(15);
			mChatMsgEntity.otherUserNick = cur.getString(16);
			mChatMsgEntity.otherUserProfileThumb = cur.getString(17);

			if (ChatMessagetoXML.TYPE_CHANNEL_PASS_NOTIFY.equals(mChatMsgEntity.type)
					|| ChatMessagetoXML.TYPE_CHANNEL_REJECT_NOTIFY.equals(mChatMsgEntity.type)
					|| ChatMessagetoXML.TYPE_CHANNEL_JOIN_NOTIFY.equals(mChatMsgEntity.type)
					|| ChatMessagetoXML.TYPE_INVITE_CHANNEL.equals(mChatMsgEntity.type)
					|| ChatMessagetoXML.TYPE_CHANNEL_MANAGER_NOTIFY.equals(mChatMsgEntity.type)) {
				mChatMsgEntity.channel = new Channel();
				try {
					mChatMsgEntity.channel.channelId = Integer.valueOf(cur.getString(18));
				} catch (Exception e) {
				}
				mChatMsgEntity.channel.thumbUrl = cur.getString(19);
				mChatMsgEntity.channel.name = cur.getString(20);

			} else {
				mChatMsgEntity.system_NotificationDynamicId = cur.getString(18);
				mChatMsgEntity.system_NotificationThumbUrl = cur.getString(19);
				mChatMsgEntity.system_Notificationtext = cur.getString(20);
			}

			list.add(0, mChatMsgEntity);
			cur.moveToPrevious();
		}
		cur.close();
		// True means no earlier rows remain. For example cnt=25, pageSize=10, pageNum=2 gives
		// end=5 and returns false.
		return end == 0;
	}

	/**
	 * The row is stored under the userId argument, not the entity's own userId field. Null and
	 * feed-notify items are refused with false. The insert result is not checked.
	 */
	public boolean addChatNotes(String userId, ChatMsgEntity mChatMsgEntity) {

		if (mChatMsgEntity == null || mChatMsgEntity.type.equals(ChatMessagetoXML.TYPE_NEW_FEED_NOTIFY))
			return false;

		final ContentValues fields = new ContentValues();

		fields.put("id", mChatMsgEntity.id);
		fields.put("ownerId", ResourceManager.mMyProfile.userId);
		fields.put("userId", userId);
		fields.put("nickname", mChatMsgEntity.nickname);
		fields.put("profileThumb", mChatMsgEntity.profileThumb);
		fields.put("content", mChatMsgEntity.content);
		fields.put("date", mChatMsgEntity.date);
		fields.put("type", mChatMsgEntity.type);
		fields.put("profileUrl", mChatMsgEntity.profileUrl);
		fields.put("voiceLength", mChatMsgEntity.voiceLength);
		fields.put("photoUrl", mChatMsgEntity.photoUrl);
		fields.put("msgForm", mChatMsgEntity.msgForm);
		fields.put("sendstate", mChatMsgEntity.sendstate);
		fields.put("unsend_content", mChatMsgEntity.unsend_content);
		fields.put("thumbUrl", mChatMsgEntity.thumbUrl);
		fields.put("otherUserId", mChatMsgEntity.otherUserId);
		fields.put("otherUserNick", mChatMsgEntity.otherUserNick);
		fields.put("otherUserProfileThumb", mChatMsgEntity.otherUserProfileThumb);

		if (ChatMessagetoXML.TYPE_CHANNEL_PASS_NOTIFY.equals(mChatMsgEntity.type)
				|| ChatMessagetoXML.TYPE_CHANNEL_REJECT_NOTIFY.equals(mChatMsgEntity.type)
				|| ChatMessagetoXML.TYPE_CHANNEL_JOIN_NOTIFY.equals(mChatMsgEntity.type)
				|| ChatMessagetoXML.TYPE_INVITE_CHANNEL.equals(mChatMsgEntity.type)
				|| ChatMessagetoXML.TYPE_CHANNEL_MANAGER_NOTIFY.equals(mChatMsgEntity.type)) {
			// For channel types the entity's channel must be non-null. Its int channelId goes into
			// a TEXT column, and the readers parse it back with Integer.valueOf.
			fields.put("system_NotificationDynamicId", mChatMsgEntity.channel.channelId);
			fields.put("system_NotificationThumbUrl", mChatMsgEntity.channel.thumbUrl);
			fields.put("system_Notificationtext", mChatMsgEntity.channel.name);

		} else {
			fields.put("system_NotificationDynamicId", mChatMsgEntity.system_NotificationDynamicId);
			fields.put("system_NotificationThumbUrl", mChatMsgEntity.system_NotificationThumbUrl);
			fields.put("system_Notificationtext", mChatMsgEntity.system_Notificationtext);
		}

		db.insert("CHATROOMBOX", null, fields);

		return true;
	}

	// updates nickname and thumb of the notes received from this user
	public void updateChatNotesUserInfo(PrivateChat mPrivateChat) {
		ContentValues fields = new ContentValues();
		fields.put("nickname", mPrivateChat.nickname);
		fields.put("profileThumb", mPrivateChat.profileThumb);
		// where
		String whereClause = "ownerId=?" + " and userId=?" + " and msgForm=?";
		String[] whereArgs = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(mPrivateChat.userId), String.valueOf(ChatMsgEntity.FROMUSER) };

		db.update("CHATROOMBOX", fields, whereClause, whereArgs); // 返回修改的记录条数
	}

	/**
	 * Rows are matched by id, owner and the entity's userId. nickname, profileThumb, the
	 * other-user columns and columns 18-20 are not rewritten.
	 */
	public void updateChatNote(ChatMsgEntity mChatMsgEntity) {
		ContentValues fields = new ContentValues();
		fields.put("content", mChatMsgEntity.content);
		fields.put("date", mChatMsgEntity.date);
		fields.put("type", mChatMsgEntity.type);
		fields.put("profileUrl", mChatMsgEntity.profileUrl);
		fields.put("voiceLength", mChatMsgEntity.voiceLength);
		fields.put("photoUrl", mChatMsgEntity.photoUrl);
		fields.put("msgForm", mChatMsgEntity.msgForm);
		fields.put("sendstate", mChatMsgEntity.sendstate);
		fields.put("unsend_content", mChatMsgEntity.unsend_content);
		fields.put("thumbUrl", mChatMsgEntity.thumbUrl);

		// where
		String whereClause = "id=?" + " and ownerId=?" + " and userId=?";
		String[] whereArgs = { String.valueOf(mChatMsgEntity.id), String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(mChatMsgEntity.userId) };

		db.update("CHATROOMBOX", fields, whereClause, whereArgs); // 返回修改的记录条数
	}

	public void updateChatNoteSendstate(String id, int sendstate) {
		// The int is placed in the SQL as a quoted literal; INTEGER affinity stores '2' as the
		// number 2. The row is matched by id alone, so rows with that id under any owner change.
		String sql = "UPDATE CHATROOMBOX SET sendstate='" + sendstate + "' WHERE id=?";

		execSql(sql, String.valueOf(id));
	}

	/**
	 * Removes every message the owner has, across all partners. This is also called from
	 * deleteAllChats.
	 */
	public boolean deleteAllChatNotes() {
		String sql = "DELETE FROM CHATROOMBOX WHERE ownerId=?";

		execSql(sql, String.valueOf(ResourceManager.mMyProfile.userId));

		return true;
	}

	/**
	 * Removes one partner's messages but leaves that partner's CHATSBOX summary in place.
	 */
	public boolean deleteChatNotes(String userId) {
		String sql = "DELETE FROM CHATROOMBOX WHERE ownerId=? AND userId=?";

		execSql(sql, String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(userId));

		return true;
	}

	/**
	 * Removes a single message, matched by owner, message id and partner.
	 */
	public boolean deleteChatNote(String id, String userId) {
		String sql = "DELETE FROM CHATROOMBOX WHERE ownerId=? AND id=? AND userId=?";

		execSql(sql, String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(id), String.valueOf(userId));

		return true;
	}
}
