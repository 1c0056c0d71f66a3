/*
 * Base fragment for swappable pages whose hooks do nothing here; subclasses override them, and
 * refreshData calls onRefresh only once the view exists.
 */
package com.nortero.beauty360.fragment;

import androidx.fragment.app.Fragment;

/**
 * 可切换的列表页：回到顶部、重新加载
 */
public class HomePageFragment extends Fragment {

    /**
     * 列表回到顶部
     */
    public void scrollToTop() {
    }

    /**
     * 页面切换到前台
     */
    public void onShown() {
    }

    /**
     * 下拉刷新，由子类实现
     */
    public void onRefresh() {
    }

    /**
     * 登录状态变了，重新加载
     */
    public void refreshData() {
        if (getView() != null) {
            onRefresh();
        }
    }
}
