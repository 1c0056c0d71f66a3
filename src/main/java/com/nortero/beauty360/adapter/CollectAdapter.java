/*
 * List adapter for collected items on lv_collect_haocai that shows only the title.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;
import android.view.View;

import com.nortero.beauty360.R;
import com.nortero.beauty360.value.CollectResult;

import java.util.List;

/**
 * 收藏的文章列表
 */
public class CollectAdapter extends CommonAdapter2<CollectResult> {

    public CollectAdapter(Context context, List<CollectResult> collects) {
        super(context, collects, R.layout.lv_collect_haocai);
    }

    @Override
    public void convert(ViewHolder2 holder, CollectResult item) {
        // The icon is hidden on every bind, so no row, recycled or new, shows it.
        holder.getView(R.id.iv_icon).setVisibility(View.GONE);
        holder.setText(R.id.tv_name, item.getTitle());
    }
}
