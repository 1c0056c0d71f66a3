/*
 * RecyclerView adapter for the similar products at the foot of a product detail page. Rows are
 * bound by ConsumableAdapter.bindView, and a tap opens another MaterialDetailActivity for the
 * tapped product, with frompage marking this source.
 */
package com.nortero.beauty360.adapter;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.nortero.beauty360.MaterialDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.value.Consumable;

/**
 * 商品详情页底部的相似商品
 */
public class SimilarProductAdapter extends BaseQuickAdapter<Consumable, BaseViewHolder> {

    public SimilarProductAdapter() {
        super(R.layout.lv_home_product_item);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Unlike ProductAdapter, no login check is made here: the tap always starts the
                // detail page, with the same c_id and ci_logo extras.
                Consumable consumable = getItem(position);
                Intent intent = new Intent(view.getContext(), MaterialDetailActivity.class);
                intent.putExtra("c_id", consumable.getCs_id());
                intent.putExtra("ci_logo", consumable.getCi_logo());
                intent.putExtra("frompage", "相似商品");
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Consumable consumable) {
        ConsumableAdapter.bindView(holder.itemView, consumable);
    }
}
