/*
 * Fragment pager for full-size photos. Each page is a new PhotoViewFragment for the URL at that
 * position, and a null URL list is replaced with an empty one so the count is 0.
 */
package com.nortero.beauty360.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.nortero.beauty360.fragment.PhotoViewFragment;

import java.util.ArrayList;

/**
 * 大图浏览，每页一张可缩放的图片
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<String> urls;

    public PhotoPagerAdapter(FragmentManager fm, ArrayList<String> urls) {
        // With this behavior only the visible page's fragment reaches RESUMED; the rest stop at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.urls = urls == null ? new ArrayList<String>() : urls;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return PhotoViewFragment.newInstance(urls.get(position));
    }

    @Override
    public int getCount() {
        return urls.size();
    }
}
