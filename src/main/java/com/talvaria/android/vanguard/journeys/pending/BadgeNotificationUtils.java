/*
 * Wraps the ShortcutBadger launcher-badge calls behind a null-context check and, when setting a
 * value, an active-user check and the SDK setting that enables the unconfirmed-journeys badge.
 */
package com.talvaria.android.vanguard.journeys.pending;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.users.UserUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeNotificationUtils {

    public static void clearBadgeNotification(Context context) {

        if (context != null) {
            // A count of 0 clears the badge. Clearing skips the user and setting checks, so it
            // still works after logout or after the feature is switched off.
            ShortcutBadger.applyCount(context, 0);
        }
    }

    /**
     * It will set value only if user is logged in and Feature is enabled
     */
    public static void setBadgeNotificationValue(Context context, int value) {

        // An active user id of -1 is treated as no logged-in user. All three conditions must hold,
        // otherwise the call is dropped silently.
        if (context != null &&
                UserUtils.getActiveUserId(context) != -1 &&
                isBadgeNotificationUnconfirmedJourneysEnabled(context)) {

            ShortcutBadger.applyCount(context, value);
        }
    }

    public static boolean isBadgeNotificationUnconfirmedJourneysEnabled(Context context) {

        // A null context counts as disabled, so callers such as the async task skip their work.
        if (context == null) {
            return false;
        }

        return SdkSettingUtil.getBooleanSetting(context, SdkSetting.ENABLE_BADGE_NOTIFICATION_UNCONFIRMED_JOURNEYS);
    }
}
