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
        GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager(), getIntent().getStringArrayListExtra("imgs")));
        mViewPager.setCurrentItem(getIntent().getIntExtra("current", 0));

    }

}
