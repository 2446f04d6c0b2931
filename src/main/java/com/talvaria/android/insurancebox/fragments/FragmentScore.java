/*
 * Hosts a two-page score pager backed by AdapterScore and keeps it up to date. onActivityCreated
 * builds the pager, the adapter and the indicator dots. onResume refreshes the adapter and
 * registers a local receiver for three sync broadcasts, which onPause unregisters, so updates
 * arrive only while the fragment is resumed. A touch listener tells an optional
 * PullRefreshListener to suspend pull-to-refresh during a swipe, and selecting a page switches
 * which dot is active.
 */
package com.talvaria.android.insurancebox.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.insurancebox.adapters.AdapterScore;
import com.talvaria.android.wunelliutilities.BroadcastManager;

public class FragmentScore extends Fragment {

    ViewPager                   pager;
    View                        indicatorOne;
    View                        indicatorTwo;
    Drawable                    activeDot;
    Drawable                    inactiveDot;
    private AdapterScore        adapter;
    /**
     * Optional: set through newInstance or the setter and null-checked before every use. A
     * fragment recreated through its no-argument constructor has none.
     */
    private PullRefreshListener         pullRefreshListener;

    /**
     * Uses adapter without a check; it is safe because the receiver is only registered in
     * onResume, which runs after onActivityCreated has created the adapter.
     */
    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Receives false when a pager touch begins and true when it ends or is cancelled.
     */
    interface PullRefreshListener {
        void onPullRefreshStateChanged(boolean isEnabled);
    }

    /**
     * Sets the listener on the new instance before the fragment is added.
     */
    public static FragmentScore newInstance(PullRefreshListener onPullRefreshState) {

        FragmentScore fragment = new FragmentScore();
        fragment.setOnPullToRefreshListener(onPullRefreshState);
        return fragment;
    }

    public void setOnPullToRefreshListener(PullRefreshListener onPullRefreshState) {
        this.pullRefreshListener = onPullRefreshState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_score, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pager           = (ViewPager)getView().findViewById(R.id.fragment_score_sticky_viewpager);
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pull-to-refresh is disabled while the pager is touched and re-enabled on release
                if(pullRefreshListener != null) pullRefreshListener.onPullRefreshStateChanged(false);

                switch(event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if(pullRefreshListener != null) pullRefreshListener.onPullRefreshStateChanged(true);
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager still handles the
                // swipe.
                return false;
            }
        });

        adapter         = new AdapterScore(getChildFragmentManager(), getActivity());
        pager.setAdapter(adapter);
        indicatorOne    = getView().findViewById(R.id.fragment_score_pager_indicator_one);
        indicatorTwo    = getView().findViewById(R.id.fragment_score_pager_indicator_two);
        activeDot       = getResources().getDrawable(R.drawable.shape_badge_slider_dot_blue);
        inactiveDot     = getResources().getDrawable(R.drawable.shape_badge_slider_dot_grey);
        setupPageChangeListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts aren't received while paused and
        // the receiver isn't registered twice.
        BroadcastManager.unregisterLocal(getActivity(), dataChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on resume picks up data that changed while the receiver was unregistered.
        adapter.notifyDataSetChanged();
        // Bulk processing complete, journeys synced and user synced all trigger the same adapter
        // refresh.
        BroadcastManager.registerLocal(getActivity(), dataChangeReceiver,
                "bulkprocess_complete",
                "journeys_syncd_broadcast",
                "user_syncd_broadcast");
    }


    private void setupPageChangeListener() {

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {

                updateIndicators(index);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void updateIndicators(int currentIndex) {

        // Index 0 makes the first dot active; any other index makes the second dot active, which
        // fits two pages. For example, swiping to page 1 makes indicatorTwo active and
        // indicatorOne inactive.
        if(currentIndex == 0) {

            Utils.setImageBackground(indicatorOne, activeDot);
            Utils.setImageBackground(indicatorTwo, inactiveDot);

        }else {

            Utils.setImageBackground(indicatorOne, inactiveDot);
            Utils.setImageBackground(indicatorTwo, activeDot);
        }
    }
}
