package com.nortero.beauty360;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.HomePageFragment;
import com.nortero.beauty360.fragment.MyBuyListFragment;
import com.nortero.beauty360.fragment.OrderFragment;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.nortero.beauty360.view.PagerSlidingTabStrip;

import app.util.AppHelper;
import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows three tabs (frequently bought, paid orders, unpaid orders), a cart count badge and a
 * customer-service unread badge. The position in fragments is also the pager position.
 */
public class MyBuyListActivity extends BaseActivity implements View.OnClickListener, UnreadCountChangeListener {

    public TextView titleView = null;
    public TextView cartNumView = null;
    public PagerSlidingTabStrip tabStrip = null;
    public ViewPager viewPager = null;
    /**
     * Order must match MyPagerAdapter.titles. back_top uses the current pager index to pick the
     * fragment to scroll.
     */
    public List<HomePageFragment> fragments;
    public RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_buy_list_activity);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetched on every resume so the badge reflects cart changes made while another screen
        // was in front.
        loadCartCount();
    }

    public final void initView() {

        findViewById(R.id.service).setOnClickListener(this);
        findViewById(R.id.back_top).setOnClickListener(this);

        fragments = new ArrayList<>();
        MyBuyListFragment buyListFragment = new MyBuyListFragment();
        fragments.add(buyListFragment);


        OrderFragment paidFragment = new OrderFragment();
        Bundle paidBundle = new Bundle();
        // Tab at position 1 shows paid orders (type 1). The unpaid tab below uses type 0.
        paidBundle.putInt("type", 1);
        paidFragment.setArguments(paidBundle);
        fragments.add(paidFragment);

        OrderFragment unpaidFragment = new OrderFragment();
        Bundle unpaidBundle = new Bundle();
        unpaidBundle.putInt("type", 0);
        unpaidFragment.setArguments(unpaidBundle);
        fragments.add(unpaidFragment);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every page alive once created, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.title_bg));
        tabStrip.setTextSize(16);

        // Must be assigned before onResume, because loadCartCount adds to this queue.
        requestQueue = VolleyHelper.getRequestQueue(this);

        View headerView = View.inflate(this, R.layout.my_buy_head_view, null);
        headerView.findViewById(R.id.look_more).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.home_new_my_buy_list);


        cartNumView = (TextView) findViewById(R.id.tv_cart_num);

        findViewById(R.id.btn_2cart_layout).setOnClickListener(this);

        // The listener only reports later changes. The direct call below shows unread messages
        // that already exist at registration.
        AppHelper.registerUnreadListener(this);
        updateRedPoint(Unicorn.getUnreadCount());
    }

    @Override
    public void onUnreadCountChange(int count) {
        updateRedPoint(count);
    }

    public void updateRedPoint(int count) {

        // Zero or negative hides the badge. INVISIBLE keeps its layout space, so nearby views do
        // not shift.
        if (count > 0) {
            findViewById(R.id.red_point).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.red_point)).setText(String.valueOf(count));
        } else {
            findViewById(R.id.red_point).setVisibility(View.INVISIBLE);
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabColorProvider {

        public final String[] titles = new String[]{"常购商品", "已付款", "未付款"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // The selected tab's title gets the highlight color.
        @Override
        public int getTextColor(int position) {
            return viewPager.getCurrentItem() == position ? 0xFFF94E7B : 0xFF666666;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_2cart_layout:
                Intent intent = new Intent(MyBuyListActivity.this, Main_CartActivity.class);
                intent.putExtra("isFromHaoCai", true);
                startActivity(intent);
                break;

            case R.id.service:

                Intent serviceIntent = new Intent(this,ConnectUsActivity.class);
                startActivity(serviceIntent);
                break;
            case R.id.back_top:
                // Relies on fragments being in pager order. All three types share scrollToTop
                // through HomePageFragment.
                fragments.get(viewPager.getCurrentItem()).scrollToTop();
                break;
            case R.id.look_more:

                Intent intent2 = new Intent(MyBuyListActivity.this, LastBuyListActivity.class);
                startActivity(intent2);
                break;
        }
    }

    public final void loadCartCount() {

        StringBuilder builder = new StringBuilder();
        // The current user id is the last path segment.
        builder.append("https://shop.example/app/ws/mhv2/myshopcount/").append(MyApplication.getCurrentUserId());

        JSONObject obj = new JSONObject();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.toString(), obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.e("CART_COUNT", response.toString());
                // Code 0 means success. Any other code shows the server's msg and leaves the badge
                // as it was.
                if (response.optInt("code") == 0) {

                    int count = response.optJSONObject("data").optInt("count");
                    if (count > 0) {
                        cartNumView.setText("" + count);
                        cartNumView.setVisibility(View.VISIBLE);
                    } else {
                        // A zero count removes the badge entirely, unlike the red point, which
                        // stays INVISIBLE.
                        cartNumView.setVisibility(View.GONE);
                    }
                } else {

                    ToastUtil.show(context, response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(context, R.string.networkerror);
                // On network failure the badge is hidden rather than left showing an old count.
                cartNumView.setVisibility(View.GONE);
            }
        });

        requestQueue.add(request);
    }
}
