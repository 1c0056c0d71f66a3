/*
 * Binds each subcategory in a category's grid to a home_type_item cell; convert sets the cell's
 * image from the item's image URL and its label from the item's name.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;

import com.nortero.beauty360.R;
import com.nortero.beauty360.value.CategorySub;
import com.nortero.beauty360.view.FrescoImageView;

import java.util.List;

/**
 * 分类页里一个大类下的小类格子：图标和名称
 */
public class SubCategoryAdapter extends CommonAdapter2<CategorySub> {

    public SubCategoryAdapter(Context context, List<CategorySub> categories) {
        super(context, categories, R.layout.home_type_item);
    }

    @Override
    public void convert(ViewHolder2 holder, CategorySub item) {
        ((FrescoImageView) holder.getView(R.id.img)).setImageURI(item.getClassImage());
        holder.setText(R.id.name, item.getClassName());
    }
}
