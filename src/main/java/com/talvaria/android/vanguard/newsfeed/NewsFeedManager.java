/*
 * Pages the news feed for the active user, either by merging stored data only or by downloading
 * first and then merging. getNextBatch and refreshFeed start services with a shared result
 * receiver. onReceiveResult turns a finished download into a merged-feed request, and turns a
 * merged-feed result into listener callbacks. The listener sees a begun call from these entry
 * points, and later either items or a failure. Intent extras and result bundles are passed by
 * string keys that the services and this class must agree on.
 */
package com.talvaria.android.vanguard.newsfeed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.vanguard.webservicepojo.NewsFeedItem;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.util.ArrayList;

public class NewsFeedManager implements TalvariaResultReceiver.ITalvariaResultReceiver {

    private Context context;
    /**
     * Lookback window is 1000*60*60*24*90 = 7,776,000,000 ms. That product exceeds the int range,
     * so the 1000L literal keeps the arithmetic in long. getNextBatch uses now minus this value as
     * its lower bound.
     */
    private long retentionMillis = (1000L * 60 * 60 * 24 * 90); // 90 days

    private INewsFeedManager listener;
    private TalvariaResultReceiver resultReceiver;

    public NewsFeedManager(Context context, INewsFeedManager inputContext) {
        try {
            this.listener = inputContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(inputContext.toString() + " must implement INewsFeedManager");
        }

        // new Handler() binds to the looper of the constructing thread, so the manager must be
        // built on a thread that has a looper.
        this.resultReceiver = new TalvariaResultReceiver(new Handler());
        this.resultReceiver.setReceiver(this);

        this.context = context;
    }

    /**
     * Gets the next batch of news feed items, specify null as parameter if you want to start the
     * stack.
     *
     * @param lastOldest Date time of the last news feed item you have encountered, the first call can be null
     */
    public void getNextBatch(Long lastOldest) {
        // Locking on the context serializes these requests with other code synchronized on the
        // same Context object. It only guards building the intent and calling startService, not
        // the asynchronous work.
        synchronized (context) {
            Intent getNewsFeedData;

            int maxPageItems = SdkSettingUtil.getIntegerSetting(context, SdkSetting.NEWSFEED_MAX_PAGE_ITEMS_COUNT);

            // A null lastOldest means paging starts from now. Otherwise paging continues strictly
            // below the given epoch.
            Long defaultTime = (lastOldest == null) ? System.currentTimeMillis() : lastOldest;
            // When enough stored items older than the cut-off exist to fill a page, the merge runs
            // on local data only and no begun callback fires. Example: with a page size of 20, 25
            // stored older items go straight to the merged service, while 12 would trigger a
            // download first.
            if (NewsFeedUtils.getItemsAvailableBeforeDate(context, defaultTime) >= maxPageItems) {
                startMergedFeedService(defaultTime, System.currentTimeMillis() - retentionMillis, false);
            } else {
                listener.onGetNewsFeedBegun(null);
                getNewsFeedData = new Intent(context, ServiceGetNewsFeed.class);
                getNewsFeedData.putExtra("newsfeed_to_datetime_local", defaultTime);

                // The download targets the range below the oldest stored item, or below the
                // cut-off when nothing is stored. The local cut-off travels as a separate extra so
                // the follow-up merge can still page from it.
                Long epochOfOldest = NewsFeedUtils.getEpochOfOldestItem(context);

                getNewsFeedData.putExtra("newsfeed_to_datetime", epochOfOldest == null ? defaultTime : epochOfOldest);
                getNewsFeedData.putExtra("newsfeed_from_datetime", System.currentTimeMillis() - retentionMillis);
                getNewsFeedData.putExtra("newsfeed_is_first_download", false);
                getNewsFeedData.putExtra(AsyncServiceBase.TAG_SERVICE_RECEIVER, resultReceiver);
                context.startService(getNewsFeedData);
            }
        }
    }

    /**
     * Starts a download flagged as a first download, from lastOldest, with no upper-bound extra.
     * onReceiveResult later passes the first-download flag read from the result bundle on to the
     * merge.
     */
    public void refreshFeed(Long lastOldest) {
        synchronized (context) {
            listener.onGetNewsFeedBegun(null);
            Intent getNewsFeedData;
            getNewsFeedData = new Intent(context, ServiceGetNewsFeed.class);
            getNewsFeedData.putExtra("newsfeed_is_first_download", true);
            getNewsFeedData.putExtra("newsfeed_from_datetime", lastOldest);
            getNewsFeedData.putExtra(AsyncServiceBase.TAG_SERVICE_RECEIVER, resultReceiver);
            context.startService(getNewsFeedData);
        }
    }

    /**
     * Every merge goes through here, so all paths share the same receiver and extras. The
     * isFirstDownload flag comes back in the merged result and is handed to the listener.
     */
    private void startMergedFeedService(Long toDate, Long fromDate, boolean isFirstDownload) {
        synchronized (context) {
            Intent mergedFeedIntent;
            mergedFeedIntent = new Intent(context, ServiceGetMergedNewsFeed.class);
            mergedFeedIntent.putExtra("newsfeed_to_datetime", toDate);
            mergedFeedIntent.putExtra("newsfeed_from_datetime", fromDate);
            mergedFeedIntent.putExtra("newsfeed_is_first_download", isFirstDownload);
            mergedFeedIntent.putExtra(AsyncServiceBase.TAG_SERVICE_RECEIVER, resultReceiver);
            context.startService(mergedFeedIntent);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle receivedBundle) {
        //What was the result of the request?
        int resultType = -1;
        // A null bundle leaves resultType at -1, so a merged result without a bundle is reported
        // as a failure. Only type 1 carries items, which also guarantees the bundle is non-null in
        // that branch.
        if (receivedBundle != null)
            resultType = receivedBundle.getInt(TalvariaResultReceiver.RESULT_TYPE_KEY);

        // Result codes other than the two services' codes are ignored.
        switch (resultCode) {
            case ServiceGetMergedNewsFeed.SERVICE_CODE:
                switch (resultType) {
                    case 1:
                        boolean isFirstDownload = receivedBundle.getBoolean("newsfeed_is_first_download", false);
                        @SuppressWarnings("unchecked") ArrayList<NewsFeedItem> newsFeedItems = receivedBundle.getParcelableArrayList(ServiceGetMergedNewsFeed.NEWS_FEED_ITEMS_KEY);
                        this.listener.onGotNewsFeedItems(null, newsFeedItems, isFirstDownload);
                        break;
                    default:
                        this.listener.onGetNewsFeedFailed(null);
                        break;
                }
                break;
            // A finished download chains into a merge whatever its result type. The local cut-off,
            // when present (greater than -1), takes precedence over the remote to-date as the
            // merge's upper bound.
            case ServiceGetNewsFeed.SERVICE_CODE:
                long fromDate = receivedBundle.getLong("newsfeed_from_datetime");
                long toDate = receivedBundle.getLong("newsfeed_to_datetime");
                long toDateLocal = receivedBundle.getLong("newsfeed_to_datetime_local", -1);
                boolean isFirstDownload = receivedBundle.getBoolean("newsfeed_is_first_download", false);

                startMergedFeedService(toDateLocal > -1 ? toDateLocal : toDate, fromDate, isFirstDownload);
                break;
        }
    }
}
