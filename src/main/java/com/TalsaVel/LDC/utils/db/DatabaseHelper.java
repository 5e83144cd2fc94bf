package com.TalsaVel.LDC.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the question bank (tables web_note and test_do) in the app's databases folder. On first
 * open the database is built from the asset questions.sql, whose statements each end with ";" at
 * the end of a line.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "question.db";
    private static final int DB_VERSION = 1;
    private static final String SQL_FILE = "questions.sql";

    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs inside the open helper's transaction, so a failed build leaves no half-filled bank.
        String[] statements = readSql().split(";\n");
        for (String statement : statements) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private String readSql() {
        try {
            InputStream in = context.getAssets().open(SQL_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8").replace("\r\n", "\n");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
