/*
 * Declares the message queue table and creates it when absent, both on first creation and during
 * upgrades from versions before 34. Because the create statement tolerates an existing table, the
 * upgrade can reuse it directly.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperMessageQueue {

    public final static String TABLE_NAME = "m1";

    public final static String COL_ID = "_id";
    public final static String COL_USER_ID = "a";
    public final static String COL_PATH = "b";
    public final static String COL_METHOD = "c";
    public final static String COL_HEADERS = "d";
    public final static String COL_REQUEST = "e";
    public final static String COL_REQUEST_RETRIED_COUNT = "f";
    public final static String COL_REQUEST_EXPIRES = "g";
    public final static String COL_REQUEST_CREATED = "h";

    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_USER_ID,COL_PATH,COL_METHOD,COL_HEADERS,COL_REQUEST,COL_REQUEST_RETRIED_COUNT,COL_REQUEST_EXPIRES,COL_REQUEST_CREATED};

    public static void onCreate(SQLiteDatabase database) {
        // IF NOT EXISTS makes this a no-op when the table is already there, which lets onUpgrade
        // call it without dropping anything. The retry count defaults to 0. CURRENT_TIMESTAMP
        // gives UTC text in the form YYYY-MM-DD HH:MM:SS, which SQLite keeps as text even in this
        // INTEGER column.
        database.execSQL("create table if not exists "+TABLE_NAME+"(" +
                COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_USER_ID + " INTEGER, " +
                COL_PATH + " TEXT, " +
                COL_METHOD + " TEXT, " +
                COL_HEADERS + " TEXT, " +
                COL_REQUEST +" TEXT, " +
                COL_REQUEST_RETRIED_COUNT +" INTEGER DEFAULT 0, "+
                COL_REQUEST_EXPIRES + " INTEGER, " +
                COL_REQUEST_CREATED + " INTEGER DEFAULT CURRENT_TIMESTAMP " +
                ");");
    }

    public static void onUpgrade(Context context,SQLiteDatabase database, int oldVersion, int newVersion) {
        // Below 34, for example 33, the table is created if missing; 34 and later skip this step.
        if(oldVersion<34){
            onCreate(database);
        }
    }

}
