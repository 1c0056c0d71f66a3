/*
 * Lists materials for a category id, type and search keyword taken from the launching intent, in
 * three pager pages that differ only in sort order: sales, price and reviews. Each page is a
 * MaterialListFragment built with the same arguments, and submitting a search in the edit box
 * stores the keyword and passes it to all three. A TagFragment in its own container reports tag
 * choices back; the activity stores the tag name, posts RefreshMaterialListEvent and answers
 * getTag for MaterialListFragment.TagProvider. The back-to-top button scrolls the page currently
 * shown.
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

import app.util.DisplayUtils;

import com.nortero.beauty360.event.RefreshMaterialListEvent;
import com.nortero.beauty360.fragment.MaterialListFragment;
import com.nortero.beauty360.fragment.TagFragment;
import com.nortero.beauty360.value.Tag;
import com.nortero.beauty360.view.PagerSlidingTabStrip;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MaterialListActivity extends BaseActivity implements
		View.OnClickListener,TagFragment.OnTagSelectedListener ,MaterialListFragment.TagProvider  {
	/**
	 * Filled from the intent in onCreate and copied into each page's arguments; getStringExtra
	 * gives null for any extra the intent lacks.
	 */
	public String classId = "";
	public String keyword = "";
	public String type = "";

	public PagerSlidingTabStrip tabStrip = null;
	public ViewPager viewPager = null;
	/**
	 * Name of the selected tag, or empty when none is selected; returned by getTag.
	 */
	public String tag = "";

	public final void initViews() {
		this.searchEdit = (EditText) this.findViewById(R.id.et_haocai_search);
		this.searchEdit.setOnEditorActionListener(editorActionListener);
		this.tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);
		this.viewPager = (ViewPager) this.findViewById(R.id.homePager);
		this.findViewById(R.id.back_top).setOnClickListener(this);
	}

	public final void setupPager() {
		// A limit of 3 keeps every one of the three pages alive once created.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabStrip.setViewPager(viewPager);
		tabStrip.setIndicatorColor(getResources().getColor(R.color.title_bg));
		tabStrip.setTextSize(16);

		// The three fragments share class_id, type and key and differ only in sort; their list
		// order 0, 1, 2 must match titles in MyPagerAdapter.
		MaterialListFragment fragmentSale = new MaterialListFragment();
		Bundle bundleSale = new Bundle();
		bundleSale.putString("class_id", classId);
		bundleSale.putString("type", type);
		bundleSale.putString("key", keyword);
		bundleSale.putString("sort", "sale");
		fragmentSale.setArguments(bundleSale);

		MaterialListFragment fragmentPrice = new MaterialListFragment();
		Bundle bundlePrice = new Bundle();
		bundlePrice.putString("class_id", classId);
		bundlePrice.putString("type", type);
		bundlePrice.putString("key", keyword);
		bundlePrice.putString("sort", "price");
		fragmentPrice.setArguments(bundlePrice);

		MaterialListFragment fragmentEva = new MaterialListFragment();
		Bundle bundleEva = new Bundle();
		bundleEva.putString("class_id", classId);
		bundleEva.putString("type", type);
		bundleEva.putString("key", keyword);
		bundleEva.putString("sort", "evaluate");
		fragmentEva.setArguments(bundleEva);
		this.fragments.add(fragmentSale);
		this.fragments.add(fragmentPrice);
		this.fragments.add(fragmentEva);
		// Installed again once the list holds all three fragments, which getItem reads by
		// position.
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
	}

	/**
	 * Pages in tab order; entries are replaced with the instances the pager actually uses in
	 * instantiateItem.
	 */
	public List<MaterialListFragment> fragments = new ArrayList<MaterialListFragment>();
	public EditText searchEdit;

	/**
	 * getCount comes from titles, so titles and fragments must have the same length and order.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabColorProvider {

		public final String[] titles = { "销量", "价格", "评价" };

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

		// 页面重建后（如旋转）显示的是恢复的 fragment，列表也换成它们，搜索和回到顶部才落在看得见的页上
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			fragments.set(position, (MaterialListFragment) super.instantiateItem(container, position));
			return fragments.get(position);
		}

		@Override
		public int getIndicatorColor(int position) {
			// The tab of the current page gets the highlight colour, every other tab grey.
			if (MaterialListActivity.this.viewPager.getCurrentItem() == position) {
				return 0xFFF94E7B;
			}
			return 0xFF666666;
		}

		@Override
		public int getTabBackground(int position) {

			return R.drawable.transparent_background;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haocailist_page_activity);
		// initViews must run before the extras are applied because it looks up searchEdit.
		this.initViews();
		this.classId = this.getIntent().getStringExtra("class_id");
		this.type = this.getIntent().getStringExtra("type");
		this.keyword = this.getIntent().getStringExtra("key");
		this.searchEdit.setText(keyword);
		if (!TextUtils.isEmpty(this.keyword)) {
			// Logs the search twice: once with the keyword wrapped in braces, once with the fixed
			// label search.
			BaseActivity.trackEvent("search",
					"{" + keyword + "}", "搜索");
			BaseActivity.trackEvent("search",
					"search", "搜索");
			if(!TextUtils.isEmpty(classId)){
				this.searchEdit.setText(this.keyword);
			}
		}
		// With neither a category nor a keyword the keyboard is asked to open on entry; otherwise
		// it stays closed and the window only pans.
		if(TextUtils.isEmpty(classId)&&TextUtils.isEmpty(keyword)){
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}else{
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		// Must follow reading the extras, since setupPager copies them into the fragment
		// arguments.
		this.setupPager();
		// TagFragment gets the class id and this activity as its listener.
		getSupportFragmentManager().beginTransaction().replace(R.id.flTag, 
				TagFragment.newInstance(classId).setListener(this)).commitAllowingStateLoss();
	}
	private String setKeyword(String keyword){
		this.keyword = keyword;
		return keyword;
	}

	/**
	 * Handles only the search action of the search box: stores the text, pushes it to every page
	 * and hides the keyboard; other actions return false so default handling goes on.
	 */
	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (v.getId() == R.id.et_haocai_search
					&& actionId == EditorInfo.IME_ACTION_SEARCH) {
				setKeyword(MaterialListActivity.this.searchEdit.getText()
						.toString());
				applyKeyword();
				DisplayUtils.hideInputMethod(searchEdit);
				return true;
			}
			return false;
		}
	};

	public final void applyKeyword() {
		for (MaterialListFragment f : fragments) {
			f.search(this.keyword);
		}
	}

	@Override
	public void onTagSelected(Tag tag) {
		// A null tag clears the filter to empty; the event tells subscribers the value from getTag
		// has changed.
		this.tag  = null == tag ?"":tag.name;
		EventBus.getDefault().post(new RefreshMaterialListEvent());
	}
	@Override
	public String getTag() {
		return this.tag;
	}
	@Override
	public void onClick(View v) {
		int pageIndex = this.viewPager.getCurrentItem();
		switch (v.getId()) {
		case R.id.back_top:
			// Indexed by the pager's current item, which matches the order of the fragments list.
			MaterialListFragment fragment = this.fragments.get(pageIndex);
			if(null != fragment){
				fragment.scrollToTop();
			}
			break;
		default:
			break;
		}
	}
}
