/*
 * Declares the league user table and, for databases at version 17 or below, adds the
 * server-last-updated column only when the table lacks it. The check reads the table's actual
 * column set through a query cursor instead of relying on the version number alone, so a table
 * that already has the column is left as it is.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import com.talvaria.android.wunelliutilities.ExternalLogger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperLeagueUser {

    public final static String TABLE_LEAGUE_USER = "mb";

    public final static String COL_ID = "_id";
    public final static String COL_IS_USER = "a";
    public final static String COL_NAME = "b";
    public final static String COL_RANK = "c";
    public final static String COL_REGION = "d";
    public final static String COL_TOP_PERCENTAGE = "e";
    public final static String COL_VALUE = "f";
    public final static String COL_USER_ID = "g";
    public final static String COL_USER_COUNT = "h";
    public final static String COL_SERVER_LAST_UPDATED="i";

    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_IS_USER,COL_NAME,COL_RANK,COL_REGION,COL_TOP_PERCENTAGE,COL_VALUE,COL_USER_ID,COL_USER_COUNT,COL_SERVER_LAST_UPDATED};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table "+TABLE_LEAGUE_USER+"(" +
                COL_ID+" integer primary key autoincrement, " +
                COL_IS_USER+" integer not null, " +
                COL_NAME + " text not null, " +
                COL_RANK + " integer not null, " +
                COL_REGION + " text, " +
                COL_TOP_PERCENTAGE + " integer not null, " +
                COL_VALUE + " real not null, " +
                COL_USER_ID +" integer not null, " +
                COL_USER_COUNT + " integer, " +
                COL_SERVER_LAST_UPDATED + " integer" +
                ");");

    }

    public static void onUpgrade(Context context,SQLiteDatabase database, int oldVersion, int newVersion) {
        if(oldVersion<=17) {
            // A query with a null column list returns all columns, so the cursor's column names
            // show the table's current shape without reading any rows.
            Cursor cursor = database.query(TABLE_LEAGUE_USER,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            // getColumnIndex returns -1 for a missing column. The check stops the ALTER from
            // running on a table that already has the column, where it would fail because the
            // column exists.
            if (cursor != null && cursor.getColumnIndex(COL_SERVER_LAST_UPDATED)==-1) {
                ExternalLogger.i(context, "TableHelperLeagueUser", "Upgrading table from version " + oldVersion + " to " + newVersion + ". Performing upgrade...");

                //Add the missing server last updated column
                database.execSQL("alter table " + TABLE_LEAGUE_USER + " add column " + COL_SERVER_LAST_UPDATED + " integer");
            }
            // Closed whether or not the column was added.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
