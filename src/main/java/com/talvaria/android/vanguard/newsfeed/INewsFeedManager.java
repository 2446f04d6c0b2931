/*
 * Callback contract through which the news feed loader reports that a fetch has begun, that it
 * failed, or that a batch of items is ready along with its first-download flag.
 */
package com.talvaria.android.vanguard.newsfeed;

import android.os.Bundle;

import com.talvaria.android.vanguard.webservicepojo.NewsFeedItem;

import java.util.List;

public interface INewsFeedManager {
    public void onGetNewsFeedBegun(Bundle payload);

    public void onGetNewsFeedFailed(Bundle payload);

    public void onGotNewsFeedItems(Bundle payload, List<NewsFeedItem> newsfeedItems, boolean isFirst);
}
