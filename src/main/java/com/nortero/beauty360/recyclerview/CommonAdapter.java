/*
 * Generic RecyclerView adapter. Every row is inflated from the single layoutId, and binding hands
 * the row's item and position to the subclass's convert.
 */
package com.nortero.beauty360.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用 adapter，子类在 convert 里绑定一条数据
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context context;
    protected final int layoutId;
    protected List<T> datas;

    public CommonAdapter(Context context, int layoutId) {
        // Starts with an empty list, never null.
        this(context, layoutId, new ArrayList<T>());
    }

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    /**
     * Only replaces the reference and does not notify, so callers must call notifyDataSetChanged
     * afterward.
     */
    public void setData(List<T> datas) {
        this.datas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with null datas.
        return datas == null ? 0 : datas.size();
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
