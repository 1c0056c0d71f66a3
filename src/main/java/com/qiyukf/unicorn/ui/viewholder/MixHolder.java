/*
 * Renders a mixed bot message whose attachment holds an ordered list of items. Each item becomes
 * an image, a button, a rich-text block or a plain-text block, and is appended to one vertical
 * container. bindContent rebuilds the container on every bind. A button either sends a query
 * through sendQuery, only while isMessageValid holds, or opens a link through handleLink. When
 * UICustomization enables robot message folding, long text items are capped in height and a footer
 * opens the full content in MessageMoreDialog. Colours and backgrounds are read from
 * UICustomization and ThemeManager at bind time.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.uikit.ImageLoaderUtil;
import com.qiyukf.uikit.session.helper.ClickMovementMethod;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornCore;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.protocol.attach.bot.notification.MixAttachment;
import com.qiyukf.unicorn.theme.ThemeDrawable;
import com.qiyukf.unicorn.theme.ThemeManager;
import com.qiyukf.unicorn.ui.activity.UrlImagePreviewActivity;
import com.qiyukf.unicorn.util.HtmlImageUtil;
import com.qiyukf.unicorn.util.RichTextUtil;
import com.qiyukf.unicorn.util.ScreenUtil;
import com.qiyukf.unicorn.util.TextMeasureUtil;
import com.qiyukf.unicorn.util.ToastUtil;
import com.qiyukf.unicorn.widget.dialog.MessageMoreDialog;

import java.util.ArrayList;

public class MixHolder extends BaseMsgHolder {

    /**
     * Holds one child view per attachment item, in item order, and is emptied at the start of each
     * bind.
     */
    private LinearLayout mixContainer;

    @Override
    public int getContentResId() {
        return R.layout.ysf_message_item_mix;
    }

    @Override
    public void inflateContentView() {
        mixContainer = (LinearLayout) findViewById(R.id.ysf_message_mix_container);
    }

    /**
     * True only when a UICustomization is set and its isRobotMessageFold flag is on; both text
     * branches use it to decide whether to estimate length and fold.
     */
    private static boolean isRobotMessageFoldEnabled() {
        UICustomization uiCustomization = UnicornCore.getOptions().uiCustomization;
        return uiCustomization != null && uiCustomization.isRobotMessageFold;
    }

    @Override
    public final void bindContent() {
        // Clearing first keeps a recycled holder from still showing the items of a previously
        // bound message.
        mixContainer.removeAllViews();

        final MixAttachment attachment = (MixAttachment) message.getAttachment();
        for (int i = 0; i < attachment.getItems().size(); i++) {
            final MixAttachment.Item item = (MixAttachment.Item) attachment.getItems().get(i);

            View view;
            // Item kinds are checked in order: image, then query, link or button, then rich text,
            // and anything else falls through to plain text.
            if (item.isImage()) {
                ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_image, mixContainer, false);
                view = imageView;
                ImageLoaderUtil.displayImage(item.getImageUrl(), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview gets a one-element list and index 0, so it shows only this
                        // image.
                        ArrayList<String> urls = new ArrayList<>(1);
                        urls.add(item.getImageUrl());
                        UrlImagePreviewActivity.start(MixHolder.this.context, urls, 0);
                    }
                });
            } else {
                if (item.isQuery() || item.isLink() || item.isButton()) {
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_button, mixContainer, false);
                    view = textView;
                    UICustomization uiCustomization = UnicornCore.getOptions().uiCustomization;
                    // A colour of 0 counts as unset and falls back to the white resource.
                    if (uiCustomization != null && uiCustomization.robotBtnTextColor != 0) {
                        textView.setTextColor(uiCustomization.robotBtnTextColor);
                    } else {
                        textView.setTextColor(context.getResources().getColor(R.color.ysf_white));
                    }
                    // Background priority: the theme's main colour when a theme exists and the
                    // inflated layout already has a background; otherwise the customised
                    // background resource if nonzero; otherwise the default drawable.
                    boolean isRobotBigBang = ThemeManager.getInstance().hasTheme();
                    if (isRobotBigBang && view.getBackground() != null) {
                        view.setBackgroundDrawable(ThemeDrawable.createButtonBackground(ThemeManager.getInstance().getTheme().getMainColor()));
                    } else if (uiCustomization != null && uiCustomization.robotBtnBack != 0) {
                        view.setBackgroundResource(uiCustomization.robotBtnBack);
                    } else {
                        view.setBackgroundResource(R.drawable.ysf_evaluator_btn_first_bg);
                    }
                    textView.setText(item.getText());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Queries are sent only while the message is valid; link and button
                            // items go to handleLink without that check.
                            if (item.isQuery()) {
                                if (!MixHolder.this.isMessageValid()) {
                                    ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
                                    return;
                                }
                                MixHolder.this.sendQuery(item.getTarget(), item.getParams(), item.getText());
                            } else {
                                MixHolder.this.handleLink(item.getTarget());
                            }
                        }
                    });
                    // The enabled state follows isMessageValid at bind time and is only refreshed
                    // by the next bind.
                    if (isMessageValid()) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                } else if (item.isRichText()) {
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_text, mixContainer, false);
                    view = linearLayout;
                    TextView textView = (TextView) view.findViewById(R.id.ysf_tv_message_item_bot);
                    LinearLayout footerView = (LinearLayout) view.findViewById(R.id.ysf_tv_message_item_bot_more_linear);
                    // The maximum rich-image width in pixels; it serves as the per-line width for
                    // the fold estimate and as the image width limit passed to setRichText.
                    int width = (int) textView.getResources().getDimension(R.dimen.ysf_bubble_content_rich_image_max_width);
                    if (isRobotMessageFoldEnabled()) {
                        int imgWidth = 0;
                        // imgWidth stays 0 when the text has no image, so only the line estimate
                        // can trigger folding.
                        if (HtmlImageUtil.containsImage(item.getText())) {
                            imgWidth = HtmlImageUtil.measureImageWidth(item.getText(), width);
                        }
                        final String text = Html.fromHtml(item.getText()).toString();
                        int length = (int) TextMeasureUtil.measureTextWidth(text, ScreenUtil.dpToPx(16));
                        int widthLen = (int) TextMeasureUtil.measureTextWidthInDp(this.context, text, 16);

                        // Estimated line count is the larger of two width measurements of the
                        // HTML-stripped text divided by width, truncated. For example, a measured
                        // 8000px with width 500 gives 16, which is above 15, so the text folds.
                        int line = Math.max(length, widthLen) / width;
                        Log.e("line bindContent: ", String.valueOf(line));
                        // fold long content and offer a "more" entry
                        if (imgWidth > 1200 || line > 15) {
                            // Folding caps the text at 900px high and shows the footer; the dialog
                            // receives the original HTML rather than the stripped text.
                            textView.setMaxHeight(900);
                            footerView.setVisibility(View.VISIBLE);
                            footerView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MessageMoreDialog.startDialog(MixHolder.this.context, item.getText(), MixHolder.this.message.getSessionId());
                                }
                            });
                        }
                    }

                    Context context = textView.getContext();
                    // A link colour of 0 means unset: hyperLinkColorLeft from the customisation is
                    // used if nonzero, otherwise the blue link resource.
                    int color = 0;
                    UICustomization uiCustomization = UnicornCore.getOptions().uiCustomization;
                    if (uiCustomization != null) {
                        color = uiCustomization.hyperLinkColorLeft;
                    }
                    if (color == 0) {
                        color = context.getResources().getColor(R.color.ysf_text_link_color_blue);
                    }
                    textView.setLinkTextColor(color);


                    // The raw HTML is rendered with the session id; the ClickMovementMethod touch
                    // listener then handles touches on the rendered text.
                    RichTextUtil.setRichText(textView, item.getText(), width, message.getSessionId());
                    textView.setOnTouchListener(ClickMovementMethod.newInstance());
                } else {
                    // Plain-text fallback: it uses the same fold estimate as the rich-text branch,
                    // but computes width only inside the fold check and applies no link colour.
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_text, mixContainer, false);
                    view = linearLayout;
                    TextView textView = (TextView) view.findViewById(R.id.ysf_tv_message_item_bot);
                    LinearLayout footerView = (LinearLayout) view.findViewById(R.id.ysf_tv_message_item_bot_more_linear);
                    if (isRobotMessageFoldEnabled()) {
                        int width = (int) textView.getResources().getDimension(R.dimen.ysf_bubble_content_rich_image_max_width);
                        int imgWidth = 0;
                        if (HtmlImageUtil.containsImage(item.getText())) {
                            imgWidth = HtmlImageUtil.measureImageWidth(item.getText(), width);

                        }
                        String text = Html.fromHtml(item.getText()).toString();
                        int length = (int) TextMeasureUtil.measureTextWidth(text, ScreenUtil.dpToPx(16));
                        int widthLen = (int) TextMeasureUtil.measureTextWidthInDp(this.context, text, 16);

                        int line = Math.max(length, widthLen) / width;
                        if (imgWidth > 1200 || line > 15) {
                            textView.setMaxHeight(900);
                            footerView.setVisibility(View.VISIBLE);
                            footerView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MessageMoreDialog.startDialog(MixHolder.this.context, item.getText(), MixHolder.this.message.getSessionId());
                                }
                            });
                        }
                    }

                    // The item text is set directly, without the HTML rendering used in the
                    // rich-text branch.
                    textView.setText(item.getText());
                }
            }
            // Each item after the first gets a 10dp top margin. The cast works because every view
            // was inflated with mixContainer as parent and so carries LinearLayout params.
            ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (i > 0) {
                params.setMargins(0, ScreenUtil.dpToPx(10), 0, 0);
            }
            mixContainer.addView(view);
        }
    }

}
