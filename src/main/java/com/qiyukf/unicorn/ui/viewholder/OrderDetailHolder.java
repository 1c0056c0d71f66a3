/*
 * Renders an order-detail message card. The attachment's label, status, person and address go into
 * fixed text views, and an optional order section lists one text row per item. A tap on the card
 * forwards the order URL to the globally configured item-click listener. The framework gets the
 * layout from getContentResId, inflateContentView caches the views in fields, and bindContent
 * fills them, so bindContent depends on inflateContentView having run first.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornCore;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.protocol.attach.bot.notification.OrderDetailAttachment;
import com.qiyukf.unicorn.util.ScreenUtil;

public class OrderDetailHolder extends BaseMsgHolder {

    private TextView label;
    private TextView status;
    private TextView person;
    private TextView address;
    private View orderContainer;
    private TextView orderText;
    private LinearLayout itemContainer;
    private LinearLayout parent;

    @Override
    public int getContentResId() {
        return R.layout.ysf_message_item_order_detail;
    }

    @Override
    public void inflateContentView() {
        label = (TextView) findViewById(R.id.ysf_tv_order_detail_label);
        status = (TextView) findViewById(R.id.ysf_tv_order_detail_status);
        person = (TextView) findViewById(R.id.ysf_tv_order_detail_person);
        address = (TextView) findViewById(R.id.ysf_tv_order_detail_address);
        orderContainer = findViewById(R.id.ysf_ll_order_detail_order_container);
        orderText = (TextView) findViewById(R.id.ysf_tv_order_detail_order);
        itemContainer = (LinearLayout) findViewById(R.id.ysf_ll_order_detail_order_item_container);
        parent = (LinearLayout) findViewById(R.id.ll_message_item_detail_parent);
    }

    @Override
    public final void bindContent() {
        // A null attachment returns before any view is changed.
        final OrderDetailAttachment order = (OrderDetailAttachment) message.getAttachment();
        if (order == null) {
            return;
        }

        label.setText(order.getLabel());
        status.setText(order.getStatus());
        person.setText(order.getPerson());
        address.setText(order.getAddress());

        // The order section is shown only for non-empty order text; when it is hidden, the item
        // rows are left as they are rather than rebuilt.
        if (!TextUtils.isEmpty(order.getOrder())) {
            orderContainer.setVisibility(View.VISIBLE);
            orderText.setText(order.getOrder());

            // Clears rows from an earlier bind so that rebinding does not append duplicates.
            itemContainer.removeAllViews();
            for (String item : order.getItems()) {
                LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_text, itemContainer, false);
                TextView textView = (TextView) view.findViewById(R.id.ysf_tv_message_item_bot);
                textView.setTextSize(14);
                textView.setTextColor(ContextCompat.getColor(context, R.color.ysf_grey_666666));
                textView.setText(item);

                // The margin is set on the text view's own layout params, and those params are
                // then used to add the whole row, so each row sits 2 dp below the previous one.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                params.topMargin = ScreenUtil.dpToPx(2);
                itemContainer.addView(view, params);
            }
        } else {
            orderContainer.setVisibility(View.GONE);
        }

        // The URL is read at click time; an empty URL or no registered listener makes the tap do
        // nothing.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(order.getUrl())) {
                    OnMessageItemClickListener listener = UnicornCore.getOptions().onMessageItemClickListener;
                    if (listener != null) {
                        listener.onURLClicked(context, order.getUrl());
                    }
                }
            }
        });
    }

}
