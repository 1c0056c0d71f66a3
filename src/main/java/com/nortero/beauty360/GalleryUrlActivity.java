/*
 * Shows the image URLs from the "imgs" intent extra in a swipeable pager, opening at the index in
 * "current" (0 when absent) and keeping up to three pages on each side alive.
 */
package com.nortero.beauty360;

import android.os.Bundle;

import com.nortero.beauty360.adapter.PhotoPagerAdapter;
import com.nortero.beauty360.view.GalleryViewPager;

/**
 * 图片
 */
public class GalleryUrlActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_imgs);
        GalleryViewPager viewPager = (GalleryViewPager) findViewById(R.id.viewer);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager(), getIntent().getStringArrayListExtra("imgs")));
        viewPager.setCurrentItem(getIntent().getIntExtra("current", 0));

    }

}
