package com.sysato.x1dosingpump.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table of bound pumps: mac, name, serial key (snKey) and groups, the group name ("" for the
 * default group).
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
        db.execSQL("CREATE TABLE " + table_name + " (mac TEXT, name TEXT, snKey TEXT, groups TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
