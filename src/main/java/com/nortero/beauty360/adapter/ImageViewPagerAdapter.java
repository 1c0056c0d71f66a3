/*
 * Pager adapter for product or brand images that sets each image's URL only when its page is
 * created; the view list goes to ViewPagerAdapter, which adds and removes the pages.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.nortero.beauty360.view.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品/品牌图片轮播，imageViews 与 urls 一一对应
 */
public class ImageViewPagerAdapter extends ViewPagerAdapter {
    private final List<FrescoImageView> imageViews;
    private final ArrayList<String> urls;

    public ImageViewPagerAdapter(Context context, List<FrescoImageView> imageViews, ArrayList<String> urls) {
        // Copies into a new list so the List<FrescoImageView> fits the superclass's
        // ArrayList<View> parameter.
        super(new ArrayList<>(imageViews));
        this.imageViews = imageViews;
        this.urls = urls;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // urls must have an entry at every view position.
        imageViews.get(position).setImageURI(urls.get(position));
        return super.instantiateItem(container, position);
    }
}
