/*
 * Compound view with a title, an all button and a horizontal product list. setData sets the title
 * and its color, hides the view when there are no products, and installs an adapter. Each row is
 * filled by ConsumableAdapter.bindView, gets a new name color and opens the product detail screen
 * with the product's id on tap.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortero.beauty360.BrandProductDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.adapter.ConsumableAdapter;
import com.nortero.beauty360.recyclerview.CommonAdapter;
import com.nortero.beauty360.recyclerview.ViewHolder;
import com.nortero.beauty360.value.Consumable;

import java.util.List;

/**
 * 品牌详情页的品牌产品：标题、查看全部和横向滑动的产品列表
 */
public class BrandProductView extends LinearLayout {
    public RecyclerView recyclerView;
    public TextView titleView;
    public TextView allButton;

    public BrandProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = LayoutInflater.from(context).inflate(R.layout.lv_home_brand_product, this, true);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        titleView = rootView.findViewById(R.id.tt);
        allButton = rootView.findViewById(R.id.all);
        // Horizontal and not reversed, so products scroll sideways in adapter order.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Both colors are resource ids; each call creates a fresh adapter.
     */
    public void setData(int titleColor, final int textColor, String title, List<Consumable> products) {
        titleView.setText(title);
        titleView.setTextColor(ContextCompat.getColor(getContext(), titleColor));
        setVisibility(products == null || products.isEmpty() ? GONE : VISIBLE);
        recyclerView.setAdapter(new CommonAdapter<Consumable>(getContext(), R.layout.lv_home_product_item, products) {
            @Override
            public void convert(ViewHolder holder, final Consumable consumable, int position) {
                // Reuses ConsumableAdapter's static row binding; only the name color differs here.
                ConsumableAdapter.bindView(holder.getConvertView(), consumable);
                ((TextView) holder.getView(R.id.tv_name)).setTextColor(ContextCompat.getColor(context, textColor));
                holder.getConvertView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BrandProductDetailActivity.class);
                        // Sent under the key c_id, taken from the product's cs_id.
                        intent.putExtra("c_id", consumable.getCs_id());
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Shows the all button only once a caller supplies a handler for it.
     */
    public void setOnAllClick(OnClickListener listener) {
        allButton.setOnClickListener(listener);
        allButton.setVisibility(VISIBLE);
    }
}
