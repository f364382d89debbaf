/*
 * Keeps a local SQLite cache of user profiles and per-user photo or dynamics entries in the file
 * at curDBpath, shared through one lazily created instance. The constructor prepares the
 * directory, deletes a fixed set of other database files and their journals, opens curDBpath and
 * creates the PROFILEBOX and DYNAMICSBOX tables if they are missing. Reads walk a cursor and copy
 * columns by position into UserProfile or DynamicsPhotos objects, so the column order in the
 * CREATE statements is part of the contract. Writes go through ContentValues or execSql, and rows
 * are matched by userId text, plus type or dynamicId for dynamics.
 */
package com.velvatra.honey.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvatra.honey.common.DynamicsPhotos;
import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.UserProfile;

import java.io.File;
import java.util.ArrayList;

public class UserProfileDB {
	
	/**
	 * Volatile so that the unsynchronized null check in instance() sees an instance fully built by
	 * createDb().
	 */
	private static volatile UserProfileDB _instance = null;
	/**
	 * Public and non-final, so every later construction, including createNew(), opens whatever
	 * path this holds at that moment.
	 */
	public static String curDBpath = ResourceManager.DBDIR_PATH + "/userprofiledb_109.db";
	/**
	 * Stays non-null but closed if opening fails; the query methods call it without checking
	 * isOpen, unlike execSql.
	 */
	private  SQLiteDatabase db = null;
	
	/**
	 * Must run before any query, because it creates both tables; the delete calls only return
	 * false for files that do not exist.
	 */
	private UserProfileDB()	{
		File file = new File(ResourceManager.DBDIR_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		file = new File(ResourceManager.DBDIR_PATH + "/userprofiledb.db");
		file.delete();
		
		file = new File(ResourceManager.DBDIR_PATH + "/userprofiledb.db-journal");
		file.delete();
		
		file = new File(ResourceManager.DBDIR_PATH + "/userprofiledb_108.db");
		file.delete();
		
		file = new File(ResourceManager.DBDIR_PATH + "/userprofiledb_108.db-journal");
		file.delete();
		
		db = SQLiteDatabase.openOrCreateDatabase(curDBpath, null);
		
		// On this path no table is created, and later execSql calls become silent no-ops because
		// they check isOpen first.
		if (!db.isOpen()) {
			Log.e("DB", "Init sqlite3 failed");
			return;
		}
		
		// queryUserProfile reads these columns by index 0 to 25 in exactly this order, so a new
		// column must go at the end or every index there must shift; for example profileThumb is
		// index 3, which queryUserProfileProfileThumb also relies on.
		String sCreateUserProfileTable = "CREATE TABLE IF NOT EXISTS PROFILEBOX(userId TEXT,nickname TEXT,profileUrl TEXT,profileThumb TEXT,score INTEGER,city TEXT,signature TEXT,age INTEGER,aboutMe TEXT,photoCount INTEGER,likeCount INTEGER,interestedIn INTEGER,sex INTEGER,favorite TEXT,job TEXT,marriageStatus INTEGER,birthday TEXT,Sina INTEGER,QQ INTEGER,RenRen INTEGER,isLike INTEGER,isBlock INTEGER,tId TEXT,isShield INTEGER,createTime TEXT,userNote TEXT)";
		execSql(sCreateUserProfileTable);
		
		// queryDynamics reads indexes 2 to 9 and skips userId (0) and type (1), so this order is
		// fixed as well.
		String sCreateDynamicsTable = "CREATE TABLE IF NOT EXISTS DYNAMICSBOX(userId TEXT,type INTEGER,dynamicId INTEGER,thumbUrl TEXT,pictureUrl TEXT,isPraise INTEGER,isReport INTEGER,commentCount INTEGER,likeCount INTEGER,content TEXT)";
		execSql(sCreateDynamicsTable);
	}
	
	/**
	 * The lock plus the second null check means two threads racing through instance() build only
	 * one object and run the file deletions once.
	 */
	private synchronized static void createDb() {
		if (_instance == null) {
			_instance = new UserProfileDB();
		}
	}
	
	public static UserProfileDB instance() {
		if (_instance == null) {
			createDb();
		}
		return _instance;
	}
	
	/**
	 * Closes the current connection and builds a new instance, which re-runs the constructor with
	 * its deletions and table creation. The old object keeps its closed db, so callers must switch
	 * to the returned instance.
	 */
	public UserProfileDB createNew() {
		if (db != null) {
			db.close();
		}
		_instance = null;
		createDb();
		return _instance;
	}

	/**
	 * Does nothing for null or empty SQL or a closed database, and logs an SQLException instead of
	 * throwing, so callers cannot tell whether the statement ran.
	 */
	private final void execSql(String sql) {
		if (null != sql && sql.length() != 0) {
			if (db != null && db.isOpen()) {
				try {
					db.execSQL(sql);
				} catch (SQLException e) {
					Log.e("DB", e.getMessage());
				}
			}
		}
	}

	// Same as execSql(String), with bound arguments for the "?" placeholders
	private final void execSql(String sql, Object[] bindArgs) {
		if (null != sql && sql.length() != 0) {
			if (db != null && db.isOpen()) {
				try {
					db.execSQL(sql, bindArgs);
				} catch (SQLException e) {
					Log.e("DB", e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Clears the list before filling it, so a user with no matching rows leaves it empty; a null
	 * list returns before any query runs. The type is written into the SQL as an integer, and only
	 * userId is bound.
	 */
	public void queryDynamics(String userId, int type, ArrayList<DynamicsPhotos> list) {
		if (null == list) {
			return;
		}
		list.clear();
		String sql = "SELECT * FROM DYNAMICSBOX WHERE userId=? AND type=" + type;
		Cursor cur = db.rawQuery(sql, new String[] {String.valueOf(userId)});
		int count = cur.getCount();
		cur.moveToFirst();
		for (int i = 0; i < count; ++i) {
			DynamicsPhotos mDynamicsPhotos = new DynamicsPhotos();
			mDynamicsPhotos.dynamicId = cur.getInt(2);
			mDynamicsPhotos.thumbUrl = cur.getString(3);
			mDynamicsPhotos.pictureUrl = cur.getString(4);
			mDynamicsPhotos.isPraise = cur.getInt(5);
			mDynamicsPhotos.isReport = cur.getInt(6);
			mDynamicsPhotos.commentCount = cur.getInt(7);
			mDynamicsPhotos.likeCount = cur.getInt(8);
			mDynamicsPhotos.content = cur.getString(9);
			list.add(mDynamicsPhotos);
			cur.moveToNext();
		}
		cur.close();
	}
	
	/**
	 * Inserts without checking for an existing row, because DYNAMICSBOX has no key, so adding the
	 * same entry twice gives two rows. Returns true even when insert fails, since its result is
	 * ignored.
	 */
	public boolean addDynamics(String userId, int type, DynamicsPhotos mDynamicsPhotos) {
		if (mDynamicsPhotos == null) {
			return false;
		}
		ContentValues values = new ContentValues();
    	values.put("userId", userId);
    	values.put("type", type);
    	values.put("dynamicId", mDynamicsPhotos.dynamicId);
    	values.put("thumbUrl", mDynamicsPhotos.thumbUrl);
    	values.put("pictureUrl", mDynamicsPhotos.pictureUrl);
    	values.put("isPraise", mDynamicsPhotos.isPraise);
    	values.put("isReport", mDynamicsPhotos.isReport);
    	values.put("commentCount", mDynamicsPhotos.commentCount);
    	values.put("likeCount", mDynamicsPhotos.likeCount);
		values.put("content", mDynamicsPhotos.content);
    	db.insert("DYNAMICSBOX", null, values);
		return true;
	}
	
	/**
	 * Removes every entry of one type for the user, leaving the user's other types in place.
	 */
	public boolean deleteAllDynamics(String userId, int type) {
		String sql = "DELETE FROM DYNAMICSBOX WHERE userId=? AND type=" + type;
		execSql(sql, new Object[] {userId});
		return true;
	}
	
	/**
	 * Matches on dynamicId across all types for the user; mPhotos must be non-null because its
	 * field is read while the SQL is built.
	 */
	public boolean deleteDynamics(String userId, DynamicsPhotos mPhotos) {
		String sql = "DELETE FROM DYNAMICSBOX WHERE userId=? AND dynamicId=" + mPhotos.dynamicId;
		execSql(sql, new Object[] {userId});
		return true;
	}
	
	/**
	 * Fills the caller's object in place. No match leaves it unchanged, and if duplicate rows
	 * exist, each row overwrites the fields in turn, so the last row wins.
	 */
	public void queryUserProfile(String userId, UserProfile mUserProfile) {
		if (userId == null || userId.equals("")) {
			return;
		}
		String sql = "SELECT * FROM PROFILEBOX WHERE userId=?";
		Cursor cur = db.rawQuery(sql, new String[] {userId});
		int count = cur.getCount();
		cur.moveToFirst();
		for (int i = 0; i < count; ++i) {
			mUserProfile.userId = cur.getString(0);
			// A null nickname becomes "", and CR and LF characters are stripped, so "Ann\nLee" is
			// stored on the object as "AnnLee"; signature below gets the same treatment.
			mUserProfile.nickname = cur.isNull(1) ? "" : cur.getString(1).replaceAll("\r|\n", "");
			mUserProfile.profileUrl = cur.getString(2);
			mUserProfile.profileThumb = cur.getString(3);
			mUserProfile.score = cur.getInt(4);
			mUserProfile.city = cur.getString(5);
			mUserProfile.signature = cur.isNull(6) ? "" : cur.getString(6).replaceAll("\r|\n", "");
			mUserProfile.age = cur.getInt(7);
			mUserProfile.aboutMe = cur.getString(8);
			mUserProfile.photoCount = cur.getInt(9);
			mUserProfile.likeCount = cur.getInt(10);
			mUserProfile.interestedIn = cur.getInt(11);
			mUserProfile.sex = cur.getInt(12);
			mUserProfile.favorite = cur.getString(13);
			mUserProfile.job = cur.getString(14);
			mUserProfile.marriageStatus = cur.getInt(15);
			mUserProfile.birthday = cur.getString(16);
			mUserProfile.Sina = cur.getInt(17);
			mUserProfile.QQ = cur.getInt(18);
			mUserProfile.RenRen = cur.getInt(19);
			mUserProfile.isLike = cur.getInt(20);
			mUserProfile.isBlock = cur.getInt(21);
			mUserProfile.tId = cur.getString(22);
			mUserProfile.isShield = cur.getInt(23);
			mUserProfile.createTime= cur.getString(24);
			mUserProfile.userNote = cur.getString(25);
			cur.moveToNext();
		}
		cur.close();
	}
	
	/**
	 * Returns column 3 of the last matching row, or null when userId is empty or no row matches.
	 */
	public String queryUserProfileProfileThumb(String userId) {
		if (userId == null || userId.equals("")) {
			return null;
		}
		String sProfileThumb = null;
		String sql = "SELECT * FROM PROFILEBOX WHERE userId=?";
		Cursor cur = db.rawQuery(sql, new String[] {userId});
		int count = cur.getCount();
		cur.moveToFirst();
		for (int i = 0; i < count; ++i) {
			sProfileThumb = cur.getString(3);
			cur.moveToNext();
		}
		cur.close();
		return sProfileThumb;
	}
	
	/**
	 * Inserts a new row even if one already exists for this userId; updateUserProfile is the call
	 * that changes an existing row.
	 */
	public boolean addUserProfile(UserProfile mUserProfile) {
		if (mUserProfile == null) {
			return false;
		}
		ContentValues values = new ContentValues();
    	values.put("userId", mUserProfile.userId);
    	values.put("nickname", mUserProfile.nickname);
    	values.put("profileUrl", mUserProfile.profileUrl);
    	values.put("profileThumb", mUserProfile.profileThumb);
    	values.put("score", mUserProfile.score);
    	values.put("city", mUserProfile.city);
    	values.put("signature", mUserProfile.signature);
    	values.put("age", mUserProfile.age);
    	values.put("aboutMe", mUserProfile.aboutMe);
    	values.put("photoCount", mUserProfile.photoCount);
    	values.put("likeCount", mUserProfile.likeCount);
    	values.put("interestedIn", mUserProfile.interestedIn);
    	values.put("sex", mUserProfile.sex);
    	values.put("favorite", mUserProfile.favorite);
    	values.put("job", mUserProfile.job);
    	values.put("marriageStatus", mUserProfile.marriageStatus);
    	values.put("birthday", mUserProfile.birthday);
    	values.put("Sina", mUserProfile.Sina);
    	values.put("QQ", mUserProfile.QQ);
    	values.put("RenRen", mUserProfile.RenRen);
    	values.put("isLike", mUserProfile.isLike);
    	values.put("isBlock", mUserProfile.isBlock);
    	values.put("tId", mUserProfile.tId);
    	values.put("isShield", mUserProfile.isShield);
    	values.put("createTime", mUserProfile.createTime);
    	values.put("userNote", mUserProfile.userNote);
    	db.insert("PROFILEBOX", null, values);
		return true;
	}
	
	public boolean deleteUserProfile(String userId) {
		String sql = "DELETE FROM PROFILEBOX WHERE userId=?";
		execSql(sql, new Object[] {userId});
		return true;
	}

	/**
	 * Overwrites every column except userId on all rows with the same userId. mUserProfile must be
	 * non-null, and the update changes nothing when no row matches.
	 */
	public void updateUserProfile(UserProfile mUserProfile) {
		ContentValues cv = new ContentValues();
		cv.put("nickname", mUserProfile.nickname);
		cv.put("profileUrl", mUserProfile.profileUrl);
		cv.put("profileThumb", mUserProfile.profileThumb);
		cv.put("score", mUserProfile.score);
		cv.put("city", mUserProfile.city);
		cv.put("signature", mUserProfile.signature);
		cv.put("age", mUserProfile.age);
    	cv.put("aboutMe", mUserProfile.aboutMe);
    	cv.put("photoCount", mUserProfile.photoCount);
    	cv.put("likeCount", mUserProfile.likeCount);
		cv.put("interestedIn", mUserProfile.interestedIn);
		cv.put("sex", mUserProfile.sex);
		cv.put("favorite", mUserProfile.favorite);
		cv.put("job", mUserProfile.job);
		cv.put("marriageStatus", mUserProfile.marriageStatus);
		cv.put("birthday", mUserProfile.birthday);
    	cv.put("Sina", mUserProfile.Sina);
    	cv.put("QQ", mUserProfile.QQ);
    	cv.put("RenRen", mUserProfile.RenRen);
    	cv.put("isLike",mUserProfile.isLike);
    	cv.put("isBlock",mUserProfile.isBlock);
    	// A null or empty tId leaves the stored tId unchanged instead of clearing it.
    	if(mUserProfile.tId != null && mUserProfile.tId.length() > 0)
    		cv.put("tId", mUserProfile.tId);
    	cv.put("isShield",mUserProfile.isShield);
    	cv.put("createTime", mUserProfile.createTime);
    	cv.put("userNote", mUserProfile.userNote);
		String where = "userId=?";
		String[] whereValue = {String.valueOf(mUserProfile.userId)};
		db.update("PROFILEBOX", cv, where, whereValue);
	}
	
	/**
	 * Copies only isShield from ResourceManager.mMyProfile into the row with that profile's
	 * userId.
	 */
	public void updateUserProfileforShield() {
		ContentValues cv = new ContentValues();
    	cv.put("isShield",ResourceManager.mMyProfile.isShield);
		String where = "userId=?";
		String[] whereValue = {String.valueOf(ResourceManager.mMyProfile.userId)};
		db.update("PROFILEBOX", cv, where, whereValue);
	}
	
	/**
	 * Any count above zero returns true, so duplicate rows still count as one existing profile.
	 */
	public boolean isUserProfileExist(String userId) {
		if (userId == null || userId.equals("")) {
			return false;
		}
		String sql = "SELECT * FROM PROFILEBOX WHERE userId=?";
		Cursor cur = db.rawQuery(sql, new String[] {userId});
		int count = cur.getCount();
		if (count == 0) {
			cur.close();
			return false;
		} else {
			cur.close();
			return true;
		}
	}
}
