package com.talvaria.android.insurancebox.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talvaria.android.insurancebox.fragments.FragmentDocumentBack;
import com.talvaria.android.insurancebox.fragments.FragmentDocumentFront;

/**
 * Driving licence pages: front, then back. Both report to the parent fragment.
 */
public class AdapterDocuments extends FragmentPagerAdapter {

    private Fragment parent;

    public AdapterDocuments(FragmentManager fm) {
        super(fm);
    }

    public void setParentFragment(Fragment parent) {
        this.parent = parent;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return FragmentDocumentFront.newInstance(parent);
        }
        return FragmentDocumentBack.newInstance(parent);
    }

    /**
     * Pages restored by the FragmentManager were not made by newInstance, so the listener is set
     * again here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        if (page instanceof FragmentDocumentFront) {
            ((FragmentDocumentFront) page).setFragListener(parent);
        } else if (page instanceof FragmentDocumentBack) {
            ((FragmentDocumentBack) page).setFragListener(parent);
        }
        return page;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
