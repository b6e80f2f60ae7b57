package com.sysato.x1dosingpump.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table of bound pumps. A pump is found again by its serial key (snKey), so that column is
 * unique; groups holds the group name, "" for the default group.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    public static final String table_name = "device_info";
    private static final String DB_NAME = "x1_pump.db";
    private static final int DB_VERSION = 1;

    public SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table_name + " (mac TEXT, name TEXT, snKey TEXT UNIQUE, groups TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
