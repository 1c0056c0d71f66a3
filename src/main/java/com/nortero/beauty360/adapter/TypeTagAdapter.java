package com.nortero.beauty360.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nortero.beauty360.R;
import com.nortero.beauty360.value.UserTestType;

import java.util.List;

/**
 * 评测分类的标签格子，当前选中的分类高亮
 */
public class TypeTagAdapter extends CommonAdapter2<UserTestType> {
    private int selectedPosition;

    public TypeTagAdapter(Context context, int selectedPosition, List<UserTestType> tags) {
        super(context, tags, R.layout.item_tag);
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public List<UserTestType> getTags() {
        return datas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.tvName).setSelected(position == selectedPosition);
        return view;
    }

    @Override
    public void convert(ViewHolder2 holder, UserTestType item) {
        holder.setText(R.id.tvName, item.getResource_name());
    }
}
