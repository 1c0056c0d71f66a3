/*
 * List adapter for brands on lv_home_hot_brand_item. Each row shows the first brand image, the
 * name before '#' (e.g. "A#99" shows "A", and a name without '#' shows in full), the price only
 * when showprice is "2", and the introduction. A tap opens BrandDetailActivity with the brand id
 * under the extra key brand.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nortero.beauty360.BrandDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.value.Brand;
import com.nortero.beauty360.view.FrescoImageView;

import java.util.List;

/**
 * 品牌列表，点击进入品牌详情
 */
public class BrandAdapter extends CommonAdapter2<Brand> {

    public BrandAdapter(Context context, List<Brand> brands) {
        super(context, brands, R.layout.lv_home_hot_brand_item);
    }

    @Override
    public void convert(ViewHolder2 holder, final Brand brand) {
        FrescoImageView icon = holder.getView(R.id.iv_icon);
        // A null or empty file list passes a null URI instead of indexing an empty list.
        icon.setImageURI(brand.getBrandFileList() == null || brand.getBrandFileList().isEmpty()
                ? null : brand.getBrandFileList().get(0).fileUrl);
        // name 形如 "品牌名#原价"
        holder.setText(R.id.tv_name, brand.getName().split("#")[0]);
        // showprice 为 2 时显示价格
        holder.setText(R.id.tv_price, "2".equals(brand.getShowprice()) ? "￥" + brand.getPrice() : "");
        holder.setText(R.id.tv_standard, brand.getIntroduce());
        // The listener captures this row's brand and is replaced on every bind, so a recycled row
        // opens the brand now bound to it.
        holder.getView(R.id.item_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BrandDetailActivity.class);
                intent.putExtra("brand", brand.getId());
                context.startActivity(intent);
            }
        });
    }
}
