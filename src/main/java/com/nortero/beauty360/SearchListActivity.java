/*
 * Shows search results in three tabs sorted by sales, price and evaluation, each a
 * SearchListFragment built with the same class id, type and keyword. The fragments list is shared
 * by the pager adapter, the keyboard search action and the back-to-top button. A new keyword from
 * the search box is pushed to every fragment through updateFragmentKey. Because instantiateItem
 * writes restored fragments back into the list, searches and scrolling reach the pages actually on
 * screen.
 */
package com.nortero.beauty360;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortero.beauty360.fragment.SearchListFragment;
import com.nortero.beauty360.view.PagerSlidingTabStrip;

import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表
 *
 * */
public class SearchListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These defaults are replaced in onCreate by intent extras, which can be null when the
	 * launcher omits them.
	 */
	public String classId = "";
	public String key = "";
	public String type="";

	public EditText searchInput;
	public PagerSlidingTabStrip tabStrip = null;
	public ViewPager viewPager = null;
	public List<SearchListFragment> fragments = new ArrayList<SearchListFragment>();

	/**
	 * Handles only the search action from the search box. It stores the new key, refreshes all
	 * tabs and hides the keyboard, returning true to consume the event; anything else returns
	 * false for default handling.
	 */
	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (v.getId()) {
				case R.id.et_haocai_search:
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						key = searchInput.getText().toString();
						updateFragmentKey();
						DisplayUtils.hideInputMethod(searchInput);
						return true;
					}
					break;
			}
			return false;
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haocailist_page_activity);

		initViews();

		// Extras are read after initViews because the search box must exist before its text is
		// set.
		classId = getIntent().getStringExtra("class_id");
		type = getIntent().getStringExtra("type");
		key = getIntent().getStringExtra("key");
		searchInput.setText(key);
		if (!TextUtils.isEmpty(key)) {

			// When opened with a keyword, two analytics events are recorded: one carrying the
			// keyword in braces and one generic search event.
			trackEvent("search", "{" + key + "}", "搜索");
			trackEvent("search", "search", "搜索");


			if (!TextUtils.isEmpty(classId)) {
				searchInput.setText(key);
			}
		}

		// With neither a class id nor a keyword there is nothing to show yet, so the keyboard is
		// opened for typing; otherwise only pan mode is set.
		if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(key)) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		setupPager();
	}

	public final void initViews() {
		searchInput = (EditText) findViewById(R.id.et_haocai_search);
		searchInput.setOnEditorActionListener(editorActionListener);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.homePager);
		findViewById(R.id.back_top).setOnClickListener(this);
	}

	public final void setupPager() {
		// A limit of 3 covers all three pages, so none of them is destroyed when the user swipes
		// between tabs.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabStrip.setViewPager(viewPager);

		tabStrip.setIndicatorColor(getResources().getColor(R.color.title_bg));
		tabStrip.setTextSize(16);

		// The three fragments differ only in the "sort" argument; class id, type and key are
		// copied from the current field values.
		SearchListFragment fragmentSale = new SearchListFragment();
		Bundle bundleSale = new Bundle();
		bundleSale.putString("class_id", classId);
		bundleSale.putString("type",type);
		bundleSale.putString("key", key);
		bundleSale.putString("sort", "sale");
		fragmentSale.setArguments(bundleSale);

		SearchListFragment fragmentPrice = new SearchListFragment();
		Bundle bundlePrice = new Bundle();
		bundlePrice.putString("class_id", classId);
		bundlePrice.putString("type",type);
		bundlePrice.putString("key", key);
		bundlePrice.putString("sort", "price");
		fragmentPrice.setArguments(bundlePrice);

		SearchListFragment fragmentEva = new SearchListFragment();
		Bundle bundleEva = new Bundle();
		bundleEva.putString("class_id", classId);
		bundleEva.putString("type",type);
		bundleEva.putString("key", key);
		bundleEva.putString("sort", "evaluate");
		fragmentEva.setArguments(bundleEva);

		// List order must match the titles array, sales, price, evaluation, because getItem and
		// the back-to-top lookup index by page position.
		fragments.add(fragmentSale);
		fragments.add(fragmentPrice);
		fragments.add(fragmentEva);
		// The adapter is set again once the list holds all three fragments, because getItem reads
		// from it.
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

	}

	/**
	 * Calls search on every list entry, so all tabs switch keyword together rather than only the
	 * visible one.
	 */
	public final void updateFragmentKey(){
		for(SearchListFragment fragment:fragments){
			fragment.search(key);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.back_top:
				// The pager's current page index is used directly as the list index, relying on
				// the order kept in setupPager.
				SearchListFragment fragment = fragments.get(viewPager.getCurrentItem());
				if(fragment != null)
					fragment.scrollToTop();
				break;
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter implements
			PagerSlidingTabStrip.TabColorProvider {

		public final String[] titles = { "销量", "价格", "评价" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The tab for the current page gets the first colour and every other tab gets 0xff666666.
		 */
		@Override
		public int getTextColor(int position) {
			if (viewPager.getCurrentItem() == position) {
				return 0xfff94e7b;
			} else {
				return 0xff666666;
			}
		}

		@Override
		public int getTabBackground(int position) {
			return R.drawable.transparent_background;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
			// that position.
			return fragments.get(position);
		}

		// 页面重建后（如旋转）显示的是恢复的 fragment，列表也换成它们，搜索和回到顶部才落在看得见的页上
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cast assumes every page is a SearchListFragment, which holds because getItem
			// only ever hands out list entries.
			fragments.set(position, (SearchListFragment) super.instantiateItem(container, position));
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}

}
