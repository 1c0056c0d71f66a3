/*
 * Indents each line of a paragraph by the width of a prefix such as "3. " and draws that prefix
 * only in the margin of the paragraph's first line.
 */
package com.qiyukf.unicorn.richtext.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

public final class NumberedListSpan implements LeadingMarginSpan {

    private final String prefix;
    private final int indent;

    public NumberedListSpan(TextPaint paint, int index) {
        // For example, index 12 gives the four-character prefix "12. ".
        prefix = Integer.toString(index) + '.' + ' ';
        // The width is measured once with the paint passed in. Every line uses this same indent,
        // so wrapped lines line up under the text after the number.
        indent = (int) paint.measureText(prefix);
    }

    @Override
    public final int getLeadingMargin(boolean first) {
        return indent;
    }

    @Override
    public final void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // This method runs for every line the span covers. Drawing only where the line start
        // equals the span start puts the number on the first line alone, and text that is not
        // Spanned gets no number.
        if (text instanceof Spanned && ((Spanned) text).getSpanStart(this) == start) {
            c.drawText(prefix, x, baseline, p);
        }
    }
}
