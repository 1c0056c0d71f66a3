/*
 * Settings screen that routes each tapped row to another screen: password change, about, feedback,
 * the registration-record website, and web pages for the user agreement and privacy policy. The
 * logout and remove-user buttons share one branch that signs out, wipes the stored login values,
 * calls AppManager.finishAll and starts LauncherActivity. A RESULT_OK from the password screen is
 * passed on to this screen's own caller.
 */
package com.nortero.beauty360;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.analytics.MobclickAgent;
import com.nortero.beauty360.application.MyApplication;

import app.util.AppManager;

/**
 * 设置
 */
public class SettingActivity  extends BaseActivity implements View.OnClickListener{
	public LinearLayout psdLayout;
	public LinearLayout aboutLayout,recommendLayout;
	public Button logoutButton;
	public TextView caseText;

	public final void initView() {
		caseText = (TextView) findViewById(R.id.tvCase);
		caseText.setOnClickListener(this);
		
		psdLayout = (LinearLayout) findViewById(R.id.ll_psd);
		aboutLayout = (LinearLayout) findViewById(R.id.ll_about);
		recommendLayout = (LinearLayout) findViewById(R.id.ll_recommend);
		logoutButton = (Button) findViewById(R.id.btn_logout);
		
		aboutLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		psdLayout.setOnClickListener(this);

		//隐私政策、用户协议
		findViewById(R.id.tvUserPolicy).setOnClickListener(this);
		// The policy and remove-user views are only wired for clicks by id and are not kept in
		// fields.
		findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
		findViewById(R.id.btnRemoveUser).setOnClickListener(this);
	}
	
	@Override
	public int getTitleResId() {
		return R.string.setting;
	}
	/**
	 * Reused by the earlier onClick branches; from the tvCase branch on, a local variable with the
	 * same name declared in the switch block is used instead.
	 */
	public Intent intent;
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ll_psd:
			intent = new Intent(this, ModifyPsdActivity.class);			
			startActivityForResult(intent, 1001);
			break;
		case R.id.ll_about:
			intent = new Intent(this,AboutUsActivity.class);
			// Forwards the "phone" extra that this screen was started with.
			intent.putExtra("phone", getIntent().getStringExtra("phone"));
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_recommend:
			intent = new Intent(this,FeedBackActivity.class);
			startActivity(intent);
			break;
			// No break, so remove-user falls through to the same logout steps.
			case R.id.btnRemoveUser:
			case R.id.btn_logout:
			// Set first so that a caller waiting on this screen receives RESULT_OK.
			setResult(RESULT_OK);
			Unicorn.logout();
			// Each edit is committed separately: the login flag becomes false, and userId,
			// passWord and rempsd are reset.
			MyApplication.getmSharedPreference().edit().putBoolean("isLogin", false).commit();
			MyApplication.getmSharedPreference().edit().putString("userId", "").commit();
			MyApplication.getmSharedPreference().edit().putString("passWord", "").commit();
			MyApplication.getmSharedPreference().edit().putInt("rempsd", 0).commit();
			// Activities are closed first, then the launcher screen is started as the new entry
			// point.
			AppManager.finishAll();			
			startActivity(new Intent(SettingActivity.this,LauncherActivity.class));
			break;
		case R.id.tvCase:
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://beian.miit.gov.cn/"));  //设置跳转的网站
			startActivity(intent);
			break;
		case R.id.tvUserPolicy://用户协议
			// WebPageActivity gets the title and URL in a Bundle under the keys "titleBar" and
			// "url".
			intent = new Intent(this,WebPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("titleBar", "用户协议");
			bundle.putString("url", "http://docs.mall-service.example/term.html");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.tvPrivacyPolicy://隐私政策
			intent = new Intent(this,WebPageActivity.class);
			bundle = new Bundle();
			bundle.putString("titleBar", "隐私政策");
			bundle.putString("url", "http://docs.mall-service.example/privacy-policy.html");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;

		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_setting);	
		initView();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the password screen (request 1001) is passed on; results from the
		// about screen (request 1) are ignored.
		if(requestCode == 1001 && resultCode== RESULT_OK){
			setResult(RESULT_OK);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onResume call below so the analytics agent sees each page session.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
