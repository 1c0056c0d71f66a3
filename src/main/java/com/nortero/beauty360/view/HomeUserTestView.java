/*
 * Shows a horizontal strip of user test cards with a title and an "all" button. The constructor
 * works out the card size from the screen width and inflates the layout into this view.
 * showUserTests sets the title; for a non-empty list it shows the button and either creates the
 * adapter on the first call or swaps its data on later calls. Each image loads through a Fresco
 * controller resized to its view's layout size. A tap opens the detail screen when the user is
 * logged in, or hands a Bundle to the LoginListener; with no listener set, taps do nothing.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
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
import com.nortero.beauty360.value.UserTestItem;

import app.util.DisplayUtils;

import java.util.ArrayList;

public class HomeUserTestView extends LinearLayout {
    private View root = null;
    private RecyclerView recyclerView = null;
    private TextView allButton = null;
    private TextView titleView = null;
    private Context context = null;
    private LoginListener onLoginListener = null;
    private CommonAdapter adapter = null;
    private int itemWidth;
    private int itemHeight;

    public HomeUserTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Example: a 1080px screen at density 3 gives 1080 - 84 = 996, so itemWidth = (int)(996 /
        // 2.8) = 355 and itemHeight = (int)(294 * 355 / 296) = 352, which keeps about 2.8 cards
        // across the width minus 28dp.
        double mWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(28);
        itemWidth = (int)(mWidth / 2.8);
        itemHeight = (int)(294f *itemWidth/296f);

        // With attachToRoot true, inflate returns this view, so root and this are the same object.
        root = LayoutInflater.from(context).inflate(R.layout.lv_home_brand_product,this,true);
        recyclerView = root.findViewById(R.id.recyclerview);
        titleView = root.findViewById(R.id.tt);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        allButton = root.findViewById(R.id.all);
    }

    public void setOnLogin(LoginListener onLogin){
        this.onLoginListener = onLogin;
    }
    /**
     * Sets the listener straight on the button; showUserTests controls whether the button is
     * visible.
     */
    public void setOnAllClick(OnClickListener onClickListener){
        allButton.setOnClickListener(onClickListener);
    }

    public void showUserTests(String title, ArrayList<UserTestItem> userTests){
        titleView.setText(title);
        // A null or empty list only hides the "all" button; the adapter is left alone, so cards
        // from an earlier call stay on screen.
        if (userTests != null && userTests.size() > 0) {
            allButton.setVisibility(VISIBLE);
            // The adapter is created once with the first list; later calls reuse it through
            // setData and a full notifyDataSetChanged rebind.
            if (adapter == null) {
                adapter = new CommonAdapter<UserTestItem>(getContext(), R.layout.user_test_item, userTests) {
                    @Override
                    public void convert(ViewHolder holder, final UserTestItem item, int position) {
                        // Forces every card to the width computed in the constructor, whatever the
                        // item layout declares.
                        holder.getConvertView().getLayoutParams().width = itemWidth;
                        holder.setText(R.id.eva, item.cs_title);
                        if (TextUtils.isEmpty(item.cs_name)) {
                            holder.getView(R.id.tag).setVisibility(GONE);
                        } else {
                            holder.getView(R.id.tag).setVisibility(VISIBLE);
                            holder.setText(R.id.tag, item.cs_name);
                        }
                        final FrescoImageView logoView = (FrescoImageView) holder.getView(R.id.iv_icon);
                        FrescoImageView userPhoto = (FrescoImageView) holder.getView(R.id.user_photo);

                        // These sizes must be set before buildController, which reads the layout
                        // params to size its resize options.
                        logoView.getLayoutParams().width = itemWidth;
                        logoView.getLayoutParams().height = itemHeight;

                        // INVISIBLE keeps the logo's space in the layout, so cards without a logo
                        // keep the same shape.
                        if(item.cs_logo == null) {
                            logoView.setVisibility(INVISIBLE);
                        }else {
                            logoView.setController(buildController(logoView, item.cs_logo));
                            logoView.setVisibility(VISIBLE);
                        }
                        if(TextUtils.isEmpty(item.user_image)){
                            userPhoto.setImageURI("res://com.nortero.beauty360/" + R.drawable.ic_default_avatar);
                        }else {
                            userPhoto.setController(buildController(userPhoto, item.user_image));
                        }

                        holder.setText(R.id.user_name, item.user_nickname);
                        holder.setText(R.id.ce_star,item.ce_star);

                        // A new listener is set on every bind, capturing this position's item so
                        // that a recycled view opens the right entry.
                        holder.getConvertView().setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openDetail(item);
                            }
                        });
                    }

                };
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(userTests);
                adapter.notifyDataSetChanged();
            }
        }else{
            allButton.setVisibility(GONE);
        }
    }

    /**
     * Parses the URI and asks Fresco to decode at the view's current layout width and height.
     * setOldController lets Fresco reuse the view's existing controller, and the URI doubles as
     * the caller context.
     */
    private DraweeController buildController(DraweeView view, String uri){
        final Uri u = Uri.parse(uri);
        ImageRequest imageRequest = ImageRequestBuilder.
                newBuilderWithSource(u)
                .setResizeOptions(new ResizeOptions(view.getLayoutParams().width, view.getLayoutParams().height))
                .build();

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(imageRequest)
                .setCallerContext(u);

        return controllerBuilder.build();
    }

    private void openDetail(final UserTestItem item){
        // With no LoginListener set, the tap is ignored even for a logged-in user.
        if(onLoginListener == null){
            return;
        }
        if(MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {//判断用户是否已经登录
            Intent mIntent = new Intent(context,MaterialDetailActivity.class);
            mIntent.putExtra("c_id", item.cs_id);
            mIntent.putExtra("ci_logo", item.cs_logo);
            mIntent.putExtra("frompage", "用户评测");
            context.startActivity(mIntent);
        }else{//如果用户还没有登录,跳转登录页面
            Bundle extras = new Bundle();
            // The login bundle carries only the integer type 12 and the item id; logo and source
            // page are passed only on the direct path.
            extras.putInt("type", 12);
            extras.putString("id", item.cs_id);
            onLoginListener.showLoginDialog(extras);
        }
    }
}
