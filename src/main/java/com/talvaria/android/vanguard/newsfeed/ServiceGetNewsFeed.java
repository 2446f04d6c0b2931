/*
 * Fetches one page of news feed items from the service's /newsfeed/get endpoint, stores them, and
 * reports the date window it used back through the ResultReceiver. doServiceWork builds a request
 * with a UTC from/to window, serializes it with Gson, and posts it only when a connection is
 * possible. On a refresh the window runs from the latest stored item up to now; otherwise it comes
 * from epoch-millisecond extras. Exactly one feedback bundle, success or failure, is sent under
 * SERVICE_CODE, with the window as epoch milliseconds, the refresh flag and the passed-through
 * local to-date.
 */
package com.talvaria.android.vanguard.newsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedServiceBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.GetNewsFeedRequest;
import com.talvaria.android.vanguard.webservicepojo.GetNewsFeedResponse;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.net.HttpURLConnection;

public class ServiceGetNewsFeed extends AsyncAuthenticatedServiceBase
{
    private static final String LOG_TAG = ServiceGetNewsFeed.class.getSimpleName();

    /**
     * Passed to sendServiceFeedback with both the success and the failure bundle.
     */
    public static final int SERVICE_CODE = 15685102;

    public static final String NEWSFEED_FROM_DATETIME  = "newsfeed_from_datetime";
    public static final String NEWSFEED_TO_DATETIME    = "newsfeed_to_datetime";
    /**
     * The value under this key is copied unchanged from the incoming extras into either result
     * bundle, or -1 when the caller did not supply it.
     */
    public static final String NEWSFEED_TO_DATETIME_ACTUAL    = "newsfeed_to_datetime_local";
    public static final String NEWSFEED_SHOW_LOAD_MORE = "newsfeed_show_load_more";
    public static final String NEWSFEED_BATCH_SIZE     = "newsfeed_batch_size";
    /**
     * Read as the refresh flag from the extras and echoed back in the result bundle under the same
     * key.
     */
    public static final String NEWSFEED_IS_REFRESH     = "newsfeed_is_first_download";

    public ServiceGetNewsFeed()
    {
        super(LOG_TAG);
    }

    @Override
    protected boolean doServiceWork(ResultReceiver receiver, Intent intent)
    {
        boolean success = false;

        GetNewsFeedRequest request = new GetNewsFeedRequest();

        // The user token is only put in the body when OAuth2 is off; in both cases
        // this.authenticator is also handed to the HTTP call below.
        if (!UserUtils.isOAuth2Enable(this))
        {
            request.setUsertoken(UserUtils.getActiveUserToken(this));
        }

        // The page size comes from an SDK setting and is sent as the request's max record count.
        int requestSize = SdkSettingUtil.getIntegerSetting(this, SdkSetting.NEWSFEED_MAX_PAGE_ITEMS_COUNT);

        // getExtras() must not be null here or later; a missing flag defaults to false, which
        // takes the paging branch.
        boolean isRefresh = intent.getExtras().getBoolean(NEWSFEED_IS_REFRESH, false);

        // Set the from and to date depending on if it's a refresh or not
        String fromDate;
        String toDate;
        // On a refresh the window runs from the newest stored item up to the current time.
        if (isRefresh)
        {
            toDate = ConversionUtils.EpochToUtc(System.currentTimeMillis());

            fromDate = NewsFeedUtils.getUtcOfLatestItem(this);

            // With nothing stored yet, both ends become the current time, so the window is empty
            // rather than unbounded.
            if (fromDate == null)
            {
                fromDate = ConversionUtils.EpochToUtc(System.currentTimeMillis());
            }
        }
        else
        {
            // A missing extra reads as 0, so that end of the window becomes the epoch instant.
            toDate   = ConversionUtils.EpochToUtc(intent.getExtras().getLong(NEWSFEED_TO_DATETIME));

            fromDate = ConversionUtils.EpochToUtc(intent.getExtras().getLong(NEWSFEED_FROM_DATETIME));
        }


        //set the from and to date
        request.setToDate(toDate);
        request.setFromDate(fromDate);

        //set the max records (how many to get from this db hit)
        request.setMaxRecords(requestSize);

        // Set imperial units
        request.setGetImperial(SettingsUtils.getShowImperial(this));

        Gson gson      = new Gson();
        String req     = gson.toJson(request);
        // Only paging requests stop once everything is downloaded; a refresh is always attempted.
        boolean isDone = !isRefresh && NewsFeedUtils.allDownloaded(this);

        //make the web request
        if(!StringUtils.isNullOrWhiteSpace(req) && HTTPUtils.isHTTPConnectionPossible(this, false) && !isDone)
        {
            HTTPRequestResult result = HTTPUtils.processJSONRequest(this,
                                                                    SettingsUtils.getServiceBaseUrl(this) + "/newsfeed/get",
                                                                    false,
                                                                    false,
                                                                    this.authenticator,
                                                                    req,
                                                                    SettingsUtils.getHttpLogger(this));

            //check the response
            if (result != null && result.getException() == null && result.getStatusCode() == HttpURLConnection.HTTP_OK)
            {
                String resultString = StringUtils.convertStreamToString(this, result.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
                HTTPLogger.logResult(this, SettingsUtils.getHttpLogger(this), resultString);
                GetNewsFeedResponse response = gson.fromJson(resultString, GetNewsFeedResponse.class);

                //if the web request is marked as success
                if (response != null && response.getResultcode() == 1)
                {
                    //persist the collection of news item response to the core db
                    if (response.getNewsFeedItems() != null)
                    {
                        NewsFeedUtils.insertNewsItems(this, response.getNewsFeedItems());
                    }

                    // On a refresh, report back the from date that was passed in
                    String actualDate;
                    // On a refresh the caller's own from date is reported, not the latest-item
                    // date that was sent to the server.
                    if (isRefresh)
                    {
                        actualDate = ConversionUtils.EpochToUtc(intent.getExtras().getLong(NEWSFEED_FROM_DATETIME));
                    }
                    else
                    {
                        actualDate = fromDate;
                    }

                    //create a response bundle and send back the response to the main thread
                    Bundle bundle = new Bundle();
                    bundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, 1);
                    // The UTC strings are parsed back to epoch milliseconds with this millisecond
                    // pattern before being put in the bundle.
                    bundle.putLong(NEWSFEED_TO_DATETIME, ConversionUtils.UTCToEpoch(this, toDate, "yyyy-MM-dd'T'HH:mm:ss.SSS"));
                    bundle.putLong(NEWSFEED_FROM_DATETIME, ConversionUtils.UTCToEpoch(this, actualDate, "yyyy-MM-dd'T'HH:mm:ss.SSS"));
                    bundle.putLong(NEWSFEED_TO_DATETIME_ACTUAL, intent.getExtras().getLong(NEWSFEED_TO_DATETIME_ACTUAL, -1));
                    bundle.putBoolean(NEWSFEED_IS_REFRESH, isRefresh);
                    success = true;
                    sendServiceFeedback(receiver, SERVICE_CODE, bundle);
                }
            }
        }

        // The failure bundle mirrors the success one, with a result type of -1, so the receiver
        // always gets the same keys.
        if (!success)
        {
            // If failed return the from and to dates unaltered from those passed in
            String actualDate = isRefresh ? ConversionUtils.EpochToUtc(intent.getExtras().getLong(NEWSFEED_FROM_DATETIME)) : fromDate;
            Bundle bundle = new Bundle();
            bundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, -1);
            bundle.putLong(NEWSFEED_TO_DATETIME, ConversionUtils.UTCToEpoch(this, toDate, "yyyy-MM-dd'T'HH:mm:ss.SSS"));
            bundle.putLong(NEWSFEED_FROM_DATETIME, ConversionUtils.UTCToEpoch(this, actualDate, "yyyy-MM-dd'T'HH:mm:ss.SSS"));
            bundle.putLong(NEWSFEED_TO_DATETIME_ACTUAL, intent.getExtras().getLong(NEWSFEED_TO_DATETIME_ACTUAL, -1));
            bundle.putBoolean(NEWSFEED_IS_REFRESH, isRefresh);

            sendServiceFeedback(receiver, SERVICE_CODE, bundle);
        }

        // True only when the success bundle was sent.
        return success;
    }
}
