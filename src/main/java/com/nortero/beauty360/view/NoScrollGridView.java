/*
 * A GridView whose height is measured against a near-unbounded AT_MOST limit, so it sizes itself
 * to show every row instead of scrolling.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //重写onMeasure方法，重新定义测量规则，让GridView完整显示
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the size within MeasureSpec's 30-bit size field, whose top two
        // bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
