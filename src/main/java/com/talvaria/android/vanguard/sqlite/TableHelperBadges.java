/*
 * Defines the schema of badge table "a", with an index on column f, and migrates databases older
 * than version 5 by adding the badge type column. onCreate runs the create statement and then the
 * index statement, in that order because the index needs the table. onUpgrade also sets the stored
 * badge definition timestamp to 0 through SettingsUtils after adding the column.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.provider.BaseColumns;

import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperBadges {
    public static final String TABLE_BADGES = "a";
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_BADGE_ID = "a";
    public static final String COL_BADGE_IS_IMPERIAL = "b";
    public static final String COL_BADGE_PROGRESS = "c";
    public static final String COL_BADGE_LEVELS = "d";
    public static final String COL_BADGE_DEPENDENCIES = "e";
    public static final String COL_BADGE_JOURNEY_ID_TRIGGERING_LAST_LEVEL = "f";
    public static final String COL_BADGE_LAST_LEVEL_DTM = "g";
    public static final String COL_BADGE_SHARED = "h";
    public static final String COL_BADGE_AUTOSHARED = "i";
    public static final String COL_BADGE_SYNCED = "j";
    public static final String COL_USER_ID = "k";
    public static final String COL_BADGE_TYPE_ID = "l";
    /**
     * Fixed column list with _id first; its order differs from the column order in the create
     * statement.
     */
    public static final String[] AVAILABLE_COLUMNS = {
            BaseColumns._ID,
            COL_BADGE_ID,
            COL_BADGE_IS_IMPERIAL,
            COL_BADGE_PROGRESS,
            COL_BADGE_LEVELS,
            COL_BADGE_DEPENDENCIES,
            COL_BADGE_JOURNEY_ID_TRIGGERING_LAST_LEVEL,
            COL_BADGE_LAST_LEVEL_DTM,
            COL_BADGE_SHARED,
            COL_BADGE_AUTOSHARED,
            COL_BADGE_SYNCED,
            COL_USER_ID,
            COL_BADGE_TYPE_ID
    };
    public static void onCreate(SQLiteDatabase db) {
        // The first placeholder takes COL_BADGE_IS_IMPERIAL, so column b is the nullable integer
        // and a, the badge id, is not null; c defaults to 0, h and i to 0 and j to 1, while d, k
        // and l are not null with no default and must be supplied on insert.
        String tableCreate = String.format("create table %1$s(%2$s);", TABLE_BADGES, String.format("_id integer primary key autoincrement, %1$s integer null, %2$s integer not null, %3$s real not null default 0, %4$s text not null, %5$s text, %6$s integer," +
                "%7$s integer," +
                "%8$s integer default 0," +
                "%9$s integer default 0," +
                "%10$s integer default 1," +
                "%11$s integer not null, %12$s integer not null", COL_BADGE_IS_IMPERIAL, COL_BADGE_ID, COL_BADGE_PROGRESS, COL_BADGE_LEVELS, COL_BADGE_DEPENDENCIES, COL_BADGE_JOURNEY_ID_TRIGGERING_LAST_LEVEL, COL_BADGE_LAST_LEVEL_DTM, COL_BADGE_SHARED, COL_BADGE_AUTOSHARED, COL_BADGE_SYNCED, COL_USER_ID, COL_BADGE_TYPE_ID));
        db.execSQL(tableCreate);
        // Add index
        String indexCreate = String.format("create index idx_badges_%1$s on %2$s(%1$s)", COL_BADGE_JOURNEY_ID_TRIGGERING_LAST_LEVEL, TABLE_BADGES);
        db.execSQL(indexCreate);
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases below version 5 are altered, e.g. 4 to 6 runs this block and 5 to 6 skips
        // it.
        if (oldVersion < 5) {
            ExternalLogger.i(context, "TableHelperBadges", "Upgrading table from version " + oldVersion + " to " + newVersion + ". Performing upgrade...");
            // Update column to include badge type
            String updateCol = String.format("alter table %1$s add column %2$s integer not null default 0", TABLE_BADGES, COL_BADGE_TYPE_ID);
            // SQLite accepts a new not-null column only with a default, so every existing row gets
            // type 0.
            db.execSQL(updateCol);
            // Reset the badge definition timestamp
            SettingsUtils.setBadgeDefinitionTimestamp(context, 0L);
        }
    }
}
