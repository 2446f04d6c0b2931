/*
 * Declares the schema of the league requests table, with a create method and an upgrade method
 * that does nothing.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperLeagueRequests {

    public final static String TABLE_REQUESTS = "mc";

    public final static String COL_ID = "_id";
    public final static String COL_USER_ID = "a";
    public final static String COL_REQUEST_ID = "b";
    public final static String COL_REQUEST_NAME = "c";
    public final static String COL_REQUEST_EMAIL = "d";


    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_USER_ID,COL_REQUEST_ID,COL_REQUEST_NAME,COL_REQUEST_EMAIL};

    public static void onCreate(SQLiteDatabase database) {
        // Only the email may be null; the user id, request id and name are required on insert.
        database.execSQL("create table "+TABLE_REQUESTS+"(" +
                COL_ID+" integer primary key autoincrement, " +
                COL_USER_ID+" integer not null, " +
                COL_REQUEST_ID + " integer not null, " +
                COL_REQUEST_NAME + " text not null, " +
                COL_REQUEST_EMAIL + " text" +
                ");");

    }

    /**
     * No migration steps exist for any version.
     */
    public static void onUpgrade(Context context,SQLiteDatabase database, int oldVersion, int newVersion) {

    }

}
