package com.talvaria.android.vanguard.webservicepojo;

import java.util.List;

/**
 * News items returned by the news feed query.
 */
public class GetNewsFeedResponse extends GenericResponse {

    private List<NewsFeedItem> newsFeedItems;

    public List<NewsFeedItem> getNewsFeedItems() {
        return newsFeedItems;
    }
}
