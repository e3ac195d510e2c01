/*
 * Feeds a ViewPager from a caller-supplied list of fragments, one page per entry in list order;
 * setData swaps in a new list and tells the pager to refresh.
 */
package com.wy.xringapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 视频彩铃库的分页，每个分类一个 Fragment
 */
public class MyPageAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list itself, not a copy.
     */
    private List<Fragment> fragmentList;

    public MyPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    public void setData(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
