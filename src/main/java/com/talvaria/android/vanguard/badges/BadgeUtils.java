package com.talvaria.android.vanguard.badges;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.talvaria.android.vanguard.sqlite.ProviderBadges;

/**
 * Helper methods for the database badge table.
 *
 */
public class BadgeUtils {

    /**
     * Returns a boolean that determines if the badge ID passed in has been achieved
     *
     * @param context The application context.
     * @param badgeID The badge ID to check.
     * @return Boolean specifying if the ID specified has been achieved.
     */
    public static boolean isBadgeAchieved(Context context, int badgeID) {
        // True when the achieved query for this ID returns at least one row.
        Cursor c = context.getContentResolver().query(Uri.parse(ProviderBadges.getBadgeGetAchieved(context) + "/" + badgeID), null, null, null, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * Gets a count of the number of badges attached to a journey ID
     *
     * @param context   The application context.
     * @param journeyId The journey id to look up.
     * @return The number of badges associated with the journey ID.
     */
    public static int getBadgeCountForJourneyID(Context context, long journeyId) {
        Cursor c = context.getContentResolver().query(Uri.parse(ProviderBadges.getBadgeGetByJourneyId(context) + "/" + journeyId), null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Returns an integer array containing the badge numbers associated with a specific journey ID
     *
     * @param context   The application context.
     * @param journeyId The journey ID to look up.
     * @return The integer array containing the badge IDs associated with the journey ID.
     */
    public static int[] getBadgeArrayForJourneyID(Context context, long journeyId) {
        Cursor c = context.getContentResolver().query(Uri.parse(ProviderBadges.getBadgeGetByJourneyId(context) + "/" + journeyId), null, null, null, null);

        // The array is sized from the row count before iterating, so cursor positions 0 to count-1
        // map directly onto indexes.
        int[] badgeArray = new int[c.getCount()];

        try {
            // An empty cursor returns a zero-length array.
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    badgeArray[c.getPosition()] = c.getInt(c.getColumnIndex("a"));
                    c.moveToNext();
                }
            }
        } finally {
            c.close();
        }
        return badgeArray;
    }

    /**
     * Returns a Pair containing the current progress for the passed in badge ID and the next milestone:
     * Example:
     * Pair.first = 70
     * Pair.second = 80
     * This tells you the user is at 70% progress towards their next milestone, which is 80%.
     * If the badge is not found, (0, 100) is returned.
     *
     * @param context The application context.
     * @param badgeID The badge ID.
     * @return Pair<Integer, Integer> containing the user's current progress percentage and the next milestone.
     */
    public static Pair<Integer, Integer> getBadgeProgress(Context context, int badgeID) {
        // This default (0, 100) is returned when no row matches the ID.
        Pair<Integer, Integer> result = new Pair<>(0, 100);
        Cursor c = context.getContentResolver().query(Uri.parse(ProviderBadges.getBadgesGetById(context) + "/" + badgeID), null, null, null, null);
        try {
            if (c.moveToFirst()) {
                // Math.round rounds half up, so a stored 69.5 gives 70.
                int currentProgressPercent = (int) Math.round(c.getDouble(c.getColumnIndex("c")));
                String levelsString = c.getString(c.getColumnIndex("d"));
                // The stored levels must parse as a single number; for example "80.0" gives 80.
                int nextMilestonePercent = (int) Math.round(Double.parseDouble(levelsString));
                result = new Pair<>(currentProgressPercent, nextMilestonePercent);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Marks the badge as auto-shared.
     *
     * @param context The application context.
     * @param badgeID The badge ID that we want to auto-share.
     * @return Boolean describing whether the operation was successful or not.
     */
    public static boolean setBadgeAutoShared(Context context, int badgeID) {
        // Sets both "i" and "h" to 1. Returns true only if at least one row was updated.
        ContentValues values = new ContentValues();
        values.put("i", 1);
        values.put("h", 1);
        return context.getContentResolver().update(Uri.parse(ProviderBadges.getBadgesGetById(context) + "/" + badgeID), values, null, null) >= 1;
    }

    /**
     * Sets all achieved badges as send complete so they wont be re-sent at the next auto-share
     *
     * @param context The application context.
     */
    public static void setAllBadgesAutoShareComplete(Context context) {
        // Sets only "i", on every row matched by the achieved URI. The count is not returned.
        ContentValues values = new ContentValues();
        values.put("i", 1);
        context.getContentResolver().update(ProviderBadges.getBadgeGetAchieved(context), values, null, null);
    }
}
