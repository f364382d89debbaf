/*
 * Stores the signed-in user's contacts and random-chat users in one SQLite file, tagging every row
 * with ownerId taken from ResourceManager.mMyProfile.userId so each account's rows stay apart. A
 * lazily created singleton owns the connection: its constructor removes older database files,
 * opens contactsdb_200.db and creates both tables if they are missing. Reads walk a cursor by
 * column position into UserProfile or RandomChatUserInfo objects, and writes go through
 * ContentValues inserts or execSql. The follow methods combine isContactExist,
 * queryContacts_isLike, addContact and deleteContact, using the type column to separate kinds of
 * contact rows.
 */
package com.velvatra.honey.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvatra.honey.chat.RandomChatUserInfo;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;

import java.io.File;
import java.util.ArrayList;

public class ContactsDB {

	/**
	 * Read without a lock in instance() and checked again under the class lock in createDb, so
	 * volatile makes a fully built object visible to other threads.
	 */
	private static volatile ContactsDB _instance = null;
	/**
	 * Query and insert methods use this directly without the isOpen check that execSql does, so
	 * they rely on the constructor having opened it.
	 */
	private SQLiteDatabase db = null;

	private ContactsDB() {

		// delete old database files
		File boxFile = new File(ResourceManager.DBDIR_PATH);
		if (!boxFile.exists()) {
			boxFile.mkdirs();
		}

		// Every construction removes the contactsdb, _108 and _109 files and their -journal files;
		// File.delete just returns false when a file is absent.
		String DatabasePath = ResourceManager.DBDIR_PATH + "/contactsdb.db";
		File delfile = new File(DatabasePath);
		delfile.delete();
		delfile = new File(DatabasePath + "-journal");
		delfile.delete();
		DatabasePath = ResourceManager.DBDIR_PATH + "/contactsdb_108.db";
		delfile = new File(DatabasePath);
		delfile.delete();
		delfile = new File(DatabasePath + "-journal");
		delfile.delete();
		DatabasePath = ResourceManager.DBDIR_PATH + "/contactsdb_109.db";
		delfile = new File(DatabasePath);
		delfile.delete();
		delfile = new File(DatabasePath + "-journal");
		delfile.delete();

		// The _200 file is never deleted here, so its rows survive both process restarts and
		// createNew.
		DatabasePath = ResourceManager.DBDIR_PATH + "/contactsdb_200.db";
		db = SQLiteDatabase.openOrCreateDatabase(DatabasePath, null);
		// If opening fails the tables are not created, and later execSql calls become no-ops.
		if (!db.isOpen()) {
			Log.e("DB", "Init sqlite3 failed");
			return;
		}

		// Cursor reads depend on this column order: ownerId 0, userId 1, nickname 2, profileThumb
		// 3, score 4, city 5, signature 6, isLike 7, type 8, createTime 9, userNote 10, grade 11,
		// photoMedal 12, fanMedal 13. There is no key or unique constraint, so repeated inserts
		// create duplicate rows.
		String sql = "CREATE TABLE IF NOT EXISTS CONTACTBOX(ownerId TEXT,userId TEXT,nickname TEXT,profileThumb TEXT,score INTEGER,city TEXT,signature TEXT,isLike INTEGER,type INTEGER,createTime TEXT,userNote TEXT,grade INTEGER,photoMedal INTEGER,fanMedal INTEGER)";
		execSql(sql);
		// Column positions: ownerId 0, userId 1, sessionId 2, nick 3, profileThumb 4, type 5,
		// signature 6, sex 7, age 8, isLike 9.
		sql = "CREATE TABLE IF NOT EXISTS RANDOMCHATUSERBOX(ownerId TEXT,userId TEXT,sessionId TEXT,nick TEXT,profileThumb TEXT,type TEXT,signature TEXT,sex INTEGER,age INTEGER,isLike INTEGER)";
		execSql(sql);

	}

	private synchronized static void createDb() {
		if (_instance == null) {
			_instance = new ContactsDB();
		}
	}

	public static ContactsDB instance() {
		if (_instance == null) {
			createDb();
		}
		return _instance;
	}

	/**
	 * Closes the current connection and builds a fresh singleton, which reruns the old-file
	 * cleanup and table creation; any caller still holding the old instance now has a closed
	 * database.
	 */
	public ContactsDB createNew() {
		ContactsDB old = _instance;
		if (old != null && old.db != null && old.db.isOpen()) {
			old.db.close();
		}
		_instance = null;
		createDb();
		return _instance;
	}

	/**
	 * Empty SQL or a closed database skips the statement, and an SQLException is only logged, so
	 * callers that return true get no failure signal.
	 */
	private final void execSql(String sql, Object... bindArgs) {
		if (sql == null || sql.length() == 0) {
			return;
		}
		if (db == null || !db.isOpen()) {
			return;
		}
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			Log.e("DB", e.getMessage());
		}
	}

	// ---------------------------------------------------------------------------------
	// random chat users

	public void queryRandomChatUsersTo(ArrayList<UserProfile> list) {
		if (list == null) {
			return;
		}
		// The list is cleared first, so its contents are replaced rather than appended to.
		list.clear();
		String sql = "SELECT * FROM RANDOMCHATUSERBOX WHERE ownerId=?";
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(ResourceManager.mMyProfile.userId) });
		// Looping by count makes an empty result add nothing even though moveToFirst returns
		// false.
		int cnt = cur.getCount();
		cur.moveToFirst();
		for (int i = 0; i < cnt; i++) {
			UserProfile mUserProfile = new UserProfile();
			// Only the profile fields are copied; sessionId (2) and type (5) are dropped.
			mUserProfile.userId = cur.getString(1);
			mUserProfile.nickname = cur.getString(3);
			mUserProfile.profileThumb = cur.getString(4);
			mUserProfile.signature = cur.getString(6);
			mUserProfile.sex = cur.getInt(7);
			mUserProfile.age = cur.getInt(8);
			mUserProfile.isLike = cur.getInt(9);

			list.add(mUserProfile);
			cur.moveToNext();
		}
		cur.close();

	}

	public void queryRandomChatUsers(ArrayList<RandomChatUserInfo> list) {
		if (list == null) {
			return;
		}
		list.clear();
		String sql = "SELECT * FROM RANDOMCHATUSERBOX WHERE ownerId=?";
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(ResourceManager.mMyProfile.userId) });
		int cnt = cur.getCount();
		cur.moveToFirst();
		for (int i = 0; i < cnt; i++) {
			RandomChatUserInfo mRandomChatUserInfo = new RandomChatUserInfo();
			mRandomChatUserInfo.userId = cur.getString(1);
			mRandomChatUserInfo.sessionId = cur.getString(2);
			mRandomChatUserInfo.nick = cur.getString(3);
			mRandomChatUserInfo.profileThumb = cur.getString(4);
			mRandomChatUserInfo.type = cur.getString(5);
			mRandomChatUserInfo.signature = cur.getString(6);
			mRandomChatUserInfo.sex = cur.getInt(7);
			mRandomChatUserInfo.age = cur.getInt(8);
			mRandomChatUserInfo.isLike = cur.getInt(9);

			list.add(mRandomChatUserInfo);
			cur.moveToNext();
		}
		cur.close();

	}

	/**
	 * The insert result is ignored and nothing prevents duplicates; isRandomChatUserExsit can be
	 * checked first.
	 */
	public boolean addRandomChatUser(RandomChatUserInfo mRandomChatUserInfo) {
		if (mRandomChatUserInfo == null) {
			return false;
		}
		ContentValues fields = new ContentValues();
		fields.put("ownerId", ResourceManager.mMyProfile.userId);
		fields.put("userId", mRandomChatUserInfo.userId);
		fields.put("sessionId", mRandomChatUserInfo.sessionId);
		fields.put("nick", mRandomChatUserInfo.nick);
		fields.put("profileThumb", mRandomChatUserInfo.profileThumb);
		fields.put("type", mRandomChatUserInfo.type);
		fields.put("signature", mRandomChatUserInfo.signature);
		fields.put("sex", mRandomChatUserInfo.sex);
		fields.put("age", mRandomChatUserInfo.age);
		fields.put("isLike", mRandomChatUserInfo.isLike);
		db.insert("RANDOMCHATUSERBOX", null, fields);
		return true;
	}

	/**
	 * Clears only the current owner's random-chat rows.
	 */
	public boolean deleteRandomChatUsers() {
		String sql = "DELETE FROM RANDOMCHATUSERBOX WHERE ownerId=?";
		execSql(sql, ResourceManager.mMyProfile.userId);
		return true;
	}

	public boolean isRandomChatUserExsit(String userId) {
		String sql = "SELECT * FROM RANDOMCHATUSERBOX WHERE ownerId=?"
				+ " AND userId=?";
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(ResourceManager.mMyProfile.userId),
				String.valueOf(userId) });
		int cnt = cur.getCount();
		cur.close();
		return cnt > 0;
	}

	/**
	 * Unlike isContactExist, this matches only rows whose type is 0.
	 */
	public boolean isContactsExsit(String userId) {
		String sql = "SELECT * FROM CONTACTBOX WHERE ownerId=?"
				+ " AND type=0" + " AND userId=?";
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(ResourceManager.mMyProfile.userId),
				String.valueOf(userId) });
		int cnt = cur.getCount();
		cur.close();
		return cnt > 0;
	}

	/**
	 * Compares against the first type-0 row in whatever order SQLite returns, since the query has
	 * no ORDER BY.
	 */
	public boolean isLastContacts(String userId, String createTime) {
		String sql = "SELECT * FROM CONTACTBOX WHERE ownerId=?"
				+ " AND type=0";
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(ResourceManager.mMyProfile.userId) });
		cur.moveToFirst();
		String mUserId=cur.getString(1);
		String mCreateTime=cur.getString(9);
		cur.close();
		return userId.equals(mUserId)&&createTime.equals(mCreateTime);
	}

	// ---------------------------------------------------------------------------------
	// contacts

	public void queryContacts(int type, ArrayList<UserProfile> list) {
		if (list == null) {
			return;
		}
		list.clear();
		String sql = "SELECT * FROM CONTACTBOX WHERE ownerId=?"
				+ " AND type=" + type;
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(ResourceManager.mMyProfile.userId) });
		int cnt = cur.getCount();
		cur.moveToFirst();
		for (int i = 0; i < cnt; i++) {
			UserProfile mUserProfile = new UserProfile();
			mUserProfile.userId = cur.getString(1);
			mUserProfile.nickname = cur.getString(2);
			mUserProfile.profileThumb = cur.getString(3);
			mUserProfile.score = cur.getInt(4);
			mUserProfile.city = cur.getString(5);
			mUserProfile.signature = cur.getString(6);
			mUserProfile.isLike = cur.getInt(7);
			// Column 8 (type) is skipped because the caller already filtered on it.
			mUserProfile.createTime = cur.getString(9);
			mUserProfile.userNote = cur.getString(10);
			mUserProfile.grade = cur.getInt(11);
			mUserProfile.photoMedal = cur.getInt(12);
			mUserProfile.fanMedal = cur.getInt(13);
			list.add(mUserProfile);
			cur.moveToNext();
		}
		cur.close();
	}

	/**
	 * Despite the name, reads the type column (8), not isLike; returns -1 for a blank id or no
	 * rows.
	 */
	public int queryContacts_isLike(String userId) {

		if (userId == null || userId.length() == 0) {
			return -1;
		}
		int type = -1;
		String sql = "SELECT * FROM CONTACTBOX WHERE ownerId=?"
				+ " AND userId=?";
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(ResourceManager.mMyProfile.userId),
				userId });
		int cnt = cur.getCount();
		cur.moveToFirst();
		for (int i = 0; i < cnt; i++) {
			int m = cur.getInt(8);
			// A type-0 row wins at once; otherwise the highest type seen is kept. Rows typed 1 and
			// 2 give 2, and rows typed 2 and 0 give 0.
			if (m == 0) {
				type = 0;
				break;
			}
			type = Math.max(type, cur.getInt(8));
			cur.moveToNext();
		}
		cur.close();
		return type;

	}

	public int queryContactsCount(int type) {
		String sql = "SELECT * FROM CONTACTBOX WHERE ownerId=?"
				+ " AND type=" + type;
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(ResourceManager.mMyProfile.userId) });
		int cnt = cur.getCount();
		cur.close();
		return cnt;
	}

	public boolean addContact(UserProfile mUserProfile, int type) {
		if (mUserProfile == null) {
			return false;
		}
		ContentValues fields = new ContentValues();
		fields.put("ownerId", ResourceManager.mMyProfile.userId);
		fields.put("userId", mUserProfile.userId);
		fields.put("nickname", mUserProfile.nickname);
		fields.put("profileThumb", mUserProfile.profileThumb);
		fields.put("score", mUserProfile.score);
		fields.put("city", mUserProfile.city);
		fields.put("signature", mUserProfile.signature);
		fields.put("isLike", mUserProfile.isLike);
		fields.put("type", type);
		fields.put("createTime", mUserProfile.createTime);
		fields.put("userNote", mUserProfile.userNote);
		fields.put("grade", mUserProfile.grade);
		fields.put("photoMedal", mUserProfile.photoMedal);
		fields.put("fanMedal", mUserProfile.fanMedal);
		db.insert("CONTACTBOX", null, fields);
		return true;
	}

	// 从关注关联添加好友表
	public boolean addContactFromFollow(UserProfile mUserProfile) {
		if (mUserProfile == null) {
			return false;
		}
		// With no row of any type for this user, a type-0 row is added; with existing rows, both
		// type 0 and type 1 are added only when no type-0 row exists and the highest type is 2.
		if (isContactExist(mUserProfile.userId) == false) {
			addContact(mUserProfile, 0);
		} else {
			if (queryContacts_isLike(mUserProfile.userId) == 2) { // 添加好友，都关注了
				addContact(mUserProfile, 0);
				addContact(mUserProfile, 1);
			}
		}
		return true;
	}

	// 从关注关联删除好友表
	public boolean deleteContactFromFollow(String userId) {
		if (userId == null || userId.length() == 0) {
			return false;
		}
		if (isContactExist(userId)) {
			// Result 0 means a type-0 row exists, so both types 0 and 1 are removed; result 1
			// removes type 1 only; result 2 leaves the rows in place.
			int isLike = queryContacts_isLike(userId);
			if(isLike==0){
				deleteContact(userId, 0);
				 deleteContact(userId, 1);
			}else if(isLike==1){
				deleteContact(userId, 1);
			}
		}
		return true;
	}

	/**
	 * Matches rows of any type for the current owner.
	 */
	public boolean isContactExist(String userId) {
		if (userId == null || userId.equals("")) {
			return false;
		}
		String sql = "SELECT * FROM CONTACTBOX WHERE userId=?"
				+ " AND ownerId=?";
		Cursor cur = db.rawQuery(sql, new String[] { userId,
				String.valueOf(ResourceManager.mMyProfile.userId) });
		int cnt = cur.getCount();
		if (cnt == 0) {
			cur.close();
			return false;
		} else {
			cur.close();
			return true;
		}
	}

	/**
	 * Removes every matching row, including duplicates.
	 */
	public boolean deleteContact(String userId, int type) {
		String sql = "DELETE FROM CONTACTBOX WHERE userId=?"
				+ " AND ownerId=?"
				+ " AND type=" + type;
		execSql(sql, userId, ResourceManager.mMyProfile.userId);
		return true;
	}

	/**
	 * Removes all of the current owner's rows of the given type.
	 */
	public boolean deleteContact(int type) {
		String sql = "DELETE FROM CONTACTBOX WHERE type=" + type
				+ " AND ownerId=?";
		execSql(sql, ResourceManager.mMyProfile.userId);
		return true;
	}

}
