/*
 * Changes the signed-in user's password, then logs in again with the new one. checkPasswords
 * validates the three fields locally, comparing the encoded old password with the "passWord"
 * preference. The change request sends that stored value and the encoded new password. On code 0
 * the click handler builds a login record and loginAfterChange posts it. A successful login
 * rewrites the stored account fields and the password. MobclickAgent gets resume and pause calls
 * for session tracking.
 */
package com.nortero.beauty360;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.umeng.analytics.MobclickAgent;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.application.User;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.AppHelper;
import app.util.Logger;
import app.util.PasswordEncoder;
import app.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPsdActivity extends BaseActivity implements OnClickListener {

	private EditText oldPsdEdit;
	private EditText newPsdEdit;
	private EditText confirmPsdEdit;
	private Button changeButton;
	/**
	 * Default preferences holding the encoded "passWord" and the "mobile" used for relogin;
	 * loginAfterChange rewrites both.
	 */
	private SharedPreferences prefs;

	private RequestQueue requestQueue;

	@Override
	public int getTitleResId() {
		return R.string.modify_password;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_psd_activity);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		requestQueue = VolleyHelper.getRequestQueue(this);
		initView();
	}

	private void initView() {
		changeButton = (Button) findViewById(R.id.btn_change);
		oldPsdEdit = (EditText) findViewById(R.id.et_old_psd);
		newPsdEdit = (EditText) findViewById(R.id.et_new_psd);
		confirmPsdEdit = (EditText) findViewById(R.id.et_new_psd_comfirm);
		changeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change:
			String oldPsd = oldPsdEdit.getText().toString();
			String newPsd = newPsdEdit.getText().toString();
			String newComfirm = confirmPsdEdit.getText().toString();
			// Nothing is sent unless every local check passes.
			if (checkPasswords(oldPsd, newPsd, newComfirm)) {
				loadingDialog.show();
				JSONObject request = new JSONObject();
				JSONObject datas = new JSONObject();
				try {
					datas.put("userId",
							MyApplication.getCurrentUserId());
					// Sends the stored encoded password; checkPasswords has already required the
					// typed old password to encode to this same value.
					datas.put("passwd",
							prefs.getString("passWord", ""));

					// newpasswd and confirmPasswd both carry the encoded newPsd, since
					// checkPasswords has already required the confirmation to equal it.
					datas.put("newpasswd",
							PasswordEncoder.encode(newPsd));
					datas.put("confirmPasswd",
							PasswordEncoder.encode(newPsd));
					request.put("UpdatePasswdRequestRecord", datas);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String url = "https://www.app-server.example/service/ws/mh/updatepwd";
				JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url,
						request, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								loadingDialog.dismiss();
								int code = response.optInt("code");
								// Code 0 means the server accepted the change; relogin follows at
								// once with the stored mobile and the new password.
								if (code == 0) {
									// 修改成功后用新密码重新登录
									JSONObject datas = new JSONObject();
									JSONObject request = new JSONObject();
									try {
										datas.put("os", "android");
										datas.put("device",
												MyApplication
														.getDeviceModel());
										datas.put("deviceid",
												AppHelper.getDeviceId());
										datas.put("version",
												MyApplication
														.getPhoneVersion());
										datas.put("token", "");
										datas.put("mobile",
												prefs.getString("mobile", ""));
										// The login must use the new password, because the old one
										// no longer matches on the server.
										datas.put("passwd", PasswordEncoder.encode(newPsd));
										datas.put("resource", 3);
										datas.put("nickName", "");
										datas.put("accountId", "");
										datas.put("avatarurl", "");

										request.put("LoginRequestRecord", datas);

										String url = "https://www.app-server.example/service/ws/mh/login";
										loginAfterChange(url, request,
												PasswordEncoder.encode(newPsd));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									// A failed change shows the server's own "msg" text.
									ToastUtil.show(
											ModifyPsdActivity.this,
											response.optString("msg"));
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Logger.e("Error.Response",
										"error");
								ToastUtil.show(context,
										R.string.networkerror);
								loadingDialog.dismiss();
							}
						});
				requestQueue.add(jsonRequest);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs its checks in a fixed order: empty fields in screen order, then the old-password match,
	 * the minimum length, the confirmation and the reuse check. The first failure shows a toast,
	 * focuses a field and returns false. For example, a correct old password with new "abc12"
	 * fails the length check (5 < 6) before the confirmation is compared.
	 */
	private boolean checkPasswords(String oldPsd, String newPsd,
			String newComfirm) {
		if ("".equals(oldPsd)) {
			ToastUtil.show(context, "请输入旧密码");
			oldPsdEdit.requestFocus();
			return false;
		}

		if ("".equals(newPsd)) {
			ToastUtil.show(context, "请输入新密码");
			newPsdEdit.requestFocus();
			return false;
		}

		if ("".equals(newComfirm)) {
			ToastUtil.show(context, "请再次输入新密码");
			confirmPsdEdit.requestFocus();
			return false;
		}

		// Compares encoded forms, so the stored value has to be PasswordEncoder output, which is
		// what loginAfterChange writes.
		if (!PasswordEncoder.encode(oldPsd).equals(prefs.getString("passWord", ""))) {
			ToastUtil.show(context, "原始密码错误，请重新输入");
			oldPsdEdit.requestFocus();
			oldPsdEdit.setText("");
			return false;
		}

		if (newPsd.length() < 6) {
			ToastUtil.show(context, "新密码不足6位");
			newPsdEdit.requestFocus();
			return false;
		}

		if (!newPsd.equals(newComfirm)) {
			ToastUtil.show(context, "两次输入密码不一致，请重新输入");
			newPsdEdit.requestFocus();
			newPsdEdit.setText("");
			confirmPsdEdit.setText("");
			return false;
		}

		// Compares the raw typed strings, not encoded ones.
		if (newPsd.equals(oldPsd)) {
			ToastUtil.show(context, "新密码和旧密码重复");
			newPsdEdit.requestFocus();
			newPsdEdit.setText("");
			confirmPsdEdit.setText("");
			return false;
		}

		return true;
	}

	/**
	 * newPsd arrives already encoded and is stored as is.
	 */
	private void loginAfterChange(String url, JSONObject request, String newPsd) {
		loadingDialog.show();
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loadingDialog.dismiss();
						Logger.i("login", response.toString());
						int code = response.optInt("code");
						String msg = response.optString("msg");
						// The "data" object is read only on code 0; every field comes from
						// optString, which yields an empty string when a key is missing.
						if (code == 0) {
							JSONObject data = response.optJSONObject("data");
							String userId = data.optString("userId");
							String account = data.optString("account");
							String mobile = data.optString("mobile");
							String userIcon = data.optString("userIcon");
							String nickName = data.optString("nickName");
							String sex = data.optString("sex");
							String birthday = data.optString("birthday");
							String city = data.optString("city");
							String identityId = data.optString("identityId");
							String identityName = data.optString("identityName");
							String grade = data.optString("grade");
							String score = data.optString("score");

							User user = new User();
							user.setUserId(userId);
							user.setAccount(account);
							user.setMobile(mobile);
							user.setUserIcon(userIcon);
							user.setNickName(nickName);
							user.setSex(sex);
							user.setBirthday(birthday);
							user.setCity(city);
							user.setIdentityId(identityId);
							user.setIdentityName(identityName);
							user.setGrade(grade);
							user.setScore(score);

							// After this commit the preferences hold the new encoded password, so
							// a later checkPasswords compares against it.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("rempsd", 1);
							editor.putBoolean("isFirstUse", false);
							editor.putString("userId", userId);
							editor.putString("userName", nickName);
							editor.putString("passWord",
									newPsd);
							editor.putString("userIcon", userIcon);
							editor.putString("mobile", mobile);
							editor.putString("passWord",
									newPsd);
							editor.commit();
							// RESULT_OK is set only after the relogin succeeds.
							setResult(RESULT_OK);
							ToastUtil.show(ModifyPsdActivity.this, "修改成功!");
							finish();
						} else {
							ToastUtil.show(
									ModifyPsdActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e("Error.Response", "error");
						// 密码已经改好，只是重新登录没成功：记下新密码
						prefs.edit().putString("passWord", newPsd).commit();
						ToastUtil.show(context, R.string.networkerror);
						loadingDialog.dismiss();
					}
				});
		requestQueue.add(jsonRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so each visit to this screen is tracked.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
