package com.nortero.beauty360.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nortero.beauty360.R;
import com.nortero.beauty360.value.CategorySub;

import java.util.List;

/**
 * 分类筛选的标签格子，当前选中的分类高亮
 */
public class CategoryGridAdapter extends CommonAdapter2<CategorySub> {
    private int selectedPosition;

    public CategoryGridAdapter(Context context, int selectedPosition, List<CategorySub> categories) {
        super(context, categories, R.layout.item_tag);
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.tvName).setSelected(position == selectedPosition);
        return view;
    }

    @Override
    public void convert(ViewHolder2 holder, CategorySub item) {
        holder.setText(R.id.tvName, item.getClassName());
    }
}
