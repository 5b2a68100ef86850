/*
 * Backs a report pager with a personal report page at position 0 and a downline page at position
 * 1. Both are built once in the constructor around the host fragment and returned by getItem and
 * the getters. The page count comes from the caller, so passing 1 shows only the personal report
 * page.
 */
package com.fenvavex.app.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvavex.app.Libraries.Layout.FragmentDownline;
import com.fenvavex.app.Libraries.Layout.FragmentMyReport;

public class adapter_reports extends FragmentStatePagerAdapter {

    Fragment fragment;
    public FragmentMyReport fragmentMyReport;
    public FragmentDownline fragmentDownline;
    int countPager;
    public adapter_reports(FragmentManager fm, Fragment fragment, int countPager) {
        super(fm);
        this.fragment = fragment;
        fragmentMyReport = new FragmentMyReport(fragment);
        fragmentDownline = new FragmentDownline(fragment);
        this.countPager = countPager;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions other than 0 and 1 have no page.
        return position == 0  ? fragmentMyReport : (position == 1) ? fragmentDownline : null;
    }

    public FragmentMyReport getFragmentMyReport() {
        return fragmentMyReport;
    }

    public FragmentDownline getFragmentDownline() {
        return fragmentDownline;
    }

    @Override
    public int getCount() {
        // Because getItem has pages only for positions 0 and 1, the count passed in is expected to
        // be 1 or 2.
        return countPager;
    }
}
