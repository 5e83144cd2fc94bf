package com.TalsaVel.LDC.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Gives the question bank to Exercises, Test and Wrong. Each openDatabase() opens a new
 * connection; the caller closes the database it gets from getDatabase().
 */
public class DBManager {

    private Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        database = new DatabaseHelper(context).getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
