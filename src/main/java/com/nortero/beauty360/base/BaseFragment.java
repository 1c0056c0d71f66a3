/*
 * Base for fragments. onCreateView reads the @ContentView annotation on the concrete subclass,
 * inflates its layout, sets the title when asked, and then calls initView. findView searches that
 * inflated root, so it works from initView onwards. The loading dialog is created on first use and
 * dismissed in onDestroyView; the tracking methods pass through to BaseActivity's static helpers.
 */
package com.nortero.beauty360.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.nortero.beauty360.BaseActivity;
import com.nortero.beauty360.R;

import app.util.LoadingDialog;
import app.util.ToastUtil;

/**
 * Fragment 基类：加载类上 @ContentView 指定的布局，然后调用 initView()
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Created lazily by showLoading, so hideLoading must allow null.
     */
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getClass is the concrete subclass, so every subclass must carry @ContentView; the result
        // is used without a null check.
        ContentView contentView = getClass().getAnnotation(ContentView.class);
        rootView = inflater.inflate(contentView.contentViewId(), container, false);
        // The title is set only when isShowTitle is true and toolbarTitle is a real resource, not
        // 0.
        if (contentView.isShowTitle() && contentView.toolbarTitle() != 0) {
            View titleView = rootView.findViewById(R.id.title);
            if (titleView instanceof TextView) {
                ((TextView) titleView).setText(contentView.toolbarTitle());
            }
        }
        // rootView is assigned before initView runs, so findView already works inside it.
        initView();
        return rootView;
    }

    /**
     * 布局加载后初始化控件
     */
    public abstract void initView();

    public View findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    public void showLoading(String message) {
        if (loadingDialog == null) {
            // The dialog is built on the fragment's current activity the first time it is needed.
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // A dialog still showing is dismissed together with the fragment's views.
        hideLoading();
        super.onDestroyView();
    }

    public void showToast(@StringRes int resId) {
        ToastUtil.show(getActivity(), resId);
    }

    public void trackPage(String page) {
        // The page goes to the static tracker shared with all activities, so it ends whichever
        // page was tracked before.
        BaseActivity.trackPage(page);
    }

    public void trackEvent(String category, String action, String label) {
        BaseActivity.trackEvent(category, action, label);
    }
}
