package com.talvaria.android.vanguard.autostart;

import android.content.Context;
import android.database.Cursor;

import com.talvaria.android.vanguard.sqlite.ProviderAutostartTime;
import com.talvaria.android.vanguard.users.UserUtils;

import java.util.Calendar;

public class AutoStartTimerUtils {

    /**
     * True when now falls inside a row of the autostart times table for the active user or the
     * default user 0. Column b holds the days as a bitmask (bit 0 Monday to bit 6 Sunday), c and d
     * the start and end as "HH:mm", both inclusive (a range cannot cross midnight, so
     * 00:00 to 23:59 is the whole day).
     */
    public boolean isAutostartCurrentlyActive(Context context) {
        Calendar now = Calendar.getInstance();
        int dayBit = 1 << ((now.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);

        Cursor cursor = context.getContentResolver().query(ProviderAutostartTime.getAutostartTimeGet(context),
                new String[]{"b", "c", "d"}, "a = ? OR a = 0",
                new String[]{String.valueOf(UserUtils.getActiveUserId(context))}, null);
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                if ((cursor.getInt(0) & dayBit) != 0 && toHourMinutes(cursor.getString(1)) <= time
                        && time <= toHourMinutes(cursor.getString(2))) {
                    return true;
                }
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    // "08:05" becomes 805, the form WDialogAutostartTimer.validate compares.
    private static int toHourMinutes(String text) {
        return Integer.parseInt(text.replaceAll("\\D", ""));
    }
}
