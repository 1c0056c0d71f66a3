/*
 * Older system-settings screen: the feedback row shows a placeholder toast, clear-cache calls
 * AppHelper.clearImageCache, and the password and about rows open their screens. When the password
 * screen returns result code 1, this screen returns 1 to its own caller, finishes, and resets
 * "rempsd" in the default shared preferences.
 */
package com.nortero.beauty360;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import app.util.ToastUtil;
import app.util.AppHelper;

public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {
	public LinearLayout feedbackLayout;
	public LinearLayout changePsdLayout;
	public LinearLayout clearCacheLayout;
	public LinearLayout aboutUsLayout;
	public CheckBox receiveMsgCheckBox;
	/**
	 * Default shared preferences for this context, set in onCreate before any result can arrive.
	 */
	public SharedPreferences preferences;

	public final void initView() {
		feedbackLayout = (LinearLayout) findViewById(R.id.ll_feedback);
		changePsdLayout = (LinearLayout) findViewById(R.id.ll_change_psd);
		clearCacheLayout = (LinearLayout) findViewById(R.id.ll_clear_cache);
		aboutUsLayout = (LinearLayout) findViewById(R.id.ll_about_us);
		receiveMsgCheckBox = (CheckBox) findViewById(R.id.cb_receive_msg);
		
		feedbackLayout.setOnClickListener(this);
		changePsdLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
	}
	
	@Override
	public int getTitleResId() {
		return R.string.system_setting;
	}
	public Intent intent;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_feedback:
			ToastUtil.show(context, "正在开发中……");
			break;
		case R.id.ll_change_psd:
			intent = new Intent(this, ModifyPsdActivity.class);
			// Request code 1; onActivityResult checks only the result code, not this request code.
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_clear_cache:
			AppHelper.clearImageCache();
			ToastUtil.show(context, "成功清除缓存");
			break;
		case R.id.ll_about_us:
			intent = new Intent(this,AboutUsActivity.class);
			startActivity(intent);
			break;
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		initView();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 here, not RESULT_OK, marks the password change; e.g. RESULT_OK (-1) does
		// nothing.
		if (resultCode == 1) {
			setResult(1);
			finish();
			// Runs after finish(), which only schedules the close, so the write still happens.
			preferences.edit().putInt("rempsd", 0).commit();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Reports pause and resume to the analytics agent.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
