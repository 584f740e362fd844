/*
 * Opens the database through greenDAO's development helper. onUpgrade only calls the parent's
 * upgrade, so behavior on a schema version change is whatever DaoMaster.DevOpenHelper does.
 */
package com.leo.wifi.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.leo.wifi.dao.DaoMaster;

/**
 * Sqlite3 数据库操作辅助类
 */
public class DatabaseOpenHelper extends DaoMaster.DevOpenHelper {
    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * 数据库升级（数据库版本变更时才会调用）
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //greendao数据库升级处理
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
