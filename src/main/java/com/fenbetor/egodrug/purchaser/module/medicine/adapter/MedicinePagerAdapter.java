/*
 * Backs a ViewPager with a fixed list of fragments and a parallel array of tab titles, where
 * titles[i] labels pages.get(i). The array must be at least as long as the list, because getCount
 * comes from the list alone.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MedicinePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> pages;
    private String[] titles;

    public MedicinePagerAdapter(FragmentManager fm, List<Fragment> pages, String[] titles) {
        super(fm);
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }
}
