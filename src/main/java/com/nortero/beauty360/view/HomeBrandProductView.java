/*
 * Shows a titled horizontal strip of product cards. The constructor sizes cards from the screen
 * width, inflates the layout and sets a horizontal LinearLayoutManager on the RecyclerView.
 * setData sets the title and creates the adapter on the first non-empty list; later calls swap the
 * data in. Each bound card loads its image through buildDraweeController, and a tap goes to
 * onItemClick. onItemClick does nothing until setOnLogin has supplied a LoginListener.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nortero.beauty360.MaterialDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.recyclerview.CommonAdapter;
import com.nortero.beauty360.recyclerview.ViewHolder;
import com.nortero.beauty360.value.Consumable;

import app.util.DisplayUtils;

import java.util.ArrayList;

public class HomeBrandProductView extends LinearLayout {
    public Context context;
    public View rootView = null;
    public RecyclerView recyclerView = null;
    public TextView allButton = null;
    public CommonAdapter adapter;
    public TextView titleView = null;
    /**
     * Card image size in pixels, computed once in the constructor and applied to every image in
     * convert.
     */
    public int itemWidth;
    public int itemHeight;
    public LoginListener loginListener = null;
    public HomeBrandProductView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        // Screen width minus 28 dp, divided by 2.8, so about 2.8 cards fit across. For example, on
        // a 1080 px screen where dpToPx(28) gives 84: (1080 - 84) / 2.8 = 355.7, truncated to 355.
        itemWidth = (int) ((DisplayUtils.getScreenWidth(context)- DisplayUtils.dpToPx(28))/2.8);
        // Keeps the 296:294 width-to-height ratio. For example, 355 * 294 / 296 = 352.6, truncated
        // to 352.
        itemHeight = (int) (itemWidth*294.0f/296.0f);
        rootView = LayoutInflater.from(context).inflate(R.layout.lv_home_brand_product, this, true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        titleView = rootView.findViewById(R.id.tt);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        allButton = rootView.findViewById(R.id.all);
    }

    /**
     * The decode is resized to the view's layout-param width and height, so those must be set
     * before calling; convert sets them just before. Passing the old controller lets a recycled
     * view reuse its controller instead of making a new one.
     */
    public final DraweeController buildDraweeController(DraweeView simpleDraweeView,String url) {
        Uri uri = Uri.parse(url);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(simpleDraweeView.getLayoutParams().width, simpleDraweeView.getLayoutParams().height))
                .build();
        return Fresco.newDraweeControllerBuilder()
                .setOldController(simpleDraweeView.getController())
                .setImageRequest(imageRequest)
                .setCallerContext(uri)
                .build();
    }

    public void setData(String title,ArrayList<Consumable> data){
        titleView.setText(title);
        // On null or empty input, the all-button is hidden. An existing adapter gets the empty
        // data and a refresh, so old cards disappear. With no adapter yet, the method returns
        // without creating one, so an adapter exists only after a non-empty list arrives.
        if(data==null||data.size()<=0){
            allButton.setVisibility(GONE);
            if(adapter!=null){
                adapter.setData(data);
                adapter.notifyDataSetChanged();
            }
            return;
        }else {
            allButton.setVisibility(VISIBLE);
        }
        if(adapter==null){
            adapter = new CommonAdapter<Consumable>(getContext(), R.layout.lv_home_product_item, data) {
                @Override
                public void convert(ViewHolder holder, final Consumable consumable, int position) {
                    TextView intro = (TextView) holder.getView(R.id.intro);
                    TextView tv_old_price = (TextView) holder.getView(R.id.tv_old_price);
                    ImageView iv_is_dis = (ImageView) holder.getView(R.id.iv_is_dis);
                    FrescoImageView ivshop = (FrescoImageView) holder.getView(R.id.iv_icon);
                    ivshop.getLayoutParams().width = itemWidth;
                    ivshop.getLayoutParams().height = itemHeight;
                    // A null logo leaves the image INVISIBLE rather than GONE, so the card keeps
                    // its size.
                    if (consumable.getCi_logo()==null){
                        ivshop.setVisibility(INVISIBLE);
                    }else {
                        ivshop.setController(buildDraweeController(ivshop,consumable.getCi_logo()));
                        ivshop.setVisibility(VISIBLE);
                    }
                    ImageView iv_boss = (ImageView) holder.getView(R.id.iv_boss);
                    LinearLayout ll_show_price1 = holder.getView(R.id.ll_show_price1);
                    holder.setText(R.id.tv_standard, "/" + consumable.getCs_standard());
                    // setFlags replaces every paint flag, so anti-aliasing is set again together
                    // with the strike-through.
                    tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    tv_old_price.setText("￥" + consumable.getCs_mkprice());
                    holder.setText(R.id.tv_price, "￥" + consumable.getCs_price());
                    holder.setText(R.id.tv_name, consumable.getCs_name());
                    if (TextUtils.isEmpty(consumable.getCs_introduce())) {
                        intro.setVisibility(GONE);
                    } else {
                        intro.setVisibility(View.VISIBLE);
                        intro.setText(consumable.getCs_introduce());
                    }

                    // The showprice value picks the price layout. With "1", the price row and old
                    // price are hidden and both icons are shown. With "0", the price row and old
                    // price are shown and both icons are hidden. With any other value, including
                    // null, the price row, old price and iv_is_dis are shown and iv_boss is
                    // hidden.
                    if ("1".equals(consumable.getShowprice())) {
                        ll_show_price1.setVisibility(View.GONE);
                        iv_boss.setVisibility(View.VISIBLE);
                        iv_is_dis.setVisibility(View.VISIBLE);
                        tv_old_price.setVisibility(View.GONE);
                    } else if ("0".equals(consumable.getShowprice())) {
                        ll_show_price1.setVisibility(View.VISIBLE);
                        iv_boss.setVisibility(View.GONE);
                        iv_is_dis.setVisibility(View.GONE);
                        tv_old_price.setVisibility(View.VISIBLE);
                    } else {
                        ll_show_price1.setVisibility(View.VISIBLE);
                        iv_boss.setVisibility(View.GONE);
                        tv_old_price.setVisibility(View.VISIBLE);
                        iv_is_dis.setVisibility(View.VISIBLE);
                    }
                    // A new listener is set on every bind, replacing the old one, so a recycled
                    // card always opens the consumable it now shows.
                    holder.getConvertView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(consumable);
                        }
                    });
                }
            };
            recyclerView.setAdapter(adapter);
        }else {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Without a listener the tap is ignored. If the shared preference isLogin is false, a bundle
     * with type 12 and the item id under "id" goes to showLoginDialog. Otherwise
     * MaterialDetailActivity is opened with the id under "c_id", the logo URL and a fixed frompage
     * label.
     */
    public final void onItemClick(Consumable consumable){
        if(loginListener==null)return;

        if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 12);
            bundle.putString("id", consumable.getCs_id());
            loginListener.showLoginDialog(bundle);
        }else {
            Intent intent = new Intent(context, MaterialDetailActivity.class);
            intent.putExtra("c_id", consumable.getCs_id());
            intent.putExtra("ci_logo", consumable.getCi_logo());
            intent.putExtra("frompage", "院装频道");
            context.startActivity(intent);
        }

    }

    /**
     * Forwards the listener to the all-button, which setData shows only when the list is
     * non-empty.
     */
    public void setOnAllClick(OnClickListener listener){
        allButton.setOnClickListener(listener);
    }

    public void setOnLogin(LoginListener loginListener){
        this.loginListener = loginListener;
    }
}
