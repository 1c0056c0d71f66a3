// 替身：canyinghao 的 CanRecyclerView 里的横分割线 com.canyinghao.canrecyclerview.HorizontalDividerItemDecoration，画在每个条目下方。
package com.canyinghao.canrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    protected HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    /**
     * Only the child here; the library also passes position and parent.
     */
    @Override
    protected Rect getDividerBound(View child) {
        int top = child.getBottom();
        return new Rect(child.getLeft(), top, child.getRight(), top + mSize);
    }

    @Override
    protected void setItemOffsets(Rect outRect) {
        outRect.set(0, 0, 0, mSize);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
