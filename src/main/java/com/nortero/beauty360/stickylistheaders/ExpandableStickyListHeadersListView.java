package com.nortero.beauty360.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

import stickyheaders.ExpandableHeadersAdapter;
import stickyheaders.HeadersAdapter;
import stickyheaders.StickyHeadersListView;

public class ExpandableStickyListHeadersListView extends StickyHeadersListView {

    public ExpandableHeadersAdapter adapter;
    public AnimExecutor animExecutor = new AnimExecutor() {};

    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(HeadersAdapter adapter) {
        this.adapter = new ExpandableHeadersAdapter(adapter);
        super.setAdapter(this.adapter);
    }

    public void setAnimExecutor(AnimExecutor animExecutor) {
        this.animExecutor = animExecutor;
    }

    @Override
    public ExpandableHeadersAdapter getAdapter() {
        return this.adapter;
    }

    public interface AnimExecutor {
    }

}
