/*
 * Defines the thresholds table and builds its create statement: an autoincrement row id, a
 * required integer threshold id, and six nullable integer setting columns. onUpgrade does nothing,
 * so the schema stays as created for every version change.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.provider.BaseColumns;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperThresholds
{

	/** Table name */
	public static final String TABLE_THRESHOLDS = "t";

	public static final String COL_ID = BaseColumns._ID;
	public static final String COL_THRESHOLD_ID = "a";
	public static final String COL_AUTOSTART = "b";
	public static final String COL_SCORING_THRESHOLD = "c";
	public static final String COL_SHOW_MPH = "d";
	public static final String COL_MIN_JOURNEY_SECONDS = "e";
	public static final String COL_TRANSMISSION_PULSES = "f";

	/**
	 * Includes COL_ID, so a projection built from this list also returns the row id.
	 */
	public static final String[] AVAILABLE_COLUMNS = 
		{
			COL_ID,
			COL_THRESHOLD_ID, 
			COL_AUTOSTART, 
			COL_SCORING_THRESHOLD, 
			COL_SHOW_MPH,
			COL_MIN_JOURNEY_SECONDS,
			COL_TRANSMISSION_PULSES, 
		};
	
	public static void onCreate(SQLiteDatabase db)
	{
		StringBuilder create = new StringBuilder();
		create.append("create table ").append(TABLE_THRESHOLDS).append("(");
		create.append(COL_ID).append(" integer primary key autoincrement, ");
		create.append(COL_THRESHOLD_ID).append(" integer not null, ");
		// Every column after the threshold id allows null, so a read must handle a missing value
		// for each setting.
		create.append(COL_AUTOSTART).append(" integer null, ");
		create.append(COL_SCORING_THRESHOLD).append(" integer null, ");
		create.append(COL_SHOW_MPH).append(" integer null, ");
		create.append(COL_MIN_JOURNEY_SECONDS).append(" integer null, ");
		create.append(COL_TRANSMISSION_PULSES).append(" integer null");
		create.append(");");

		db.execSQL(create.toString());
	}

	public static void onUpgrade(Context context, SQLiteDatabase db, int dbVersionOld, int dbVersionNew)
	{
	}

}
