/*
 * A clickable span for an image in rich text. A tap hands the image URL list and this span's
 * position in it to a listener that is set after construction.
 */
package com.qiyukf.unicorn.richtext.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qiyukf.unicorn.richtext.LinkClickListener;

import java.util.List;

public final class ImageClickSpan extends ClickableSpan {

    private Context context;
    private List<String> imageUrls;
    private int index;
    private LinkClickListener listener;

    public ImageClickSpan(Context context, List<String> imageUrls, int index) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.index = index;
    }

    /**
     * Until a listener is set, or after it is set to null, taps are ignored.
     */
    public final void setListener(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View widget) {
        if (listener != null) {
            // The index is passed as given and is not checked against the list's size here.
            listener.onImageClick(context, imageUrls, index);
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // Keeps the link color but turns off the underline that ClickableSpan draws by default.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
