/*
 * Keeps a local copy of each account's feeds and their comments in one SQLite file under
 * ResourceManager.DBDIR_PATH, next to a small version table. Each stored row is tagged with an
 * ownerId taken from ResourceManager.mMyProfile.userId at call time. Feed and comment queries and
 * deletes filter on that ownerId, so accounts on one device see only their own rows. Comments are
 * linked to feeds only through dynamicId, plus FeedUserId for deletes by author, so feed writes
 * and deletes also write or delete the matching comments. All access goes through the single
 * instance returned by instance() or createNew().
 */
package com.velvatra.honey.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvatra.honey.common.Comment;
import com.velvatra.honey.common.Feed;
import com.velvatra.honey.common.ResourceManager;

import java.io.File;
import java.util.ArrayList;

public class FeedsDB 
{
	/**
	 * The shared instance; only createNew() replaces it, so a reference taken earlier is left
	 * holding the closed connection after that call.
	 */
	private static FeedsDB		_instance	= null;
	/**
	 * Opened in the constructor and kept open until createNew() closes it; execSql does nothing
	 * when it is null or closed.
	 */
	private SQLiteDatabase 		db = null;

	private FeedsDB()
	{
		// The directory chain is created first, because SQLite cannot open a database file whose
		// parent directory is missing.
		File boxFile = new File(ResourceManager.DBDIR_PATH);
		if(!boxFile.exists())
		{
			boxFile.mkdirs();
		}
		
		File dbFile = new File(ResourceManager.DBDIR_PATH + "/feedsdb.db");	
		// Removes these named database files and their -journal companions before opening.
		// File.delete returns false for an absent file and that result is ignored, so this runs
		// the same on every construction.
		dbFile.delete();
		
		File dbFile2 = new File(ResourceManager.DBDIR_PATH + "/feedsdb.db-journal");	
		dbFile2.delete();
		
		File dbFile3 = new File(ResourceManager.DBDIR_PATH + "/feedsdb_103.db");	
		dbFile3.delete();
		
		File dbFile4 = new File(ResourceManager.DBDIR_PATH + "/feedsdb_103.db-journal");	
		dbFile4.delete();
		
		File dbFile5 = new File(ResourceManager.DBDIR_PATH + "/feedsdb_108.db");	
		dbFile5.delete();
		
		File dbFile6 = new File(ResourceManager.DBDIR_PATH + "/feedsdb_108.db-journal");	
		dbFile6.delete();
		
		File dbFile7 = new File(ResourceManager.DBDIR_PATH + "/feedsdb_109.db");	
		dbFile7.delete();
		
		File dbFile8 = new File(ResourceManager.DBDIR_PATH + "/feedsdb_109.db-journal");	
		dbFile8.delete();
		
		// Only feedsdb_200.db is opened and kept, and it is never deleted here, so its rows
		// survive createNew().
		String dbpath = ResourceManager.DBDIR_PATH + "/feedsdb_200.db";

		db = SQLiteDatabase.openOrCreateDatabase(dbpath,null);
		
		if (!db.isOpen()) 
		{
			Log.e("DB","Init sqlite3 failed");
        }
		else
		{
			// CREATE TABLE IF NOT EXISTS lets this run on every construction without touching
			// existing tables or data.
			String versionTable = "CREATE TABLE IF NOT EXISTS VERSIONBOX"
                    + "(versionCode INTEGER)";
			execSql(versionTable);
			
			// SELECT * returns columns in this declared order, so queryFeeds and queryFeed read
			// userId at index 1 through userNote at 15; adding or reordering columns shifts those
			// indices.
			String boxTable = "CREATE TABLE IF NOT EXISTS FEEDSBOX" //feed
                    + "(ownerId TEXT,"
                    + "userId TEXT,"
                    + "nickname TEXT,"
                    + "pictureUrl TEXT,"
                    + "profileUrl TEXT,"
                    + "profileThumb TEXT,"
                    + "thumbUrl TEXT,"
                    + "createTime TEXT,"
                    + "content TEXT,"
                    + "likeCount INTEGER,"
                    + "commentCount INTEGER,"
                    + "dynamicId INTEGER,"
                    + "isPraise INTEGER,"
                    + "isReport INTEGER,"
                    + "isComment INTEGER,"
                    + "userNote TEXT)";
            execSql(boxTable);
            
            // Declared order fixes the cursor indices in queryComments: ownerId 0, dynamicId 1,
            // nickname 2 through commentId 9, isComment 10, userNote 11, FeedUserId 12.
            String commentTable = "CREATE TABLE IF NOT EXISTS COMMENTSBOX"
                    + "(ownerId TEXT,dynamicId INTEGER,nickname TEXT,content TEXT,"
                    + "userId TEXT,profileThumb TEXT,createTime TEXT,replyNickname TEXT,"
                    + "replyUserId TEXT,commentId TEXT,isComment TEXT,userNote TEXT,FeedUserId TEXT)";
            execSql(commentTable);
		}
	}

	/**
	 * Second null check under the class lock: instance() tests without a lock, and this keeps two
	 * racing callers from both constructing.
	 */
	private static synchronized void createDb() 
	{
    	if (_instance == null) 
    	{
    		_instance = new FeedsDB();
        }
    }
    
    public static FeedsDB instance() 
    {
    	if (_instance == null) 
		{
    		createDb();
    	}
        return _instance;
     }
    
    /**
     * Closes the current connection and builds a fresh instance on the same file; CREATE IF NOT
     * EXISTS in the constructor leaves the stored rows in place.
     */
    public static FeedsDB createNew() 
    {
	    if (_instance != null && _instance.db != null)
	    {
	    	_instance.db.close();
	    }
	    _instance = null;
	    createDb();
	    return _instance;
    }
	
	/**
	 * SQL errors are logged and swallowed, so callers get no signal that a statement failed; a
	 * null or empty statement, or a closed database, makes this a silent no-op.
	 */
	private final void execSql(final String sql) 
	{
		if (sql == null || sql.length() == 0 || db == null || !db.isOpen()) return;
		
		try 
		{
			db.execSQL(sql);
		} catch (SQLException e) 
		{
			Log.e("DB", e.getMessage());
		}
	}
	
	//runs a statement with bound arguments
	private final void execSql(final String sql, final Object[] bindArgs) 
	{
		if (sql == null || sql.length() == 0 || db == null || !db.isOpen()) return;
		
		try 
		{
			db.execSQL(sql, bindArgs);
		} catch (SQLException e) 
		{
			Log.e("DB", e.getMessage());
		}
	}
	
	public void addVersion(int versionCode)
	{
		// Appends a row on each call, while queryVersion reads only the first row the cursor
		// returns.
		String sql  = "INSERT INTO VERSIONBOX VALUES('" + versionCode + "')";
		execSql(sql);
	}
	
	/**
	 * Returns 0 when the table is empty, otherwise column 0 of the first returned row; for
	 * example, after addVersion(5) on an empty table it returns 5.
	 */
	public int queryVersion()
	{
		int version = 0;
		String sql = "SELECT * FROM VERSIONBOX";
		Cursor cur = db.rawQuery(sql,null);
		int cnt = cur.getCount();
		if(cnt > 0)
		{
			cur.moveToFirst();
			version = cur.getInt(0);
			cur.close();
		}
		else
		{
			cur.close();
		}
		
		return version;
	}
	
	public void updateVersion(String versionCode)
	{
		// Without a WHERE clause this sets every row, and on an empty table it changes nothing, so
		// addVersion must have stored a row first. The String value is stored through the INTEGER
		// column's affinity.
		String sql  = "UPDATE VERSIONBOX SET versionCode=?";
		execSql(sql, new Object[] {versionCode});
	}
	
	/**
	 * Fills mFeed.comments with the comments stored for the current account under the feed's
	 * dynamicId, in whatever order SQLite returns them, since there is no ORDER BY.
	 */
	public void queryComments(Feed mFeed)
	{
		String sql = "SELECT * FROM COMMENTSBOX WHERE ownerId=? AND dynamicId=" + mFeed.dynamicId;
		Cursor cur = db.rawQuery(sql, new String[] {String.valueOf(ResourceManager.mMyProfile.userId)});
		int cnt = cur.getCount();
		cur.moveToFirst();
		
		// The list is cleared after the query runs, so it ends up empty when no rows match.
		mFeed.comments.clear();
		for(int i = 0; i < cnt; i ++)
		{
			Comment comment = new Comment();
			comment.nickname = cur.getString(2);
			comment.content = cur.getString(3);
			comment.userId = cur.getString(4);
			comment.profileThumb = cur.getString(5);
			comment.createTime = cur.getString(6);
			comment.replyNickname = cur.getString(7);
			comment.replyUserId = cur.getString(8);
			comment.commentId = cur.getString(9);
			comment.userNote = cur.getString(11);
			mFeed.comments.add(comment);
			cur.moveToNext();
		}
		
		cur.close();
	}
	
	/**
	 * Inserts one comment row, linked to the feed by dynamicId and tagged with the feed author's
	 * userId as FeedUserId, which deleteAllCommentswithUserId filters on. Returns false only for a
	 * null feed; the insert result is not checked, so true does not confirm a stored row.
	 */
	public boolean addComments(Feed mFeed, Comment comment)
	{
		if(mFeed == null)
			return false;
		
		ContentValues fields = new ContentValues();
		fields.put("ownerId", ResourceManager.mMyProfile.userId);
		fields.put("dynamicId", mFeed.dynamicId);
		fields.put("nickname", comment.nickname);
		fields.put("content", comment.content);
		fields.put("userId", comment.userId);
		fields.put("profileThumb", comment.profileThumb);
		fields.put("createTime", comment.createTime);
		fields.put("replyNickname", comment.replyNickname);
		fields.put("replyUserId", comment.replyUserId);
		fields.put("commentId", comment.commentId);
		fields.put("userNote", comment.userNote);
		fields.put("FeedUserId",mFeed.userId);
		 
		db.insert("COMMENTSBOX", null, fields);
		
		return true;
	}
	
	public boolean deleteAllComments()
	{
		String sql = "DELETE FROM COMMENTSBOX WHERE ownerId=?";
		
		execSql(sql, new Object[] {ResourceManager.mMyProfile.userId});
		
		return true;
	}
	
	public boolean deleteComments(int dynamicId)
	{
		String sql = "DELETE FROM COMMENTSBOX WHERE ownerId=? AND dynamicId=" + dynamicId;
		
		execSql(sql, new Object[] {ResourceManager.mMyProfile.userId});
		
		return true;
	}
	
	/**
	 * Refills list with the current account's feeds, each with its comments loaded. When the
	 * profile is missing or has an empty userId, the method returns before clearing, so the list
	 * keeps its old contents.
	 */
	public void queryFeeds(ArrayList<Feed> list, boolean queryAll)
	{
		if(list == null)
			return;
		
		if(ResourceManager.mMyProfile == null || ResourceManager.mMyProfile.userId.length() == 0)
		{
			return;
		}
		
		list.clear();
		String sql = "SELECT * FROM FEEDSBOX WHERE ownerId=?";
		Cursor cur = db.rawQuery(sql, new String[] {String.valueOf(ResourceManager.mMyProfile.userId)});
		int cnt = cur.getCount();
		
		// Caps the read at the first six rows in cursor order: 10 stored feeds give 6, and 4 give
		// 4.
		if(!queryAll)
		{
			cnt = Math.min(cnt,6);
		}
		
		cur.moveToFirst();
		
		for(int i = 0; i < cnt; i ++)
		{
			Feed mFeed = new Feed();
			mFeed.userId = cur.getString(1);
			mFeed.nickname = cur.getString(2);
			mFeed.pictureUrl = cur.getString(3);
			mFeed.profileUrl = cur.getString(4);
			mFeed.profileThumb = cur.getString(5);
			mFeed.thumbUrl = cur.getString(6);
			mFeed.createTime = cur.getString(7);
			mFeed.content = cur.getString(8);
			mFeed.likeCount = cur.getInt(9);
			mFeed.commentCount = cur.getInt(10);
			mFeed.dynamicId = cur.getInt(11);
			mFeed.isPraise = cur.getInt(12);
			mFeed.isReport = cur.getInt(13);
			mFeed.isComment = cur.getInt(14);
			mFeed.userNote = cur.getString(15);
		
			// Runs one more query per feed while this cursor is still open, so N feeds take N+1
			// queries.
			queryComments(mFeed);
			list.add(mFeed);
			cur.moveToNext();
		}
		
		cur.close();
	}
	
	/**
	 * Overwrites mFeed's fields from rows matching its dynamicId. If several rows match, the last
	 * one wins; if none match, the feed and its comments are left untouched.
	 */
	public void queryFeed(Feed mFeed)
	{
		String sql = "SELECT * FROM FEEDSBOX WHERE ownerId=? AND dynamicId=" + mFeed.dynamicId;
		Cursor cur = db.rawQuery(sql, new String[] {String.valueOf(ResourceManager.mMyProfile.userId)});
		int cnt = cur.getCount();
		cur.moveToFirst();
		
		for(int i = 0; i < cnt; i ++)
		{
			mFeed.userId = cur.getString(1);
			mFeed.nickname = cur.getString(2);
			mFeed.pictureUrl = cur.getString(3);
			mFeed.profileUrl = cur.getString(4);
			mFeed.profileThumb = cur.getString(5);
			mFeed.thumbUrl = cur.getString(6);
			mFeed.createTime = cur.getString(7);
			mFeed.content = cur.getString(8);
			mFeed.likeCount = cur.getInt(9);
			mFeed.commentCount = cur.getInt(10);
			mFeed.dynamicId = cur.getInt(11);
			mFeed.isPraise = cur.getInt(12);
			mFeed.isReport = cur.getInt(13);
			mFeed.isComment = cur.getInt(14);
			mFeed.userNote = cur.getString(15);
			queryComments(mFeed);
			cur.moveToNext();
		}
		
		cur.close();
	}
	
	/**
	 * True when at least one row for the current account has this dynamicId.
	 */
	public boolean isFeedExist(Feed mFeed)
	{
		String sql = "SELECT * FROM FEEDSBOX WHERE ownerId=? AND dynamicId=" + mFeed.dynamicId;
		Cursor cur = db.rawQuery(sql, new String[] {String.valueOf(ResourceManager.mMyProfile.userId)});
		int cnt = cur.getCount();
		
		if(cnt == 0)
		{
			cur.close();
			return false;
		}
		else
		{
			cur.close();
			return true;
		}
	}
	
	/**
	 * True when the current account has any stored feed.
	 */
	public boolean isFeedsExist()
	{
		String sql = "SELECT * FROM FEEDSBOX WHERE ownerId=?";
		Cursor cur = db.rawQuery(sql, new String[] {String.valueOf(ResourceManager.mMyProfile.userId)});
		int cnt = cur.getCount();
		
		if(cnt == 0)
		{
			cur.close();
			return false;
		}
		else
		{
			cur.close();
			return true;
		}
	}
	
	/**
	 * Rejects a null feed, an empty userId or the userId "-1"; mFeed.userId must be non-null to
	 * reach the length check. No check is made for an existing row, so adding one dynamicId twice
	 * stores two rows; isFeedExist and updateFeed cover that case.
	 */
	public boolean addFeed(Feed mFeed)
	{
		if(mFeed == null || mFeed.userId.length() == 0 || mFeed.userId.equals("-1"))
			return false;
		
		ContentValues fields = new ContentValues();
		fields.put("ownerId", ResourceManager.mMyProfile.userId);
		fields.put("userId", mFeed.userId);
		fields.put("nickname", mFeed.nickname);
		fields.put("pictureUrl", mFeed.pictureUrl);
		fields.put("profileUrl", mFeed.profileUrl);
		fields.put("profileThumb", mFeed.profileThumb);
		fields.put("thumbUrl", mFeed.thumbUrl);
		fields.put("createTime", mFeed.createTime);
		fields.put("content", mFeed.content);
		fields.put("likeCount", mFeed.likeCount);
		fields.put("commentCount", mFeed.commentCount);
		fields.put("dynamicId", mFeed.dynamicId);
		fields.put("isPraise", mFeed.isPraise);
		fields.put("isReport", mFeed.isReport);
		fields.put("isComment", mFeed.isComment);
		fields.put("userNote", mFeed.userNote);

		db.insert("FEEDSBOX", null, fields);
		
		// Comments go in after the feed row, each through addComments, so each picks up this
		// feed's dynamicId and userId.
		for(int i = 0; i < mFeed.comments.size(); i ++)
		{
			addComments(mFeed, mFeed.comments.get(i));
		}
		return true;
	}
	
	/**
	 * Removes every feed and every comment of the current account; rows of other accounts stay.
	 */
	public boolean deleteAllFeeds()
	{
		String sql = "DELETE FROM FEEDSBOX WHERE ownerId=?";
		
		execSql(sql, new Object[] {ResourceManager.mMyProfile.userId});
		
		deleteAllComments();
		
		return true;
	}
	
	/**
	 * Removes the current account's feed rows and comments that carry this feed's dynamicId.
	 */
	public boolean deleteFeed(Feed mFeed)
	{
		String sql = "DELETE FROM FEEDSBOX WHERE ownerId=? AND dynamicId=" + mFeed.dynamicId;
		execSql(sql, new Object[] {ResourceManager.mMyProfile.userId});
		
		deleteComments(mFeed.dynamicId);
		
		return true;
	}
	
	//delete all feed of a special userId
	public boolean deleteAllFeedswithUserId(String userId)
	{
		String sql = "DELETE FROM FEEDSBOX WHERE ownerId=? AND userId=?";
		execSql(sql, new Object[] {ResourceManager.mMyProfile.userId, userId});
		// Comments are matched on FeedUserId, the author of the feed they belong to, so this drops
		// comments on that user's feeds, not comments that user wrote.
		deleteAllCommentswithUserId(userId);
		return true;
	}
	
	public boolean deleteAllCommentswithUserId(String FeedUserId)
	{
		String sql = "DELETE FROM COMMENTSBOX WHERE ownerId=? AND FeedUserId=?";
		execSql(sql, new Object[] {ResourceManager.mMyProfile.userId, FeedUserId});
		return true;
	}
	
	/**
	 * Writes every feed column to the matching row, then swaps the stored comments for
	 * mFeed.comments. If no row matches, the update changes nothing, but the comments are still
	 * inserted.
	 */
	public void updateFeed(Feed mFeed)
	{
		ContentValues fields = new ContentValues();
		fields.put("ownerId", ResourceManager.mMyProfile.userId);
		fields.put("userId", mFeed.userId);
		fields.put("nickname", mFeed.nickname);
		fields.put("pictureUrl", mFeed.pictureUrl);
		fields.put("profileUrl", mFeed.profileUrl);
		fields.put("profileThumb", mFeed.profileThumb);
		fields.put("thumbUrl", mFeed.thumbUrl);
		fields.put("createTime", mFeed.createTime);
		fields.put("content", mFeed.content);
		fields.put("likeCount", mFeed.likeCount);
		fields.put("commentCount", mFeed.commentCount);
		fields.put("dynamicId", mFeed.dynamicId);
		fields.put("isPraise", mFeed.isPraise);
		fields.put("isReport", mFeed.isReport);
		fields.put("isComment", mFeed.isComment);
		fields.put("userNote", mFeed.userNote);

		// Rows are matched by dynamicId, so only this feed's stored rows under this owner receive
		// these values.
		String whereClause = "ownerId=? and dynamicId=?";
		String[] whereArgs = {String.valueOf(ResourceManager.mMyProfile.userId),String.valueOf(mFeed.dynamicId)};
		db.update("FEEDSBOX", fields, whereClause, whereArgs);
		
		// Deleting before re-adding keeps the stored comments equal to the in-memory list instead
		// of piling up duplicates.
		deleteComments(mFeed.dynamicId);
		
		for(int i = 0; i < mFeed.comments.size(); i ++)
		{
			addComments(mFeed, mFeed.comments.get(i));
		}
	}
}
