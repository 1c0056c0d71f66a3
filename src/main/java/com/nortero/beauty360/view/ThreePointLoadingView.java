/*
 * Three dots drawn with one paint: the dot at index current is opaque and the other two are faint.
 * A runnable that reposts itself advances current every 300 ms. startLoading shows the view and
 * starts the cycle; stopLoading hides it, and both stopLoading and detaching cancel the runnable.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util.DisplayUtils;

/**
 * 三个圆点轮流高亮的加载动画
 */
public class ThreePointLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current = 0;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Cycles 0, 1, 2, 0, and each step redraws.
            current = (current + 1) % 3;
            invalidate();
            postDelayed(this, 300);
        }
    };

    public ThreePointLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFF94E7B);
    }

    public void startLoading() {
        // Removing first keeps repeated starts from running two cycles at double speed.
        removeCallbacks(step);
        setVisibility(VISIBLE);
        postDelayed(step, 300);
    }

    public void stopLoading() {
        removeCallbacks(step);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content 时默认 40dp x 10dp
        setMeasuredDimension(resolveSize(DisplayUtils.dpToPx(40), widthMeasureSpec),
                resolveSize(DisplayUtils.dpToPx(10), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 40×10 view gives radius min(5, 4) = 4 and gap 13.3, so the dot centres fall
        // at about 6.7, 20 and 33.3.
        float radius = Math.min(getHeight() / 2f, getWidth() / 10f);
        float gap = getWidth() / 3f;
        for (int i = 0; i < 3; i++) {
            paint.setAlpha(i == current ? 255 : 80);
            canvas.drawCircle(gap * i + gap / 2, getHeight() / 2f, radius, paint);
        }
    }
}
