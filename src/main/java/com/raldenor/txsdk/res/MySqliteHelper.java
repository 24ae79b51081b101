/*
 * Creates the resource version tables the first time the database file named by name is opened.
 * onUpgrade runs only when a stored database is older than DB_VERSION, which is 1 here.
 */
package com.raldenor.txsdk.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The resource version database DatabaseManager works on: VersionInfo holds the version of the
 * copied core resources (one row, _id 1), FileInfos the version of each resource file on disk.
 */
public class MySqliteHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    public MySqliteHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS VersionInfo (_id INTEGER PRIMARY KEY, curversion INTEGER)");
        // UNIQUE on filepath keeps one row per file, so a plain insert of a path that already
        // exists fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS FileInfos (filepath TEXT UNIQUE, curversion INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只有第一版表结构, 没有要升级的内容
    }
}
