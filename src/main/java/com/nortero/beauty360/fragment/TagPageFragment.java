/*
 * Page that hosts a SearchListFragment inside a FrameLayout built in code. The child gets this
 * page's own arguments, and scrollToTop is passed on to it.
 */
package com.nortero.beauty360.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nortero.beauty360.R;

/**
 * 分类页的一个tab：该分类（参数class_id、type）下的产品
 */
public class TagPageFragment extends HomePageFragment {
    public SearchListFragment listFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        // The id lets the child fragment transaction find this container.
        layout.setId(R.id.content);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listFragment = new SearchListFragment();
        // Passes this page's Bundle on unchanged, so the list gets the same parameters.
        listFragment.setArguments(getArguments());
        getChildFragmentManager().beginTransaction().replace(R.id.content, listFragment).commit();
    }

    @Override
    public void scrollToTop() {
        // Assumes onActivityCreated has run; before that listFragment is null.
        listFragment.scrollToTop();
    }
}
