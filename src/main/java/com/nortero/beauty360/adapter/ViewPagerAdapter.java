/*
 * PagerAdapter over a fixed list of ready-made views. instantiateItem adds the page's view to the
 * container and returns that same view as the page key, isViewFromObject compares by identity, and
 * destroyItem removes the view.
 */
package com.nortero.beauty360.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 引导页，每页一个现成的View
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final ArrayList<View> views;

    public ViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A view may have only one parent, so a page's view must be removed by destroyItem before
        // it is added here again.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
