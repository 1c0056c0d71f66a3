/*
 * Tag grid over UserTestType items that shows each resource name; getTags hands back the adapter's
 * own list.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;

import com.nortero.beauty360.R;
import com.nortero.beauty360.value.UserTestType;

import java.util.List;

/**
 * 评测分类的标签格子，当前选中的分类高亮
 */
public class TypeTagAdapter extends TagGridAdapter<UserTestType> {

    public TypeTagAdapter(Context context, int selectedPosition, List<UserTestType> tags) {
        super(context, selectedPosition, tags);
    }

    public List<UserTestType> getTags() {
        // Returns the list itself, so changes to it alter what the grid shows once the adapter is
        // notified; after setData it is the new list.
        return datas;
    }

    @Override
    public void convert(ViewHolder2 holder, UserTestType item) {
        holder.setText(R.id.tvName, item.getResource_name());
    }
}
