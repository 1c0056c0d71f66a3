/*
 * Hosts a two-tab pager: tab 0 is a WebPageFragment that loads a feed URL carrying the current
 * user id, and tab 1 is a BrandFragment. initView builds both child fragments and stores them in
 * fragments in tab order. It then hands them to MyPagerAdapter, whose titles array supplies the
 * tab labels and the page count. A shared back_top button is hidden when tab 0 is selected and
 * shown for other tabs, and a click on it asks the current tab's fragment to scroll to its top.
 */
package com.nortero.beauty360.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortero.beauty360.R;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.base.BaseFragment;
import com.nortero.beauty360.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import com.nortero.beauty360.base.ContentView;

/**
 * 生意经页面
 */

@ContentView(contentViewId = R.layout.beauty_products_fragment, isShowTitle = true)
public class BeautyProductsFragment extends BaseFragment {
    public PagerSlidingTabStrip tabStrip = null;
    public ViewPager viewPager = null;
    /**
     * Index order must match titles in MyPagerAdapter, because getItem returns
     * fragments.get(position): element 0 is labelled titles[0] and element 1 titles[1].
     */
    public List<Fragment> fragments = new ArrayList<>();
    public WebPageFragment webPageFragment;
    public BrandFragment brandFragment = null;

    @Override
    public void initView() {
        trackPage("home");
        findView(R.id.back_top).setOnClickListener(this);
        brandFragment = new BrandFragment();
        webPageFragment= new WebPageFragment();
        // The user id is read once here and built into the URL argument of the web page fragment.
        String url = "https://feed.cosmetics.example/feeds?userId=" + MyApplication.getCurrentUserId();
        Bundle bundle = new Bundle();
        bundle.putString("titleBar", "");
        bundle.putString("url", url);
        // Arguments must be set before the fragment is attached, so the bundle is filled and
        // attached before the fragment enters the pager; titleBar is passed empty.
        webPageFragment.setArguments(bundle);
        fragments.add(webPageFragment);
        fragments.add(brandFragment);
        tabStrip = (PagerSlidingTabStrip) findView(R.id.tabs);
        viewPager = (ViewPager) findView(R.id.homePager);
        // The child fragment manager is used because these pages are nested inside this fragment.
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.white));
        tabStrip.setTextSize(18);
        // Registered through the tab strip; only onPageSelected acts, the other two callbacks are
        // empty.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: swiping to tab 1 makes back_top visible, and returning to tab 0 hides
                // it again.
                if (position == 0) {
                    findView(R.id.back_top).setVisibility(View.INVISIBLE);
                } else {
                    findView(R.id.back_top).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        public final String[] titles = {"生意经", "品牌专场"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_top:
                // Routes by the pager's current tab: index 0 goes to the web page fragment and any
                // other index goes to brandFragment, which covers the two tabs built here.
                if (viewPager.getCurrentItem() == 0) {
                    webPageFragment.backToTop();
                } else {
                    brandFragment.scrollToTop();
                }
                break;
        }
    }

}
