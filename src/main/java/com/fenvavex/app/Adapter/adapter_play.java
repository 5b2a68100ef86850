/*
 * Backs a two-page pager: position 0 is a numpad page and position 1 a temporary-bet page. Both
 * fragments are built once in the constructor around the host fragment. getItem hands back those
 * same instances, so callers can also reach them through the public fields or getFragmentTempBet.
 */
package com.fenvavex.app.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvavex.app.Libraries.Layout.FragmentNumpad;
import com.fenvavex.app.Libraries.Layout.FragmentTempBet;

public class adapter_play extends FragmentStatePagerAdapter {

    Fragment fragment;
    public FragmentNumpad fragmentNumpad;
    public FragmentTempBet fragmentTempBet;
    public adapter_play(FragmentManager fm, Fragment fragment) {
        super(fm);
        this.fragment = fragment;
        fragmentNumpad = new FragmentNumpad(fragment);
        fragmentTempBet = new FragmentTempBet(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return fragmentNumpad;
        } else if (position == 1) {
            return fragmentTempBet;

        } else{
            return null;}
    }

    @Override
    public int getCount() {
        // The fixed count of 2 matches the two positions getItem returns a page for.
        return 2;
    }

    public FragmentTempBet getFragmentTempBet() {
        return fragmentTempBet;
    }
}
