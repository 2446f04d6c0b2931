/*
 * Declares the news feed table and migrates older tables by adding columns. onUpgrade holds two
 * independent version checks that run in order, so an old database gains every column it lacks,
 * one step after another. onCreate already contains both added columns, so a freshly created table
 * needs no upgrade.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import com.talvaria.android.wunelliutilities.ExternalLogger;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperNewsFeed {

    public final static String TABLE_NEWS_FEED = "z";

    public final static String COL_ID = "_id";
    public final static String COL_ITEM_TYPE = "a";
    public final static String COL_ITEM_REMOTE_ID= "b";
    public final static String COL_ITEM_TITLE= "c";
    public final static String COL_ITEM_ARTICLE= "d";
    public final static String COL_ITEM_IMAGE_URLS= "e";
    public final static String COL_ITEM_INFO_URLS= "f";
    public final static String COL_ITEM_DATETIME= "g";
    public final static String COL_ITEM_PRIORITY= "h";
    public final static String COL_ITEM_EPOCH= "i";
    public final static String COL_USER_ID= "j";
    public final static String COL_REMOTE_ID= "k";
    public final static String COL_PINNED= "l";
    public final static String COL_IS_FIRST= "m";
    public final static String COL_ITEM_LEVEL= "n";  //implemented in version 16
    public final static String COL_CONTEXUAL_ID= "o";

    /**
     * Sixteen columns, in the same order as the create statement.
     */
    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_ITEM_TYPE,COL_ITEM_REMOTE_ID,COL_ITEM_TITLE,COL_ITEM_ARTICLE,COL_ITEM_IMAGE_URLS,COL_ITEM_INFO_URLS,COL_ITEM_DATETIME,COL_ITEM_PRIORITY,COL_ITEM_EPOCH,COL_USER_ID,COL_REMOTE_ID,COL_PINNED,COL_IS_FIRST,COL_ITEM_LEVEL,COL_CONTEXUAL_ID};

    public static void onCreate(SQLiteDatabase database) {
        // Title, article, both URL columns, level and contextual id may be null. The remaining
        // columns are required on every insert.
        database.execSQL("create table "+ TABLE_NEWS_FEED +"(" +
                COL_ID+" integer primary key autoincrement, " +
                COL_ITEM_TYPE+" integer not null, " +
                COL_ITEM_REMOTE_ID + " integer not null, " +
                COL_ITEM_TITLE + " text null, " +
                COL_ITEM_ARTICLE + " text null, " +
                COL_ITEM_IMAGE_URLS + " integer null, " +
                COL_ITEM_INFO_URLS + " integer null, " +
                COL_ITEM_DATETIME + " integer not null, " +
                COL_ITEM_PRIORITY + " integer not null, " +
                COL_ITEM_EPOCH + " integer not null, " +
                COL_USER_ID + " integer not null ," +
                COL_REMOTE_ID + " integer not null ," +
                COL_PINNED + " integer not null ," +
                COL_IS_FIRST + " integer not null, " +
                COL_ITEM_LEVEL + " integer null, " +
                COL_CONTEXUAL_ID + " integer null" +  //implemented in version 19
                ");");

    }

    public static void onUpgrade(Context context,SQLiteDatabase database, int oldVersion, int newVersion) {
        // Example: oldVersion 15 runs both blocks, adding the level column and then the contextual
        // id, while 17 runs only the second block and 19 or more runs neither.
        if (oldVersion < 16) {
            ExternalLogger.i(context, "TableHelperNewsFeed.onUpgrade", "Updating table, adding column");
            // The added column is nullable with no default, so existing rows hold null. SQLite
            // will not add a not null column this way unless it has a non-null default.
            database.execSQL("alter table "+ TABLE_NEWS_FEED +" add column "+COL_ITEM_LEVEL+" integer null");
        }

        // This is a separate if rather than an else-if, so a table from before version 16 gets
        // both columns.
        if (oldVersion < 19) {
            ExternalLogger.i(context, "TableHelperNewsFeed.onUpgrade", "Updating table, adding column contextual id");
            // Existing rows get null for the contextual id.
            database.execSQL("alter table "+ TABLE_NEWS_FEED +" add column "+COL_CONTEXUAL_ID+" integer null");
        }
    }

}
