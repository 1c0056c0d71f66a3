/*
 * Vertical layout built in code with a bold question TextView and an answer TextView that starts
 * hidden. Tapping the question toggles the answer between visible and gone.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DisplayUtils;

/**
 * 常见问题的一问一答，点击问题展开或收起回答
 */
public class QaItemView extends LinearLayout implements View.OnClickListener {
    private final TextView titleView;
    private final TextView textView;

    public QaItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 10 dp converted to pixels and used for every padding, so the question and answer line
        // up.
        int padding = DisplayUtils.dpToPx(10);
        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setTextColor(0xFF333333);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setOnClickListener(this);
        textView = new TextView(context);
        textView.setTextSize(13);
        textView.setTextColor(0xFF666666);
        // No top padding, so the answer sits right under the question's bottom padding.
        textView.setPadding(padding, 0, padding, padding);
        textView.setVisibility(GONE);
        addView(titleView);
        addView(textView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void onClick(View v) {
        // GONE rather than INVISIBLE, so a collapsed answer takes no space.
        textView.setVisibility(textView.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
