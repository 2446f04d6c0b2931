/*
 * Binds NewsFeedItem objects to ListView rows of two layouts. Items carrying a journey use the
 * journey row; all others, including the trailing load-more marker, use the text row. updateItems
 * replaces the list with a copy plus one marker item, and removeAddMore(true) drops that marker
 * when it is the last item. Journey scores are fetched through JourneyUtils the first time a
 * journey is bound and then kept on the journey object.
 */
package com.talvaria.android.insurancebox.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvaria.android.insurancebox.DateFormatUtils;
import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.journeys.JourneyUtils;
import com.talvaria.android.vanguard.newsfeed.NewsFeedUtils;
import com.talvaria.android.vanguard.webservicepojo.NewsFeedItem;
import com.talvaria.android.vanguard.webservicepojo.SubScoreKeyValuePair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * News feed rows: journeys (localities, distance, duration, score) and text items (posts, badges,
 * ignored journeys, messages), followed by a "load more" row of local type 99.
 */
public class AdapterNewsItems extends BaseAdapter {

    /**
     * Local item type of the synthetic last row. It has no journey, so it renders through the text
     * layout.
     */
    private static final int ITEM_LOAD_MORE = 99;
    /**
     * View type ids must lie in 0 to getViewTypeCount() - 1, as BaseAdapter requires, so these two
     * must stay 0 and 1.
     */
    private static final int VIEW_TEXT = 0;
    private static final int VIEW_JOURNEY = 1;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<NewsFeedItem> items;
    /**
     * Groups thousands and keeps one decimal, so 12345.67 formats as 12,345.7.
     */
    private DecimalFormat numberFormat = new DecimalFormat("#,##0.0");

    public AdapterNewsItems(Context context, Fragment fragment, ArrayList<NewsFeedItem> items) {
        this.context = context;
        // The initial list is used as given, without a copy and without the load-more row; only
        // updateItems adds that row.
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given list, as the caller keeps changing its own.
     */
    public void updateItems(List<NewsFeedItem> newItems) {
        items = new ArrayList<>(newItems);
        NewsFeedItem loadMore = new NewsFeedItem();
        loadMore.setLocalItemType(ITEM_LOAD_MORE);
        items.add(loadMore);
        notifyDataSetChanged();
    }

    public void removeAddMore(boolean remove) {
        // Only the last position is checked, so nothing happens when the marker is absent, the
        // list is empty or remove is false.
        if (remove && !items.isEmpty() && items.get(items.size() - 1).getLocalItemType() == ITEM_LOAD_MORE) {
            items.remove(items.size() - 1);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NewsFeedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item across updateItems.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the journey decides the type, so the load-more marker and any item without a
        // journey become text rows.
        return getItem(position).getJourney() != null ? VIEW_JOURNEY : VIEW_TEXT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsFeedItem item = getItem(position);
        // ListView only hands back a convertView of the same view type, so each branch can reuse
        // it and inflates only when it is null.
        if (getItemViewType(position) == VIEW_JOURNEY) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_news_journey, parent, false);
            }
            bindJourney(convertView, item);
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_news, parent, false);
            }
            bindText(convertView, item);
        }
        return convertView;
    }

    private void bindText(View row, NewsFeedItem item) {
        TextView title = (TextView) row.findViewById(R.id.item_news_title);
        TextView date = (TextView) row.findViewById(R.id.item_news_date);
        TextView article = (TextView) row.findViewById(R.id.item_news_article);

        // On the marker row, date and article are hidden and the date text is set to null, which
        // clears text left over from a recycled row.
        boolean loadMore = item.getLocalItemType() == ITEM_LOAD_MORE;
        title.setText(loadMore ? context.getString(R.string.newsfeed_load_more) : item.getTitle());
        date.setText(loadMore ? null : DateFormatUtils.formatDate(item.getDateTimeEpoch()));
        date.setVisibility(loadMore ? View.GONE : View.VISIBLE);
        article.setText(item.getArticle());
        article.setVisibility(loadMore ? View.GONE : View.VISIBLE);
    }

    private void bindJourney(View row, NewsFeedItem item) {
        JourneyDataObject journey = item.getJourney();

        String unavailable = context.getString(R.string.unavailable);
        // Both localities are needed; if either is null, both sides show the unavailable string.
        boolean hasLocalities = journey.getStartLocality() != null && journey.getEndLocality() != null;
        ((TextView) row.findViewById(R.id.item_news_journey_fromto)).setText(context.getString(R.string.fragment_journey_from_too,
                hasLocalities ? journey.getStartLocality() : unavailable, hasLocalities ? journey.getEndLocality() : unavailable));

        ((TextView) row.findViewById(R.id.item_news_journey_date)).setText(DateFormatUtils.formatDate(journey.getStartTime()));

        // The distance is divided by 1000 before formatting, so 12345 becomes 12.3 followed by the
        // kilometres string.
        String distance = numberFormat.format(journey.getJourneyDistance() / 1000.0) + " " + context.getString(R.string.kilometers);
        ((TextView) row.findViewById(R.id.item_news_journey_distance)).setText(context.getString(R.string.fragment_journey_distance,
                distance, formatDuration(journey.getJourneyDuration())));

        // The score is scaled by 100 and rounded before Utils.createYTDNumber, and the result is
        // then formatted with one decimal; 0.8765 enters that call as 88.
        Double score = getJourneyScore(journey);
        ((TextView) row.findViewById(R.id.item_news_journey_score)).setText(score == null ? unavailable
                : numberFormat.format(Utils.createYTDNumber((int) Math.round(score * 100.0d))));

        // The awaiting label shows only for items of type
        // NewsFeedUtils.ITEM_JOURNEY_AWAITING_ROLE, and is hidden on every other recycled row.
        row.findViewById(R.id.item_news_journey_awaiting).setVisibility(
                item.getLocalItemType() == NewsFeedUtils.ITEM_JOURNEY_AWAITING_ROLE ? View.VISIBLE : View.GONE);
    }

    /**
     * Feed journeys come without sub-scores; they are read once and kept on the journey.
     */
    private Double getJourneyScore(JourneyDataObject journey) {
        // Null means the sub-scores have not been fetched yet. The fetched list is stored on the
        // journey, so later binds of the same journey skip the lookup.
        if (journey.getSubScores() == null) {
            journey.setSubScores(JourneyUtils.getSubScores(context, journey.getJourneyId()));
        }
        for (SubScoreKeyValuePair subScore : journey.getSubScores()) {
            if (subScore.getKey() == JourneyUtils.eScoreType.JOURNEYSCORE.getValue()) {
                return subScore.getValue();
            }
        }
        // There is no JOURNEYSCORE entry, including the case of an empty list, so the row shows
        // the unavailable string.
        return null;
    }

    private String formatDuration(double durationInSeconds) {
        // Under a minute it shows whole seconds; otherwise it shows minutes truncated, so 59.9
        // gives 59 seconds and 125 gives 2 mins.
        if (durationInSeconds < 60) {
            return (int) durationInSeconds + " " + context.getString(R.string.seconds);
        }
        return (int) (durationInSeconds / 60) + " " + context.getString(R.string.mins);
    }
}
