/*
 * Defines the user table's columns and keeps its schema current. onCreate writes the full latest
 * schema for a new database, while onUpgrade brings an existing one forward by adding, with ALTER
 * TABLE, each column introduced after the stored version. Every column added in onUpgrade also
 * appears in onCreate, so old and new databases end with the same set of column names. Each
 * upgrade step is logged through ExternalLogger with the caller's context.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.provider.BaseColumns;

import com.talvaria.android.wunelliutilities.ExternalLogger;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperUser
{

	/** Table name */
	public static final String TABLE_USER = "u";

	public static final String COL_ID = BaseColumns._ID;
	public static final String COL_IS_ACTIVE = "i";
	public static final String COL_IS_ANON_USER = "j";
	public static final String COL_LOGIN = "n";

	public static final String COL_GENDER = "k";
	public static final String COL_DOB = "e";
	public static final String COL_POSTCODE = "l";
	public static final String COL_REGION = "m";

	public static final String COL_USER_TOKEN = "b";
	public static final String COL_FIRST_NAME = "c";
	public static final String COL_SURNAME = "d";
	public static final String COL_EMAIL = "f";
	public static final String COL_VRM = "g";
	public static final String COL_PASSWORD = "h";
	
	public static final String COL_IS_POLICY_REGISTERED = "o";
	public static final String COL_ACCESS_GUID = "p";
	public static final String COL_ADNA_POST_THRESHOLD = "q";
	public static final String COL_CLIENT_NAME = "r";
	public static final String COL_QUOTE_FETCH_COUNT = "s";
	
	public static final String COL_DISCOUNT_AMOUNT = "t";
	public static final String COL_PROMO_CODE = "u";
	public static final String COL_QUOTE_URL = "v";
	
	public static final String COL_LOYALTY_NUMBER = "w";
	
	public static final String COL_REGISTRATION_DATE = "x";
	public static final String COL_SCORE_NARRATIVE = "y";
	
	public static final String COL_ACCESS_TOKEN = "z";
	/**
	 * Column names such as "aa" or "u" may repeat table names; SQLite keeps table and column names
	 * apart, so no clash arises.
	 */
	public static final String COL_REFRESH_TOKEN = "aa";
	public static final String COL_TOKEN_EXPIRE_DATE = "ab";

	/**
	 * Names all 28 columns of the create statement in the same order, for use as a full
	 * projection.
	 */
	public static final String[] AVAILABLE_COLUMNS = 
		{
			COL_ID, 
			COL_USER_TOKEN,
			COL_FIRST_NAME,
			COL_SURNAME,
			COL_DOB,
			COL_EMAIL,
			COL_VRM,
			COL_PASSWORD,
			COL_IS_ACTIVE,
			COL_IS_ANON_USER,
			COL_GENDER,
			COL_POSTCODE,
			COL_REGION,
			COL_LOGIN,
			COL_IS_POLICY_REGISTERED,
			COL_ACCESS_GUID,
			COL_ADNA_POST_THRESHOLD,
			COL_CLIENT_NAME,
			COL_QUOTE_FETCH_COUNT,		
			COL_DISCOUNT_AMOUNT,		
			COL_PROMO_CODE,
			COL_QUOTE_URL,
			COL_LOYALTY_NUMBER,
			
			COL_REGISTRATION_DATE,
			COL_SCORE_NARRATIVE,

			COL_ACCESS_TOKEN,
			COL_REFRESH_TOKEN,
			COL_TOKEN_EXPIRE_DATE
		};

	public static void onCreate(SQLiteDatabase db)
	{
		StringBuilder create = new StringBuilder();
		create.append("create table ").append(TABLE_USER).append("(");
		create.append(COL_ID).append(" integer primary key autoincrement, ");
		// The user token is the only text column required on insert; quote fetch count is also NOT
		// NULL but falls back to its default of 0.
		create.append(COL_USER_TOKEN).append(" text not null, ");
		create.append(COL_FIRST_NAME).append(" text, ");
		create.append(COL_SURNAME).append(" text, ");
		create.append(COL_DOB).append(" integer, ");
		create.append(COL_EMAIL).append(" text, ");
		create.append(COL_VRM).append(" text, ");
		create.append(COL_PASSWORD).append(" text, ");
		// With these defaults a row inserted without flags is inactive (0) and anonymous (1).
		create.append(COL_IS_ACTIVE).append(" integer default 0, ");
		create.append(COL_IS_ANON_USER).append(" integer default 1, ");
		create.append(COL_GENDER).append(" integer, ");
		create.append(COL_POSTCODE).append(" text default '', ");
		create.append(COL_REGION).append(" text default '', ");
		// Columns before this one end with a trailing comma and those after start with a leading
		// one, so a column inserted here must keep that pattern or the SQL breaks.
		create.append(COL_LOGIN).append(" text default ''");

		create.append(", ").append(COL_IS_POLICY_REGISTERED).append(" integer default 0");
		create.append(", ").append(COL_ACCESS_GUID).append(" text default ''");
		create.append(", ").append(COL_ADNA_POST_THRESHOLD).append(" integer default 0");
		create.append(", ").append(COL_CLIENT_NAME).append(" text");
		create.append(", ").append(COL_QUOTE_FETCH_COUNT).append(" integer not null default 0");
		create.append(", ").append(COL_DISCOUNT_AMOUNT).append(" integer");
		create.append(", ").append(COL_PROMO_CODE).append(" text");
		create.append(", ").append(COL_QUOTE_URL).append(" text");
		create.append(", ").append(COL_LOYALTY_NUMBER).append(" text");
		create.append(", ").append(COL_REGISTRATION_DATE).append(" integer");
		create.append(", ").append(COL_SCORE_NARRATIVE).append(" text");
		
		create.append(", ").append(COL_ACCESS_TOKEN).append(" text default ''");
		create.append(", ").append(COL_REFRESH_TOKEN).append(" text default ''");
		create.append(", ").append(COL_TOKEN_EXPIRE_DATE).append(" text default ''");


		create.append(" );");

		db.execSQL(create.toString());
	}

	/**
	 * Steps test only the old version and are separate ifs, so an old database runs every later
	 * step in order; from version 13 it runs the <14, <15, <24 and <31 steps, adding 4 + 1 + 2 + 3
	 * = 10 columns, and from 31 upward nothing runs. A step run against a table that already has
	 * its column fails, since SQLite rejects adding an existing column.
	 */
	public static void onUpgrade(Context context, SQLiteDatabase db, int dbVersionOld, int dbVersionNew)
	{
		if (dbVersionOld < 7)
		{
			ExternalLogger.i(context, "TableHelperUser.onUpgrade", "Updating table, adding COL_ACCESS_GUID column");
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_ACCESS_GUID + " text default ''");
		}
		if (dbVersionOld < 12)
		{
			ExternalLogger.i(context, "TableHelperUser.onUpgrade", "Updating table, adding COL_ADNA_POST_THRESHOLD column");
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_ADNA_POST_THRESHOLD + " integer default 0");
		}
		if (dbVersionOld < 13)
		{
			ExternalLogger.i(context, "TableHelperUser.onUpgrade", "Updating table, adding COL_CLIENT_NAME column");
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_CLIENT_NAME + " text");
		}
		if (dbVersionOld < 14)
		{
			ExternalLogger.i(context, "TableHelperUser.onUpgrade", "Adding three columns.");
			// SQLite only accepts adding a NOT NULL column when a non-null default is given;
			// existing rows take 0.
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_QUOTE_FETCH_COUNT + " integer not null default 0" );
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_DISCOUNT_AMOUNT + " integer null" );
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_PROMO_CODE + " text null");
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_QUOTE_URL + " text null");
		}
		if (dbVersionOld < 15)
		{
			ExternalLogger.i(context, "TableHelperUser.onUpgrade", "Adding one column.");
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_LOYALTY_NUMBER + " text null");
		}
		if (dbVersionOld < 24)
		{
			ExternalLogger.i(context, "TableHelperUser.onUpgrade", "Adding two column.");
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_REGISTRATION_DATE + " integer null" );
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_SCORE_NARRATIVE + " text null" );
		}
		if (dbVersionOld < 31)
		{
			ExternalLogger.i(context, "TableHelperUser.onUpgrade", "Adding two column. ");
			// These token columns are NOT NULL, so each needs its default here; existing users get
			// '' or 0 until tokens are stored.
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_ACCESS_TOKEN + " text not null default ''" );
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_REFRESH_TOKEN + " text not null default ''" );
			db.execSQL("alter table " + TABLE_USER + " add column " + COL_TOKEN_EXPIRE_DATE + " integer not null default 0" );			
		}
	}
}
