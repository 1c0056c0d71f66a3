package com.nortero.beauty360;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortero.beauty360.base.BaseFragment;
import com.nortero.beauty360.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs of comments: items awaiting a review first, then items already reviewed.
 */
public class MyCommentActivity extends BaseActivity {

    public PagerSlidingTabStrip tabStrip = null;
    public ViewPager viewPager = null;
    /**
     * Order must match MyPagerAdapter.titles; getItem returns fragments by pager position.
     */
    public final List<BaseFragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list_activity);
        initView();
    }

    public final void initView() {
        fragments.add(CommentListFragment.newInstance());
        fragments.add(CommentedListFragment.newInstance());
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only two pages, this keeps both alive, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.title_bg));
        tabStrip.setTextSize(16);
    }


    @Override
    public int getTitleResId() {
        return R.string.my_comment;
    }

    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabColorProvider {

        public final String[] titles = new String[]{"待评测", "已评测"};

        public MyPagerAdapter(FragmentManager fm) {
            // Only the visible fragment reaches RESUMED; the other is held at STARTED. Work done
            // in a fragment's onResume therefore runs when its tab is selected, not when it is
            // preloaded.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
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
}
