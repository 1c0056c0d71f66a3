/*
 * Scroller that ignores any requested duration and uses the one passed to its constructor; both
 * startScroll overloads go through the five-argument super call.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定翻页时长的Scroller
 */
public class FixedSpeedScroller extends Scroller {
    private final int duration;

    public FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        // The fifth argument is dropped, so a 250 ms request still runs for the fixed duration.
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
