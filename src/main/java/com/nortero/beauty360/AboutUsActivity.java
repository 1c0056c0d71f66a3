/*
 * Shows the app's version name, read from the package manager, and a customer service phone number
 * taken from the launching Intent's phone extra.
 */
package com.nortero.beauty360;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		setTitleText("关于我们");
		// If the package lookup fails, the stack trace is printed and tv_version keeps the text
		// from the layout.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_version)).setText("版本号：" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_phone)).setText("客服电话：" + getIntent().getStringExtra("phone"));
	}
}
