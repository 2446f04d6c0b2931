/*
 * Keeps SDK settings in a SQLCipher table of key/value rows, one row per SdkSetting, keyed by that
 * setting's column name. onCreate builds the table and seeds it with every setting's default.
 * onUpgrade moves older schemas forward in ascending version order. Early versions stored each
 * setting as its own column, so successive blocks add or repair those columns; below version 34, a
 * table that is still wide is rebuilt through onCreate and its single row is split into key/value
 * rows. All writes go through saveSetting, and onUpgrade ends by adding defaults for any setting
 * that is still missing.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperSettings {

	/**
	 * These names are the on-disk table and column identifiers shared by every statement here, so
	 * changing them changes the schema that onUpgrade expects to find.
	 */
	public static final String TABLE_SETTINGS = "r";
	public static final String COL_SETTING = "a";
	public static final String COL_SETTING_VALUE = "b";
	public static final String COL_USER = "c";

	/**
	 * Array of columns that are available for read operations
	 */
	public static final String[] AVAILABLE_COLUMNS = {
			COL_SETTING,
			COL_SETTING_VALUE,
			COL_USER
	};

	public static void onCreate(Context context, SQLiteDatabase database) {

		// Column a alone is the primary key, so each setting key can appear at most once whatever
		// the user column holds; the UNIQUE(c, a) clause replaces a clashing row instead of
		// failing.
		database.execSQL("create table " + TABLE_SETTINGS + "("
				+ COL_SETTING + " text not null primary key, "
				+ COL_SETTING_VALUE + " text not null, "
				+ COL_USER + " integer default null, " +
				" UNIQUE(" + COL_USER + ", " + COL_SETTING + ") on conflict replace" +
				" );");

		// The table must exist before this runs; the defaults are written inside their own
		// transaction.
		insertDefaults(context, database);
	}

	/**
	 * Each block is guarded by the version it fixes, so an upgrade from an old version runs every
	 * later block in order, and the state left by one block is the input to the next.
	 */
	public static void onUpgrade(Context context, SQLiteDatabase database,
								 int oldVersion, int newVersion) {

		// The table is renamed first so that onCreate can build a fresh table under the same name.
		if (oldVersion < 10) {
			ExternalLogger.i(context, "TableHelperSettings.onUpgrade",
					String.format("Upgrading settings table from %1$s to %2$s - old version is < 10 - recreating table to drop FTP columns.",
							String.valueOf(oldVersion), String.valueOf(newVersion)));

			// Recreating the table so that we drop FTP columns
			database.execSQL("ALTER TABLE " + TABLE_SETTINGS + " RENAME TO " + "settings_temp" + ";");
			// onCreate also seeds default rows into the new table before the old rows are copied
			// in.
			onCreate(context, database);

			// Both the insert list and the select list name the same columns in the same order, so
			// each value lands in the column of the same name; any column left out of both lists
			// is not carried over.
			database.execSQL(
					"INSERT INTO " + TABLE_SETTINGS
							+ " ("
							// Add old columns, dropping the FTP ones
							+ COL_SETTING + ","
							+ COL_SETTING_VALUE + ","
							+ COL_USER + ","
							+ "d" + ","
							+ "e" + ","
							+ "f" + ","
							+ "g" + ","
							+ "h" + ","
							+ "i" + ","
							+ "j" + ","
							+ "k" + ","
							+ "l" + ","
							+ "m" + ","
							+ "n" + ","
							+ "o" + ","
							+ "p" + ","
							+ "q" + ","
							+ "s" + ","
							+ "u" + ","
							+ "v" + ","
							+ "w" + ","
							+ "x" + ","
							+ "y" + ","
							+ "z" + ","
							+ "aa" + ","
							+ "ab" + ","
							+ "ac" + ","
							+ "ad" + ","
							+ "af" + ","
							+ "ag" + ","
							+ "ah" + ","
							+ "ai" + ","
							+ "aj" + ","
							+ "ak" + ","
							+ "al" + ","
							+ "am" + ","
							+ "an" + ","
							+ "ao" + ","
							+ "ap" + ","
							+ "aq" + ","
							+ "ar" + ","
							+ "asz" + ","
							+ "ax" + ","
							+ "ay" + ","
							+ "az" + ","
							+ "ba" + ","
							+ "bb" + ","
							+ "bc" + ","
							+ "bd" + ","
							+ "be" + ","
							+ "bf" + ","
							+ "bg" + ","
							+ "bh" + ","
							+ "bi" + ","
							+ "bj" + ","
							+ "bk" + ","
							+ "bl" + ","
							+ "ch" + ","
							+ "ci"
							+ ") SELECT "
							// Select old columns, dropping the FTP ones
							+ COL_SETTING + ","
							+ COL_SETTING_VALUE + ","
							+ COL_USER + ","
							+ "d" + ","
							+ "e" + ","
							+ "f" + ","
							+ "g" + ","
							+ "h" + ","
							+ "i" + ","
							+ "j" + ","
							+ "k" + ","
							+ "l" + ","
							+ "m" + ","
							+ "n" + ","
							+ "o" + ","
							+ "p" + ","
							+ "q" + ","
							+ "s" + ","
							+ "u" + ","
							+ "v" + ","
							+ "w" + ","
							+ "x" + ","
							+ "y" + ","
							+ "z" + ","
							+ "aa" + ","
							+ "ab" + ","
							+ "ac" + ","
							+ "ad" + ","
							+ "af" + ","
							+ "ag" + ","
							+ "ah" + ","
							+ "ai" + ","
							+ "aj" + ","
							+ "ak" + ","
							+ "al" + ","
							+ "am" + ","
							+ "an" + ","
							+ "ao" + ","
							+ "ap" + ","
							+ "aq" + ","
							+ "ar" + ","
							+ "asz" + ","
							+ "ax" + ","
							+ "ay" + ","
							+ "az" + ","
							+ "ba" + ","
							+ "bb" + ","
							+ "bc" + ","
							+ "bd" + ","
							+ "be" + ","
							+ "bf" + ","
							+ "bg" + ","
							+ "bh" + ","
							+ "bi" + ","
							+ "bj" + ","
							+ "bk" + ","
							+ "bl" + ","
							+ "ch" + ","
							+ "ci" + " FROM " + "settings_temp" + ";");

			// Dropping the temp table
			database.execSQL("DROP TABLE " + "settings_temp" + ";");
		}

		// This applies only to versions 10 and 11, because lower versions were already rebuilt by
		// the block above.
		if (oldVersion < 12 && oldVersion >= 10) {
			ExternalLogger.i(context, "TableHelperSettings.onUpgrade",
					String.format("Upgrading settings table from %1$s to %2$s - old version is < 12 and >= 10 - " +
							"adding 4 ADNA columns.", String.valueOf(oldVersion), String.valueOf(newVersion)));

			// Each new column gets a NOT NULL DEFAULT so that rows already in the table get a
			// value when the column is added.
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "bm integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "bn integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "bo integer not null default 12");
			// After the defaults are set by ALTER, they are overwritten with the SdkSetting
			// defaults, and column a is set to 0 on every row.
			database.execSQL("update " + TABLE_SETTINGS + " SET bm = " +
					SdkSetting.ADNA_ENABLED.getDefaultValue() + ",bn = " +
					SdkSetting.ADNA_DELAY.getDefaultValue() + ",bo = " +
					SdkSetting.ADNA_NOTIFICATION_HOUR.getDefaultValue() + ",a = 0");
		}

		// This records whether bv has already been added, either by the version 21 step or by its
		// repair, so that the version 22 step does not add it a second time.
		boolean recreatedTableWithDefaultsFor21 = false;

		if (oldVersion < 20) {
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bp text");
		}

		// Together with the earlier blocks, a version 20 table gets bq through bv here, and the
		// flag set below tells the version 22 block that bv now exists.
		if (oldVersion < 21) {
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bq integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column br integer not null default 60000");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bs integer not null default 100");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bt integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bu integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bv integer not null default 0");

			recreatedTableWithDefaultsFor21 = true;
		}

		// Repair a table at version 21 that has only 63 columns.
		int columnCount = getColumnCount(database, TABLE_SETTINGS);
		// columnCount is read after the earlier blocks, but for oldVersion 21 none of them ran, so
		// it still reflects the stored table. A 63-column table at that version is rebuilt: the
		// listed columns are kept, the bq values are copied into a column named bv, and the other
		// columns are added again afterwards with their defaults.
		if(oldVersion == 21 && columnCount == 63) {
			// First, add the new column (to build a correct mapping between
			// current setting columns (after "_id") and the ones that we will move.
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bv integer not null default 0");

			// Rebuild the table with the listed columns, moving the bq values into bv.
			rebuildTable(database, TABLE_SETTINGS, new String[]{"_id", "a", "b", "c", "d", "e",
							"f", "g", "h", "i",
							"j", "k", "l", "m",
							"n", "o", "p", "q",
							"s", "u", "v", "w", "x",
							"y", "z", "aa", "ab", "ac", "ad",
							"af", "ag", "ah", "ai", "aj", "ak",
							"al", "am", "an", "ao", "ap", "aq", "ar",
							"asz", "ax", "ay", "az",
							"ba", "bb", "bc", "bd", "be", "bf", "bg", "bh", "bi",
							"bj", "bk", "bl", "bm", "bn", "bo", "bp"},
					new HashMap<String, String>() {{
						// Map key is the source column and value is its new name, producing "bq as
						// bv" in the select.
						put("bq", "bv");
					}});

			// Now, add the rest of the columns (on wrong final place, but current
			// code will be able to understand anyway (it does not depend on column position)).
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bq integer not null default 0");
			// These re-added columns start from their defaults, since the rebuild kept only the
			// listed columns and the renamed one.
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column br integer not null default 60000");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bs integer not null default 100");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bt integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bu integer not null default 0");

			// Setting the flag stops the version 22 block from adding bv again, which SQLite would
			// reject as a duplicate column name.
			recreatedTableWithDefaultsFor21 = true;
		}

		// This runs for every version below 22, including 21, so it runs after either of the
		// version 21 paths above.
		if (oldVersion < 22) {
			// bv is added here only when neither version 21 path has already created it.
			if(!recreatedTableWithDefaultsFor21) {
				database.execSQL("alter table " + TABLE_SETTINGS +
						" add column bv integer not null default 0");
			}
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bw integer not null default 10");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bx integer not null default 1");
		}

		// Repair a table at version 22 that has only 65 columns.
		if(oldVersion == 22 && columnCount == 65) {
			// First, add the new column (to build a correct mapping between
			// current setting columns (after "_id") and the ones that we will move.
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bv integer not null default 0");
			// This repair runs only for oldVersion 22 with 65 columns, a case the block above
			// skips. bv, bw and bx are added first, and then the rebuild keeps the listed columns
			// (bv included) and copies the br and bs values under the names bw and bx.
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bw integer not null default 10");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bx integer not null default 1");

			// Rebuild the table with the listed columns, moving br -> bw and bs -> bx.
			rebuildTable(database, TABLE_SETTINGS, new String[]{"_id", "a", "b", "c", "d", "e",
							"f", "g", "h", "i",
							"j", "k", "l", "m",
							"n", "o", "p", "q",
							"s", "u", "v", "w", "x",
							"y", "z", "aa", "ab", "ac", "ad",
							"af", "ag", "ah", "ai", "aj", "ak",
							"al", "am", "an", "ao", "ap", "aq", "ar",
							"asz", "ax", "ay", "az",
							"ba", "bb", "bc", "bd", "be", "bf", "bg", "bh", "bi",
							"bj", "bk", "bl", "bm", "bn", "bo", "bp", "bv"},
					new HashMap<String, String>() {{
						// Map key is the source column and value is the new name, producing "br as
						// bw"; the order of the two aliases does not matter because each one is
						// named.
						put("br", "bw");
						put("bs", "bx");
					}});

			// Now, add the rest of the columns (on wrong final place, but current
			// code will be able to understand anyway (it does not depend on column position)).
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bq integer not null default 0");
			// After the rebuild these columns are absent again, so they are re-created with their
			// defaults, which discards their earlier values.
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column br integer not null default 60000");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bs integer not null default 100");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bt integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column bu integer not null default 0");
		}

		// The blocks from here to version 31 each append columns with NOT NULL defaults, so
		// existing rows pick up those defaults without needing an update.
		if (oldVersion < 25) { // New column for DO_NOT_DELETE_SERVER_INVALIDATED_JOURNEYS
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "by integer not null default 0");
		}

		if (oldVersion < 26) { // New column for Recording Battery Monitor threshold. Defaults to 15.
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "bz integer not null default 15");
		}

		if (oldVersion < 27) { // New column for AUTH_URL
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "ca text not null default ''");
		}

		if (oldVersion < 28) { // New columns Settings.DASHBOARD_AUTH_URL, Settings.USE_APP_VERIFICATION, Settings.USE_HTTP_LOGGING.
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "cb text not null default ''");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "cc integer not null default 1");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "cd integer not null default 0");
		}

		// The three flags default to 0.
		if (oldVersion < 29) { // New columns Settings.USE_BLUETOOTH_DEVICE, .IS_DEVICE_LINKED, .USE_V4_FILE_FORMAT,
			// with the default values: false, false, false
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "ce integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "cf integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "cg integer not null default 0");
		}

		// New column for REV_GEOCODE_RESOLVE_ORDER
		if (oldVersion < 30) {
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "cj text not null default '' ");
		}

		// New column ck to keep track of the OAuth2 state. By default, 0 (not migrated).
		if (oldVersion < 31) {
			database.execSQL("alter table " + TABLE_SETTINGS +
					" add column " + "ck integer not null default 0");
		}

		// The legacy key/value conversion runs only while the table is still column-based (more
		// than 20 columns). A table already in the 3-column key/value form skips it.
		if (oldVersion < 34 && isLegacySchema(database)) {
			// Recreate the table as key/value rows
			database.execSQL("ALTER TABLE " + TABLE_SETTINGS + " RENAME TO " + "settings_temp" + ";");
			// onCreate seeds the defaults first; each saveSetting below then updates the matching
			// key with the imported value.
			onCreate(context, database);

			// Import the values of the old column-based table as key/value rows.

			Cursor tempSettingsCursor = null;
			try {
				// The old schema kept every setting in one row, so only the first row is imported.
				tempSettingsCursor = database.rawQuery("select * from settings_temp", new String[0]);

				// An empty old table imports nothing, and the defaults from onCreate remain in
				// place.
				if (tempSettingsCursor != null && tempSettingsCursor.moveToFirst()) {

					// Each column is read with the reader matching its stored type, and each value
					// is saved as text. A column missing from the old table becomes an empty
					// string, while a SQL NULL read through readString becomes null, which
					// saveSetting does not write and logs as an error.
					saveSetting(context, database, SdkSetting.SETTINGS_SYNC_TIMESTAMP, readInt(tempSettingsCursor, "a"));
					saveSetting(context, database, SdkSetting.SERVICE_USERNAME, readString(tempSettingsCursor, "b"));
					saveSetting(context, database, SdkSetting.SERVICE_PASSWORD, readString(tempSettingsCursor, "c"));
					saveSetting(context, database, SdkSetting.FIRST_RUN, readInt(tempSettingsCursor, "d"));
					saveSetting(context, database, SdkSetting.SHOW_IMPERIAL, readInt(tempSettingsCursor, "e"));
					saveSetting(context, database, SdkSetting.SCORE_THRESHOLD_1, readInt(tempSettingsCursor, "f"));
					saveSetting(context, database, SdkSetting.SCORE_THRESHOLD_2, readInt(tempSettingsCursor, "g"));
					saveSetting(context, database, SdkSetting.SCORE_THRESHOLD_3, readInt(tempSettingsCursor, "h"));
					saveSetting(context, database, SdkSetting.VGDSettingJourneyValidationMinimumDuration, readInt(tempSettingsCursor, "i"));
					// Column j is not read by any of these calls.
					saveSetting(context, database, SdkSetting.VGDSettingJourneyValidationMinimumSpeed, readInt(tempSettingsCursor, "k"));
					saveSetting(context, database, SdkSetting.VGDSettingJourneyValidationMinimumDistance, readInt(tempSettingsCursor, "l"));
					saveSetting(context, database, SdkSetting.VGDSettingJourneyValidationMinimumAccuracyPercentage, readInt(tempSettingsCursor, "m"));
					saveSetting(context, database, SdkSetting.VGDSettingJourneyValidationMinimumAccuracyGroup, readInt(tempSettingsCursor, "n"));
					saveSetting(context, database, SdkSetting.VGDSettingJourneyValidationMinimumAccuracy, readInt(tempSettingsCursor, "o"));
					saveSetting(context, database, SdkSetting.VGDSettingsRecordingBatteryMonitorEnabled, readInt(tempSettingsCursor, "p"));
					saveSetting(context, database, SdkSetting.USE_CALL_MONITORING, readInt(tempSettingsCursor, "q"));
					// r not used
					saveSetting(context, database, SdkSetting.USE_ACTIVITY_MONITORING, readInt(tempSettingsCursor, "s"));
					saveSetting(context, database, SdkSetting.USE_MAPS, readInt(tempSettingsCursor, "u"));
					saveSetting(context, database, SdkSetting.USE_MAPS_USER_SET, readInt(tempSettingsCursor, "v"));
					saveSetting(context, database, SdkSetting.MAPS_USE_MOBILE_DATA, readInt(tempSettingsCursor, "w"));
					saveSetting(context, database, SdkSetting.MAPS_USE_MOBILE_DATA_USER_SET, readInt(tempSettingsCursor, "x"));
					saveSetting(context, database, SdkSetting.JOURNEY_UPLOAD_USE_WIFI_ONLY, readInt(tempSettingsCursor, "y"));
					saveSetting(context, database, SdkSetting.JOURNEY_UPLOAD_USE_WIFI_ONLY_USER_SET, readInt(tempSettingsCursor, "z"));
					saveSetting(context, database, SdkSetting.BULK_PROCESS_ATTEMPT_INTERVAL, readInt(tempSettingsCursor, "aa"));
					saveSetting(context, database, SdkSetting.BULK_PROCESS_LAST_ATTEMPT_TIME, readInt(tempSettingsCursor, "ab"));
					saveSetting(context, database, SdkSetting.USE_AUTOSTART, readInt(tempSettingsCursor, "ac"));
					saveSetting(context, database, SdkSetting.USE_AUTOSTART_USER_SET, readInt(tempSettingsCursor, "ad"));
					// ae not used
					saveSetting(context, database, SdkSetting.VGDSettingJourneyAutostartMinimumSpeed, readInt(tempSettingsCursor, "af"));
					saveSetting(context, database, SdkSetting.VGDSettingJourneyAutostartDistance, readInt(tempSettingsCursor, "ag"));
					saveSetting(context, database, SdkSetting.USE_BLUETOOTH_AUTOSTART, readInt(tempSettingsCursor, "ah"));
					saveSetting(context, database, SdkSetting.USE_BLUETOOTH_AUTOSTART_USER_SET, readInt(tempSettingsCursor, "ai"));
					saveSetting(context, database, SdkSetting.BLUETOOTH_AUTOSTART_DEVICE_ADDRESS, readString(tempSettingsCursor, "aj"));
					saveSetting(context, database, SdkSetting.BLUETOOTH_AUTOSTART_DEVICE_FRIENDLY_NAME, readString(tempSettingsCursor, "ak"));
					saveSetting(context, database, SdkSetting.VGDSettingJourneyAutostopMinimumSpeed, readInt(tempSettingsCursor, "al"));
					saveSetting(context, database, SdkSetting.VGDSettingJourneyAutostopMinimumDuration, readInt(tempSettingsCursor, "am"));
					saveSetting(context, database, SdkSetting.USE_AUTOSHARE, readInt(tempSettingsCursor, "an"));
					saveSetting(context, database, SdkSetting.COUNTRY_CODE, readInt(tempSettingsCursor, "ao"));
					saveSetting(context, database, SdkSetting.BASE_SERVICE_URL, readString(tempSettingsCursor, "ap"));
					saveSetting(context, database, SdkSetting.VERSION_CODE, readString(tempSettingsCursor, "aq"));
					saveSetting(context, database, SdkSetting.HAS_FAILED_JOURNEYS, readInt(tempSettingsCursor, "ar"));
					saveSetting(context, database, SdkSetting.VGDSettingsAutostartDisabledOnWifi, readInt(tempSettingsCursor, "asz"));
					// at not used
					saveSetting(context, database, SdkSetting.VGDSettingsDebugLogLevel, readInt(tempSettingsCursor, "ax"));
					saveSetting(context, database, SdkSetting.HTML_TIMESTAMP, readInt(tempSettingsCursor, "ay"));
					saveSetting(context, database, SdkSetting.HTML_UP_TO_DATE, readInt(tempSettingsCursor, "az"));
					saveSetting(context, database, SdkSetting.HANDLER_PHONE_ACCIDENT, readString(tempSettingsCursor, "ba"));
					saveSetting(context, database, SdkSetting.HANDLER_PHONE_BREAKDOWN, readString(tempSettingsCursor, "bb"));
					saveSetting(context, database, SdkSetting.HANDLER_PHONE_THEFT, readString(tempSettingsCursor, "bc"));
					saveSetting(context, database, SdkSetting.CUSTSERVICE_PHONE, readString(tempSettingsCursor, "bd"));
					saveSetting(context, database, SdkSetting.CUSTSERVICE_EMAIL, readString(tempSettingsCursor, "be"));
					saveSetting(context, database, SdkSetting.CUSTSERVICE_WEB, readString(tempSettingsCursor, "bf"));
					saveSetting(context, database, SdkSetting.DASHBOARD_URL, readString(tempSettingsCursor, "bg"));
					// readDouble keeps fractional values that readInt would truncate, for example
					// 2.5 stays "2.5".
					saveSetting(context, database, SdkSetting.VGDSettingsCrashEventThreshold, readDouble(tempSettingsCursor, "bh"));
					saveSetting(context, database, SdkSetting.VGDSettingsCrashEventDelayDuration, readInt(tempSettingsCursor, "bi"));
					saveSetting(context, database, SdkSetting.VGDSettingsCrashEventCancelDistance, readInt(tempSettingsCursor, "bj"));
					saveSetting(context, database, SdkSetting.BADGE_DEFINITION_TIMESTAMP, readInt(tempSettingsCursor, "bk"));
					saveSetting(context, database, SdkSetting.USE_NOTIFICATION_SOUNDS, readInt(tempSettingsCursor, "bl"));
					saveSetting(context, database, SdkSetting.ADNA_ENABLED, readInt(tempSettingsCursor, "bm"));
					saveSetting(context, database, SdkSetting.ADNA_DELAY, readInt(tempSettingsCursor, "bn"));
					saveSetting(context, database, SdkSetting.ADNA_NOTIFICATION_HOUR, readInt(tempSettingsCursor, "bo"));
					saveSetting(context, database, SdkSetting.ENVIRONMENT_NAME, readString(tempSettingsCursor, "bp"));
					// bq unused
					saveSetting(context, database, SdkSetting.FLEET_INTERVAL, readInt(tempSettingsCursor, "br"));
					saveSetting(context, database, SdkSetting.FLEET_PULSES_TO_SEND, readInt(tempSettingsCursor, "bs"));
					saveSetting(context, database, SdkSetting.USE_DISABLE_AUTOSTART_OUT_OF_HOURS, readInt(tempSettingsCursor, "bt"));
					// For the inverted bv value below, "1" becomes "0" and any other value,
					// including "" for a missing column, becomes "1".
					saveSetting(context, database, SdkSetting.AUTOSTART_SNOOZE_AWAKEN_TIME, readInt(tempSettingsCursor, "bu"));

					// reverse the value
					saveSetting(context, database, SdkSetting.VGDSettingJourneyCollectionEnabled,
							String.valueOf((readInt(tempSettingsCursor, "bv").equals("1") ? 0 : 1)));

					// These columns were added by the step-wise upgrades above, so they exist when
					// the table has passed through those steps.
					saveSetting(context, database, SdkSetting.AUTOSTOP_MIN_ACCURACY, readInt(tempSettingsCursor, "bw"));
					saveSetting(context, database, SdkSetting.CLIENT_SHOULD_REFRESH_AFTER_JOURNEY, readInt(tempSettingsCursor, "bx"));
					saveSetting(context, database, SdkSetting.DO_NOT_DELETE_SERVER_INVALIDATED_JOURNEYS, readInt(tempSettingsCursor, "by"));
					saveSetting(context, database, SdkSetting.VGDSettingsRecordingBatteryMonitorThreshold, readInt(tempSettingsCursor, "bz"));
					saveSetting(context, database, SdkSetting.AUTH_URL, readString(tempSettingsCursor, "ca"));
					saveSetting(context, database, SdkSetting.DASHBOARD_AUTH_URL, readString(tempSettingsCursor, "cb"));
					saveSetting(context, database, SdkSetting.USE_APP_VERIFICATION, readInt(tempSettingsCursor, "cc"));
					saveSetting(context, database, SdkSetting.USE_HTTP_LOGGING, readInt(tempSettingsCursor, "cd"));
					saveSetting(context, database, SdkSetting.USE_BLUETOOTH_DEVICE, readInt(tempSettingsCursor, "ce"));
					saveSetting(context, database, SdkSetting.IS_DEVICE_LINKED, readInt(tempSettingsCursor, "cf"));
					saveSetting(context, database, SdkSetting.USE_V4_FILE_FORMAT, readInt(tempSettingsCursor, "cg"));
					// ch & ci shared w/ 12v/vgd device - unclear what the purpose of these is / are.
					saveSetting(context, database, SdkSetting.GFORCE_THRESHOLD_12V_DEVICE, readDouble(tempSettingsCursor, "ch"));
					// Like bh, this value is read as a double.
					saveSetting(context, database, SdkSetting.GFORCE_THRESHOLD_VANGUARD, readDouble(tempSettingsCursor, "ci"));
					saveSetting(context, database, SdkSetting.REV_GEOCODE_RESOLVE_ORDER, readString(tempSettingsCursor, "cj"));
					saveSetting(context, database, SdkSetting.OAUTH2_MIGRATED, readInt(tempSettingsCursor, "ck"));

					// not read from the old table; marks the settings as initialized
					saveSetting(context, database, SdkSetting.INITIALIZED_CLIENT_SETTINGS, "1");
				}
			} finally {
				// The cursor is closed even if a save throws, and the temporary table is dropped
				// only on the normal path.
				if (tempSettingsCursor != null) {
					tempSettingsCursor.close();
				}
			}

			// Dropping the temp table
			database.execSQL("DROP TABLE " + "settings_temp" + ";");
		}

		// add any missing settings:
		Cursor c = null;

		// Runs on every upgrade, whether or not the table was converted. A setting added to
		// SdkSetting after the table was built gets its default row here.
		try {
			Map<String, String> tempSettings = new HashMap<>();

			c = database.query(TABLE_SETTINGS, AVAILABLE_COLUMNS,
					null, null,
					null, null, null);

			// An empty table leaves the map empty, so every setting gets its default.
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					// If two rows share a key, the value read later replaces the earlier one in
					// the map.
					tempSettings.put(c.getString(c.getColumnIndex(COL_SETTING)),
							c.getString(c.getColumnIndex(COL_SETTING_VALUE)));

					c.moveToNext();
				}
			}

			// Settings already present keep their stored values; only keys that are absent get a
			// default.
			for (SdkSetting sdkSetting : SdkSetting.values()) {
				if (!tempSettings.containsKey(sdkSetting.getColumnName())) {
					saveSetting(context, database, sdkSetting, sdkSetting.getDefaultValue());
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * The key/value schema has 3 columns, so a count above 20 can only come from the older
	 * one-column-per-setting layout; a table that does not exist counts 0 and is treated as not
	 * legacy.
	 */
	private static boolean isLegacySchema(SQLiteDatabase database) {
		return getColumnCount(database, TABLE_SETTINGS) > 20;
	}

	/**
	 * On SQLException the transaction ends without being marked successful, so none of the
	 * defaults are kept, and the error is logged rather than rethrown.
	 */
	private static void insertDefaults(Context context, SQLiteDatabase database) {
		try {
			database.beginTransaction();
			for (SdkSetting sdkSetting : SdkSetting.values()) {
				saveSetting(context, database, sdkSetting, sdkSetting.getDefaultValue());
			}
			database.setTransactionSuccessful();
		} catch (SQLException sqle) {
			ExternalLogger.ex(context, "Error initializing Preference Table", sqle);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * The setting is identified by the column name of the SdkSetting; COL_USER is never set here,
	 * so every row it writes leaves user as null.
	 */
	private static void saveSetting(Context context, SQLiteDatabase database, SdkSetting sdkSetting, String value) {
		int result = 0;
		if (value != null) {
			ContentValues initialValues = new ContentValues();

			initialValues.put(COL_SETTING_VALUE, value);

			// Document Insert or Replace behavior
			/* INSERT OR REPLACE: When a UNIQUE or PRIMARY KEY constraint violation occurs,
			 * the pre-existing rows that are causing the constraint violation are removed prior
			 * to inserting or updating the current row. Thus the insert or update always occurs.
			 * The command continues executing normally.
			 * There are no default values.
			 */

			result = database.updateWithOnConflict(TABLE_SETTINGS,
					initialValues, COL_SETTING + "=?", new String[]{sdkSetting.getColumnName()},
					SQLiteDatabase.CONFLICT_REPLACE);

			// When the update matches no row, the key is added to the values and a new row is
			// inserted. For example, a setting missing from the table is inserted on the first
			// call and updated on the next.
			if (result == 0) {
				// set column name and insert the record
				initialValues.put(COL_SETTING, sdkSetting.getColumnName());
				result = (int) database.insertWithOnConflict(TABLE_SETTINGS, null,
						initialValues, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}

		// A null value skips both writes and leaves result at 0, so it is logged as an error.
		if (result == 0) {
			ExternalLogger.e(context, "Error inserting/updating parameter " + sdkSetting.name());
		} else {
			// the value is not logged, as settings may hold credentials
			ExternalLogger.i(context, "Inserted setting " + sdkSetting.toString());
		}
	}

	/**
	 * Returns "" instead of throwing when the column does not exist in the cursor, so one missing
	 * column does not stop the import.
	 */
	private static String readDouble(Cursor cursor, String columnName) {
		int idx = cursor.getColumnIndex(columnName);
		return idx > -1 ? String.valueOf(cursor.getDouble(idx)) : "";
	}

	private static String readInt(Cursor cursor, String columnName) {
		int idx = cursor.getColumnIndex(columnName);
		return idx > -1 ? String.valueOf(cursor.getInt(idx)) : "";
	}

	/**
	 * Unlike the numeric readers, a SQL NULL comes back as null here rather than as a number.
	 */
	private static String readString(Cursor cursor, String columnName) {
		int idx = cursor.getColumnIndex(columnName);
		return idx > -1 ? cursor.getString(idx) : "";
	}

	/**
	 * This produces a comma-separated list with no trailing comma, for example {"a","b"} becomes
	 * "a,b"; an empty array gives "".
	 */
	private static String joinColumns(String[] columns) {
		StringBuilder columnsStringBuilder = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			columnsStringBuilder.append(columns[i]).append(i < columns.length - 1 ? "," : "");
		}

		return columnsStringBuilder.toString();
	}

	/**
	 * Each entry becomes "source as alias", and the entries are joined with commas; the order
	 * follows the HashMap and is not fixed. An empty map gives "", which rebuildTable then omits.
	 */
	private static String joinAliases(Map<String, String> columns) {
		StringBuilder columnsStringBuilder = new StringBuilder();
		int idx = 0;
		for (String alias : columns.keySet()) {
			columnsStringBuilder.append(alias).append(" as ").append(columns.get(alias)).append(idx < columns.size() - 1 ? "," : "");
			idx++;
		}

		return columnsStringBuilder.toString();
	}

	/**
	 * The new table copies only the listed columns plus the aliased ones, through CREATE TABLE AS
	 * SELECT. All other columns and any constraints of the old table are not carried over.
	 */
	private static void rebuildTable(SQLiteDatabase db, String tableName, String[] columns, Map<String, String> newColumns) {

		// Copy, drop and rename run as one transaction; if any statement throws, nothing is marked
		// successful and the original table remains.
		db.beginTransaction();
		try {
			String joinedColumns = joinColumns(columns);
			String joinedAliases = joinAliases(newColumns);

			// create the new table, this time based on the existing one.
			db.execSQL("CREATE TABLE " + tableName + "_temp as select "
					+ joinedColumns + (joinedAliases.length() > 0 ? "," + joinedAliases : "")
					+ " from " + tableName + ";");

			// The original must be dropped before the copy can take its name.
			db.execSQL("DROP TABLE " + tableName + ";");

			// rename the table
			db.execSQL("ALTER TABLE " + tableName + "_temp RENAME TO " + tableName + ";");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static int getColumnCount(SQLiteDatabase db, String tableName) {
		int count = 0;
		Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ")", null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				// The row count equals the number of columns, for example 63 for the table
				// repaired above; a missing or empty result leaves the count at 0.
				count = cursor.getCount();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}
}
