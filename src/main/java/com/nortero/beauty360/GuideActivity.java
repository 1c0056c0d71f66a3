/*
 * Shows a four-page introduction with a row of dot indicators, which can only be left through the
 * start button on the last page because the back key is swallowed. onCreate builds the pager in
 * initView before initPoints fills pointViews, and onPageSelected then indexes that array, so the
 * dot count must match the four pages. currentPage records which dot is highlighted so the next
 * page change can clear it.
 */
package com.nortero.beauty360;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.nortero.beauty360.adapter.ViewPagerAdapter;
import com.nortero.beauty360.application.MyApplication;

import app.util.DisplayUtils;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {
    public ViewPagerAdapter pagerAdapter;
    public ArrayList<View> pageViews;
    public View guideView1, guideView2, guideView3, guideView4;
    public ImageView startButton;
    public ViewPager viewPager;

    /**
     * 底部小圆点
     */
    public ViewGroup pointContainer;
    /**
     * 装载小圆点的数组
     */
    public ImageView pointViews[] = null;
    /**
     * Starts at 0 to match initPoints, which creates dot 0 already selected.
     */
    public int currentPage = 0;

    public final void initView() {
        pointContainer = (ViewGroup) findViewById(R.id.iv_image);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        guideView1 = layoutInflater.inflate(R.layout.guide_view01, null);
        guideView2 = layoutInflater.inflate(R.layout.guide_view02, null);
        guideView3 = layoutInflater.inflate(R.layout.guide_view03, null);
        guideView4 = layoutInflater.inflate(R.layout.guide_view04, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageViews = new ArrayList<View>();
        pageViews.add(guideView1);
        pageViews.add(guideView2);
        pageViews.add(guideView3);
        pageViews.add(guideView4);
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // The start button lives in the fourth page's inflated layout, so it is looked up there
        // rather than in the activity layout.
        startButton = (ImageView) guideView4.findViewById(R.id.startBtn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        initView();
        initPoints();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes back, so the guide cannot be dismissed this way.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 3 is the last page; the dot row is hidden there and shown on every other page.
        if (position == 3) {
            pointContainer.setVisibility(View.GONE);
        } else {
            pointContainer.setVisibility(View.VISIBLE);
        }
        // Moves the highlight: going from page 1 to page 2 unselects pointViews[1], then selects
        // pointViews[2].
        pointViews[currentPage]
                .setImageResource(R.drawable.ic_guide_point_unselected);
        currentPage = position;
        pointViews[position]
                .setImageResource(R.drawable.ic_guide_point_selected);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 填充底部小圆点装载容器
     */
    public final void initPoints() {

        // Four dots for the four pages; dot 0 starts selected and the rest unselected.
        pointViews = new ImageView[4];

        //根据引导页数量去填充
        for (int i = 0; i < 4; i++) {
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pointViews[i] = new ImageView(MyApplication.getContext());
            if (i == 0) {
                pointViews[i].setImageResource(R.drawable.ic_guide_point_selected);
            } else {
                pointViews[i].setImageResource(R.drawable.ic_guide_point_unselected);
            }
            if (i != 0) {
                // Each dot after the first gets a 38 dp left margin, spacing the row evenly.
                params.setMargins(DisplayUtils.dpToPx(38.0F), 0, 0, 0);
            }
            pointContainer.addView(pointViews[i], params);
        }
    }
}
