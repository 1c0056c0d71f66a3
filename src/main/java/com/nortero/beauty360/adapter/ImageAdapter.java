/*
 * ListView adapter that shows each URL as a full-width FrescoImageView whose height follows the
 * loaded image. getView builds or reuses the view and attaches a controller for the URL; when
 * loading finishes, the listener sets the view's aspect ratio from the image's real size.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.nortero.beauty360.view.FrescoImageView;

import java.util.ArrayList;

/**
 * 商品详情图，每张铺满宽度，高度按图片比例
 */
public class ImageAdapter extends BaseAdapter {
    private final ArrayList<String> urls;
    private final Context context;

    public ImageAdapter(ArrayList<String> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are always FrescoImageView instances created here, so the cast of convertView
        // holds.
        final FrescoImageView imageView = convertView == null ? new FrescoImageView(context) : (FrescoImageView) convertView;
        // WRAP_CONTENT height leaves the height to the aspect ratio set after loading.
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Passing the old controller lets Fresco reuse it when a row is recycled.
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(urls.get(position))
                .setOldController(imageView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            // Float division gives width over height: e.g. 750x1500 gives 0.5, so
                            // the view is twice as tall as it is wide. Until loading finishes, a
                            // recycled view keeps the previous ratio, and a null ImageInfo leaves
                            // it unchanged.
                            imageView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                        }
                    }
                })
                .build());
        return imageView;
    }
}
