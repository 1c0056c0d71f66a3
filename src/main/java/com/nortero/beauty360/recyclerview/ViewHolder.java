/*
 * A RecyclerView holder that caches findViewById results per id in a SparseArray, plus a setText
 * helper that returns the holder for chaining.
 */
package com.nortero.beauty360.recyclerview;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * CommonAdapter 的条目，缓存按id找到的子View
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A failed lookup stores null, which reads back as null, so a missing id is searched again
        // on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view, or a
        // ClassCastException appears at the call site.
        return (T) view;
    }

    /**
     * The id must name a TextView or subclass, because getView is cast to TextView here.
     */
    public ViewHolder setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public View getConvertView() {
        return itemView;
    }
}
