/*
 * Shows a titled horizontal strip of video cards that open a web page when tapped. The constructor
 * sizes cards from the screen width and makes the RecyclerView tall enough for the image plus a
 * title row. setData sets the title, creates the adapter on its first call and only swaps data
 * after that. A tap goes through onItemClick, which needs a LoginListener from setOnLogin and a
 * logged-in state to open WebPageActivity.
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
import com.nortero.beauty360.R;
import com.nortero.beauty360.WebPageActivity;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.recyclerview.CommonAdapter;
import com.nortero.beauty360.recyclerview.ViewHolder;
import com.nortero.beauty360.value.HomeVideoItem;

import app.util.DisplayUtils;

import java.util.List;

public class HomeNewVideoView extends LinearLayout {
    public Context context;
    public View rootView = null;
    public RecyclerView recyclerView = null;
    public TextView allButton = null;
    public CommonAdapter<HomeVideoItem> adapter;
    public int itemWidth;
    public int itemHeight;
    public LoginListener loginListener = null;
    public TextView titleView;

    public HomeNewVideoView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        // For example, on a 1080 px screen where dpToPx(28) gives 84: (1080 - 84) / 2.8 = 355
        // wide, and 355 * 294 / 296 = 352 high.
        itemWidth = (int) ((DisplayUtils.getScreenWidth(context)- DisplayUtils.dpToPx(28))/2.8f);
        itemHeight = (int) (itemWidth*294.0f/296.0f);
        rootView = LayoutInflater.from(context).inflate(R.layout.lv_home_video_view, this, true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        titleView = rootView.findViewById(R.id.tt);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The list height is the image height plus 55 dp for the text below it. For example, 352 +
        // 165 = 517 px where 1 dp is 3 px.
        recyclerView.getLayoutParams().height = itemHeight+DisplayUtils.dpToPx(55);
        allButton = rootView.findViewById(R.id.all);
    }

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


    /**
     * The title and URL go into the bundle first, so the same bundle reaches either the login
     * dialog or the page.
     */
    public final void onItemClick(HomeVideoItem item){
        if(loginListener==null)return;
        Bundle bundle = new Bundle();
        bundle.putString("titleBar", item.title);
        bundle.putString("url", item.link);
        Intent intent = new Intent(context,WebPageActivity.class);
        // When not logged in, the method returns after handing the bundle to the dialog with type
        // 15. can_share is never added and no activity starts.
        if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
            bundle.putInt("type", 15);
            loginListener.showLoginDialog(bundle);
            return;
        }
        bundle.putBoolean("can_share",true);// 为bundle添加一个参数
        intent.putExtras(bundle);// 为intent添加bundle
        context.startActivity(intent);
    }
    /**
     * Unlike HomeBrandProductView, this method builds or updates the adapter even when data is
     * null or empty; only the all-button visibility depends on that.
     */
    public void setData(String title, List<HomeVideoItem> data){
        titleView.setText(title);
        if(data!=null&&data.size()>0){
            allButton.setVisibility(VISIBLE);
        }else{
            allButton.setVisibility(GONE);
        }

        if(adapter==null){
            adapter = new CommonAdapter<HomeVideoItem>(getContext(), R.layout.lv_home_video_item, data) {
                @Override
                public void convert(ViewHolder holder, final HomeVideoItem item, int position) {
                    FrescoImageView iv_shop = (FrescoImageView) holder.getView(R.id.iv_icon);
                    iv_shop.getLayoutParams().width = itemWidth;
                    iv_shop.getLayoutParams().height = itemHeight;
                    // Width and height are set just above because the controller's resize reads
                    // them from the layout params.
                    iv_shop.setController(buildDraweeController(iv_shop,item.img));
                    holder.setText(R.id.tv_name, item.title);
                    holder.getConvertView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(item);
                        }
                    });
                    // The card's own width is forced to the image width so text under the image
                    // cannot widen it.
                    holder.getConvertView().getLayoutParams().width = itemWidth;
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
    public void setOnLogin(LoginListener listener){
        this.loginListener = listener;
    }
}
