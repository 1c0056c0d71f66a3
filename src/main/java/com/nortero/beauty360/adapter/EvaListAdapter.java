/*
 * List adapter for reviews on user_test_list_item. It fills nickname, star and content, hides the
 * tag and like views, gathers up to three review image URLs and shows the first. A tap opens
 * GalleryUrlActivity with all gathered URLs, starting at index 0.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nortero.beauty360.GalleryUrlActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.value.HaoCaiEva;
import com.nortero.beauty360.view.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价列表：昵称、星级、内容和第一张评价图，点图看大图
 */
public class EvaListAdapter extends CommonAdapter2<HaoCaiEva> {

    public EvaListAdapter(Context context, List<HaoCaiEva> evas) {
        super(context, evas, R.layout.user_test_list_item);
    }

    @Override
    public void convert(ViewHolder2 holder, HaoCaiEva eva) {
        holder.setText(R.id.user_name, eva.getUserNickname());
        holder.setText(R.id.ce_star, eva.getCe_star());
        holder.setText(R.id.eva, eva.getCe_content());
        holder.getView(R.id.tag).setVisibility(View.GONE);
        holder.getView(R.id.llLike).setVisibility(View.GONE);

        // A new list is built per bind and captured by this row's listener, so a tap always shows
        // the images of the review now bound.
        final ArrayList<String> images = new ArrayList<String>();
        for (String image : new String[]{eva.getCe_image1(), eva.getCe_image2(), eva.getCe_image3()}) {
            // Null or empty image fields are skipped. E.g. an empty image1 with image2 and image3
            // set gives two entries, with image2 first.
            if (!TextUtils.isEmpty(image)) {
                images.add(image);
            }
        }
        FrescoImageView imageView = holder.getView(R.id.iv_icon);
        // With no images the view is gone, so its listener cannot fire with an empty list.
        imageView.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        imageView.setImageURI(images.isEmpty() ? null : images.get(0));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GalleryUrlActivity.class);
                intent.putExtra("imgs", images);
                intent.putExtra("current", 0);
                context.startActivity(intent);
            }
        });
    }
}
