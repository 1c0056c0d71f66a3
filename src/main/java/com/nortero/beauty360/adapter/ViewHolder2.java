/*
 * Row holder for CommonAdapter2. It inflates the layout, tags the root with itself for reuse and
 * caches child views by id, so findViewById runs once per id.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter2 的条目，缓存按id找到的子View
 */
public class ViewHolder2 {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    public ViewHolder2(Context context, ViewGroup parent, int layoutId) {
        // Inflating against parent without attaching gives the root the parent's layout params;
        // the ListView attaches it later.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // A null lookup is stored too, but get then returns null again, so a missing id is
            // searched on every call.
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's view type must match the layout, or a ClassCastException
        // follows at the assignment.
        return (T) view;
    }

    public ViewHolder2 setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        // Returns the holder so setText calls can be chained.
        return this;
    }

    public View getConvertView() {
        return convertView;
    }
}
