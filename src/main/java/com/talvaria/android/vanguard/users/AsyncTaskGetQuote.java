/*
 * Fetches a policy quote with an authenticated GET to /policy/quote. On result code 1 it writes
 * the quote details to the active user's row through the user content provider. There is no result
 * receiver: the task always ends by sending a local POLICY_QUOTE_COMPLETE broadcast, whose
 * POLICY_QUOTE_SUCCESS extra tells listeners whether the row was updated.
 */
package com.talvaria.android.vanguard.users;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderUser;
import com.talvaria.android.vanguard.webservicepojo.PolicyQuoteResponse;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.net.HttpURLConnection;

public class AsyncTaskGetQuote extends AsyncAuthenticatedTaskBase<Void, Void, Void>
{
	private static final String logTag = AsyncTaskGetQuote.class.getSimpleName();
	
	public static final String POLICY_QUOTE_COMPLETE = "com.talvaria.android.vanguard.users.quotecomplete";
	public static final String POLICY_QUOTE_SUCCESS = "com.talvaria.android.vanguard.users.quote_success";
	
	public AsyncTaskGetQuote(Context context)
	{
		super(context);
	}

	@Override
	protected Void doTaskInBackground(Void... params)
	{
		ExternalLogger.v(mContext, logTag, logTag + " started");
		
		Gson gson = new Gson();
		// Stays false on every failure path, including no connectivity, so the broadcast below
		// still goes out, carrying false.
		boolean success = false;
		
		if(HTTPUtils.isHTTPConnectionPossible(mContext, false))
		{
			String getQuoteUrl = SettingsUtils.getServiceBaseUrl(mContext) + "/policy/quote";

			HTTPRequestResult httpResult = HTTPUtils.processGETRequest(mContext, getQuoteUrl, false, authenticator, SettingsUtils.getHttpLogger(mContext), false);

			if(httpResult == null || httpResult.getException() != null)
			{
				ExternalLogger.w(mContext, logTag, "HTTP result exception");
			}
			else if(httpResult.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				ExternalLogger.w(mContext, logTag, "HTTP status not OK");
			}
			else
			{
				String resultString = StringUtils.convertStreamToString(mContext,httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
				HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), resultString);

				ExternalLogger.v(mContext, logTag, "resultString:" + resultString);

				PolicyQuoteResponse response = gson.fromJson(resultString, PolicyQuoteResponse.class);

				if(response != null && response.getResultcode() == 1)
				{
					// The stored fetch count is read and incremented here, for example 2 becomes
					// 3. It only changes in storage if the update below succeeds.
					int quoteFetchCount = UserUtils.getPolicyQuoteFetchCount(mContext) + 1;
					int activeUserId = UserUtils.getActiveUserId(mContext);
			
	    			// The values are the new count, followed by the discount amount, promo code
	    			// and quote URL from the response, each under its own column key.
	    			ContentValues values = new ContentValues();
	    			values.put("s", quoteFetchCount);
	    			values.put("t", response.getDiscountamount());
	    			values.put("u", response.getPromocode());
	    			values.put("v", response.getQuoteurl());
	    							
	    			// The user id is appended directly to the update URI string, so id 7 gives the
	    			// base URI followed by 7. The base URI must therefore end where an id belongs.
	    			int rowsUpdated = mContext.getContentResolver().update(Uri.parse(ProviderUser.getUriUpdateUser(mContext).toString() + activeUserId), values, null, null);
	    
	    			// Zero rows means no row matched the active user id, so success stays false.
	    			if(rowsUpdated < 1)
	    			{
                        ExternalLogger.w(mContext, logTag, "Error setting policy quote details");
	    			}
	    			else
	    			{
						ExternalLogger.v(mContext, logTag, "Successfully inserted quote");
						success = true;
	    			}
				}
				else if(response != null)
				{
					ExternalLogger.w(mContext, logTag, "Get Quote failed: " + response.getResultmessage());
				}			
			}		
		}
		
		// Sent from the background method itself. Callers learn of completion only through this
		// broadcast, because the task result is always null.
		Intent broadcastIntent = new Intent(POLICY_QUOTE_COMPLETE);
		broadcastIntent.putExtra(POLICY_QUOTE_SUCCESS, success);
		
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
		
		return null;
	}

}
