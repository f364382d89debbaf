/*
 * Stores per-user task progress in a local SQLite table, TASKSBOX, through one lazily created
 * shared instance. Every read and write is limited to the rows of
 * ResourceManager.mMyProfile.userId, and addTask refuses a second row for the same user and
 * task_id. With no profile or no matching row, reads fall back to 0, null or a fresh Task. The
 * updateTaskSchedule methods move task_complete_status between 0 and 1 by comparing progress with
 * task_total_quantity, while updateTaskCompleteStatus writes a status directly and can set 2 with
 * a finish time. Callers get the object from instance() or createNew().
 */
package com.velvatra.honey.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvatra.honey.common.ResourceManager;
import com.velvatra.honey.common.Util;
import com.velvatra.honey.task.Task;

import java.io.File;

public class TasksDB {
    /**
     * Volatile so that the unlocked null check in instance() sees an instance published by the
     * synchronized createDb() on another thread.
     */
    private static volatile TasksDB _instance = null;
    /**
     * The single connection used by every query and update; createNew() closes it, so anyone still
     * holding the old instance is left with a closed database.
     */
    private SQLiteDatabase db = null;

    private TasksDB() {
        // The directory is made first so that openOrCreateDatabase below has somewhere to create
        // the file.
        File chatboxFile = new File(ResourceManager.DBDIR_PATH);
        if (!chatboxFile.exists()) {
            chatboxFile.mkdirs();
        }
        
        Util.checkChatDB();
        
        String dbpath = ResourceManager.DBDIR_PATH + "/tasksdb.db";
        db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
        // If opening fails, the table is not created, and execSql would skip any statement anyway
        // because it checks isOpen.
        if (!db.isOpen()) {
            Log.e("DB", "Init sqlite3 failed");
        }
        else {
            // The column order fixes the cursor indices read later, from userId at 0 to finishTime
            // at 12, so adding or reordering columns shifts every getInt and getString index
            // below. IF NOT EXISTS turns this into a no-op once the table exists, and an existing
            // table is never altered.
            String sql = "CREATE TABLE IF NOT EXISTS TASKSBOX(userId TEXT,task_type INTEGER,task_id INTEGER,task_name TEXT,task_type_complete INTEGER,task_type_complete_info TEXT,task_descriptions TEXT,task_award_info TEXT,task_award_specialconditions TEXT,task_complete_status INTEGER,task_completion_quantity INTEGER,task_total_quantity INTEGER,finishTime TEXT)";

            this.execSql(sql);
        }
    }

    /**
     * Synchronized and rechecks for null, so two threads racing through instance() build only one
     * TasksDB.
     */
    private synchronized static void createDb() {
        if (_instance == null) {
            _instance = new TasksDB();
        }
    }

    public static TasksDB instance() {
        if (_instance == null) {
            createDb();
        }
        return _instance;
    }

    /**
     * Closes the current connection, drops the instance and builds a new one, which reopens the
     * file and reruns the table creation; take the returned object rather than reusing an old
     * reference.
     */
    public static TasksDB createNew() {
        if (_instance != null && _instance.db != null) {
            _instance.db.close();
        }
        _instance = null;
        createDb();
        return _instance;
    }

    /**
     * Runs a statement that returns nothing. Null or empty SQL and a missing or closed connection
     * are ignored, and an SQLException is logged under tag DB instead of thrown.
     */
    private final void execSql(String sql) {
        if (sql == null || sql.length() == 0) {
            return;
        }
        
        if (db == null || !db.isOpen()) {
            return;
        }

        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.e("DB", e.getMessage());
        }
    }
    
    /**
     * Returns true when at least one row matches the current user and task_id, and false when no
     * profile is set or its userId is empty. The cursor is closed on both paths.
     */
    public boolean isTaskExist(String task_id) {
        boolean isExist = false;
    	if (ResourceManager.mMyProfile == null || ResourceManager.mMyProfile.userId.length() == 0) {
    		return false;
    	}
    	
    	String sql = "SELECT * FROM TASKSBOX WHERE userId=? AND task_id=?";
    	String[] args = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(task_id) };
    	
        Cursor cur = db.rawQuery(sql, args);
        int cnt = cur.getCount();
        if (cnt == 0) {
        	cur.close();
        }
        else {
        	cur.close();
        	isExist = true;
        }
        
        return isExist;
    }
    
    /**
     * Inserts only when a task is given, a profile exists and isTaskExist finds no row, so a
     * repeated call keeps the first row and its stored progress. Returns false when any of these
     * checks fails.
     */
    public boolean addTask(Task mTask) {
    	boolean ret = false;
    	if (mTask != null && ResourceManager.mMyProfile != null && !this.isTaskExist(String.valueOf(mTask.task_id))) {
    		ContentValues values = new ContentValues();
        	values.put("userId", ResourceManager.mMyProfile.userId);
            values.put("task_type", mTask.task_type);
            values.put("task_id", mTask.task_id);
            values.put("task_name", mTask.task_name);
            values.put("task_type_complete", mTask.task_type_complete);
            values.put("task_type_complete_info", mTask.task_type_complete_info);
            values.put("task_descriptions", mTask.task_descriptions);
            values.put("task_award_info", mTask.task_award_info);
            values.put("task_award_specialconditions", mTask.task_award_specialconditions);
            values.put("task_complete_status", mTask.task_complete_status);
            values.put("task_completion_quantity", mTask.task_completion_quantity);
            values.put("task_total_quantity", mTask.task_total_quantity);
            values.put("finishTime", mTask.finishTime);

            db.insert("TASKSBOX", null, values);
            ret = true;
    	}
    	return ret;
    }
    
    /**
     * Never returns null: with no profile or no matching row, the freshly constructed Task comes
     * back untouched. If several rows match, each pass overwrites the fields, so the last row
     * wins.
     */
    public Task queryTaskInfo(int task_id) {
    	Task task = new Task();
    	if (ResourceManager.mMyProfile != null && ResourceManager.mMyProfile.userId.length() != 0) {
    		String sql = "SELECT * FROM TASKSBOX WHERE userId=? AND task_id=?";
    		String[] args = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(task_id) };
    		
	        Cursor cur = db.rawQuery(sql, args);
	        int cnt = cur.getCount();
	        cur.moveToFirst();
	        
	        for (int i = 0; i < cnt; ++i) {
	        	// Index 0, userId, is skipped; the indices follow the CREATE TABLE column order.
	        	task.task_type = cur.getInt(1);
	        	task.task_id = cur.getInt(2);
	        	task.task_name = cur.getString(3);
	        	task.task_type_complete = cur.getInt(4);
	        	task.task_type_complete_info = cur.getString(5);
	        	task.task_descriptions = cur.getString(6);
	        	task.task_award_info = cur.getString(7);
	        	task.task_award_specialconditions = cur.getString(8);
	        	task.task_complete_status = cur.getInt(9);
	        	task.task_completion_quantity = cur.getInt(10);
	        	task.task_total_quantity = cur.getInt(11);
	        	task.finishTime = cur.getString(12);
	        	
	        	cur.moveToNext();
	        }
	        cur.close();
    	}
    	return task;
    }
    
    /**
     * Returns column 9, task_complete_status, from the last matching row, or 0 when there is no
     * row or no profile, so a missing task reads the same as status 0.
     */
    public int queryTaskCompleteStatus(int task_id) {
    	int ret = 0;
    	if (ResourceManager.mMyProfile != null && ResourceManager.mMyProfile.userId.length() != 0) {
    		String sql = "SELECT * FROM TASKSBOX WHERE userId=? AND task_id=?";
    		String[] args = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(task_id) };
    		
	        Cursor cur = db.rawQuery(sql, args);
	        int cnt = cur.getCount();
	        cur.moveToFirst();
	        
	        for (int i = 0; i < cnt; ++i) {
	        	ret = cur.getInt(9);
	        	cur.moveToNext();
	        }
	        cur.close();
    	}
        return ret;
    }
    
    /**
     * Same lookup as queryTaskCompleteStatus, but reads column 11, task_total_quantity; 0 when
     * nothing matches.
     */
    public int queryTaskTotal(int task_id) {
    	int ret = 0;
    	if (ResourceManager.mMyProfile != null && ResourceManager.mMyProfile.userId.length() != 0) {
    		String sql = "SELECT * FROM TASKSBOX WHERE userId=? AND task_id=?";
    		String[] args = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(task_id) };
    		
	        Cursor cur = db.rawQuery(sql, args);
	        int cnt = cur.getCount();
	        cur.moveToFirst();
	        
	        for (int i = 0; i < cnt; ++i) {
	        	ret = cur.getInt(11);
	        	cur.moveToNext();
	        }
	        cur.close();
    	}
        return ret;
    }
    
    /**
     * Reads column 10, task_completion_quantity, the running count that updateTaskSchedule adds
     * to; 0 when nothing matches.
     */
    public int queryTaskSchedule(int task_id) {
    	int ret = 0;
    	if (ResourceManager.mMyProfile != null && ResourceManager.mMyProfile.userId.length() != 0) {
    		String sql = "SELECT * FROM TASKSBOX WHERE userId=? AND task_id=?";
    		String[] args = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(task_id) };
    		
	        Cursor cur = db.rawQuery(sql, args);
	        int cnt = cur.getCount();
	        cur.moveToFirst();
	        
	        for (int i = 0; i < cnt; ++i) {
	        	ret = cur.getInt(10);
	        	cur.moveToNext();
	        }
	        cur.close();
    	}
        return ret;
    }
    
    /**
     * Sets status 2 and stores the caller's finishTime whatever the current status is;
     * task_completion_quantity is left alone.
     */
    public void updateTaskCompleteStatus(int task_id, String finishTime) {
    	if (ResourceManager.mMyProfile == null) {
    		return;
    	}
    	
    	ContentValues values = new ContentValues();
        values.put("task_complete_status", 2);
        values.put("finishTime", finishTime);
        String whereClause = "userId=? and task_id=?";
        String[] whereArgs = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(task_id) };
        db.update("TASKSBOX", values, whereClause, whereArgs);
    }
    
    /**
     * Writes the given status directly. Status 0 also resets task_completion_quantity to 0, and
     * status 2 stamps finishTime with Util.getCurDate().
     */
    public void updateTaskCompleteStatus(int task_id, int task_complete_status) {
    	if (ResourceManager.mMyProfile == null) {
    		return;
    	}
    	// Going from 0 to 1 first adds the full total to the count: with 3 done of 5, the count
    	// becomes 8, which is at least 5. This must come before the status write below, because
    	// updateTaskSchedule only adds the count and sets finishTime while the stored status is
    	// still 0.
    	if(queryTaskCompleteStatus(task_id) == 0 && task_complete_status == 1) {
    		int total_quantity = queryTaskTotal(task_id);
    		
    		updateTaskSchedule(task_id, total_quantity);
    	}
    	
    	ContentValues values = new ContentValues();
    	values.put("task_complete_status", task_complete_status);
    	if ( task_complete_status == 0 ) {
    		values.put("task_completion_quantity", 0);
    	}
    	if (task_complete_status == 2) {
			values.put("finishTime", Util.getCurDate());
		}
        String whereClause = "userId=? and task_id=?";
        String[] whereArgs = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(task_id) };
        db.update("TASKSBOX", values, whereClause, whereArgs);
    }
    
    /**
     * Returns column 12 from the last matching row, or null when there is no profile or no row;
     * this differs from the empty string that updateTaskSchedule writes.
     */
    public String queryTaskFinishTime(int task_id) {
    	String finishTime = null;
    	if (ResourceManager.mMyProfile != null && ResourceManager.mMyProfile.userId.length() != 0) {
    		String sql = "SELECT * FROM TASKSBOX WHERE userId=? AND task_id=?";
    		String[] args = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(task_id) };
    		
	        Cursor cur = db.rawQuery(sql, args);
	        int cnt = cur.getCount();
	        cur.moveToFirst();
	        
	        for (int i = 0; i < cnt; ++i) {
	        	finishTime = cur.getString(12);
	        	cur.moveToNext();
	        }
	        cur.close();
    	}
        return finishTime;
    }
    
    
    public int queryAllTaskStatus() {
    	// status 1 on any task wins; otherwise the lowest status of tasks 995..1009
    	int ret = 2; 
    	int mStatus;
    	if (ResourceManager.mMyProfile != null && ResourceManager.mMyProfile.userId.length() != 0) {
    	
	    	// Covers 15 ids, 995 through 1009. A missing row reads as 0, so one absent task makes
	    	// the result 0. For example, statuses 2, 2, 0 give 0, and all 2 give 2; without a
	    	// profile the starting 2 is returned.
	    	for(int i = 995; i < 1010; i++) {
	    		mStatus = this.queryTaskCompleteStatus(i);
	    		if(mStatus == 1) {
	    			return 1;
	    		}
	    		else {
	    			ret = ((ret <= mStatus) ? ret : mStatus);
	    		}
	    	}
    	}
    	return ret;
    }
    
    public void updateTaskSchedule(int task_id) {
    	
    	this.updateTaskSchedule(task_id, 1);
    }
    
    /**
     * Adds added_quantity to the stored count; it may be negative and is not clamped. At status 0,
     * 4 + 1 against a total of 5 writes 5, the current date and status 1. At status 1, finishTime
     * is cleared, and 5 - 2 = 3 drops the status back to 0. Any other status leaves values empty,
     * so the size check skips the update.
     */
    public void updateTaskSchedule(int task_id, int added_quantity) {
    	if (ResourceManager.mMyProfile == null) {
    		return;
    	}
    	
    	int completion_quantity = 0;
    	int task_total = 0;
    	completion_quantity = queryTaskSchedule(task_id) + added_quantity;
    	task_total = queryTaskTotal(task_id);
    	
    	ContentValues values = new ContentValues();
    	
    	if(queryTaskCompleteStatus(task_id) == 0) {
    		values.put("task_completion_quantity", completion_quantity);
    		values.put("finishTime", Util.getCurDate());
    		if(completion_quantity >= task_total) {
    			values.put("task_complete_status", 1);
    		}
    	}
    	else if(queryTaskCompleteStatus(task_id) == 1) {
    		values.put("task_completion_quantity", completion_quantity);
    		values.put("finishTime", "");
    		if(completion_quantity < task_total) {
    			values.put("task_complete_status", 0);
    		}
    	}
    	
    	String whereClause = "userId=? and task_id=?";
        String[] whereArgs = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(task_id) };
        if (values.size() > 0) {
            db.update("TASKSBOX", values, whereClause, whereArgs);
        }
    }
    
    /**
     * Works like updateTaskSchedule but sets the count to completion_quantity outright instead of
     * adding to it. It returns early for status 2, so such a task keeps its count and finishTime.
     */
    public void updateTaskSchedule_completion_quantity(int task_id, int completion_quantity) {
    	if (ResourceManager.mMyProfile == null) {
    		return;
    	}
    	if(queryTaskCompleteStatus(task_id) != 2)
    	{
	    	int task_total = 0;
	    	task_total = queryTaskTotal(task_id);
	    	
	    	ContentValues values = new ContentValues();
	    	
	    	if(queryTaskCompleteStatus(task_id) == 0) {
	    		values.put("task_completion_quantity", completion_quantity);
	    		values.put("finishTime", Util.getCurDate());
	    		if(completion_quantity >= task_total) {
	    			values.put("task_complete_status", 1);
	    		}
	    	}
	    	else if(queryTaskCompleteStatus(task_id) == 1) {
	    		values.put("task_completion_quantity", completion_quantity);
	    		values.put("finishTime", "");
	    		if(completion_quantity < task_total) {
	    			values.put("task_complete_status", 0);
	    		}
	    	}
	    	
	    	String whereClause = "userId=? and task_id=?";
	        String[] whereArgs = { String.valueOf(ResourceManager.mMyProfile.userId), String.valueOf(task_id) };
	        db.update("TASKSBOX", values, whereClause, whereArgs);
    	}
    }
}
