/*
 * Binds a Consumable into the lv_home_product_item layout. The static bindView does all the work
 * and is also called by ProductAdapter and SimilarProductAdapter with their RecyclerView item
 * views, so the three lists render products the same way. This ListView adapter just forwards its
 * row view.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nortero.beauty360.R;
import com.nortero.beauty360.value.Consumable;
import com.nortero.beauty360.view.FrescoImageView;

import java.util.List;

/**
 * 耗材列表
 */
public class ConsumableAdapter extends CommonAdapter2<Consumable> {

    public ConsumableAdapter(Context context, List<Consumable> consumables) {
        super(context, consumables, R.layout.lv_home_product_item);
    }

    @Override
    public void convert(ViewHolder2 holder, Consumable item) {
        bindView(holder.getConvertView(), item);
    }

    /**
     * 按 lv_home_product_item 绑定一个耗材：图片、名称、简介、价格、规格
     */
    public static void bindView(View view, Consumable consumable) {
        ((FrescoImageView) view.findViewById(R.id.iv_icon)).setImageURI(consumable.getCi_logo());
        ((TextView) view.findViewById(R.id.tv_name)).setText(consumable.getCs_name());
        ((TextView) view.findViewById(R.id.tv_price)).setText("￥" + consumable.getCs_price());
        ((TextView) view.findViewById(R.id.tv_standard)).setText("/" + consumable.getCs_standard());
        TextView intro = (TextView) view.findViewById(R.id.intro);
        intro.setText(consumable.getCs_introduce());
        // The intro line collapses when the introduction is null or empty.
        intro.setVisibility(TextUtils.isEmpty(consumable.getCs_introduce()) ? View.GONE : View.VISIBLE);
        TextView oldPrice = (TextView) view.findViewById(R.id.tv_old_price);
        // setFlags replaces the paint's flags, leaving only strike-through and anti-aliasing.
        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        oldPrice.setText("￥" + consumable.getCs_mkprice());
        // showprice 为 1 时隐藏价格，显示询价图标；为 0 时不显示折扣标记
        boolean hidePrice = "1".equals(consumable.getShowprice());
        view.findViewById(R.id.ll_show_price1).setVisibility(hidePrice ? View.GONE : View.VISIBLE);
        oldPrice.setVisibility(hidePrice ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.iv_boss).setVisibility(hidePrice ? View.VISIBLE : View.GONE);
        // This is checked separately from hidePrice. With "1" the discount mark stays visible
        // beside iv_boss, and values other than "0" and "1", e.g. "2", show both the prices and
        // the mark.
        view.findViewById(R.id.iv_is_dis).setVisibility("0".equals(consumable.getShowprice()) ? View.GONE : View.VISIBLE);
    }
}
