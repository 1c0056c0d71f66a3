/*
 * Renders a horizontally scrolling strip of recommended products, with no bubble or avatar.
 * bindContent rebuilds the strip on each bind: it inflates one card per product, fills it through
 * ProductItemHolder, and may append a change-batch card at the end. Tapping a product either
 * forwards its URL to the global item-click listener or, for block products, sends a hidden bot
 * request message built from the product's block data. Block and change-batch taps first check
 * isMessageValid and only show a toast when it fails.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.uikit.ImageLoaderUtil;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornCore;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.bot.BotExtra;
import com.qiyukf.unicorn.bot.request.BlockRequestAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.notification.RecommendProductAttachment;
import com.qiyukf.unicorn.protocol.attach.entity.ProductEntry;
import com.qiyukf.unicorn.util.ScreenUtil;
import com.qiyukf.unicorn.util.ToastUtil;

public class RecommendProductHolder extends BaseMsgHolder {

    private LinearLayout productContainer;
    private HorizontalScrollView scrollView;

    /**
     * Set on each bind and read later by the change-batch click handler.
     */
    private RecommendProductAttachment attachment;

    @Override
    public final boolean isBubbleEnabled() {
        return false;
    }

    @Override
    public int getContentResId() {
        return R.layout.ysf_msg_view_holder_recommend_product;
    }

    @Override
    public void inflateContentView() {
        productContainer = (LinearLayout) findViewById(R.id.ysf_ll_recommend_parent);
        scrollView = (HorizontalScrollView) findViewById(R.id.ysf_hsl_recommend);
    }

    @Override
    public boolean showAvatar() {
        return false;
    }

    @Override
    public final void bindContent() {
        // Emptied first because every bind adds all the cards again.
        productContainer.removeAllViews();

        attachment = (RecommendProductAttachment) message.getAttachment();
        // reset the scroll position only the first time the message is bound
        if (!attachment.isScrollReset()) {
            scrollView.setScrollX(0);
            attachment.markScrollReset();
        }
        // Each card's click handler captures its own final product, so a tap acts on the entry
        // that card shows.
        for (final ProductEntry product : attachment.getProducts()) {
            View view = LayoutInflater.from(context).inflate(R.layout.ysf_item_recommend_product, productContainer, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types other than "url" and "block" match neither branch, so the tap does
                    // nothing.
                    if ("url".equals(product.getType())) {
                        OnMessageItemClickListener listener = UnicornCore.getOptions().onMessageItemClickListener;
                        if (listener != null) {
                            listener.onURLClicked(context, product.getUrl());
                        }
                    } else if ("block".equals(product.getType())) {
                        if (!isMessageValid()) {
                            ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
                            return;
                        }

                        // This local attachment hides the field inside the handler; it is filled
                        // from the product's block data JSON and marked not displayable.
                        final BlockRequestAttachment attachment = new BlockRequestAttachment();
                        attachment.fromJson(product.getBlockData());
                        attachment.setDisplayable(false);

                        // Target, params and command id are copied from the parsed request into a
                        // BotExtra, which is then attached to that same request.
                        BotExtra extra = new BotExtra();
                        extra.setTarget(attachment.getTarget());
                        extra.setParams(attachment.getParams());
                        extra.setCmdId(attachment.getCmdId());
                        attachment.setExtra(extra);

                        // The outer class's message is named explicitly because a local variable
                        // shadows it; its session id addresses the new custom message, sent with
                        // session type Ysf.
                        IMMessage message = MessageBuilder.createCustomMessage(RecommendProductHolder.this.message.getSessionId(), SessionTypeEnum.Ysf, attachment);
                        getAdapter().getMessageProxy().sendMessage(message);
                    }
                }
            });
            new ProductItemHolder(view).bind(product);
            productContainer.addView(view);
        }
        // The change-batch card is added only when there are at least five products and a change
        // action, so four products never get it. Its size is forced to 158 by 245 dp after it is
        // added.
        if (attachment.getProducts().size() >= 5 && attachment.getChangeAction() != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.ysf_item_recommend_change, productContainer, false);
            productContainer.addView(view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = ScreenUtil.dpToPx(158);
            params.height = ScreenUtil.dpToPx(245);
            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isMessageValid()) {
                        ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
                        return;
                    }
                    // The change action's target and params go to sendQuery together with the
                    // localized change-batch text.
                    sendQuery(attachment.getChangeAction().getTarget(), attachment.getChangeAction().getParams(), context.getString(R.string.ysf_change_batch));
                }
            });
        }

    }

    /**
     * Binds one inflated product card: it looks up the image, title and two attribute views once,
     * then fills them for a given product.
     */
    public final class ProductItemHolder {

        private ImageView image;
        private TextView title;
        private TextView attr1;
        private TextView attr2;

        public ProductItemHolder(View contentView) {
            image = contentView.findViewById(R.id.ysf_iv_item_recommend_img);
            title = contentView.findViewById(R.id.ysf_tv_item_recommend_title);
            attr1 = contentView.findViewById(R.id.ysf_tv_item_recommend_attr1);
            attr2 = contentView.findViewById(R.id.ysf_tv_item_recommend_attr2);
        }

        public final void bind(ProductEntry product) {
            // The image is requested at 158 by 158 dp, the same width given to the change-batch
            // card.
            ImageLoaderUtil.displayImageWithSize(product.getImageUrl(), image, ScreenUtil.dpToPx(158), ScreenUtil.dpToPx(158));
            title.setText(product.getTitle());
            attr1.setText(product.getAttr1());
            attr2.setText(product.getAttr2());
        }
    }

}
