/*
 * Opens a writable SQLite database through DatabaseHelper and closes it again; opendb must run
 * before closedb, or sqlitedatabase is still null.
 */
package com.TalsaVel.LDC.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 操作数据库类
 */
public class DBOperate {

    public SQLiteDatabase sqlitedatabase;
    Context context;
    DatabaseHelper dbhelper;

    public DBOperate(Context context) {
        this.context = context;
    }

    /**打开数据库*/
    public void opendb(Context context) {
        dbhelper = new DatabaseHelper(context);
        sqlitedatabase = dbhelper.getWritableDatabase();//创建或打开数据库
    }

    /**关闭数据库*/
    public void closedb() {
        // Skips close when the database is already closed, so a second closedb call does nothing.
        if (sqlitedatabase.isOpen()) {
            sqlitedatabase.close();// 关闭数据库
        }
    }
}
