/*
 * Writes country rows through the app's content provider and looks up a country's numeric id
 * either by code or by name. Both lookups query the same provider URI that the insert uses, read
 * column a of the first matching row, close the cursor in every case, and return 0 when nothing
 * matches.
 */
package com.talvaria.android.vanguard.countries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;

/**
 * This static class get bits and bobs of information related to countries.
 */
public class CountryUtils
{
    /**
     * These are the ids passed to loadCountryRecord; 0 is not among them, so the lookups below can
     * use 0 to mean not found.
     */
    public static final int GREAT_BRITAIN_ID = 1;
    public static final int AUSTRALIA_ID = 2;
    public static final int SOUTH_AFRICA_ID = 3;
    public static final int NEW_ZEALAND_ID = 4;

    public static final String GREAT_BRITAIN_CODE = "GB";
    public static final String AUSTRALIA_CODE = "AUS";
    public static final String SOUTH_AFRICA_CODE = "ZA";
    public static final String NEW_ZEALAND_CODE = "NZ";

    public static final String GREAT_BRITAIN_NAME = "Great Britain";
    public static final String AUSTRALIA_NAME = "Australia";
    public static final String SOUTH_AFRICA_NAME = "South Africa";
    public static final String NEW_ZEALAND_NAME = "New Zealand";

    /**
     * Puts the id, code, name and URL into columns a to d, the same columns the lookups filter on
     * (b, c) and return (a).
     */
    public static void loadCountryRecord(Context context, int id, String countryCode, String countryName, String URL) {
        ContentValues values = new ContentValues();

        values.put("a", id );
        values.put("b", countryCode );
        values.put("c", countryName );
        values.put("d", URL );

        context.getContentResolver().insert(ContentProviderVanguard.COUNTRIES_GET, values);
    }

    /**
     * This method will return the user's 'current' country id as determined by the value stored in the settings utils
     */
    public static int getCurrentCountryID(Context context) {
        // The stored code is matched exactly against column b; for example, a row loaded with
        // NEW_ZEALAND_ID and NEW_ZEALAND_CODE gives 4 for the code NZ.
        String countryCode = SettingsUtils.getCountryCode(context);
        int countryId = 0;
        String[] projection = {"a"};
        String where = "b = ?";
        String[] whereArgs = {countryCode};
        Cursor cursor = context.getContentResolver().query(ContentProviderVanguard.COUNTRIES_GET, projection, where, whereArgs, null);

        try {
            // A null cursor or an empty result leaves the id at 0; when several rows match, only
            // the first is read.
            if (cursor != null && cursor.moveToFirst()) {
                countryId = cursor.getInt(0);
            }
        }
        finally {
            // Closing in finally releases the cursor even if getInt throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return countryId;
    }

    /**
     * Takes a country name and returns the country id stored in the db
     */
    public static int getCountryIDByName(Context context, String countryName) {
        int countryId = 0;
        String[] projection = {"a"};
        String where = "c = ?";
        String[] whereArgs = {countryName};
        Cursor cursor = context.getContentResolver().query(ContentProviderVanguard.COUNTRIES_GET, projection, where, whereArgs, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                countryId = cursor.getInt(0);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return countryId;
    }
}
