package com.nortero.beauty360;

import android.view.ViewTreeObserver;

/**
 * Records the category grid's height once it is laid out.
 */
public class ListHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final PagerSetupRunnable setupRunnable;

    public ListHeightLayoutListener(final PagerSetupRunnable setupRunnable) {
        this.setupRunnable = setupRunnable;
    }

    @Override
    public void onGlobalLayout() {
        setupRunnable.parseTask.listener.activity.gridHeight =
                setupRunnable.parseTask.listener.activity.categoryGrid.getHeight();
        setupRunnable.parseTask.listener.activity.categoryGrid.getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);
    }
}
