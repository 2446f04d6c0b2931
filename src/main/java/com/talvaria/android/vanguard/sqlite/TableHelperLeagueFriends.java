/*
 * Declares the league friends table schema and, for databases older than version 18, discards the
 * table and recreates it.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperLeagueFriends {

    public final static String TABLE_FRIENDS = "ma";

    public final static String COL_ID = "_id";
    public final static String COL_IS_USER = "a";
    public final static String COL_NAME = "b";
    public final static String COL_RANK = "c";
    public final static String COL_REGION = "d";
    public final static String COL_TOP_PERCENTAGE = "e";
    public final static String COL_VALUE = "f";
    public final static String COL_USER_ID = "g";
    public final static String COL_FRIENDSHIP_ID = "h";

    /**
     * Nine columns, in the same order as the create statement.
     */
    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_IS_USER,COL_NAME,COL_RANK,COL_REGION,COL_TOP_PERCENTAGE,COL_VALUE,COL_USER_ID,COL_FRIENDSHIP_ID};

    public static void onCreate(SQLiteDatabase database) {
        // Region and value may be null; every other column must be supplied.
        database.execSQL("create table "+TABLE_FRIENDS+"(" +
                COL_ID+" integer primary key autoincrement, " +
                COL_IS_USER+" integer not null, " +
                COL_NAME + " text not null, " +
                COL_RANK + " integer not null, " +
                COL_REGION + " text, " +
                COL_TOP_PERCENTAGE + " integer not null, " +
                COL_VALUE + " real, " +
                COL_USER_ID +" integer not null, " +
                COL_FRIENDSHIP_ID + " integer not null " +
                ");");

    }

    public static void onUpgrade(Context context,SQLiteDatabase database, int oldVersion, int newVersion) {
        // Example: oldVersion 17 drops the table and rebuilds it through onCreate, losing every
        // stored row, while 18 and later leave it alone. The drop must come first because onCreate
        // uses a plain create table, which fails if the table already exists.
        if(oldVersion<18) {
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_FRIENDS);
            onCreate(database);
        }
    }

}
