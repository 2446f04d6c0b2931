/*
 * Downloads the league leaderboard from /leaderboard/get and replaces the locally stored copy. The
 * request takes league type, top count and visibility from SDK settings and, when OAuth2 is off,
 * the user token. On result code 1 the leagues data is cleared, then one row for the user's own
 * standing is written, followed by rows for top ranks, the user-ranks list, friend ranks and
 * pending friend requests, each tagged with the active user id. A LEAGUE_DETAILS_SYNCHRONISED
 * broadcast then tells screens to reload. A non-200 status goes to HttpStatusChecker, and a
 * deactivating result code logs the user out.
 */
package com.talvaria.android.vanguard.leagues;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.Utils.HttpStatusChecker;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.dataobjects.FriendRequestKeyValuePair;
import com.talvaria.android.vanguard.dataobjects.LeagueUserObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderLeagues;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.GetLeagueDetailsRequest;
import com.talvaria.android.vanguard.webservicepojo.GetLeagueDetailsResponse;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.ArrayList;

/**
 * async task that synchronises the leagues view
 *
 */
public class AsyncTaskGetLeagueDetails  extends AsyncAuthenticatedTaskBase <Void, Void, Boolean>
{
    /**
     * Local broadcast action sent once the leaderboard rows have been rewritten.
     */
    public final static String LEAGUE_DETAILS_SYNCHRONISED = "com.talvaria.android.vanguard.league.league_details_synchronised";

    private Context context;
    private final static String logTag = AsyncTaskGetLeagueDetails.class.getSimpleName();
    public final static int SERVICE_CODE = 496129;

    public AsyncTaskGetLeagueDetails(Context context)
    {
        super(context);
        this.context = context;
    }
    
    @Override
    protected Boolean doTaskInBackground(Void... params)
    {
        Boolean success = false;
        
        // Read once at the start, so every row written in this run carries the same user id.
        int userId = UserUtils.getActiveUserId(context);
        ExternalLogger.v(context, logTag, "AsyncTaskGetLeagueDetails started");

        // transmit json data
        GetLeagueDetailsRequest objRequest = new GetLeagueDetailsRequest();
        // All three request values come from SDK settings, so a different league view means
        // different settings, not a change to this method.
        objRequest.setLeaderboardType(SdkSettingUtil.getIntegerSetting(context, SdkSetting.LEAGUE_TYPE_ID)); //league ID
        objRequest.setTopCount(SdkSettingUtil.getIntegerSetting(context, SdkSetting.LEAGUE_TOP_COUNT)); //top results
        objRequest.setVisibility(SdkSettingUtil.getIntegerSetting(context, SdkSetting.LEAGUE_VISIBILITY));
        
        if (!UserUtils.isOAuth2Enable(context))
            objRequest.setUsertoken(UserUtils.getActiveUserToken(context)); //user token
        
        Gson gson = new Gson();
        String json = gson.toJson(objRequest); //only json if have data to transmit
        
        // A blank body or no connection skips the request, and the task returns false without
        // touching local data.
        if (!StringUtils.isNullOrWhiteSpace(json) && HTTPUtils.isHTTPConnectionPossible(context, false))
        {
            final String SERVICE_URL = SettingsUtils.getServiceBaseUrl(context) + "/leaderboard/get";
            HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(context, SERVICE_URL, false, false,
                    authenticator, json, SettingsUtils.getHttpLogger(context));

            if (httpResult != null)
            {
                if (httpResult.getException() == null)
                {
                    if (httpResult.getStatusCode() == 200)
                    {
                        String result = StringUtils.convertStreamToString(context, httpResult.getStream(),
                                StringUtils.DEFAULT_STREAM_ENCODING);
                        
                        HTTPLogger.logResult(context, SettingsUtils.getHttpLogger(context), result);
                        
                        GetLeagueDetailsResponse response = gson.fromJson(result, GetLeagueDetailsResponse.class);
                        // A null parse, as Gson gives for an empty body, returns false before
                        // anything is deleted, so the previous leaderboard survives.
                        if (response == null)
                        {
                            return false;
                        }
                        
                        // check if needs to logout user
                        HttpStatusChecker objChecker = new HttpStatusChecker(context);
                        // Checked before result code 1, so a deactivated user's leaderboard is
                        // never rewritten.
                        if (objChecker.shouldDeactivateUser(response.getResultcode()) == true)
                        {
                            objChecker.logoutUser(response.getResultcode());
                            ExternalLogger.w(context, logTag, "User deactivation triggered. Abort.");
                            return false;
                        }
                        
                        if(response.getResultcode() == 1)
                        {
                            // Holds the URI of the most recent insert only; the success check
                            // after the inserts looks at whichever insert ran last.
                            Uri newUri = null;
                           
                            // clear existing records
                            context.getContentResolver().delete(ProviderLeagues.getLeaguesDelete(context), null, null);
                            
                            // insert user details
                            LeagueUserObject user = response.getUserRank();
                            // The delete above runs with no selection, so the inserts that follow
                            // replace the previous leaderboard instead of adding to it. A user row
                            // is written whether or not the server sent one.
                            if ( user != null)
                            {
                                ContentValues values = new ContentValues();
                                // Column g holds the active user id and h the leaderboard size;
                                // columns a to f are copied straight from the user's rank object.
                                values.put("g", userId);
                                values.put("a", user.getIsUser());
                                values.put("b", user.getName());
                                values.put("c", user.getRank());
                                values.put("d", user.getRegion());
                                values.put("e", user.getTopPecentage());
                                values.put("f", user.getValue());
                                values.put("h", response.getLeaderboardSize());
                                // Column i is set only when lastUpdated is non-blank, converted by
                                // ConversionUtils to epoch time using the pattern
                                // yyyy-MM-dd'T'HH:mm:ss.SSS; otherwise the column is left out of
                                // the insert.
                                if (!StringUtils.isNullOrWhiteSpace(response.getLastUpdated()))
                                {
                                    long utcToEpoch = ConversionUtils.UTCToEpoch(context,
                                            response.getLastUpdated(), "yyyy-MM-dd'T'HH:mm:ss.SSS");
                                    values.put("i", utcToEpoch);
                                }
                                newUri = context.getContentResolver().insert(ProviderLeagues.getLeaguesUserNew(context), values);
                            }
                            else
                            {
                                // insert dummy user details
                                ContentValues values = new ContentValues();
                                // Placeholder row with blank name and region and zero rank,
                                // percentage and value, so a user row with the leaderboard size
                                // and update time exists even when the server sends no rank for
                                // the user.
                                values.put("g", userId);
                                values.put("a", false);
                                values.put("b", "");
                                values.put("c", 0);
                                values.put("d", "");
                                values.put("e", 0);
                                values.put("f", 0.00);
                                values.put("h", response.getLeaderboardSize());
                                if (!StringUtils.isNullOrWhiteSpace(response.getLastUpdated()))
                                {
                                    long utcToEpoch = ConversionUtils.UTCToEpoch(context,
                                            response.getLastUpdated(), "yyyy-MM-dd'T'HH:mm:ss.SSS");
                                    values.put("i", utcToEpoch);
                                }
                                newUri = context.getContentResolver().insert(ProviderLeagues.getLeaguesUserNew(context), values);
                            }
      
                            // top ranks
                            ArrayList<LeagueUserObject> topRanks = response.getTopRanks();
                            // Top ranks, the user-ranks list and friend ranks share columns a to
                            // g; column h tells them apart: 0 for top ranks, 1 for the user-ranks
                            // list, and the friendship id for friends.
                            if(topRanks != null)
                            {
                                for (int i=0 ; i < topRanks.size() ;i++)
                                {
                                    LeagueUserObject topRankObj = topRanks.get(i);

                                    ContentValues values = new ContentValues();
                                    values.put("g", userId);
                                    values.put("a", topRankObj.getIsUser());
                                    values.put("b", topRankObj.getName());
                                    values.put("c", topRankObj.getRank());
                                    values.put("d", topRankObj.getRegion());
                                    values.put("e", topRankObj.getTopPecentage());
                                    values.put("f", topRankObj.getValue());
                                    // h = 0 marks a top-rank row written through the same URI as
                                    // the user-ranks rows.
                                    values.put("h", 0);
                                    newUri = context.getContentResolver().insert(ProviderLeagues.getLeaguesNew(context), values);
                                }
                            }
                            
                            // user ranks
                            ArrayList<LeagueUserObject> userRanks = response.getUserRanks();
                            if(userRanks != null)
                            {
                                for (int i=0 ; i < userRanks.size() ;i++)
                                {
                                    LeagueUserObject rankObj = userRanks.get(i);

                                    ContentValues values = new ContentValues();
                                    values.put("g", userId);
                                    values.put("a", rankObj.getIsUser());
                                    values.put("b", rankObj.getName());
                                    values.put("c", rankObj.getRank());
                                    values.put("d", rankObj.getRegion());
                                    values.put("e", rankObj.getTopPecentage());
                                    values.put("f", rankObj.getValue());
                                    // h = 1 marks a row from the user-ranks list, separating it
                                    // from the top-rank rows written through getLeaguesNew.
                                    values.put("h", 1);
                                    newUri = context.getContentResolver().insert(ProviderLeagues.getLeaguesNew(context), values);
                                }
                            }
                            
                            // friend ranks
                            ArrayList<LeagueUserObject> friendRanks = response.getFriendRanks();
                            if(friendRanks != null)
                            {
                                for (int i=0 ; i < friendRanks.size() ;i++)
                                {
                                    LeagueUserObject friend = friendRanks.get(i);
                                    
                                    ContentValues values = new ContentValues();
                                    values.put("g", userId);
                                    values.put("a", friend.getIsUser());
                                    values.put("b", friend.getName());
                                    values.put("c", friend.getRank());
                                    values.put("d", friend.getRegion());
                                    values.put("e", friend.getTopPecentage());
                                    values.put("f", friend.getValue());
                                    // For friends, h carries the friendship id;
                                    // AsyncTaskAnswerRequest later pairs it with g to delete a
                                    // rejected friend.
                                    values.put("h", friend.getFriendshipId());
                                    newUri = context.getContentResolver().insert(ProviderLeagues.getLeaguesFriendsNew(context), values);
                                }
                            }
                            
                            // friend requests
                            ArrayList<FriendRequestKeyValuePair> friendRequests = response.getFriendRequests();
                            if(friendRequests != null)
                            {
                                for (int i=0 ; i < friendRequests.size() ;i++)
                                {
                                    FriendRequestKeyValuePair request = friendRequests.get(i);

                                    ContentValues values = new ContentValues();
                                    // Request rows use a for the user id and b for the request
                                    // key, the pair AsyncTaskAnswerRequest deletes by after an
                                    // answer; c holds the request's value.
                                    values.put("a", userId);
                                    values.put("b", request.getKey());
                                    values.put("c", request.getValue());
                                    newUri = context.getContentResolver().insert(ProviderLeagues.getLeaguesRequestsNew(context), values);
                                }
                            }
                            
                            // Success depends on the last insert alone: with every list empty or
                            // null that is the user row, otherwise the last row written from the
                            // lists above.
                            if(newUri == null)
                            {
                                ExternalLogger.e(context, logTag, "Error attempting to get leagues");
                            }
                            else
                            {
                                //notify the UI to reload
                                Intent mIntent = new Intent(LEAGUE_DETAILS_SYNCHRONISED);
                                // The broadcast reaches only receivers registered with
                                // LocalBroadcastManager in this process.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
                                
                                ExternalLogger.v(context, logTag, "Successfully got leagues");
                                success = true; // mark success
                            }
                            
                        }
                        else
                        {
                            ExternalLogger.e(context, logTag, "Response code not success");
                        }
                    }
                    else
                    {
                        ExternalLogger.w(context, logTag, "httpResult invalid status code");
                        
                        //handle bad code
                        HttpStatusChecker statusCheck = new HttpStatusChecker(context);
                        // Unlike the two friend tasks, this task hands non-200 responses to
                        // handleBadStatusCode along with the raw headers and body bytes.
                        statusCheck.handleBadStatusCode(httpResult.getStatusCode(), httpResult.getHeaders(), httpResult.getBytes(),
                                StringUtils.DEFAULT_STREAM_ENCODING);
                    }
                }
                else
                {
                    ExternalLogger.w(context, logTag, "httpResult exception");
                }
            }
            else
            {
                ExternalLogger.w(context, logTag, "httpResult exception");
            }
        }
        
        return success;
    }
}
