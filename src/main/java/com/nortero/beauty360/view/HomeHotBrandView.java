/*
 * Shows a horizontal strip of hot-brand cards. Its sizing, layout manager and image loading match
 * the other home strips. Each item's title string packs several fields that convert splits apart
 * for display and onItemClick splits again to get the id. setData creates the adapter on its first
 * call, even with empty data, and later only swaps lists. Taps are ignored until setOnLogin
 * provides a LoginListener.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.nortero.beauty360.value.HotBrandItem;

import app.util.DisplayUtils;

import java.util.ArrayList;

public class HomeHotBrandView extends LinearLayout {
    public Context context;
    public View rootView = null;
    public RecyclerView recyclerView = null;
    public TextView allButton = null;
    public CommonAdapter<HotBrandItem> adapter;
    public int itemWidth;
    public int itemHeight;
    public LoginListener loginListener = null;


    /**
     * The resize uses the view's current layout params, so width and height must be assigned
     * before this is called.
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

    public HomeHotBrandView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        // Same sizing as the other strips: (screen width - 28 dp) / 2.8 for the width, then
        // 294/296 of that for the height.
        itemWidth = (int) ((DisplayUtils.getScreenWidth(context)- DisplayUtils.dpToPx(28))/2.8f);
        itemHeight = (int) (itemWidth*294.0f/296.0f);
        rootView = LayoutInflater.from(context).inflate(R.layout.lv_home_hot_brand_product, this, true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        allButton = rootView.findViewById(R.id.all);
    }

    /**
     * Sends the id to either the login dialog (type 14) or MaterialDetailActivity, in both cases
     * under "c_id" with the frompage label.
     */
    public final void onItemClick(final HotBrandItem item){
        if(loginListener==null)return;

        String title=item.title;
        // title holds name, price, standard and id separated by '&'
        String[] parts = title.split("&");
        if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 14);
            bundle.putString("c_id", parts[3]);
            bundle.putString("frompage","首页");
            loginListener.showLoginDialog(bundle);
        }else {
            Intent intent = new Intent(context, MaterialDetailActivity.class);
            intent.putExtra("c_id", parts[3]);
            intent.putExtra("frompage", "首页");
            context.startActivity(intent);
        }
    }
    public void setData(ArrayList<HotBrandItem> data){

        // Only the all-button depends on emptiness. Unlike setData in HomeBrandProductView, this
        // method goes on to build or update the adapter even for null or empty data.
        if(data!=null&&data.size()>0){
            allButton.setVisibility(VISIBLE);
        }else {
            allButton.setVisibility(GONE);
        }

        if(adapter==null){
            adapter = new CommonAdapter<HotBrandItem>(getContext(), R.layout.lv_home_hot_brand_item, data) {
                @Override
                public void convert(ViewHolder holder,final HotBrandItem item,int position) {

                    FrescoImageView iv_shop = (FrescoImageView) holder.getView(R.id.iv_icon);
                    iv_shop.getLayoutParams().width = itemWidth;
                    iv_shop.getLayoutParams().height = itemHeight;
                    // Assigning the size before building the controller makes the image decode at
                    // the card's own size.
                    iv_shop.setController(buildDraweeController(iv_shop, item.pic_url));

                    String title = item.title;
                    // The first three fields are shown as they are. For example,
                    // "Cream&¥99&/box&123" shows name Cream, price ¥99 and standard /box.
                    String[] parts = title.split("&");

                    holder.setText(R.id.tv_name, parts[0]);
                    holder.setText(R.id.tv_price, parts[1]);
                    holder.setText(R.id.tv_standard, parts[2]);

                    // The listener is on the item_view child, not the whole card, so only taps
                    // inside that child open the item.
                    holder.getView(R.id.item_view).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(item);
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


    public void setOnAllClick(OnClickListener listener){
        allButton.setOnClickListener(listener);
    }

    public void setOnLogin(LoginListener loginListener){
        this.loginListener = loginListener;
    }
}
