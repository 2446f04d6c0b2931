/*
 * Links a policy to the user through the service and then refreshes the locally stored policies.
 * doTaskInBackground serialises the LinkPolicyRequest with Gson and posts it to "/policy/link"
 * under the service base URL, using the inherited authenticator. It parses the reply as a
 * GetPolicyResponse, and a result code of 1 makes it replace the stored policies through
 * PolicyUtils.insertCompletePolicy. The outcome travels as a LinkResponse to onPostExecute, which
 * passes the success flag and error message to the listener given at construction.
 */
package com.talvaria.android.vanguard.policy;

import android.content.Context;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.dataobjects.PolicyDetailsDataObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderPolicies;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.GetPolicyResponse;
import com.talvaria.android.vanguard.webservicepojo.LinkPolicyRequest;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.ArrayList;

public class AsyncTaskLinkPolicy extends AsyncAuthenticatedTaskBase<LinkPolicyDetailsArgs, Void, AsyncTaskLinkPolicy.LinkResponse>
{
	public final static int SERVICE_CODE = 496129;	
	private static final String logTag = AsyncTaskLinkPolicy.class.getSimpleName();
	/**
	 * May be null, in which case onPostExecute makes no callback.
	 */
	IASyncLinkPolicyListener listener;
    public AsyncTaskLinkPolicy(Context context, IASyncLinkPolicyListener listener)
    {
            super(context);
            this.listener = listener;
    }

    @Override
    protected LinkResponse doTaskInBackground(LinkPolicyDetailsArgs... params) {
            // Only the first argument is read; calling with none throws
            // ArrayIndexOutOfBoundsException.
            LinkPolicyDetailsArgs args = params[0];
            
            // Starts as failed with an empty message, so every early exit (blank JSON, no
            // connection, request exception, non-200 status, null parse) reports false and "".
            LinkResponse linkResponse = new LinkResponse();
            
            // Read once at the start and passed to insertCompletePolicy, which stamps every
            // inserted row with it.
            int activeUserId = UserUtils.getActiveUserId(mContext);
            
            ExternalLogger.v(mContext,logTag,"AsyncTaskLinkPolicy started");
            
            LinkPolicyRequest objRequest = args.getObjRequest();
            
            Gson gson = new Gson();
            String jsonString = gson.toJson(objRequest);
            
            ExternalLogger.d(mContext,logTag,"jsonString:" + jsonString);
            
            if(StringUtils.isNullOrWhiteSpace(jsonString) == false)
            {
                if(HTTPUtils.isHTTPConnectionPossible(mContext, false) == true)
	            {
	            		
	            		String url = SettingsUtils.getServiceBaseUrl(mContext) + "/policy/link";
	                                
	            		HTTPRequestResult result = HTTPUtils.processJSONRequest(mContext, url, false,false,authenticator, jsonString,SettingsUtils.getHttpLogger(mContext));
	                    // A null result, or one that carries an exception, falls through to the
	                    // default failed response.
	                    if(result != null && result.getException() == null)
	                    {
	                            if(result.getStatusCode() == 200)
	                            {
	                            	String resultString = StringUtils.convertStreamToString(mContext, result.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
	                            	HTTPLogger.logResult(mContext,SettingsUtils.getHttpLogger(mContext), resultString);
	                            	ExternalLogger.d(mContext,logTag,"resultString:" + resultString);
	                            	
	                            	//now process JSON response 
	                            	GetPolicyResponse getPolicyResponse = gson.fromJson(resultString, GetPolicyResponse.class);
	                            	if(getPolicyResponse == null)
	                            	{
	                            		return linkResponse;
	                            	}
	                            	// Any other result code copies the server's result message
	                            	// into the response for the listener.
	                            	if(getPolicyResponse.getResultcode() == 1) 
	                        		{
	                            		
	                            		linkResponse.setSuccess(true);
	                            		
	                            		ExternalLogger.v(mContext,logTag,String.format("Successfully linked policy number %s", objRequest.getPolicynumber()));
	                            		
	                            		// The delete has no selection and runs before the insert,
	                            		// so the server's list replaces the stored policies rather
	                            		// than merging with them. The old rows are gone even if
	                            		// the insert below then fails.
	                            		mContext.getContentResolver().delete(ProviderPolicies.getDeletePoliciesForUser(mContext), null, null);
	                            		
	                            		ArrayList<PolicyDetailsDataObject> policies = getPolicyResponse.getPolicies();
	                            		
	                            		// Returns false for a null or empty list, which turns this
	                            		// into a failure even though the server reported result
	                            		// code 1.
	                            		boolean success = PolicyUtils.insertCompletePolicy(mContext, policies, activeUserId);
                                        
                                        if(success == false)
                                        {
                                                //didn't manage to insert policy data
                                                linkResponse.setSuccess(false);
                                                ExternalLogger.w(mContext,logTag,"Error getting policy details");
                                        }
                                        else
                                        {
                                        	linkResponse.setSuccess(true);
                                        	ExternalLogger.v(mContext,logTag,"Successfully inserted new policies");
                                        }
	                        		}
	                            	else
	                            	{
	                            		linkResponse.setSuccess(false);
	                            		linkResponse.setErrorMessage(getPolicyResponse.getResultmessage());
	                            		ExternalLogger.w(mContext,logTag,"response code not successful");
	                            	}
	                    		}
	                    	}
	                    }
	            }
           
            return linkResponse;
    }

    @Override
    protected void onPostExecute(LinkResponse result) {
         
    	// The callback needs both a context and a listener; otherwise the result is dropped.
    	if((mContext != null) && (listener != null))
        {
                listener.onPolicyLinked(result.getSuccess(), result.getErrorMessage());
        }
    }

    /**
     * A non-static inner class, so each instance holds a reference to the enclosing task.
     */
    public class LinkResponse
    {
    	private Boolean success;

    	private String errorMessage;
    	
    	public LinkResponse()
    	{
    		success = false;
    		errorMessage = "";
    	}
    	
		public boolean getSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}
		
	
		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}
    }
    /**
     * Receives the outcome from onPostExecute; errorMessage is empty unless the server answered
     * with a result code other than 1.
     */
    public interface IASyncLinkPolicyListener
    {
        public void onPolicyLinked(boolean success, String errorMessage);
    }
}
