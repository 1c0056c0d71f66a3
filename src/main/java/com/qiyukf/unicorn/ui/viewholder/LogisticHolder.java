/*
 * Renders a logistics card message: a label, a title, a vertical timeline of transport entries and
 * an optional footer action. inflateContentView caches the child views and registers this holder
 * as the click listener of the "more" layout. bindContent reads the LogisticAttachment and shows
 * at most three entries unless the attachment is already marked expanded. Tapping "more" marks the
 * attachment expanded and redraws the full list. renderTransportList rebuilds the timeline rows
 * from scratch on every call.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.protocol.attach.bot.notification.LogisticAttachment;
import com.qiyukf.unicorn.util.ScreenUtil;
import com.qiyukf.unicorn.util.ToastUtil;

import java.util.List;

/**
 * 物流卡片的ViewHolder.
 */
public class LogisticHolder extends BaseMsgHolder implements View.OnClickListener {

    private TextView labelView;
    private TextView titleView;

    /**
     * Container that renderTransportList empties and refills with one inflated row per shown
     * transport entry.
     */
    private LinearLayout transportInfo;
    /**
     * Visible only while the list is truncated; its click expands the attachment.
     */
    private View moreLayout;

    private View footerLayout;
    private TextView footerText;

    @Override
    public final void bindContent() {
        final LogisticAttachment logistic = (LogisticAttachment) message.getAttachment();
        labelView.setText(logistic.getLabel());
        titleView.setText(logistic.getTitle().getText());
        // Truncation rule: with 5 entries and no expansion, only the first 3 rows are drawn and
        // "more" is shown. With 3 or fewer entries, or once expanded, all rows are drawn. The flag
        // lives on the attachment, so the choice holds when a recycled holder binds the same
        // message again.
        if (logistic.getTransports().size() > 3 && !logistic.isExpanded()) {
            moreLayout.setVisibility(View.VISIBLE);
            renderTransportList(logistic.getTransports(), 3);
        } else {
            moreLayout.setVisibility(View.GONE);
            renderTransportList(logistic.getTransports(), logistic.getTransports().size());
        }
        if (logistic.getAction() != null) {
            footerLayout.setVisibility(View.VISIBLE);
            footerText.setText(logistic.getAction().getText());
            // A fresh listener is set on each bind so it captures the current attachment, because
            // the holder can be reused for another message.
            footerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLink(logistic.getAction().getTarget());
                }
            });
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.ysf_message_item_logistic;
    }

    @Override
    public void inflateContentView() {
        labelView = (TextView) findViewById(R.id.ysf_tv_logistic_label);
        titleView = (TextView) findViewById(R.id.ysf_tv_logistic_title);
        transportInfo = (LinearLayout) findViewById(R.id.ysf_logistic_transport_info);
        moreLayout = findViewById(R.id.ysf_logistic_more_layout);
        footerLayout = findViewById(R.id.ysf_bot_footer_layout);
        footerText = (TextView) findViewById(R.id.ysf_bot_footer_text);
        // Registered once here; onClick tells the source apart by comparing identity with
        // moreLayout.
        moreLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == moreLayout) {
            // For a message that isMessageValid rejects, expansion is refused with a toast and the
            // truncated list stays.
            if (!isMessageValid()) {
                ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
                return;
            }
            LogisticAttachment logistic = (LogisticAttachment) message.getAttachment();
            // The expanded state is stored on the attachment before redrawing, so a later
            // bindContent takes the full-list branch.
            logistic.expand();
            moreLayout.setVisibility(View.GONE);
            renderTransportList(logistic.getTransports(), logistic.getTransports().size());
        }
    }

    private void renderTransportList(List<LogisticAttachment.Transport> list, int size) {
        // Clearing first stops rows from an earlier bind piling up in a reused holder.
        transportInfo.removeAllViews();

        // Clamps the count to the list size and to zero, so a larger size draws only existing
        // entries and a negative size draws none.
        int length = Math.min(list.size(), size);
        length = Math.max(0, length);
        for (int i = 0; i < length; i++) {
            LogisticAttachment.Transport transport = list.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.ysf_message_item_logistic_item, transportInfo, false);

            // The first entry is the current stage: its icon and texts are selected, and its line
            // gets 16dp of top padding.
            boolean isCurrent = i == 0;

            View iconView = view.findViewById(R.id.ysf_iv_logistic_icon);
            View lineView = view.findViewById(R.id.ysf_logistic_line);
            TextView transportMessage = (TextView) view.findViewById(R.id.ysf_tv_logistic_transport_message);
            TextView transportTime = (TextView) view.findViewById(R.id.ysf_tv_logistic_transport_time);

            transportMessage.setText(transport.getMessage());
            transportTime.setText(transport.getTime());

            iconView.setSelected(isCurrent);
            // The last row's connecting line gets new layout params with a fixed 20dp height,
            // centred horizontally.
            if (i == length - 1) {
                lineView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dpToPx(20), Gravity.CENTER_HORIZONTAL));
            }
            lineView.setPadding(0, isCurrent ? ScreenUtil.dpToPx(16) : 0, 0, 0);
            transportMessage.setSelected(isCurrent);
            transportTime.setSelected(isCurrent);
            transportInfo.addView(view);
        }
    }

}
