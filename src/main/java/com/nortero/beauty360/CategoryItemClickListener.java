package com.nortero.beauty360;

import android.view.View;
import android.widget.AdapterView;

public class CategoryItemClickListener implements AdapterView.OnItemClickListener {

    public final PagerSetupRunnable setupRunnable;

    public CategoryItemClickListener(final PagerSetupRunnable setupRunnable) {
        this.setupRunnable = setupRunnable;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Check if position is valid
        if (position > setupRunnable.parseTask.listener.activity.categories.size() - 1) {
            return;
        }
        // Navigate to the selected category page
        setupRunnable.parseTask.listener.activity.onTagSelected(position,
                setupRunnable.parseTask.listener.activity.categories
                        .get(position).getClassName());
    }
}
