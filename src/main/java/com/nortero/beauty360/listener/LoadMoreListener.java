/*
 * Default onLoadMore forwards to loadMore, so implementers write loadMore and refresh only.
 */
package com.nortero.beauty360.listener;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

/**
 * 列表的加载更多和刷新
 */
public interface LoadMoreListener extends OnLoadMoreListener {

    void loadMore();

    void refresh();

    @Override
    default void onLoadMore() {
        loadMore();
    }
}
