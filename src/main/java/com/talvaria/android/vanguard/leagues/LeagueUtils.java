/*
 * Counts the locally stored pending league friend requests by querying the requests URI for the
 * _id column only.
 */
package com.talvaria.android.vanguard.leagues;

import android.content.Context;
import android.database.Cursor;

import com.talvaria.android.vanguard.sqlite.ProviderLeagues;

/**
 * utility methods for the Leagues framework
 * 
 *
 */
public class LeagueUtils {

    
    
    public static int getPendingRequestCount(Context context)
    {
        int numberOfPendingRequests = 0;
        
        // get number of pending requests
        Cursor cursor = context.getContentResolver().query(ProviderLeagues.getLeaguesGetRequests(context),
                new String[]{"_id"},
                null, null, null);
        
        // A null cursor gives 0; the query has no selection, so every row the provider returns is
        // counted.
        if(cursor != null)
        {
            numberOfPendingRequests = cursor.getCount();
            cursor.close();
        }
        
        return numberOfPendingRequests;
    }
    

}
