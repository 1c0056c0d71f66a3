// 替身：canyinghao 的下拉刷新/上拉加载控件 com.canyinghao.canrefresh.CanRefreshLayout（不在可用的仓库里）。
// 包着 id 为 can_content_view 的内容视图：内容到顶时下拉、到底时上拉，拉过一段距离松手，
// 就调用 OnRefreshListener.onRefresh() 或 OnLoadMoreListener.onLoadMore()，内容停在拉开的位置，
// 直到 refreshComplete()/loadMoreComplete() 把它收回。id 为 can_refresh_header 的刷新头（实现 CanRefresh）
// 跟着内容从上方露出，并收到拉动、松手、完成和收回的通知；没有加载尾。
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class CanRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private View mContentView;
    private View mHeaderView;
    private final int mTouchSlop;
    // 拉开这么多（像素）松手才算数，内容也停在这里
    private final int mPullHeight;
    private float mDownY;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = findViewById(getResources().getIdentifier("can_content_view", "id", getContext().getPackageName()));
        if (mContentView == null && getChildCount() > 0) {
            mContentView = getChildAt(0);
        }
        mHeaderView = findViewById(getResources().getIdentifier("can_refresh_header", "id", getContext().getPackageName()));
        if (mHeaderView instanceof CanRefresh) {
            ((CanRefresh) mHeaderView).setIsHeaderOrFooter(true);
        } else {
            mHeaderView = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            mHeaderView.setTranslationY(Math.max(mContentView.getTranslationY(), 0) - mHeaderView.getHeight());
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enable) {
        refreshEnabled = enable;
    }

    public void setLoadMoreEnabled(boolean enable) {
        loadMoreEnabled = enable;
    }

    /**
     * 不用手势，直接进入刷新
     */
    public void autoRefresh() {
        if (refreshEnabled && mOnRefreshListener != null) {
            moveContent(mPullHeight);
            startRefresh();
        }
    }

    public void refreshComplete() {
        if (mHeaderView != null) {
            ((CanRefresh) mHeaderView).onComplete();
        }
        moveContent(0);
    }

    public void loadMoreComplete() {
        moveContent(0);
    }

    private boolean canRefresh() {
        return refreshEnabled && mOnRefreshListener != null && mContentView != null && !mContentView.canScrollVertically(-1);
    }

    private boolean canLoadMore() {
        return loadMoreEnabled && mOnLoadMoreListener != null && mContentView != null && !mContentView.canScrollVertically(1);
    }

    private void startRefresh() {
        if (mHeaderView != null) {
            ((CanRefresh) mHeaderView).onRelease();
        }
        mOnRefreshListener.onRefresh();
    }

    private void moveContent(float y) {
        if (mContentView != null) {
            mContentView.setTranslationY(y);
        }
        if (mHeaderView != null) {
            // 刷新头平时藏在上方，随内容下移露出
            mHeaderView.setTranslationY(Math.max(y, 0) - mHeaderView.getHeight());
            if (y == 0) {
                ((CanRefresh) mHeaderView).onReset();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                if (mHeaderView != null) {
                    ((CanRefresh) mHeaderView).onPrepare();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                return (dy > mTouchSlop && canRefresh()) || (dy < -mTouchSlop && canLoadMore());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if ((dy > 0 && canRefresh()) || (dy < 0 && canLoadMore())) {
                    moveContent(dy / 2);
                    if (dy > 0 && mHeaderView != null) {
                        ((CanRefresh) mHeaderView).onPositionChange(dy / 2 / mPullHeight);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dy / 2 >= mPullHeight && canRefresh()) {
                    moveContent(mPullHeight);
                    startRefresh();
                } else if (-dy / 2 >= mPullHeight && canLoadMore()) {
                    moveContent(-mPullHeight);
                    mOnLoadMoreListener.onLoadMore();
                } else {
                    moveContent(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                moveContent(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
