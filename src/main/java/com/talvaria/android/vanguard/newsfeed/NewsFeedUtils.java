/*
 * Static helpers over the news feed content provider, scoped to the active user through column j
 * and ordered by the epoch column i. NewsFeedManager uses the count and oldest-epoch lookups to
 * choose between a local merge and a download. insertNewsItems stores downloaded items, updating
 * the row flagged first (column m) instead of adding another when one already exists. The list
 * helpers deduplicate and order items newest first. The ITEM_* constants carry the same values as
 * the local types set by ServiceGetMergedNewsFeed.
 */
package com.talvaria.android.vanguard.newsfeed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvaria.android.vanguard.sqlite.ProviderNewsFeed;
import com.talvaria.android.vanguard.sqlite.TableHelperNewsFeed;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.NewsFeedItem;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewsFeedUtils {

    /**
     * Local item type codes. Values 1 to 6 match the types assigned in ServiceGetMergedNewsFeed,
     * which never assigns ITEM_ALL (0).
     */
    public static final int ITEM_ALL = 0;
    public static final int ITEM_POST = 1;
    public static final int ITEM_JOURNEY = 2;
    public static final int ITEM_IGNORED_JOURNEY = 4;
    public static final int ITEM_BADGE = 3;
    public static final int ITEM_JOURNEY_AWAITING_ROLE = 5;
    public static final int ITEM_AWAITING_ROLE_MESSAGE = 6;

    /**
     * Reads column g of the active user's row with the largest epoch, using a descending sort
     * limited to one row. Returns null when the user has no rows.
     */
    public static String getUtcOfLatestItem(Context context) {
        String utc = null;

        String selection = "j = " + UserUtils.getActiveUserId(context);

        String order = "i DESC LIMIT 1";
        Cursor cursor = context.getContentResolver().query(ProviderNewsFeed.getUriGetItem(context), new String[]{"g"}, selection, null, order);

        try {
            if (cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndex("g"));
        } finally {
            cursor.close();
        }

        return utc;
    }

    /**
     * Same single-row query sorted ascending, so it returns the smallest stored epoch, or null
     * when nothing is stored. NewsFeedManager treats null as "use the requested cut-off".
     */
    public static Long getEpochOfOldestItem(Context context) {
        String selection = "j = " + UserUtils.getActiveUserId(context);

        String order = "i ASC LIMIT 1";
        Cursor cursor = context.getContentResolver().query(ProviderNewsFeed.getUriGetItem(context), new String[]{"i"}, selection, null, order);

        try {
            if (cursor.moveToFirst())
                return cursor.getLong(cursor.getColumnIndex("i"));

        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Counts rows strictly older than the given epoch; a row at exactly that epoch is not counted.
     */
    public static int getItemsAvailableBeforeDate(Context context, Long dateEpochTime) {
        String selection = "j = " + UserUtils.getActiveUserId(context) + " AND i < " + dateEpochTime;
        Cursor cursor = context.getContentResolver().query(ProviderNewsFeed.getUriGetItems(context), new String[]{"g"}, selection, null, null);

        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Mirror of the count above with a strict greater-than, counting rows newer than the epoch.
     */
    public static int getItemsAvailableSinceDate(Context context, Long dateEpochTime) {
        String selection = "j = " + UserUtils.getActiveUserId(context) + " AND i > " + dateEpochTime;
        Cursor cursor = context.getContentResolver().query(ProviderNewsFeed.getUriGetItems(context), new String[]{"g"}, selection, null, null);

        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public static int getItemCount(Context context) {
        String selection = "j = " + UserUtils.getActiveUserId(context);
        Cursor cursor = context.getContentResolver().query(ProviderNewsFeed.getUriGetItem(context), TableHelperNewsFeed.AVAILABLE_COLUMNS, selection, null, null);

        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * True when any stored row of the user carries m = 1, the flag insertNewsItems copies from
     * NewsFeedItem.isFirst.
     */
    public static boolean allDownloaded(Context context) {
        String selection = "j = " + UserUtils.getActiveUserId(context) + " AND m = 1";
        Cursor cursor = context.getContentResolver().query(ProviderNewsFeed.getUriGetItem(context), TableHelperNewsFeed.AVAILABLE_COLUMNS, selection, null, null);

        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Does nothing when there is no active user (id -1). The first-row check runs once before the
     * loop, so it reflects the table before this batch. If a flagged row already exists, each
     * incoming first item overwrites every flagged row of the user. If none exists, first items
     * are inserted like the rest.
     */
    public static void insertNewsItems(Context context, List<NewsFeedItem> newsFeedItems) {
        long userId = UserUtils.getActiveUserId(context);
        if (userId == -1)
            return;

        boolean doesFirstRowExist = doesFirstRowExist(context);

        for (NewsFeedItem item : newsFeedItems) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("d", item.getArticle());
            contentValues.put("g", item.getDateTime());

            // List fields are stored as comma-joined strings, or null when absent.
            // ServiceGetMergedNewsFeed splits them back with csvToStringList.
            contentValues.put("e", (item.getImageUrls() != null) ? StringUtils.joinListWithSeparator(item.getImageUrls(), ",") : null);
            contentValues.put("f", (item.getInfoUrls() != null) ? StringUtils.joinListWithSeparator(item.getInfoUrls(), ",") : null);

            contentValues.put("h", 1);
            contentValues.put("b", -1);
            contentValues.put("c", item.getTitle());
            contentValues.put("a", item.getRemoteType());
            // Column i, the sort and range key for every query here, is parsed from the item's
            // date string using the millisecond pattern.
            contentValues.put("i", ConversionUtils.UTCToEpoch(context, item.getDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
            contentValues.put("j", userId);
            contentValues.put("k", item.getRemoteId());
            contentValues.put("o", item.getItemContextualId());
            contentValues.put("l", item.isPinned() ? 1 : 0);
            contentValues.put("m", item.isFirst() ? 1 : 0);

            // A null level is stored as SQL NULL so readers can tell it apart from level 0.
            Integer level = item.getItemLevel();
            if (level == null)
                contentValues.putNull("n");
            else
                contentValues.put("n", level);

            String selection = "m = 1" + " AND " + "j = " + userId;
            if (!doesFirstRowExist || !item.isFirst())
                context.getContentResolver().insert(ProviderNewsFeed.getUriInsertItem(context), contentValues);
            else
                context.getContentResolver().update(ProviderNewsFeed.getUriUpdateItem(context), contentValues, selection, null);

        }
    }

    public static boolean doesFirstRowExist(Context context) {
        String selection = "m = 1" + " AND " + "j = " + UserUtils.getActiveUserId(context);
        Cursor cursor = context.getContentResolver().query(ProviderNewsFeed.getUriGetItem(context), TableHelperNewsFeed.AVAILABLE_COLUMNS, selection, null, null);

        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Scans from the end backwards and returns the epoch of the last item whose local type is not
     * ITEM_JOURNEY; only that one type is skipped. Example: [300 post, 200 journey, 100 journey]
     * gives 300. Null or empty input, or a list of only ITEM_JOURNEY items, gives null.
     */
    public static Long getLastEpochFromFeedList(List<NewsFeedItem> listItems) {
        if (listItems != null && listItems.size() > 0)
            for (int i = 0; i < listItems.size(); i++)
                if (listItems.get(listItems.size() - (i + 1)).getLocalItemType() != ITEM_JOURNEY)
                    return listItems.get(listItems.size() - (i + 1)).getDateTimeEpoch();

        return null;
    }

    /**
     * Removes every stored feed row of the active user.
     */
    public static void deleteAll(Context context) {
        String selection = "j = " + UserUtils.getActiveUserId(context);
        context.getContentResolver().delete(ProviderNewsFeed.getUriDeleteItems(context), selection, null);
    }

    //Drops items with a duplicate epoch, sorts the rest in ascending order
    //and then reverses the list so the newest item comes first
    public static ArrayList<NewsFeedItem> makeListDistinctOrdered(ArrayList<NewsFeedItem> list) {
        ArrayList<NewsFeedItem> distinctSortedList;
        ArrayList<NewsFeedItem> duplicateCheckList = new ArrayList<NewsFeedItem>();

        //Create a distinct list
        ArrayList<Long> checkList = new ArrayList<Long>();
        // The first item seen for each epoch is kept, and later items with the same epoch are
        // dropped whatever their type. contains is a linear scan, so this pass costs quadratic
        // time in the list size.
        for (NewsFeedItem it : list) {
            if (!checkList.contains(it.getDateTimeEpoch())) {
                checkList.add(it.getDateTimeEpoch());
                duplicateCheckList.add(it);
            }
        }

        //Then we sort it
        distinctSortedList = new ArrayList<NewsFeedItem>();
        for (NewsFeedItem item : duplicateCheckList) {
            //If the list is empty we just put the first item in
            if (distinctSortedList.size() == 0) {
                distinctSortedList.add(item);
                continue;
            }

            //Get the epoch value of the next item queued
            long itemEpoch = item.getDateTimeEpoch();

            //Then compare that against the epoch value of the next items in the
            //order list, if latter is larger we insert and break.
            int index = 0;
            boolean added = false;
            // Insertion sort: each item goes before the first kept item with a larger epoch, and
            // equal epochs cannot occur after the distinct pass. Example: epochs 5, 3, 9 build 5,
            // then 3, 5, then 3, 5, 9, and the reverse yields 9, 5, 3.
            for (NewsFeedItem i : distinctSortedList) {
                if (itemEpoch < i.getDateTimeEpoch()) {
                    added = true;
                    distinctSortedList.add(index, item);
                    break;
                }
                index++;
            }

            //If none are larger we stick it at the bottom
            if (!added)
                distinctSortedList.add(item);
        }

        //Finally we reverse the list for correct order
        Collections.reverse(distinctSortedList);

        return distinctSortedList;
    }

    /**
     * Returns true as soon as any item is flagged first. An empty list gives false.
     */
    public static boolean containsFirstItem(List<NewsFeedItem> newsFeedItems) {
        for (NewsFeedItem nfi : newsFeedItems) {
            if (nfi.isFirst()) return true;
        }
        return false;
    }

    /**
     * Orders newest first. Long.compare avoids the overflow that subtracting two epochs could
     * cause.
     */
    public static class NewsItemDateComparator implements Comparator<NewsFeedItem> {
        @Override
        public int compare(NewsFeedItem item1, NewsFeedItem item2) {
            //This is descending
            return Long.compare(item2.getDateTimeEpoch(), item1.getDateTimeEpoch());
        }
    }
}
