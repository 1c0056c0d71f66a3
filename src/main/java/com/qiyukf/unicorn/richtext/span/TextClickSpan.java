/*
 * A clickable span that passes its own text to a listener when tapped. It is drawn in link color
 * without an underline.
 */
package com.qiyukf.unicorn.richtext.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qiyukf.unicorn.richtext.LinkClickListener;

public final class TextClickSpan extends ClickableSpan {

    private Context context;
    private String text;
    private LinkClickListener listener;

    public TextClickSpan(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    /**
     * Taps are ignored until a non-null listener is set.
     */
    public final void setListener(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View widget) {
        if (listener != null) {
            // The handler receives the stored text, not the characters the span covers in the
            // view.
            listener.onTextClick(context, text);
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // Uses the paint's link color and removes ClickableSpan's default underline.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
