/*
 * Renders an HTML string into a TextView with clickable images, links and file downloads. A
 * session id, image options, a link listener and a transformer are set through chained setters;
 * into() then parses the markup with an HtmlImageGetter and HtmlTagHandler bound to the view. The
 * parsed spans are rewritten in a fixed order: images, tag links, URLs, then file tags. The image
 * and tag-link passes drop any clickable span they overlap, so the later pass wins on shared
 * ranges.
 */
package com.qiyukf.unicorn.richtext;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.qiyukf.unicorn.richtext.span.FileDownloadSpan;
import com.qiyukf.unicorn.richtext.span.FileTagSpan;
import com.qiyukf.unicorn.richtext.span.ImageClickSpan;
import com.qiyukf.unicorn.richtext.span.LinkClickSpan;
import com.qiyukf.unicorn.richtext.span.LinkTagSpan;
import com.qiyukf.unicorn.richtext.span.TextClickSpan;

import java.util.ArrayList;
import java.util.List;

public final class HtmlTextBuilder {

    /**
     * Replaced by its preprocessed form inside into, so after rendering the builder no longer
     * holds the markup it was created with.
     */
    private String html;
    private String sessionId;
    private ImageOptions imageOptions;
    private LinkClickListener linkListener;
    private SpannableTransformer transformer;

    private HtmlTextBuilder(String html) {
        this.html = html;
    }

    public static HtmlTextBuilder from(String html) {
        return new HtmlTextBuilder(html);
    }

    public final HtmlTextBuilder setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public final HtmlTextBuilder setImageOptions(ImageOptions imageOptions) {
        this.imageOptions = imageOptions;
        return this;
    }

    public final HtmlTextBuilder setLinkListener(LinkClickListener listener) {
        this.linkListener = listener;
        return this;
    }

    public final HtmlTextBuilder setTransformer(SpannableTransformer transformer) {
        this.transformer = transformer;
        return this;
    }

    public final void into(TextView tv) {
        // Null or empty html clears the view.
        if (TextUtils.isEmpty(html)) {
            tv.setText("");
            return;
        }
        HtmlImageGetter imageGetter = new HtmlImageGetter();
        HtmlTagHandler tagHandler = new HtmlTagHandler();
        List<String> srcs = new ArrayList<>();
        imageGetter.setTextView(tv);
        imageGetter.setImageOptions(imageOptions);
        // The image getter receives the markup before preprocess runs on it below, while
        // Html.fromHtml parses only the preprocessed form.
        imageGetter.setHtml(html);
        tagHandler.setTextView(tv);
        tagHandler.setImageGetter(imageGetter);
        html = HtmlTagHandler.preprocess(html);
        CharSequence text = Html.fromHtml(html, imageGetter, tagHandler);
        SpannableStringBuilder ssb;
        // Wrapping happens only when fromHtml did not already return an editable builder, so spans
        // below can be removed and added in place.
        if (text instanceof SpannableStringBuilder) {
            ssb = (SpannableStringBuilder) text;
        } else {
            ssb = new SpannableStringBuilder(text);
        }
        srcs.clear();
        // Every ImageClickSpan gets the same srcs instance plus its index i, and the list grows as
        // the loop runs. Clickable spans over the image's range, such as a surrounding link, are
        // removed so only the image span stays clickable there.
        ImageSpan[] spans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
        for (int i = 0; i < spans.length; ++i) {
            ImageSpan span = spans[i];
            String src = span.getSource();
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            srcs.add(src);
            ImageClickSpan click = new ImageClickSpan(tv.getContext(), srcs, i);
            click.setListener(linkListener);
            ClickableSpan[] spaned = ssb.getSpans(start, end, ClickableSpan.class);
            if (spaned != null) {
                for (ClickableSpan x : spaned) {
                    ssb.removeSpan(x);
                }
            }
            ssb.setSpan(click, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Runs after the image pass, so a tag link overlapping an image removes that image's click
        // span.
        LinkTagSpan[] linkTags = ssb.getSpans(0, ssb.length(), LinkTagSpan.class);
        for (LinkTagSpan linkTag : linkTags) {
            int start = ssb.getSpanStart(linkTag);
            int end = ssb.getSpanEnd(linkTag);
            TextClickSpan span = new TextClickSpan(tv.getContext(), linkTag.getText());
            span.setListener(linkListener);
            ClickableSpan[] spaned = ssb.getSpans(start, end, ClickableSpan.class);
            if (spaned != null) {
                for (ClickableSpan x : spaned) {
                    ssb.removeSpan(x);
                }
            }
            ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // URL spans from the markup become LinkClickSpans carrying sessionId. EXCLUSIVE_INCLUSIVE
        // lets the span grow when text is inserted at its end.
        URLSpan[] urls = ssb.getSpans(0, ssb.length(), URLSpan.class);
        if (urls != null) {
            for (URLSpan span : urls) {
                int start = ssb.getSpanStart(span);
                int end = ssb.getSpanEnd(span);
                ssb.removeSpan(span);
                LinkClickSpan click = new LinkClickSpan(tv.getContext(), span.getURL(), sessionId);
                click.setListener(linkListener);
                ssb.setSpan(click, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        // File tags become FileDownloadSpans, which, unlike the other spans, get no link listener.
        FileTagSpan[] fileTags = ssb.getSpans(0, ssb.length(), FileTagSpan.class);
        if (fileTags != null) {
            for (FileTagSpan span : fileTags) {
                int start = ssb.getSpanStart(span);
                int end = ssb.getSpanEnd(span);
                ssb.removeSpan(span);
                FileDownloadSpan click = new FileDownloadSpan(tv.getContext(), span.getUrl(), span.getFileName(), sessionId);
                ssb.setSpan(click, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        // Drop trailing line breaks
        while (ssb.length() > 0 && ssb.charAt(ssb.length() - 1) == '\n') {
            // Html.fromHtml ends paragraphs with line breaks, which would otherwise leave blank
            // lines below the text.
            ssb.delete(ssb.length() - 1, ssb.length());
        }
        text = ssb;
        // The transformer sees the spans after every rewrite and the trim, and its return value is
        // what the view shows.
        if (transformer != null) {
            text = transformer.transform(ssb);
        }
        tv.setText(text);
    }

    /**
     * Hook for a final change to the rendered text just before it is set on the view.
     */
    public interface SpannableTransformer {
        CharSequence transform(SpannableStringBuilder text);
    }
}
