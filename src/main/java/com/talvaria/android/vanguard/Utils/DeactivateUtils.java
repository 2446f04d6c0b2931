/*
 * Wipes one user's local data when that user is deactivated. It deletes that user's rows through
 * the content resolver in leagues, news feed, documents, policies, user and invalid journeys. It
 * then stops the autostart service and sends a local broadcast so that receivers in the app can
 * react. Each where clause is built by joining the integer id into a column comparison, with no
 * selection arguments.
 */
package com.talvaria.android.vanguard.Utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.talvaria.android.vanguard.autostart.ServiceAutostart;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.ProviderInvalidJourneys;
import com.talvaria.android.vanguard.sqlite.ProviderLeagues;
import com.talvaria.android.vanguard.sqlite.ProviderNewsFeed;
import com.talvaria.android.vanguard.sqlite.ProviderPolicies;
import com.talvaria.android.vanguard.sqlite.ProviderUser;
import com.talvaria.android.wunelliutilities.ExternalLogger;

public class DeactivateUtils {

    /**
     * This is the action of the broadcast sent at the end. It goes through LocalBroadcastManager,
     * so only receivers in this process get it.
     */
    public final static String USER_DEACTIVATED = "com.talvaria.android.vanguard.user_deactivated";

    public static void deactivate(Context context, int userId) {
        ExternalLogger.w(context, String.format("User %1$s is being de-activated", userId));

        // The first three deletes run only when their URI is non-null, while the policy, user and
        // invalid-journey deletes below run without that check.
        if (ProviderLeagues.getLeaguesDelete(context) != null) {
            // Each table keys the user under its own column, so each delete builds its own clause;
            // for userId 42 this one becomes "g = 42".
            String strWhere = "g = " + userId;

            context.getContentResolver().delete(ProviderLeagues.getLeaguesDelete(context), strWhere, null);
        }

        if (ProviderNewsFeed.getUriDeleteItems(context) != null) {
            String strWhere = "j = " + userId;

            context.getContentResolver().delete(ProviderNewsFeed.getUriDeleteItems(context), strWhere, null);
        }

        if (ContentProviderVanguard.CONTENT_URI_DOCUMENT != null) {
            String strWhere = "c = " + userId;

            context.getContentResolver().delete(ContentProviderVanguard.CONTENT_URI_DOCUMENT, strWhere, null);
        }

        String strWhere = "p = " + userId;

        context.getContentResolver().delete(ProviderPolicies.getDeletePoliciesForUser(context), strWhere, null);

        // The user table is matched on its row id rather than on a separate user column.
        strWhere = "_id = " + userId;

        context.getContentResolver().delete(ProviderUser.getUriDeleteForUser(context), strWhere, null);

        strWhere = "n = " + userId;
        context.getContentResolver().delete(ProviderInvalidJourneys.getInvalidJourneysDelete(context), strWhere, null);

        // The stop is requested only after all deletes have been issued.
        Intent serviceIntent = new Intent(context, ServiceAutostart.class);
        context.stopService(serviceIntent);

        // The broadcast goes out last, so receivers act after the deletes and the stop request.
        Intent i = new Intent(USER_DEACTIVATED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
