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
        parseTask.listener.activity.viewPager.setAdapter(
                parseTask.listener.activity.new MyPagerAdapter(
                parseTask.listener.activity.getSupportFragmentManager()));
        parseTask.listener.activity.tabStrip
                .setViewPager(parseTask.listener.activity.viewPager);
        parseTask.listener.activity.viewPager
                .setCurrentItem(parseTask.listener.activity.initialPage);
        parseTask.listener.activity.categoryGrid.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ListHeightLayoutListener(this));
        parseTask.listener.activity.categoryAdapter =
                new CategoryGridAdapter(parseTask.listener.activity, 0,
                parseTask.listener.activity.categories);
        parseTask.listener.activity.categoryGrid.setAdapter(parseTask.listener.activity.categoryAdapter);
        parseTask.listener.activity.categoryGrid
                .setOnItemClickListener(new CategoryItemClickListener(this));
        if (parseTask.listener.activity.getIntent().getBooleanExtra("isClazzVideo", false)) {
            int categoryIndex = 0;
            for (int i = 0; i < parseTask.listener.activity.categories.size(); i++) {
                if ("美业学院".equals(parseTask.listener.activity.categories
                        .get(i).getClassName())) {
                    categoryIndex = i;
                    break;
                }
            }
            if (categoryIndex != 0) {
                parseTask.listener.activity.onTagSelected(categoryIndex,
                        parseTask.listener.activity.categories
                                .get(categoryIndex).getClassName());
            }
        }
    }
}
