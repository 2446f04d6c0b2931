/*
 * Defines the schema of table "v", where each row holds a user id, a day value and start and end
 * time texts, and seeds it at creation with the SDK's default times. onCreate runs the create
 * statement and then insertDefaultTimes, which adds one row with user id 0 when the SdkSetting
 * defaults are usable. onUpgrade makes no changes.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.provider.BaseColumns;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperAutostartTimes {
    public static final String TABLE_AUTOSTART_TIMERS = "v";
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_USER_ID = "a";
    public static final String COL_DAY_NUMBERS = "b";
    public static final String COL_START_TIME = "c";
    public static final String COL_END_TIME = "d";

    public static void onCreate(Context context, SQLiteDatabase db) {
        // Columns a and b are required integers, b defaulting to 0, and both time columns are
        // required text.
        String tableCreate = String.format("create table %1$s(%2$s);", TABLE_AUTOSTART_TIMERS, String.format("_id integer primary key autoincrement, %1$s integer not null, %2$s integer not null default 0, %3$s text not null, %4$s text not null", COL_USER_ID, COL_DAY_NUMBERS, COL_START_TIME, COL_END_TIME));
        db.execSQL(tableCreate);
        insertDefaultTimes(context, db);
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void insertDefaultTimes(Context context, SQLiteDatabase db) {
        StringBuilder inserts = new StringBuilder();
        String startTime = SdkSetting.AUTOSTART_DEFAULT_STARTTIME.getDefaultValue();
        String endTime = SdkSetting.AUTOSTART_DEFAULT_ENDTIME.getDefaultValue();
        // new Integer parses the default days string and throws NumberFormatException if it is not
        // a whole number, which stops table creation.
        int days = new Integer(SdkSetting.AUTOSTART_DEFAULT_DAYS.getDefaultValue());
        // The default row is written only when both times are non-empty and the day value is above
        // 0; otherwise the table starts empty.
        if (!startTime.isEmpty() && !endTime.isEmpty() && days > 0) {
            // Example: start S, end E and days 3 give INSERT INTO v(a,b,c,d) VALUES (0,3,'S','E');
            // the time strings go inside single quotes as they are.
            inserts.append("INSERT INTO ")
                    .append(TABLE_AUTOSTART_TIMERS)
                    .append("(")
                    .append(COL_USER_ID + ",")
                    .append(COL_DAY_NUMBERS + ",")
                    .append(COL_START_TIME + ",")
                    .append(COL_END_TIME)
                    .append(") VALUES (")
                    .append("0,") // 0 = Default autostart times
                    .append(days + ",")
                    .append("'" + startTime + "',")
                    .append("'" + endTime + "'")
                    .append(")");

            db.execSQL(inserts.toString());
        }
    }

    public static final String[] AVAILABLE_COLUMNS = {
            COL_ID,
            COL_USER_ID,
            COL_DAY_NUMBERS,
            COL_START_TIME,
            COL_END_TIME
    };
}
