/*
 * Tag grid over CategorySub items. convert only sets each class name into tvName, while
 * TagGridAdapter's getView marks the cell at the selected position as selected.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;

import com.nortero.beauty360.R;
import com.nortero.beauty360.value.CategorySub;

import java.util.List;

/**
 * 分类筛选的标签格子，当前选中的分类高亮
 */
public class CategoryGridAdapter extends TagGridAdapter<CategorySub> {

    public CategoryGridAdapter(Context context, int selectedPosition, List<CategorySub> categories) {
        super(context, selectedPosition, categories);
    }

    @Override
    public void convert(ViewHolder2 holder, CategorySub item) {
        holder.setText(R.id.tvName, item.getClassName());
    }
}
