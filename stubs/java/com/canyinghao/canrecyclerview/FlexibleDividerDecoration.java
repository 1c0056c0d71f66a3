// 替身：canyinghao 的 CanRecyclerView 里分割线的公共部分 com.canyinghao.canrecyclerview.FlexibleDividerDecoration
// （不在可用的仓库里）。每个条目后留出 size 像素，画成 color 色；除非 showLastDivider()，最后一条不画。
package com.canyinghao.canrecyclerview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected final int mSize;
    private final Paint mPaint = new Paint();
    private final boolean mShowLastDivider;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        mSize = builder.mSize;
        mPaint.setColor(builder.mColor);
        mShowLastDivider = builder.mShowLastDivider;
    }

    /**
     * 条目 child 的分割线所占的矩形
     */
    protected abstract Rect getDividerBound(View child);

    /**
     * 给分割线留出的位置
     */
    protected abstract void setItemOffsets(Rect outRect);

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position != RecyclerView.NO_POSITION && (mShowLastDivider || position < itemCount - 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                c.drawRect(getDividerBound(child), mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent)) {
            setItemOffsets(outRect);
        }
    }

    public static class Builder<T extends Builder<T>> {
        private final Resources mResources;
        private int mColor = Color.GRAY;
        private int mSize = 2;
        private boolean mShowLastDivider;
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
            mResources = context.getResources();
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        public T color(int color) {
            mColor = color;
            return self();
        }

        public T colorResId(int colorId) {
            return color(ContextCompat.getColor(mContext, colorId));
        }

        public T sizeResId(int sizeId) {
            mSize = mResources.getDimensionPixelSize(sizeId);
            return self();
        }

        public T showLastDivider() {
            mShowLastDivider = true;
            return self();
        }
    }
}
