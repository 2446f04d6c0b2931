/*
 * Shows a scrolling news feed whose items come from a NewsFeedManager, which calls back into this
 * fragment through the INewsFeedManager methods. Items are fetched by epoch. The first batch is
 * requested when the activity is created, a load-more row asks for the next batch, and a swipe
 * refresh or a journey broadcast asks for a refresh from the last item's epoch. Results arrive in
 * onGotNewsFeedItems, which appends to or replaces feedItems on the UI thread and pushes the list
 * to the adapter. The two broadcast receivers are live only between onResume and onPause.
 */
package com.talvaria.android.insurancebox.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.activities.ActivityJourney;
import com.talvaria.android.insurancebox.adapters.AdapterNewsItems;
import com.talvaria.android.vanguard.journeys.ServiceBulkProcess;
import com.talvaria.android.vanguard.journeys.ServiceSyncJourneys;
import com.talvaria.android.vanguard.newsfeed.INewsFeedManager;
import com.talvaria.android.vanguard.newsfeed.NewsFeedManager;
import com.talvaria.android.vanguard.newsfeed.NewsFeedUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.ServiceSyncUser;
import com.talvaria.android.vanguard.webservicepojo.NewsFeedItem;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.util.ArrayList;
import java.util.List;

public class FragmentNewsFeed extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, INewsFeedManager{

    /**
     * The fragment's own copy of the feed: a batch is appended to it, a refresh replaces it, and
     * getLastEpoch and the load-more request read it.
     */
    private List<NewsFeedItem> feedItems;
    /**
     * Created in onActivityCreated; both receivers and onRefresh call it, so they rely on that
     * having run first.
     */
    private NewsFeedManager feedManager;
    private AdapterNewsItems adapter;

    ListView listView;
    SwipeRefreshLayout refreshLayout;
    LayoutInflater layoutInflater;

    /**
     * Refreshes the feed only when the result type is 1 and the journeys-synchronised flag is
     * true; a missing result type reads as -1 and is ignored.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int resultType = intent.getIntExtra(TalvariaResultReceiver.RESULT_TYPE_KEY, -1);

            if(resultType == 1){
                boolean journeysSynchronised =
                        intent.getBooleanExtra("journeys_syncd_key", false);

                if(journeysSynchronised) {
                    feedManager.refreshFeed(getLastEpoch());
                }
            }
        }
    };

    /**
     * Unlike syncReceiver, this needs no extra flag: result type 1 alone triggers a refresh.
     */
    private BroadcastReceiver retrievedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int resultType = intent.getIntExtra(TalvariaResultReceiver.RESULT_TYPE_KEY, -1);
            if(resultType == 1) {
                feedManager.refreshFeed(getLastEpoch());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_newsfeed, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //get list view
        listView = (ListView) getView().findViewById(R.id.fragment_newsfeed_listview);

        //get an instance of the feed manager
        feedManager = new NewsFeedManager(getActivity(), this);
        //get the news items - empty array will be supplied
        feedItems = new ArrayList<>();
        //instantiate the adapter
        adapter = new AdapterNewsItems(getActivity(), this, new ArrayList<NewsFeedItem>());
        //setup list
        feedManager.getNextBatch(NewsFeedUtils.getLastEpochFromFeedList(feedItems));

        // The header holds the container that the FragmentScore child is placed into further down.
        RelativeLayout header = (RelativeLayout)layoutInflater.inflate(R.layout.snippet_news_header, null);

        // Added before setAdapter, which ListView requires on older platform versions; the header
        // takes list position 0, which is why onItemClick subtracts one.
        listView.addHeaderView(header);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.fragment_newsfeed_refresher);
        refreshLayout.setOnRefreshListener(this);

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // The score fragment gets a callback that turns swipe-to-refresh on or off; refreshLayout
        // is assigned just above, so the callback has a view to act on.
        transaction.replace(R.id.snippet_new_header_view, FragmentScore.newInstance(new FragmentScore.PullRefreshListener() {
            @Override
            public void onPullRefreshStateChanged(boolean isEnabled) {
                refreshLayout.setEnabled(isEnabled);
            }
        }), FragmentScore.class.getSimpleName());
        // commit() is asynchronous, so the child fragment is attached later on the main thread,
        // not here.
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister calls in onPause, so broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, new IntentFilter("journeys_syncd_broadcast"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(retrievedReceiver, new IntentFilter("journey_retrieved_broadcast"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each receiver has its own try, so an IllegalArgumentException while removing the first
        // does not stop the second from being removed.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
        }catch (IllegalArgumentException ex){}
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(retrievedReceiver);
        }catch (IllegalArgumentException ex){};
    }

    /**
     * Nothing happens when a fetch starts; the swipe gesture shows the spinner, and the success
     * and failure callbacks clear it.
     */
    @Override
    public void onGetNewsFeedBegun(Bundle resultData) {
    }

    @Override
    @SuppressLint("NewApi")
    public void onGotNewsFeedItems(Bundle resultData, final List<NewsFeedItem> items, final boolean isRefresh) {
        // The lock covers only building and starting the task. The list change itself runs later
        // in onPostExecute on the UI thread.
        synchronized (this) {

            // doInBackground only returns true; the task exists so that the list change happens in
            // onPostExecute on the UI thread, where the adapter and views may be touched.
            AsyncTask<Object, Void, Boolean> updateFeedNews = new AsyncTask<Object, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Object[] objects) {
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // For example, with 10 items shown, a batch of 5 that is not a refresh gives
                    // 15, while a refresh with 8 makes feedItems the very list of 8 that was
                    // passed in.
                    if (!isRefresh) {
                        feedItems.addAll(items);
                    } else {
                        feedItems = items;
                    }
                    refreshLayout.setRefreshing(false);

                    adapter.updateItems(feedItems);

                    // When NewsFeedUtils reports that the list holds the feed's first item, the
                    // adapter drops its add-more row.
                    if (NewsFeedUtils.containsFirstItem(feedItems)) {
                        adapter.removeAddMore(true);
                    }
                }
            };
            // From Honeycomb on, the thread-pool executor keeps this task from queuing behind
            // other AsyncTasks on the default serial executor; older versions use plain execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) updateFeedNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else updateFeedNews.execute();
        }
    }

    @Override
    public void onGetNewsFeedFailed(Bundle resultData) {
        // On failure only the spinner stops; feedItems and the adapter keep what they had.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Returns 0 for a null or empty list, otherwise the epoch of the last element; for example,
     * epochs [500, 300, 100] give 100.
     */
    private long getLastEpoch(){
        if(feedItems == null || feedItems.size() <= 0) return 0;
        return feedItems.get(feedItems.size()-1).getDateTimeEpoch();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the header, so the adapter index is i - 1; tapping position 3 reads
        // adapter item 2.
        if(i>0) {
            NewsFeedItem item = adapter.getItem(i - 1);
            if (item != null && item.getJourney() != null) {
                // Journey items open ActivityJourney only when the maps setting is on; otherwise
                // the tap does nothing.
                if (SettingsUtils.getUseMaps(getActivity())) {
                    Intent intent = new Intent(getActivity(), ActivityJourney.class);
                    intent.putExtra("tag_journey_id", item.getJourney().getJourneyId());
                    getActivity().startActivity(intent);
                }
            } else if (item != null) {
                // 99 is the adapter's "load more" item type
                if (item.getLocalItemType() == 99) {
                    //add more clicked, get next chunk
                    //todo check for network connection
                    ExternalLogger.i(getActivity(), "Load more clicked");
                    // The next batch is keyed by NewsFeedUtils' epoch for the current list, the
                    // same call used for the first batch.
                    feedManager.getNextBatch(NewsFeedUtils.getLastEpochFromFeedList(feedItems));
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The three services are started, and the feed refresh below is requested at once, without
        // waiting for them to finish; a later journey broadcast can trigger another refresh.
        Intent intent = new Intent(getActivity(),ServiceBulkProcess.class );
        intent.putExtra("iswifitrigger", true);
        getActivity().startService(intent);

        Intent syncJourneysIntent = new Intent(getActivity(), ServiceSyncJourneys.class);
        getActivity().startService(syncJourneysIntent);

        //lets sync user as well
        Intent userSync = new Intent(getActivity(), ServiceSyncUser.class);
        getActivity().startService(userSync);

        feedManager.refreshFeed(getLastEpoch());
    }
}
