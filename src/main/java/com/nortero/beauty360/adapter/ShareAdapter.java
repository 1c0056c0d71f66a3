/*
 * Grid adapter for the share panel on home_type_item: each cell gets the item's drawable resource
 * as its image and its name as text.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;

import com.nortero.beauty360.R;
import com.nortero.beauty360.value.ShareItem;
import com.nortero.beauty360.view.FrescoImageView;

import java.util.List;

/**
 * 分享面板的平台格子：图标和名称
 */
public class ShareAdapter extends CommonAdapter2<ShareItem> {

    public ShareAdapter(Context context, List<ShareItem> items) {
        super(context, items, R.layout.home_type_item);
    }

    @Override
    public void convert(ViewHolder2 holder, ShareItem item) {
        ((FrescoImageView) holder.getView(R.id.img)).setActualImageResource(item.imgRes);
        holder.setText(R.id.name, item.name);
    }
}
