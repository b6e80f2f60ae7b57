package com.sysato.x1dosingpump.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The device screen's pages. Built with the one-argument super, so the pages keep getting
 * setUserVisibleHint as they are shown and hidden.
 */
public class DeviceDeatilAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public DeviceDeatilAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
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
