/*
 * Defines the sub-score table and builds its create statement: an autoincrement row id, then a
 * required integer score type, a required real score value and the required integer id of the
 * journey the score belongs to.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.provider.BaseColumns;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperSubScores
{

	/** Table name */
	public static final String TABLE_SUB_SCORES = "aa";
	
	public static final String COL_ID = BaseColumns._ID;
	public static final String COL_SUB_SCORE_TYPE = "a";
	public static final String COL_SUB_SCORE_VALUE = "b";
	public static final String COL_JOURNEY_ID = "c";

	public static final String[] AVAILABLE_COLUMNS = {COL_SUB_SCORE_TYPE, COL_SUB_SCORE_VALUE, COL_JOURNEY_ID};

	public static void onCreate(SQLiteDatabase db)
	{
		StringBuilder create = new StringBuilder();
		create.append("create table ").append(TABLE_SUB_SCORES).append("(");
		create.append(COL_ID).append(" integer primary key autoincrement, ");
		create.append(COL_SUB_SCORE_TYPE).append(" integer not null, ");
		create.append(COL_SUB_SCORE_VALUE).append(" real not null, ");
		create.append(COL_JOURNEY_ID).append(" integer not null"); //link
		create.append(" );");

		db.execSQL(create.toString());
	}

	/**
	 * No upgrade steps exist, so any version change leaves this table exactly as onCreate made it.
	 */
	public static void onUpgrade(Context context, SQLiteDatabase db, int dbVersionOld, int dbVersionNew)
	{	
	}

}
