/*
 * PagerAdapter over a fixed list of ready-made views. Each page is the view itself: it is added to
 * the container on instantiate and removed on destroy, so the view also serves as the page key.
 */
package com.wy.xringapp.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MainPagerAdapter extends PagerAdapter {

    private List<? extends View> my_view_list;
    private Activity activity;

    public MainPagerAdapter(Activity activity, List<? extends View> my_view_list){
        this.my_view_list = my_view_list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return my_view_list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works as the match because instantiateItem returns the view itself as the key.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = my_view_list.get(position);
        // A view can have only one parent; the pager calls destroyItem to remove it before it can
        // be added again.
        container.addView(view);
        return view;
    }
}
