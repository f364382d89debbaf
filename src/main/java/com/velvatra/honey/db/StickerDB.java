/*
 * Records which sticker ids each account has shared, in its own SQLite file under
 * ResourceManager.DBDIR_PATH. It uses the same lazy singleton and createNew pattern as FeedsDB.
 * insertStickerShared calls isStickerHasShared before inserting, and both filter on
 * ResourceManager.mMyProfile.userId.
 */
package com.velvatra.honey.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvatra.honey.common.ResourceManager;

import java.io.File;

public class StickerDB 
{
	/**
	 * volatile, so a thread that reads this outside createDb's lock sees a fully built instance
	 * once it is set.
	 */
	private static volatile StickerDB		_instance	= null;
	private SQLiteDatabase 		db = null;

	private StickerDB()
	{
		File boxFile = new File(ResourceManager.DBDIR_PATH);
		if(!boxFile.exists())
		{
			boxFile.mkdirs();
		}
		
		String dbpath = ResourceManager.DBDIR_PATH + "/sticker.db";

		db = SQLiteDatabase.openOrCreateDatabase(dbpath,null);
		
		if (!db.isOpen()) 
		{
			Log.e("DB","Init sqlite3 failed");
        }
		else
		{
			String boxTable = "CREATE TABLE IF NOT EXISTS STICKER_SHARE"
                    + "(userId TEXT,stickerId INTEGER)";
            execSql(boxTable);
		}
	}
	
	private static synchronized void createDb() 
	{
    	if (_instance == null) 
    	{
    		_instance = new StickerDB();
        }
    }
    
    public static StickerDB instance() 
    {
    	if (_instance == null) 
		{
    		createDb();
    	}
        return _instance;
     }
    
    /**
     * Closes the open connection and reopens sticker.db; shared-sticker rows persist because the
     * table is only created if absent.
     */
    public static StickerDB createNew() 
    {
	    if (_instance != null && _instance.db != null)
	    	_instance.db.close();
	    _instance = null;
	    createDb();
	    return _instance;
    }
    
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
    
    /**
     * True when a row exists for the current account and this sticker id.
     */
    public boolean isStickerHasShared(int stickerId)
	{
		String sql = "SELECT * FROM STICKER_SHARE WHERE userId=? AND stickerId=" + stickerId;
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
	 * Inserts only when no row exists yet, so repeated calls keep one row per account and sticker.
	 * Returns true in both cases and does not check the insert result.
	 */
	public boolean insertStickerShared(int stickerId)
	{		
		if(isStickerHasShared(stickerId))
			return true;
		else
		{
			ContentValues fields = new ContentValues();
			fields.put("userId", ResourceManager.mMyProfile.userId);
			fields.put("stickerId", stickerId);

			db.insert("STICKER_SHARE", null, fields);
			return true;
		}
	}
}
