/*
 * RecyclerView adapter (BaseQuickAdapter) for the home page's recommended products, with load-more
 * support through LoadMoreModule; items are bound by ConsumableAdapter.bindView. A tap checks the
 * isLogin preference: a logged-in user goes straight to MaterialDetailActivity, otherwise the
 * product data is handed to the LoginListener so the login dialog can carry it.
 */
package com.nortero.beauty360.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.nortero.beauty360.MaterialDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.value.Consumable;
import com.nortero.beauty360.view.LoginListener;

/**
 * 首页推荐商品，两列瀑布流，上拉加载更多
 */
public class ProductAdapter extends BaseQuickAdapter<Consumable, BaseViewHolder> implements LoadMoreModule {
    /**
     * Stays null until setOnLoginListener is called; while it is null, taps from logged-out users
     * do nothing.
     */
    private LoginListener loginListener = null;

    public ProductAdapter() {
        super(R.layout.lv_home_product_item);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The item view's context is used to start activities, since the adapter keeps
                // none of its own.
                onProductClick(view.getContext(), getItem(position));
            }
        });
    }

    public void setOnLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Consumable consumable) {
        ConsumableAdapter.bindView(holder.itemView, consumable);
    }

    private void onProductClick(Context context, Consumable consumable) {
        // A missing isLogin preference counts as logged out.
        if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
            if (loginListener == null) return;
            // The login bundle uses the key id, while the detail Intent below uses c_id; type 0
            // and frompage travel with it.
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putString("id", consumable.getCs_id());
            bundle.putString("ci_logo", consumable.getCi_logo());
            bundle.putString("frompage", "首页推荐");
            loginListener.showLoginDialog(bundle);
        } else {
            Intent intent = new Intent(context, MaterialDetailActivity.class);
            intent.putExtra("c_id", consumable.getCs_id());
            intent.putExtra("ci_logo", consumable.getCi_logo());
            intent.putExtra("frompage", "首页推荐");
            context.startActivity(intent);
        }
    }
}
