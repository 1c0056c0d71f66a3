/*
 * Base for single-selection tag grids on item_tag. It remembers one selected position and, after
 * CommonAdapter2 binds a cell, marks that cell's tvName as selected so its drawable state shows
 * the highlight.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nortero.beauty360.R;

import java.util.List;

/**
 * 标签格子，当前选中的一项高亮
 */
public abstract class TagGridAdapter<T> extends CommonAdapter2<T> {
    private int selectedPosition;

    public TagGridAdapter(Context context, int selectedPosition, List<T> items) {
        super(context, items, R.layout.item_tag);
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws all cells so the old highlight clears and the new one appears.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A position outside the list, such as -1, highlights no cell.
        view.findViewById(R.id.tvName).setSelected(position == selectedPosition);
        return view;
    }
}
