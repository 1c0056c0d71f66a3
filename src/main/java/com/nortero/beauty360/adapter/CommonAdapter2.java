/*
 * Base ListView adapter that keeps the list, inflates rows through ViewHolder2 and calls the
 * subclass's convert on every getView. A ViewHolder2 tags its own inflated view, which is how a
 * recycled convertView leads back to its holder.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 通用 adapter，子类在 convert 里绑定一条数据
 */
public abstract class CommonAdapter2<T> extends BaseAdapter {
    protected Context context;
    protected List<T> datas;
    protected final int layoutId;

    public CommonAdapter2(Context context, List<T> datas, int layoutId) {
        this.context = context;
        // A null list becomes an empty one so getCount never dereferences null; the given list
        // itself is kept, not copied.
        this.datas = datas == null ? new ArrayList<T>() : datas;
        this.layoutId = layoutId;
    }

    public void setData(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
        // Refreshes the ListView after the lists are swapped.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only views inflated by ViewHolder2 may come back as convertView, since the cast relies
        // on the tag it set.
        ViewHolder2 holder = convertView == null ? new ViewHolder2(context, parent, layoutId)
                : (ViewHolder2) convertView.getTag();
        // convert runs on reused rows too, so subclasses must set every view state they change.
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder2 holder, T item);
}
