/*
 * Feeds two FragmentScoreDials pages through argument Bundles built from UserUtils stats. getItem
 * and instantiateItem both set the arguments, which covers newly made and restored fragments
 * alike. instantiateItem also keeps each page in a slot, so notifyDataSetChanged can rebuild the
 * arguments of live pages from the current stats before the base class is notified.
 */
package com.talvaria.android.insurancebox.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.fragments.FragmentScoreDials;
import com.talvaria.android.insurancebox.fragments.FragmentScoreOne;
import com.talvaria.android.insurancebox.fragments.FragmentScoreTwo;
import com.talvaria.android.vanguard.users.UserUtils;

/**
 * Two pages of score dials: speeding and braking around the overall score, then acceleration and
 * night driving. Values are the user's stats times 100; labels are the score name strings that
 * FragmentScoreDetails matches.
 */
public class AdapterScore extends FragmentPagerAdapter {

    private Context context;
    /**
     * These slots are filled by instantiateItem, and the array length also serves as the page
     * count.
     */
    private FragmentScoreDials[] pages = new FragmentScoreDials[2];

    public AdapterScore(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentScoreDials page = position == 0 ? new FragmentScoreOne() : new FragmentScoreTwo();
        page.setArguments(getPageArguments(position));
        return page;
    }

    /**
     * Pages restored by the FragmentManager get fresh values too.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The super call returns the fragment the FragmentManager already holds for this position,
        // or calls getItem when there is none.
        FragmentScoreDials page = (FragmentScoreDials) super.instantiateItem(container, position);
        page.setArguments(getPageArguments(position));
        pages[position] = page;
        return page;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    /**
     * Pushes the current stats into the live pages; they redraw when resumed.
     */
    @Override
    public void notifyDataSetChanged() {
        // A null slot is a page not yet instantiated; it gets current values from getItem when it
        // is created.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].setArguments(getPageArguments(i));
            }
        }
        super.notifyDataSetChanged();
    }

    private Bundle getPageArguments(int position) {
        // Position 0 gets speeding and braking with fragment_score_one; any other position gets
        // acceleration and night driving with fragment_score_two.
        if (position == 0) {
            return FragmentScoreDials.newArguments(
                    getScore(UserUtils.eStatType.SPEEDING_SCORE), context.getString(R.string.fragment_score_speeding),
                    getScore(UserUtils.eStatType.DECELERATION_SCORE), context.getString(R.string.fragment_score_braking),
                    R.layout.fragment_score_one);
        }
        return FragmentScoreDials.newArguments(
                getScore(UserUtils.eStatType.ACCELERATION_SCORE), context.getString(R.string.fragment_score_acceleration),
                getScore(UserUtils.eStatType.NIGHT_TIME_DRIVING_SCORE), context.getString(R.string.fragment_score_night_driving),
                R.layout.fragment_score_two);
    }

    private int getScore(UserUtils.eStatType type) {
        // Stats are scaled by 100 and rounded, so 0.726 gives 73.
        return (int) Math.round(UserUtils.getStat(context, type).doubleValue() * 100.0d);
    }
}
