/*
 * An ad pager that moves forward on its own. setData copies the ads into advs, rebuilds every page
 * through the inner PagerAdapter, and restarts a 3-second timer that advances one page, wrapping
 * at the end. Each page is an image whose tap builds a jump bundle: a product when the ad has no
 * URL, a web page when it does. The bundle opens directly when logged in, or goes to the
 * LoginListener otherwise. Attaching to a window restarts the timer and detaching stops it.
 */
package com.nortero.beauty360.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.nortero.beauty360.R;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.value.HomeAdv;

import app.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页顶部广告轮播，每3秒翻一页
 */
public class BannerView extends ViewPager {
    /**
     * The adapter's only data. It is cleared and refilled in place, never replaced, so the
     * adapter's reference stays valid.
     */
    private final List<HomeAdv> advs = new ArrayList<HomeAdv>();
    private LoginListener loginListener = null;
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // With zero or one ad nothing moves, but the timer keeps rescheduling itself. Example:
            // with 3 ads on page 2, (2 + 1) % 3 = 0 returns to the first ad.
            if (advs.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % advs.size(), true);
            }
            // Reposts itself, so it keeps running every 3000 ms until removeCallbacks cancels it.
            postDelayed(this, 3000);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is set once here; setData only notifies it.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return advs.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                final HomeAdv adv = advs.get(position);
                // Each instantiation makes a new image view, and destroyItem removes it from the
                // container, so no views are reused.
                FrescoImageView imageView = new FrescoImageView(getContext());
                imageView.getHierarchy().setPlaceholderImage(R.drawable.gray_bg_default);
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                imageView.setImageURI(adv.getCs_adv_image());
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdvClick(adv);
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so new ads
                // replace the old images even at the same positions.
                return POSITION_NONE;
            }
        });
    }

    public void setData(ArrayList<HomeAdv> advList, LoginListener loginListener) {
        this.loginListener = loginListener;
        advs.clear();
        if (advList != null) {
            advs.addAll(advList);
        }
        // ViewPager checks its page count against the adapter, so it has to be notified right
        // after advs changes.
        getAdapter().notifyDataSetChanged();
        setVisibility(advs.isEmpty() ? GONE : VISIBLE);
        // Removing before posting keeps repeated setData calls from stacking several timers.
        removeCallbacks(autoScroll);
        postDelayed(autoScroll, 3000);
    }

    /**
     * 有链接的广告打开网页，否则打开对应商品；未登录先登录
     */
    private void onAdvClick(HomeAdv adv) {
        Bundle bundle = new Bundle();
        // An empty or null URL gives type 0 with the product id. Anything else gives type 15 with
        // the URL. When logged out and no listener was set, the tap does nothing.
        if (TextUtils.isEmpty(adv.getCs_adv_url())) {
            bundle.putInt("type", 0);
            bundle.putString("id", adv.getCs_id());
            bundle.putString("frompage", "首页广告");
        } else {
            bundle.putInt("type", 15);
            bundle.putString("url", adv.getCs_adv_url());
        }
        if (MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
            AppHelper.handleNotificationJump(getContext(), bundle);
        } else if (loginListener != null) {
            loginListener.showLoginDialog(bundle);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any pending run first, so a setData that already posted the timer is not doubled
        // when the view attaches.
        removeCallbacks(autoScroll);
        postDelayed(autoScroll, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer before detaching, so the runnable does not keep reposting on a view that
        // is no longer shown.
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
