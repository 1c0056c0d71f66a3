package com.nortero.beauty360;

import android.view.View;

import com.nortero.beauty360.adapter.CategoryGridAdapter;

public class PagerSetupRunnable implements Runnable {

    public final MaterialListParseTask parseTask;

    public PagerSetupRunnable(final MaterialListParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        parseTask.listener.activity.loadingDialog.dismiss();
        parseTask.listener.activity.findViewById(R.id.filter).setVisibility(View.VISIBLE);
        MaterialListWithTypeActivity.getViewPager(parseTask.listener.activity).setAdapter(
                parseTask.listener.activity.new MyPagerAdapter(
                parseTask.listener.activity.getSupportFragmentManager()));
        MaterialListWithTypeActivity.getTabStrip(parseTask.listener.activity)
                .setViewPager(MaterialListWithTypeActivity.getViewPager(parseTask.listener.activity));
        MaterialListWithTypeActivity.getViewPager(parseTask.listener.activity)
                .setCurrentItem(MaterialListWithTypeActivity.getInitialPage(parseTask.listener.activity));
        MaterialListWithTypeActivity.getCategoryGrid(parseTask.listener.activity).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ListHeightLayoutListener(this));
        MaterialListWithTypeActivity.getCategoryGrid(parseTask.listener.activity).setAdapter(
                MaterialListWithTypeActivity.setCategoryAdapter(parseTask.listener.activity,
                new CategoryGridAdapter(parseTask.listener.activity, 0,
                MaterialListWithTypeActivity.getCategories(parseTask.listener.activity))));
        MaterialListWithTypeActivity.getCategoryGrid(parseTask.listener.activity)
                .setOnItemClickListener(new CategoryItemClickListener(this));
        if (parseTask.listener.activity.getIntent().getBooleanExtra("isClazzVideo", false)) {
            int categoryIndex = 0;
            for (int i = 0; i < MaterialListWithTypeActivity.getCategories(parseTask.listener.activity).size(); i++) {
                if ("美业学院".equals(MaterialListWithTypeActivity.getCategories(parseTask.listener.activity)
                        .get(i).getClassName())) {
                    categoryIndex = i;
                    break;
                }
            }
            if (categoryIndex != 0) {
                parseTask.listener.activity.onTagSelected(categoryIndex,
                        MaterialListWithTypeActivity.getCategories(parseTask.listener.activity)
                                .get(categoryIndex).getClassName());
            }
        }
    }
}
