/*
 * Backs a ViewPager with a fixed list of fragments, page i showing element i.
 */
package com.bradelin.hdwificambrazil.base.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each.
 */
public class FindGroupFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public FindGroupFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept as given, not copied, so a change to it only reaches the pager through
        // notifyDataSetChanged.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
