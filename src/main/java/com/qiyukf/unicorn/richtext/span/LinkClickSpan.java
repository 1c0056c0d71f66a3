/*
 * A clickable span that hands its URL and session ID to a listener when tapped. It does not
 * override updateDrawState, so it keeps ClickableSpan's default link color and underline.
 */
package com.qiyukf.unicorn.richtext.span;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qiyukf.unicorn.richtext.LinkClickListener;

public final class LinkClickSpan extends ClickableSpan {

    private Context context;
    private String url;
    private String sessionId;
    private LinkClickListener listener;

    public LinkClickSpan(Context context, String url, String sessionId) {
        this.context = context;
        this.url = url;
        this.sessionId = sessionId;
    }

    /**
     * A null or unset listener makes taps do nothing.
     */
    public final void setListener(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View widget) {
        if (listener != null) {
            listener.onLinkClick(context, url, sessionId);
        }
    }
}
