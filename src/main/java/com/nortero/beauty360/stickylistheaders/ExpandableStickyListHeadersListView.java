/*
 * A sticky-header list view that keeps its own reference to whatever adapter it is given and holds
 * a replaceable animation executor.
 */
package com.nortero.beauty360.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ExpandableStickyListHeadersListView extends StickyListHeadersListView {

    public StickyListHeadersAdapter adapter;
    /**
     * Starts as an empty anonymous implementation, so it is non-null until setAnimExecutor stores
     * something else.
     */
    public AnimExecutor animExecutor = new AnimExecutor() {};

    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(StickyListHeadersAdapter adapter) {
        // The field is set before the superclass call, so getAdapter returns this same object.
        this.adapter = adapter;
        super.setAdapter(this.adapter);
    }

    public void setAnimExecutor(AnimExecutor animExecutor) {
        this.animExecutor = animExecutor;
    }

    /**
     * Returns the stored field, so it is null until setAdapter has been called.
     */
    @Override
    public StickyListHeadersAdapter getAdapter() {
        return this.adapter;
    }

    public interface AnimExecutor {
    }

}
