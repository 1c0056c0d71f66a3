// 替身：canyinghao 的 CanRecyclerView 里的竖分割线 com.canyinghao.canrecyclerview.VerticalDividerItemDecoration，画在每个条目右侧。
package com.canyinghao.canrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    /**
     * Only the child here; the library also passes position and parent.
     */
    @Override
    protected Rect getDividerBound(View child) {
        int left = child.getRight();
        return new Rect(left, child.getTop(), left + mSize, child.getBottom());
    }

    @Override
    protected void setItemOffsets(Rect outRect) {
        outRect.set(0, 0, mSize, 0);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
