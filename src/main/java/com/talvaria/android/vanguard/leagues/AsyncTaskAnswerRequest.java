/*
 * Sends the user's accept or reject of a league friend request to the /friends/setfriendship
 * service and mirrors the outcome in the local leagues tables. doTaskInBackground takes the
 * request from the first argument, adds the user token when OAuth2 is off, posts it as JSON and
 * parses the reply as a GetLeagueDetailsResponse. On result code 1 it deletes the matching
 * pending-request row, also deletes the friend row when the answer is a rejection, and broadcasts
 * FRIEND_REQUEST_ANSWERED so screens can reload. Every other outcome returns false, and a
 * deactivating result code logs the user out first.
 */
package com.talvaria.android.vanguard.leagues;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.Utils.HttpStatusChecker;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderLeagues;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.AnswerFriendshipRequest;
import com.talvaria.android.vanguard.webservicepojo.GetLeagueDetailsResponse;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

/**
 * Async task that answers League friend requests
 *
 */
public class AsyncTaskAnswerRequest extends AsyncAuthenticatedTaskBase <AnswerFriendshipArgs, Void, Boolean> 
{
    /**
     * Local broadcast action sent after a successful answer; AsyncTaskInviteFriend declares the
     * same string.
     */
    public final static String FRIEND_REQUEST_ANSWERED = "com.talvaria.android.vanguard.leagues.friend_request_answered";
    
    private Context context;
    private final static String logTag = AsyncTaskAnswerRequest.class.getSimpleName();
    public final static int SERVICE_CODE = 496129;
    
    public AsyncTaskAnswerRequest(Context context)
    {
        super(context);
        // Kept for the content resolver, logging and broadcast calls made in the background
        // method.
        this.context = context;
    }
    
    @Override
    protected Boolean doTaskInBackground(AnswerFriendshipArgs... params)
    {
        Boolean success = false;
        
        // Callers must pass at least one argument; only the first is read.
        AnswerFriendshipArgs args = params[0];
        ExternalLogger.v(context, logTag, "AsyncTaskAnswerRequest started");
        
        AnswerFriendshipRequest objRequest = args.getObjRequest();
        // With OAuth2 on, the token stays out of the body, and the request relies on the
        // authenticator inherited from the base class and passed to processJSONRequest.
        if (!UserUtils.isOAuth2Enable(context))
            objRequest.setUsertoken(UserUtils.getActiveUserToken(context)); //user token
        
        Gson gson = new Gson();
        String json = gson.toJson(objRequest); //only json if have data to transmit

        // When the body is blank or HTTPUtils reports no connection, nothing is sent and the task
        // returns false.
        if (!StringUtils.isNullOrWhiteSpace(json) && HTTPUtils.isHTTPConnectionPossible(context, false))
        {
            final String SERVICE_URL = SettingsUtils.getServiceBaseUrl(context) + "/friends/setfriendship";
            HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(context, SERVICE_URL, false, false,
                    authenticator, json, SettingsUtils.getHttpLogger(context));
            if (httpResult != null)
            {
                if (httpResult.getException() == null)
                {
                    if (httpResult.getStatusCode() == 200)
                    {
                        String result = StringUtils.convertStreamToString(context,
                                httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
                        
                        HTTPLogger.logResult(context, SettingsUtils.getHttpLogger(context), result);
                        
                        // The reply is read with the league-details response type, but only its
                        // result code is used here.
                        GetLeagueDetailsResponse response = gson.fromJson(result, GetLeagueDetailsResponse.class);
                        if (response == null)
                        {
                            return false;
                        }
                        
                        // check if needs to logout user
                        HttpStatusChecker objChecker = new HttpStatusChecker(context);
                        // Deactivation is checked before the success code, so a deactivating code
                        // ends the task with the user logged out and no local rows touched.
                        if (objChecker.shouldDeactivateUser(response.getResultcode()) == true)
                        {
                            objChecker.logoutUser(response.getResultcode());
                            ExternalLogger.w(context, logTag, "User deactivation triggered. Abort.");
                            return false;
                        }
                        
                        if (response.getResultcode() == 1)
                        {
                           ExternalLogger.d(context, logTag, "Successfully answered friend request");
      
                           // remove request 
                           String where = "b = " +
                                   String.valueOf(objRequest.getFriendshipId()) + " AND " + 
                                   "a = " + UserUtils.getActiveUserId(context);
                           // AsyncTaskGetLeagueDetails stores pending requests with a set to the
                           // user id and b to the request key, so this filter removes the answered
                           // request for the current user only; for example, friendship id 42 and
                           // user 7 give "b = 42 AND a = 7".
                           context.getContentResolver().delete(ProviderLeagues.getRequestDelete(context),
                                   where, null);
                           
                           // remove friend if answer is no
                           if(objRequest.getAnswer() == false)
                           {
                               // A rejection also removes the friend row;
                               // AsyncTaskGetLeagueDetails writes friend rows with g set to the
                               // user id and h to the friendship id, which is what this filter
                               // matches.
                               String where2 = "h = " +
                                       String.valueOf(objRequest.getFriendshipId()) + " AND " + 
                                       "g = " + UserUtils.getActiveUserId(context); 
                               ExternalLogger.d(context, logTag, where2 );
                               int count = context.getContentResolver().delete(ProviderLeagues.getFriendDelete(context),
                                   where2, null );
                               ExternalLogger.d(context, logTag, "countt:" + String.valueOf(count)  );
                           }
                           
                           //notify the UI to reload
                           Intent mIntent = new Intent(FRIEND_REQUEST_ANSWERED);
                           LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
                           
                           ExternalLogger.v(context, logTag, "Successfully sent friend requests");
                           // Success is set only after both deletes and the broadcast have run;
                           // neither delete count affects the result.
                           success = true; // mark success
                        }
                        else
                        {
                            ExternalLogger.e(context, logTag, "Response code not success");
                        }
                    }
                    else
                    {
                        ExternalLogger.w(context, logTag, "httpResult invalid status code");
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
