/*
 * Background service that builds one page of the news feed for the active user by merging stored
 * feed rows with stored journeys. It optionally puts an awaiting-validation message item first. It
 * then reads up to maxItems feed rows, newest first, within the requested range. Next it adds
 * journeys that fall between the oldest feed row read and the upper bound. The combined list is
 * deduplicated and ordered newest first, then sent to the intent's receiver with result type 1 and
 * the first-download flag.
 */
package com.talvaria.android.vanguard.newsfeed;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.adna.ADNAUtils;
import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.journeys.JourneyUtils;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.sqlite.ProviderNewsFeed;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
import com.talvaria.android.vanguard.sqlite.TableHelperNewsFeed;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.NewsFeedItem;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.util.ArrayList;
import java.util.TimeZone;

public class ServiceGetMergedNewsFeed extends AsyncServiceBase {

    /**
     * NewsFeedManager.onReceiveResult matches this code to recognise results from this service.
     */
    public static final int SERVICE_CODE = 13286331;
    public static final String NEWS_FEED_ITEMS_KEY = "news_feed_items_key";

    private static final String logTag = ServiceGetMergedNewsFeed.class.getSimpleName();

    /**
     * Local item types written to each item; the values match the NewsFeedUtils.ITEM_* constants.
     */
    private final int postType = 1;
    private final int journeyType = 2;
    private final int badgeType = 3;
    private final int ignoredJourneyType = 4;
    private final int journeyAwaitingRoleType = 5;
    private final int awaitingRoleMessageType = 6;

    /**
     * Remote type codes that, together with 6, map to the ignored-journey type.
     */
    private final int typeCodeEight = 8;
    private final int typeCodeNine = 9;
    private final int typeCodeTen = 10;
    private final int typeCodeEleven = 11;

    public ServiceGetMergedNewsFeed() {
        super(logTag);
    }

    @Override
    protected boolean doServiceWork(ResultReceiver resultReceiver, Intent intent) {
        int maxItems = SdkSettingUtil.getIntegerSetting(this, SdkSetting.NEWSFEED_MAX_PAGE_ITEMS_COUNT);

        // Both bounds are epoch milliseconds; a missing extra reads as 0.
        long toDate = intent.getExtras().getLong("newsfeed_to_datetime");
        long fromDate = intent.getExtras().getLong("newsfeed_from_datetime");

        boolean isFirstDownload = intent.getExtras().getBoolean("newsfeed_is_first_download", false);

        // A first download ignores the page-size setting and loads up to 2000 rows at once.
        if (isFirstDownload)
            maxItems = 2000;

        String sortLimit;
        String selection;

        ArrayList<NewsFeedItem> mergedNewsfeed = new ArrayList<>();

        Cursor query;

        //Journeys awaiting attention get a message item at the top
        int unseenJourneys = ADNAUtils.GetJourneysRequiringAttentionCount(ServiceGetMergedNewsFeed.this);
        // The message item is stamped with the current time for ordering. The count selects the
        // plural form of both strings and is also formatted into the article.
        if (SdkSettingUtil.getBooleanSetting(this, SdkSetting.ENABLE_AWAITING_VALIDATION_NEWSFEED_MSG) && unseenJourneys > 0) {
            NewsFeedItem item = new NewsFeedItem();
            item.setArticle(getResources().getQuantityString(R.plurals.newsfeed_adna_journeys_awaiting_message, unseenJourneys, unseenJourneys));
            item.setDateTime(ConversionUtils.EpochToLocalTime(System.currentTimeMillis(), TimeZone.getDefault()));
            item.setDateTimeEpoch(System.currentTimeMillis());
            item.setLocalItemType(awaitingRoleMessageType);
            item.setTitle(getResources().getQuantityString(R.plurals.newsfeed_adna_journeys_awaiting_title, unseenJourneys));
            item.setPinned(false);
            item.setFirst(false);

            mergedNewsfeed.add(item);
        }

        //Get the normal feed
        int feedStart = mergedNewsfeed.size();
        selection = "j = " + UserUtils.getActiveUserId(ServiceGetMergedNewsFeed.this) + " AND i < " + toDate + " AND i > " + fromDate;
        // On a first download the lower bound becomes inclusive, so a row exactly at fromDate is
        // included; otherwise both bounds are strict.
        if (isFirstDownload)
            selection = "j = " + UserUtils.getActiveUserId(ServiceGetMergedNewsFeed.this) + " AND i < " + toDate + " AND i >= " + fromDate;
        // Sorting descending by epoch means the limit keeps the newest maxItems rows in range, and
        // the last row read is the oldest of the page.
        sortLimit = "i DESC LIMIT " + maxItems;

        query = getContentResolver().query(ProviderNewsFeed.getUriGetItems(ServiceGetMergedNewsFeed.this), TableHelperNewsFeed.AVAILABLE_COLUMNS, selection, null, sortLimit);
        try {
            if (query.moveToFirst()) {
                while (!query.isAfterLast()) {
                    NewsFeedItem item = new NewsFeedItem();
                    item.setArticle(query.getString(query.getColumnIndex("d")));
                    item.setDateTime(query.getString(query.getColumnIndex("g")));
                    item.setDateTimeEpoch(query.getLong(query.getColumnIndex("i")));
                    item.setImageUrls(StringUtils.csvToStringList(query.getString(query.getColumnIndex("e")), ","));
                    item.setInfoUrls(StringUtils.csvToStringList(query.getString(query.getColumnIndex("f")), ","));
                    item.setItemContextualId(query.getLong(query.getColumnIndex("o")));

                    // The remote type in column a maps to a local type. 4 becomes a badge, and 6
                    // and 8 to 11 become ignored journeys. Every other value, including unlisted
                    // ones, falls through the default label to post.
                    switch (query.getInt(query.getColumnIndex("a"))) {
                        default:
                        case 2:
                        case 3:
                        case 5:
                            item.setLocalItemType(postType);
                            break;

                        case 4:
                            item.setLocalItemType(badgeType);
                            break;

                        case 6:
                        case typeCodeEight:
                        case typeCodeNine:
                        case typeCodeTen:
                        case typeCodeEleven:
                            item.setLocalItemType(ignoredJourneyType);
                            break;
                    }

                    item.setTitle(query.getString(query.getColumnIndex("c")));
                    item.setRemoteId(query.getLong(query.getColumnIndex("k")));
                    item.setPinned(query.getInt(query.getColumnIndex("l")) == 1);
                    item.setFirst(query.getInt(query.getColumnIndex("m")) == 1);
                    // getColumnIndex returns -1 when the projection lacks column n. In that case
                    // the level is left null, just as for a stored NULL.
                    int index = query.getColumnIndex("n");
                    if (index > -1) {
                        if (query.isNull(index))
                            item.setItemLevel(null);
                        else
                            item.setItemLevel(query.getInt(index));
                    } else {
                        item.setItemLevel(null);
                    }

                    query.moveToNext();

                    mergedNewsfeed.add(item);
                }
            }
        } finally {
            query.close();
        }

        //Get journeys
        long last;
        // Journeys are limited to the span the feed page covers: the lower bound is the oldest
        // feed row read, or fromDate when none were read. Example: toDate 1000 and feed epochs
        // 900, 700, 500 admit journeys with id strictly between 500 and 1000.
        if (mergedNewsfeed.size() > feedStart)
            last = mergedNewsfeed.get(mergedNewsfeed.size() - 1).getDateTimeEpoch();
        else
            last = fromDate;

        Cursor journeysQuery;
        // Includes the active user's journeys whose role is verified driver or unknown and whose
        // status j is 6 or 7, with no row limit.
        selection = "s = " + UserUtils.getActiveUserId(ServiceGetMergedNewsFeed.this) + " AND a < " + toDate + " AND a > " + last + " AND z IN (" + JourneyUtils.eUserRole.DRIVER_VERIFIED.getValue() + "," + JourneyUtils.eUserRole.UNKNOWN.getValue() + ") AND j IN (6,7)";
        sortLimit = "a DESC";

        journeysQuery = getContentResolver().query(ProviderJourneys.getJourneyBase(ServiceGetMergedNewsFeed.this), TableHelperJourneys.AVAILABLE_COLUMNS, selection, null, sortLimit);
        try {
            if (journeysQuery.moveToFirst()) {
                while (!journeysQuery.isAfterLast()) {
                    NewsFeedItem item = new NewsFeedItem();
                    JourneyDataObject journey = new JourneyDataObject();
                    journey.setJourneyId(journeysQuery.getLong(journeysQuery.getColumnIndex("a")));
                    journey.setStartTime(journeysQuery.getLong(journeysQuery.getColumnIndex("b")));
                    journey.setStartTimeZone(journeysQuery.getString(journeysQuery.getColumnIndex("c")));
                    journey.setStartLocality(journeysQuery.getString(journeysQuery.getColumnIndex("d")));
                    journey.setEndTime(journeysQuery.getLong(journeysQuery.getColumnIndex("e")));
                    journey.setEndTimeZone(journeysQuery.getString(journeysQuery.getColumnIndex("f")));
                    journey.setEndLocality(journeysQuery.getString(journeysQuery.getColumnIndex("g")));
                    journey.setJourneyTime(journeysQuery.getLong(journeysQuery.getColumnIndex("h")));
                    journey.setJourneyDistance(journeysQuery.getDouble(journeysQuery.getColumnIndex("i")));
                    journey.setJourneyStatus(journeysQuery.getInt(journeysQuery.getColumnIndex("j")));
                    journey.setJourneyViewed(journeysQuery.getInt(journeysQuery.getColumnIndex("k")) == 1);
                    journey.setAttemptTime(journeysQuery.getLong(journeysQuery.getColumnIndex("l")));
                    journey.setRecordStartType(journeysQuery.getInt(journeysQuery.getColumnIndex("ab")));
                    journey.setJourneyRole(journeysQuery.getInt(journeysQuery.getColumnIndex("z")));

                    item.setJourney(journey);
                    // The journey id doubles as the item's epoch and date, the same value the
                    // selection compares against the bounds. Because feed rows are added first, a
                    // feed row and a journey that share an epoch collapse to the feed row in the
                    // distinct pass.
                    item.setDateTimeEpoch(journey.getJourneyId());
                    item.setDateTime(ConversionUtils.EpochToUtc(journey.getJourneyId()));
                    item.setTitle(journey.getStartLocality());
                    item.setArticle(journey.getEndLocality());

                    // Unknown-role journeys get the awaiting-role type; verified-driver journeys
                    // get the plain journey type.
                    if (journey.getJourneyRole() == JourneyUtils.eUserRole.UNKNOWN.getValue())
                        item.setLocalItemType(journeyAwaitingRoleType);
                    else
                        item.setLocalItemType(journeyType);

                    journeysQuery.moveToNext();
                    mergedNewsfeed.add(item);
                }
            }
        } finally {
            if (journeysQuery != null)
                journeysQuery.close();
        }

        ArrayList<NewsFeedItem> orderedList = new ArrayList<>();
        // An empty merge skips the helper and sends an empty list.
        if (mergedNewsfeed.size() > 0)
            orderedList = NewsFeedUtils.makeListDistinctOrdered(mergedNewsfeed);

        Bundle mergedFeedBundle = new Bundle();
        // Type 1 is the only result type NewsFeedManager treats as success. The first-download
        // flag is echoed so the manager can pass it to its listener.
        mergedFeedBundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, 1);
        mergedFeedBundle.putParcelableArrayList(NEWS_FEED_ITEMS_KEY, orderedList);
        mergedFeedBundle.putBoolean("newsfeed_is_first_download", isFirstDownload);
        resultReceiver.send(SERVICE_CODE, mergedFeedBundle);
        return false;
    }
}
