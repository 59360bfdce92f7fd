/*
 * Serves a fixed list of pre-built page views to a ViewPager: instantiateItem attaches the view at
 * a position to the container and returns it as the page key, and destroyItem detaches that same
 * view again.
 */
package com.example.administrator.mybikes.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager over pre-inflated pages; each page is added when shown and removed when dropped.
 */
public class MFAdapter extends PagerAdapter {
    ArrayList<View> views;

    public MFAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key handed out by instantiateItem is the view itself, so an identity check is the
        // whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
