package com.nortero.beauty360.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppHelper;

import com.android.volley.RequestQueue;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.nortero.beauty360.BaseActivity;
import com.nortero.beauty360.ConnectUsActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.base.BaseFragment;
import com.nortero.beauty360.event.MainEvent;
import com.nortero.beauty360.event.RefreshHomeDataEvent;
import com.nortero.beauty360.event.ShowInputMethodEvent;
import com.nortero.beauty360.view.ItemSelectListener;
import com.nortero.beauty360.view.LoginListener;
import com.nortero.beauty360.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.nortero.beauty360.net.volley.VolleyHelper;
import com.nortero.beauty360.base.ContentView;

/**
 * 首页
 */
@ContentView(contentViewId = R.layout.main_home_fragment, isShowTitle = true)
public class Main_HomeFragment extends BaseFragment implements LoginListener, ItemSelectListener, UnreadCountChangeListener {
    public RequestQueue requestQueue = null;
    public PagerSlidingTabStrip tabStrip = null;
    public ViewPager viewPager = null;

    public List<HomePageFragment> pageFragments = new ArrayList<>();


    @Override
    public void initView() {
        BaseActivity.trackPage("home");
        requestQueue = VolleyHelper.getRequestQueue(getActivity());
        requestQueue.getCache().clear();

        findView(R.id.btn_phone).setOnClickListener(this);
        findView(R.id.back_top).setOnClickListener(this);
        findView(R.id.service).setOnClickListener(this);
        findView(R.id.haocai_search).setOnClickListener(this);

        HomeRecommendFragment homeRecommendFragment = new HomeRecommendFragment();
        homeRecommendFragment.setCategoryListener(this);
        homeRecommendFragment.setLoginListener(this);

        pageFragments.add(homeRecommendFragment);
        HomeNewPageFragment homeNewFragment = new HomeNewPageFragment();
        homeNewFragment.setLoginListener(this);
        pageFragments.add(homeNewFragment);

        tabStrip = (PagerSlidingTabStrip) findView(R.id.tabs);

        viewPager = (ViewPager) findView(R.id.homePager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        tabStrip.setViewPager(viewPager);

        tabStrip.setIndicatorColor(getResources().getColor(R.color.title_bg));
        tabStrip.setTextSize(16);

        //设置七鱼未读数提醒
        AppHelper.registerUnreadListener(this);
        updateUnreadBadge(Unicorn.getUnreadCount());
        EventBus.getDefault().register(this);
    }

    public void updateUnreadBadge(int count) {
        if (count > 0) {
            findView(R.id.red_point).setVisibility(View.VISIBLE);
            ((TextView)findView(R.id.red_point)).setText(String.valueOf(count));
        } else {
            findView(R.id.red_point).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone:
                // 电话服务
            case R.id.service:
                startActivity(new Intent(getActivity(), ConnectUsActivity.class));
                break;
            case R.id.haocai_search:
                // 显示分类item
                EventBus.getDefault().post(new MainEvent("RADIO_CATEGORY_FORM_HOME"));
                EventBus.getDefault()
                       .post(new ShowInputMethodEvent());
                break;
            case R.id.back_top:
                pageFragments.get(viewPager.getCurrentItem()).scrollToTop();
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoginDialog(Bundle bundle) {
        LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        if (bundle != null) {
            loginDialogFragment.setArguments(bundle);
        }
        loginDialogFragment.show(getChildFragmentManager(), "showLoginDialog");
    }

    @Override
    public void onItemSelected(int position) {
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > position) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHomeData(RefreshHomeDataEvent event) {
        for (int i = 0; i < pageFragments.size(); i++) {
            pageFragments.get(i).refreshData();
        }
    }

    @Override
    public void onUnreadCountChange(int count) {
        updateUnreadBadge(count);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabColorProvider {

        public final String[] titles = {"精品推荐", "最新上架"};
        public final int[] normalIcons = new int[]{
            R.drawable.ic_home_tab_recomend_n, R.drawable.ic_home_tab_new_n
        };
        public final int[] selectedIcons = new int[]{
            R.drawable.ic_home_tab_recomend_p, R.drawable.ic_home_tab_new_p
        };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getPageIcon(int index) {
            if (viewPager.getCurrentItem() == index) {
                return selectedIcons[index];
            } else {
                return normalIcons[index];
            }
        }

        @Override
        public int getIndicatorColor(int position) {
            if (viewPager.getCurrentItem() == position) {
                return 0xFFF94E7B;
            } else {
                return 0xFF666666;
            }
        }
    }
}
