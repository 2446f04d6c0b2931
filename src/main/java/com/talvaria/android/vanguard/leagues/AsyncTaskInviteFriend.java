/*
 * Sends a league friend invite to /friends/invite and reports the outcome, including any server
 * error text, to a listener. doTaskInBackground fills an InviteResponse that starts as failed with
 * an empty message. It changes that response only after a parsed 200 reply: success on result code
 * 1, the server's message on other codes, and a fixed message after a deactivation logout.
 * onPostExecute passes the two fields to the listener given to the constructor. Unlike the other
 * tasks, it touches no local tables and sends no broadcast.
 */
package com.talvaria.android.vanguard.leagues;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.Utils.HttpStatusChecker;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.vanguard.webservicepojo.InviteRequest;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

/**
 * Async tasks that sends a friend request via the Leagues api
 * 
 *
 */
public class AsyncTaskInviteFriend extends AsyncAuthenticatedTaskBase <InviteFriendArgs, Void, AsyncTaskInviteFriend.InviteResponse>
{
    public final static String FRIEND_REQUEST_ANSWERED = "com.talvaria.android.vanguard.leagues.friend_request_answered";
    /**
     * Callback for the invite result; errorMsg stays empty on success and on failures that never
     * reached a parsed reply.
     */
    public interface IASyncInviteFriendListener {
        void onInviteSent(boolean success, String errorMsg);
    }
    
    private Context context;
    private final static String logTag = AsyncTaskInviteFriend.class.getSimpleName();
    /**
     * May be null, in which case onPostExecute skips the callback.
     */
    IASyncInviteFriendListener listener;
    public final static int SERVICE_CODE = 496129;
    
    public AsyncTaskInviteFriend(Context context, IASyncInviteFriendListener iASyncLinkPolicyListener)
    {
        super(context);
        this.context = context;
        listener = iASyncLinkPolicyListener;
    }

    @Override
    protected InviteResponse doTaskInBackground(InviteFriendArgs... params)
    {
        // Only the first argument is read, so callers must pass one.
        InviteFriendArgs args = params[0];
        
        InviteResponse response = new InviteResponse();
        
        ExternalLogger.v(context, logTag, "AsyncTaskInviteFriend started");
        
        InviteRequest objRequest = args.getObjRequest();
        if (!UserUtils.isOAuth2Enable(context))
            objRequest.setUsertoken(UserUtils.getActiveUserToken(context)); //user token
  
        Gson gson = new Gson();
        String json = gson.toJson(objRequest); //only json if have data to transmit

        // Without a body or a connection, the default InviteResponse is returned, so the listener
        // sees a failure with an empty message.
        if (!StringUtils.isNullOrWhiteSpace(json) && HTTPUtils.isHTTPConnectionPossible(context, false))
        {
            final String SERVICE_URL = SettingsUtils.getServiceBaseUrl(context) + "/friends/invite";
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
                        
                        GenericResponse genericResponse = null;
                        // Malformed JSON is caught here and handled like an empty reply instead of
                        // ending the task with an exception.
                        try
                        {
                            genericResponse = gson.fromJson(result, GenericResponse.class);
                        }
                        catch (JsonParseException e)
                        {
                            ExternalLogger.w(context, logTag, "Response could not be parsed");
                        }
                        if (genericResponse == null)
                        {
                            ExternalLogger.w(context, logTag, "Response empty or invalid");
                            // Returns the untouched default: success false and message "".
                            return response;
                        }
                        
                        //check for HTTP token error responses
                        HttpStatusChecker objChecker = new HttpStatusChecker(context);
                        // Checked first, so a deactivating code takes priority over every other
                        // result and the listener gets the fixed abort text.
                        if (objChecker.shouldDeactivateUser(genericResponse.getResultcode()) == true)
                        {
                            objChecker.logoutUser(UserUtils.getActiveUserId(context));
                            ExternalLogger.w(context, logTag, "User deactivation triggered. Abort.");
                            response.setSuccess(false);
                            response.setErrorMessage("User deactivation triggered. Abort.");
                        }
                        else if (genericResponse.getResultcode() == 1)
                        {
                            response.setSuccess(true);
                           ExternalLogger.d(context, logTag, "Successfully invited friend");
                        }
                        else
                        {
                            response.setSuccess(false);
                            // The server's own result message is forwarded to the listener for
                            // non-success codes.
                            response.setErrorMessage(genericResponse.getResultmessage());
                            ExternalLogger.e(context, logTag, "Response code not success");
                        }
                    }
                    else
                    {
                        // Non-200 statuses, exceptions and null results all leave the response at
                        // its failed default with no error text.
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
        
        return response;
    }
    
    @Override
    protected void onPostExecute(InviteResponse result) 
    {
        // doTaskInBackground never returns null, so only the context and the listener need
        // checking before the callback.
        if ((context != null) && (listener != null))
        {
            listener.onInviteSent(result.getSuccess(), result.getErrorMessage());
        }
    }
    
    /**
     * An inner class, so it is created from a task instance; success never holds null because it
     * starts false and the setter takes a primitive.
     */
    public class InviteResponse
    {
        private Boolean success = false;
        public boolean getSuccess()
        {
            return success;
        }
        public void setSuccess(boolean bol)
        {
            success = bol;
        }
        
        private String errorMessage = "";
        public String getErrorMessage()
        {
            return errorMessage;
        }
        public void setErrorMessage(String msg)
        {
            errorMessage = msg;
        }
    }
}
