/*
 * Hosts the app's five bottom tabs (home, category, beauty products, cart, user centre), each
 * backed by a fragment that is created on first selection, added once to the content container,
 * and afterwards only shown or hidden. Tab clicks are the single entry point: EventBus MainEvent
 * actions are turned into performClick calls, so the same login check runs whatever the source.
 * The four tabs other than home open a login dialog instead when the stored isLogin flag is false.
 * onCreate also shows the guide screen when the per-version flag is unset and starts a server
 * version check. The cart badge is refreshed from the server on each resume.
 */
package com.nortero.beauty360;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppHelper;
import app.util.AppManager;
import app.util.Logger;
import app.util.ToastUtil;
import app.util.UpdateDialog;

import com.android.volley.toolbox.JsonObjectRequest;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.umeng.analytics.MobclickAgent;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.base.BaseFragment;
import com.nortero.beauty360.event.MainEvent;
import com.nortero.beauty360.event.ShowInputMethodEvent;
import com.nortero.beauty360.fragment.BeautyProductsFragment;
import com.nortero.beauty360.fragment.LoginDialogFragment;
import com.nortero.beauty360.fragment.Main_CartFragment;
import com.nortero.beauty360.fragment.Main_HomeFragment;
import com.nortero.beauty360.fragment.Main_Home_Category_Fragment;
import com.nortero.beauty360.fragment.Main_UserCenterFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.view.LoginListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements LoginListener,
		View.OnClickListener {

	/**
	 * Bottom-bar tab views; mainEvent clicks them programmatically so event-driven navigation goes
	 * through onClick and its login checks.
	 */
	public View homeRadio, categoryRadio, beautyRadio, cartRadio, userRadio;

	@Override
	public void showLoginDialog( Bundle args) {
		// Added under the tag showLoginDialog with no container view; args, when given, hold what
		// onClick puts in: type 1, the radio action name matching the strings mainEvent handles,
		// and for category the showInputMethod flag.
		LoginDialogFragment dialog = new LoginDialogFragment();
		if(args!=null){
			dialog.setArguments(args);
		}
		// commitAllowingStateLoss lets this run even after the activity state has been saved, for
		// example from an event callback, without throwing.
		getSupportFragmentManager().beginTransaction()
				.add(dialog, "showLoginDialog").commitAllowingStateLoss();

	}
	
	/**
	 * Set by mainEvent just before clicking the category tab, true only for
	 * RADIO_CATEGORY_FORM_HOME; a logged-in category switch hands it to the fragment and resets it
	 * to false, so it applies to one switch.
	 */
	public boolean showInputMethod = false;
	/**
	 * Runs on the main thread because it clicks views; unknown action strings are ignored, and
	 * changeCartNum refreshes the badge without switching tabs.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void mainEvent(MainEvent event){
		String action = event.getAction();
		if(action.equals("RADIO_BEAUTY")){
			beautyRadio.performClick();
		}else if(action.equals("RADIO_SHOP_CART")){
			cartRadio.performClick();
		}else if(action.equals("RADIO_CATEGORY")){
			showInputMethod = false;
			categoryRadio.performClick();
		}else if(action.equals("RADIO_CATEGORY_FORM_HOME")){
			showInputMethod = true;
			categoryRadio.performClick();
		}else if(action.equals("RADIO_USER")){
			this.userRadio.performClick();
		}else if(action.equals("RADIO_MAIN")){
			homeRadio.performClick();
		}else if(action.equals("changeCartNum")){
			updateCartCount();
		}
	}
	@Override
	public void onClick(View bar) {
		switch (bar.getId()) {
		case R.id.radio_button0:

			bar.setSelected(true);
			if (this.homeFragment == null) {
				homeFragment = new Main_HomeFragment();
				addFragment(homeFragment);
			}
			switchFragment(homeFragment, bar);

			break;
		case R.id.radio_button1:
			// Login gate: the isLogin flag defaults to false when absent, so a fresh install
			// clicking category gets the dialog with type 1, radio RADIO_CATEGORY and the pending
			// showInputMethod value instead of the tab.
			if (!MyApplication.getmSharedPreference().getBoolean("isLogin",
					false)) {
				Bundle args = new Bundle();
				args.putInt("type", 1);
				args.putString("radio", "RADIO_CATEGORY");
				args.putBoolean("showInputMethod", this.showInputMethod);
				showLoginDialog(args);
			} else {
				// The first visit creates the category fragment with showInputMethod in its
				// arguments.
				if(this.categoryFragment == null){
					 Bundle args = new Bundle();
					this.categoryFragment = new Main_Home_Category_Fragment();
					this.categoryFragment.setArguments(args);
					args.putBoolean("showInputMethod", this.showInputMethod);
					this.showInputMethod = false;
					addFragment(this.categoryFragment);
				}else{
					// Later visits write the flag into the existing arguments and post
					// ShowInputMethodEvent for the fragment that already exists, since no new
					// instance is created.
					Bundle args = this.categoryFragment.getArguments();
					if(args!=null){
						args.putBoolean("showInputMethod", this.showInputMethod);
					}
					this.showInputMethod = false;
					EventBus.getDefault().post(new ShowInputMethodEvent());
				}
				switchFragment(this.categoryFragment, bar);
			}
			break;
		case R.id.radio_button2:
			if (!MyApplication.getmSharedPreference().getBoolean("isLogin",
					false)) {
				Bundle args = new Bundle();
				args.putInt("type", 1);
				args.putString("radio", "RADIO_BEAUTY");
				showLoginDialog(args);
			} else {
				bar.setSelected(true);
				if (this.beautyFragment == null) {
					beautyFragment = new BeautyProductsFragment();
					addFragment(beautyFragment);
				}
				switchFragment(beautyFragment, bar);
			}

			break;

		case R.id.radio_button3:
			if (!MyApplication.getmSharedPreference().getBoolean("isLogin",
					false)) {
				Bundle args = new Bundle();
				args.putInt("type", 1);
				args.putString("radio", "RADIO_SHOP_CART");
				showLoginDialog(args);
			} else {
				if (cartFragment == null) {
					this.cartFragment = new Main_CartFragment();
					addFragment(cartFragment);
				}
				switchFragment(cartFragment, bar);
			}

			break;
		case R.id.radio_button4:
			if (!MyApplication.getmSharedPreference().getBoolean("isLogin",
					false)) {
				Bundle args = new Bundle();
				args.putInt("type", 1);
				args.putString("radio", "RADIO_USER");
				showLoginDialog(args);
			} else {
				if (userFragment == null) {
					this.userFragment = new Main_UserCenterFragment();
					addFragment(userFragment);
				}
				switchFragment(userFragment, bar);
			}

			break;
		}

	}

	/**
	 * Cached tab fragments; null until their tab is first opened, then reused for the life of the
	 * activity.
	 */
	public BaseFragment homeFragment;
	public BaseFragment categoryFragment;
	public BaseFragment beautyFragment;
	public BaseFragment cartFragment;
	public BaseFragment userFragment;
	/**
	 * Track what switchFragment last showed so the next switch can hide the fragment and deselect
	 * the tab.
	 */
	public View currentTab;
	public Fragment currentFragment;
	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	public long lastBackPressTime;
	public boolean showGuide = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppManager.getInstance().addActivity(this);
		this.msgImage = (ImageView) this.findViewById(R.id.iv_has_msg);
		requestQueue = VolleyHelper.getRequestQueue(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Writes isFirst = 1 to the default preferences on every launch.
		preferences.edit().putInt("isFirst", 1).commit();

		cartNumText = (TextView) this.findViewById(R.id.tv_cart_num);
		// Tab views must be looked up before homeRadio.performClick below, which routes through
		// onClick and switchFragment.
		homeRadio = findViewById(R.id.radio_button0);
		categoryRadio = findViewById(R.id.radio_button1);
		beautyRadio = findViewById(R.id.radio_button2);
		cartRadio = findViewById(R.id.radio_button3);
		userRadio = findViewById(R.id.radio_button4);

		homeRadio.setOnClickListener(this);
		categoryRadio.setOnClickListener(this);
		beautyRadio.setOnClickListener(this);
		cartRadio.setOnClickListener(this);
		userRadio.setOnClickListener(this);
		// Opens the home tab on start; home is the one tab with no login check.
		homeRadio.performClick();
		showGuideIfFirstUse();
		// Registered after the tab views exist, since mainEvent clicks them.
		EventBus.getDefault().register(this); 
	}
	
	@Override
	public void onDestroy() {
		// Unregisters so the bus stops delivering events to this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Double press to exit: a press more than 2000 ms after the recorded one shows a toast and
		// records the time, one within 2000 ms calls AppManager.finishAll. Example: presses at 10
		// 000 ms and 11 500 ms (1 500 apart) exit, presses 3 000 ms apart only show the toast
		// again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				ToastUtil
						.show(this, R.string.back_repeat);
				lastBackPressTime = System.currentTimeMillis();
			} else {
				AppManager.finishAll();
			}
			// Returning true consumes the back key so the default back action never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// The message badge is refreshed only when returning to an already created activity;
		// onCreate does not call it.
		updateMsgBadge();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The cart count is fetched on every resume, including the first one after onCreate.
		updateCartCount();
	}

	/**
	 * Adds to R.id.content without removing anything; every created tab fragment stays attached
	 * and switchFragment decides which one is visible.
	 */
	public final void addFragment(BaseFragment f) {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, f)
				.commitAllowingStateLoss();
	}

	/**
	 * Hides the previous fragment and shows the new one in one transaction instead of replacing,
	 * so each tab's fragment keeps its views and state between switches, then moves the selected
	 * state from the old tab view to the new one. On the first call both current fields are null
	 * and only the show and select steps run.
	 */
	public void switchFragment(Fragment fragment, View tab) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}
		ft.show(fragment);
		currentFragment = fragment;
		ft.commitAllowingStateLoss();
		if (currentTab != null) {
			currentTab.setSelected(false);
		}
		tab.setSelected(true);
		currentTab = tab;
	}

	/**
	 * Reads isnewfirst plus versionName from the default preferences, true when absent; when true
	 * it opens GuideActivity and writes that key and isFirstUse as false through MyApplication's
	 * shared preference. If the package info can't be read, showGuide stays false and no guide
	 * opens. checkUpdate runs in either case.
	 */
	public final void showGuideIfFirstUse() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null)
			showGuide = this.preferences.getBoolean("isnewfirst"
					+ info.versionName, true);
		if (showGuide == true) {
			startActivity(new Intent(this, GuideActivity.class));
			MyApplication.getmSharedPreference().edit()
					.putBoolean("isFirstUse", false).commit();
			MyApplication.getmSharedPreference().edit()
					.putBoolean("isnewfirst" + info.versionName, false)
					.commit();
		}
		checkUpdate();
	}

	/**
	 * GET to the update endpoint with an empty JSON body; on code 0 it reads vs_num, vs_name,
	 * vs_explain and is_update from data, and request errors are ignored.
	 */
	public final void checkUpdate() {
		JSONObject postParams = new JSONObject();

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
				"https://www.app.example/meihu/ws/mh/updatevision", postParams,
				new Response.Listener<JSONObject>() {
					public String versionNum;
					public String versionName;

					@Override
					public void onResponse(JSONObject response) {
						Logger.i("updatevision", response.toString());
						if (response.optInt("code") == 0) {
							JSONObject data = response.optJSONObject("data");
							versionNum = data.optString("vs_num");
							// versions are compared as numbers with the dots removed
							int versionNumInt = Integer.parseInt(versionNum
									.replace(".", ""));
							int appVer = Integer.parseInt(AppHelper
									.getAppVersionName().replace(".", ""));
							versionName = data.optString("vs_name");
							// Example: server vs_num 2.1.0 becomes 210 and app version 2.0.5
							// becomes 205; 210 > 205 opens the dialog, with is_update equal to 1
							// passed as true.
							if (versionNumInt > appVer) {
								UpdateDialog ud = new UpdateDialog(
										MainActivity.this, versionName, data
												.optString("is_update").equals(
														"1"));
								ud.showUpdate(data.optString("vs_explain"));
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		requestQueue.add(req);
	}


	/**
	 * Volley queue used by checkUpdate and updateCartCount; assigned in onCreate, before either is
	 * first called.
	 */
	public RequestQueue requestQueue;

	public SharedPreferences preferences;
	public ImageView msgImage;
	public TextView cartNumText;

	/**
	 * Shows the message dot if any of hasMsg, hasNotice or hasFans is true; INVISIBLE rather than
	 * GONE keeps its layout space.
	 */
	public final void updateMsgBadge() {
		Logger.e("mainactivity.hasMsg", MyApplication.getmSharedPreference()
				.getBoolean("hasMsg", false)+"");
		if (MyApplication.getmSharedPreference().getBoolean("hasMsg", false)) {
			msgImage.setVisibility(View.VISIBLE);
		} else if (MyApplication.getmSharedPreference().getBoolean("hasNotice",
				false)) {
			msgImage.setVisibility(View.VISIBLE);
		} else if (MyApplication.getmSharedPreference().getBoolean("hasFans",
				false)) {
			msgImage.setVisibility(View.VISIBLE);
		} else {
			msgImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Skips the request when not logged in, leaving the badge as it was; otherwise fetches the
	 * count for the current user id.
	 */
	public final void updateCartCount() {
		if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false))
			return;
		JSONObject postParams = new JSONObject();

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
				"https://www.app.example/meihu/ws/mhv2/myshopcount/"
						+ MyApplication.getCurrentUserId(), postParams,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Logger.e("CART_COUNT", response.toString());
						if (response.optInt("code") == 0) {
							JSONObject data = response.optJSONObject("data");
							int count = data.optInt("count");
							// Example: count 3 shows "3"; 0, or a missing count which optInt reads
							// as 0, hides the badge.
							if (count > 0) {
								cartNumText
										.setText(count + "");
								cartNumText.setVisibility(
										View.VISIBLE);
							} else {
								cartNumText.setVisibility(
										View.GONE);
							}
						} else {
							// A non-zero code shows the server's msg and hides the badge; a
							// network error likewise shows a toast and hides it.
							ToastUtil.show(context,
									response.optString("msg"));
							cartNumText.setVisibility(
									View.GONE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context, R.string.networkerror);
						cartNumText.setVisibility(
								View.GONE);
					}
				});
		requestQueue.add(req);
	}


}
