/*
 * Wraps a MySqliteHelper in a reference-counted singleton: each getWritableDatabase or
 * getReadableDatabase call adds one to a counter and opens the database only when the count goes
 * from 0 to 1, and each closeDatabase call takes one away and closes it at 0. Each helper method
 * below pairs one get with one close. The data lives in a VersionInfo table, whose row with _id 1
 * holds the overall resource version, and a FileInfos table keyed by filepath that holds per-file
 * versions.
 */
package com.raldenor.txsdk.res;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.MyLogger;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private static DatabaseManager instance;
    /**
     * Static but assigned only when the singleton is first created, so all callers share one
     * helper.
     */
    private static MySqliteHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    private AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * Only the first call has any effect; a helper passed in after the instance exists is ignored.
	 */
	public static synchronized void initializeInstance(MySqliteHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    /**
     * Creates the instance on demand if none exists, using "tx_debug.db" when the SDK is in debug
     * mode and "tx.db" otherwise.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
        	Context context = RaldenorSDK.ins().base.context;
        	MySqliteHelper helper = null;
        	if (RaldenorSDK.ins().isDebug) {
        		helper = new MySqliteHelper(context, "tx_debug.db");
        	} else {
        		helper = new MySqliteHelper(context, "tx.db");
        	}
            initializeInstance(helper);
        }
        return instance;
    }

    /**
     * mDatabase is shared by both getters, so whichever getter runs while the count is 0 decides
     * how it was opened. Example: getReadableDatabase followed by getWritableDatabase before any
     * close returns the handle that was opened readable.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            //在添加计数器的情况下，打开连接
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }
    
    public synchronized SQLiteDatabase getReadableDatabase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            //在添加计数器的情况下，打开连接
            mDatabase = mDatabaseHelper.getReadableDatabase();
        }
        return mDatabase;
    }

    /**
     * Gets and closes must stay balanced; the connection closes only when the last holder releases
     * it.
     */
    public synchronized void closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            //只有当计数全部关闭才关闭连接
            mDatabase.close();
        }
    }
    
    public void updateOrInsert(String tableName,String filePath,ContentValues cv) {
    	Cursor cursor = null;
    	SQLiteDatabase db = getWritableDatabase();
    	try {
    		// If a row with this filepath already exists it is updated, and otherwise replace
    		// inserts cv as a new row. Exceptions are swallowed, but the finally block still
    		// closes the cursor and releases the count.
    		cursor = db.query(tableName, new String[]{"filepath"} ,"filepath=?", new String[]{filePath}, null, null, null);
    		if (cursor!=null&&cursor.moveToNext()) {
    			db.update(tableName, cv, "filepath=?", new String[]{filePath});
			} else {
				db.replace(tableName, null, cv);
			}
    	} catch(Exception e) {
    		
    	} finally {
    		if (cursor!=null) {
				cursor.close();
			}
    		closeDatabase();
    	}
    }
    
    /**
     * Returns true, meaning a copy is needed, when there is no version row, when the stored
     * version is 0 or below, or when it is lower than localResVersion. Example: stored 3 with
     * local 5 gives true, and stored 5 with local 5 gives false. On an exception it stays false.
     */
    public boolean checkResVersion(int localResVersion) {
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cursor = null;
    	boolean r = false;
    	try {
    		cursor = db.query("VersionInfo", new String[]{"curversion"}, "_id=?", new String[]{"1"}, 
            		null, null, null);
    		if (cursor!=null&&cursor.moveToNext()) {
    			int dbResVer = cursor.getInt(cursor.getColumnIndex("curversion"));
    			MyLogger.i("检查本地资源版本. 数据库资源版本："+dbResVer+" 本地资源版本："+localResVersion);
    			if (dbResVer<=0||dbResVer<localResVersion) {
					r = true;
				}
			} else {
				r = true;
			}
    	} catch (Exception e) {
    		MyLogger.i("检查本地资源版本异常，本地资源版本:"+localResVersion);
			e.printStackTrace();
    	} finally {
    		if (cursor!=null) {
    			cursor.close();
    		}
    		closeDatabase();
    	}
    	return r;
    }
	
	public void saveResVersion(int version) {
    	SQLiteDatabase db = getWritableDatabase();
    	ContentValues cv = new ContentValues();
        cv.put("_id", 1);
        cv.put("curversion", version);
        // replace with _id 1 overwrites the single version row, or creates it if it is missing.
        db.replace("VersionInfo", null, cv);
        MyLogger.i("写版本号回数据库: " + version);
    	closeDatabase();
    }
    /**
     * Adds one ResStruct per FileInfos row to the caller's map, keyed by filepath, so a repeated
     * filepath overwrites the earlier entry. Exceptions are swallowed and leave the map with
     * whatever rows were read so far.
     */
    public void initCurResMap(Map<String,MyResourceHelper.ResStruct> map) {
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cursor = null;
    	int counter = 0;
    	try {
    		cursor = db.query("FileInfos", new String[]{"filepath","curversion"}, null, null, null, null, null);
    		while (cursor!=null&&cursor.moveToNext()) {
    			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
    			int curversion = cursor.getInt(cursor.getColumnIndex("curversion"));
    			MyResourceHelper.ResStruct resStruct = new MyResourceHelper.ResStruct(filepath, curversion, 0, "");
    			counter ++;
    			map.put(filepath, resStruct);
    			MyLogger.i("initCurResMap. "+map.size()+" "+counter);
    		}
    	} catch(Exception e) {
    		
    	} finally {
    		if (cursor!=null) {
				cursor.close();
			}
    		closeDatabase();
    	}
    }
}
