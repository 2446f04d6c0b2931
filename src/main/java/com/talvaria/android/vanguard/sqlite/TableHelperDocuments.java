/*
 * Defines the schema of one table of document records in a SQLCipher database: table and column
 * name constants, a create step and a migration step. onCreate builds the current table on a fresh
 * database, and onUpgrade brings an older table up to the same column set. Both run on the
 * database they are given and open no transaction of their own.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import com.talvaria.android.wunelliutilities.ExternalLogger;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperDocuments {



    public final static String TABLE_DOCUMENTS = "e";

    public final static String COL_ID = "_id";
    public final static String COL_DOCUMENT_TYPE = "a";
    public final static String COL_DOCUMENT_STATUS = "b";
    public final static String COL_USER_ID = "c";
    public final static String COL_DOCUMENT_IMAGE = "d";
    public final static String COL_LAST_ATTEMPT_TIME = "e";
    public final static String COL_DOCUMENT_CREATED_TIME = "f";

    /**
     * Lists every column created below, in the same order, so it can serve as a full projection;
     * it must be kept in step with the create statement.
     */
    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_DOCUMENT_TYPE,COL_DOCUMENT_STATUS,COL_USER_ID,COL_DOCUMENT_IMAGE,COL_LAST_ATTEMPT_TIME,COL_DOCUMENT_CREATED_TIME};

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table "+TABLE_DOCUMENTS+"(" +
                COL_ID+" integer primary key autoincrement, " +
                COL_DOCUMENT_TYPE + " integer not null, " +
                COL_DOCUMENT_STATUS + " integer not null, " +
                COL_USER_ID + " integer not null, " +
                COL_DOCUMENT_IMAGE + " blob default 0, " +
                COL_LAST_ATTEMPT_TIME +" integer default 0, " +
                COL_DOCUMENT_CREATED_TIME +" integer default 0" +
                ");");

    }

    public static void onUpgrade(Context context,SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 6) {
            ExternalLogger.i(context,"TableHelperDocuments","Upgrading table from version " + oldVersion + " to " + newVersion + ". Performing upgrade...");

            // Runs only for databases older than version 6. For example, oldVersion 5 adds the
            // created-time column and fills existing rows with 0, while oldVersion 6 or later
            // skips this step.
            database.execSQL("alter table " + TABLE_DOCUMENTS + " add column " + COL_DOCUMENT_CREATED_TIME + " integer not null default 0");
        }
    }

}
