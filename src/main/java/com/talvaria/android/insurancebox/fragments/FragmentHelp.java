/*
 * Shows help content in a two-page pager with an info tab and an FAQ tab. Tab taps move the pager,
 * and swipes go through onPageSelected, so in both cases selectPage keeps the highlighted tab in
 * step with the page showing.
 */
package com.talvaria.android.insurancebox.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.adapters.AdapterHelp;
import com.talvaria.android.wunelliui.widgets.WTextView;

public class FragmentHelp extends Fragment
{
    WTextView infoTab;
    WTextView faqsTab;
    ViewPager pager;
    /**
     * Built with the activity as its only argument and set on the pager in onActivityCreated.
     */
    AdapterHelp adapter;

    private static final int pageInfo = 0;
    private static final int pageFaqs = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        infoTab = (WTextView) getView().findViewById(R.id.fragment_help_info);
        faqsTab = (WTextView) getView().findViewById(R.id.fragment_help_faqs);
        // The info tab is selected directly rather than through selectPage, matching the pager's
        // starting position of 0.
        infoTab.setSelected(true);

        pager = (ViewPager) getView().findViewById(R.id.fragment_help_viewpager);

        adapter = new AdapterHelp(getActivity());
        pager.setAdapter(adapter);

        setupListeners();
    }

    private void setupListeners()
    {
        infoTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectPage(pageInfo);
                // The tab is highlighted first; if the page changes, onPageSelected calls
                // selectPage again with the same value.
                pager.setCurrentItem(pageInfo);
            }
        });

        faqsTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectPage(pageFaqs);
                pager.setCurrentItem(pageFaqs);
            }
        });

        // Only onPageSelected does anything, so the tab highlight follows swipes; scroll and state
        // callbacks are left empty.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {selectPage(position);}
        });
    }

    /**
     * The local booleans shadow the int constants, so the case labels qualify them with
     * FragmentHelp. Any position other than 0 or 1 clears both tabs.
     */
    private void selectPage(int page)
    {
        boolean pageInfo = false;
        boolean pageFaqs = false;

        switch (page)
        {
            case FragmentHelp.pageInfo:
                pageInfo = true;
                break;
            case FragmentHelp.pageFaqs:
                pageFaqs = true;
                break;
        }

        infoTab.setSelected(pageInfo);
        faqsTab.setSelected(pageFaqs);
    }
}
