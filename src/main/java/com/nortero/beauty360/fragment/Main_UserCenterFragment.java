/*
 * User-center screen. initView binds the avatar and name, routes six entry rows to this fragment's
 * click handler, shows the user saved in shared preferences and registers with EventBus. A
 * RefreshUserCenterEvent re-reads those preferences on the main thread. Each click opens a
 * separate activity. Registration in initView and unregistration in onDestroy must stay paired.
 */
package com.nortero.beauty360.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortero.beauty360.MyBuyListActivity;
import com.nortero.beauty360.MyClazzActivity;
import com.nortero.beauty360.MyCollectedActivity;
import com.nortero.beauty360.MyCommentActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.SelectAddressActivity;
import com.nortero.beauty360.SettingActivity;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.base.BaseFragment;
import com.nortero.beauty360.base.ContentView;
import com.nortero.beauty360.event.RefreshUserCenterEvent;
import com.nortero.beauty360.view.FrescoImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的
 */
@ContentView(contentViewId = R.layout.main_user_center_fragment)
public class Main_UserCenterFragment extends BaseFragment {
    public FrescoImageView iconView;
    public TextView nameView;

    @Override
    public void initView() {
        iconView = (FrescoImageView) findView(R.id.iv_icon);
        nameView = (TextView) findView(R.id.tv_name);
        // All rows share this fragment as listener, and onClick tells them apart by view id, so a
        // new row needs both a line here and a case there.
        findView(R.id.my_buy).setOnClickListener(this);
        findView(R.id.my_collect).setOnClickListener(this);
        findView(R.id.my_comment).setOnClickListener(this);
        findView(R.id.my_clazz).setOnClickListener(this);
        findView(R.id.my_address).setOnClickListener(this);
        findView(R.id.my_setting).setOnClickListener(this);
        // Filled before registering, so the first display does not wait for an event.
        showUserInfo();
        EventBus.getDefault().register(this);
    }

    // 登录时保存的用户名和头像
    public final void showUserInfo() {
        // Missing keys fall back to an empty string for both the name and the icon.
        nameView.setText(MyApplication.getmSharedPreference().getString("userName", ""));
        iconView.setImageURI(MyApplication.getmSharedPreference().getString("userIcon", ""));
    }

    /**
     * MAIN thread mode makes EventBus deliver on the UI thread, which is needed because the
     * handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserCenterEvent(RefreshUserCenterEvent event) {
        showUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_buy:
                startActivity(new Intent(getActivity(), MyBuyListActivity.class));
                break;
            case R.id.my_collect:
                startActivity(new Intent(getActivity(), MyCollectedActivity.class));
                break;
            case R.id.my_comment:
                startActivity(new Intent(getActivity(), MyCommentActivity.class));
                break;
            case R.id.my_clazz:
                startActivity(new Intent(getActivity(), MyClazzActivity.class));
                break;
            case R.id.my_address:
                startActivity(new Intent(getActivity(), SelectAddressActivity.class));
                break;
            case R.id.my_setting:
                // The settings screen gets the contact phone from a string resource under the
                // extra key phone.
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("phone", getString(R.string.contact_phone));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initView; EventBus holds a reference to this fragment
        // until it is unregistered.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
