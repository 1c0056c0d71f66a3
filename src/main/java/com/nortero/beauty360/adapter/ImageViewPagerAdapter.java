package com.nortero.beauty360.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.nortero.beauty360.view.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品/品牌图片轮播，imageViews 与 urls 一一对应
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private final List<FrescoImageView> imageViews;
    private final ArrayList<String> urls;

    public ImageViewPagerAdapter(Context context, List<FrescoImageView> imageViews, ArrayList<String> urls) {
        this.imageViews = imageViews;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FrescoImageView imageView = imageViews.get(position);
        imageView.setImageURI(urls.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
