/*
 * Phone-and-password login screen. A tap on the login button validates the fields, then builds a
 * LoginRequestRecord with resource 3 and the encoded password, and login POSTs it while a loading
 * dialog shows. On code 0 it stores the account with rempsd set to 1, the flag the launch screen
 * checks for silent login. It then posts RefreshHomeDataEvent, passes incoming extras to the
 * notification jump helper and finishes. Other codes toast the server message. Other taps open the
 * forgot-password, register, policy or contact screens; the first two pass on this activity's
 * extras and finish.
 */
package com.nortero.beauty360;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.greenrobot.eventbus.EventBus;

import com.umeng.analytics.MobclickAgent;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.event.RefreshHomeDataEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.AppHelper;
import app.util.AppStateManager;
import app.util.KeyboardUtil;
import app.util.Logger;
import app.util.PasswordEncoder;
import app.util.ToastUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    public Button loginButton;
    public TextView registerText;
    public TextView forgetText;
    public String token;
    public String accountId;
    public String avatarUrl;
    /**
     * Reused by the forgot-password and register taps; each tap replaces it with a new Intent.
     */
    public Intent nextIntent;
    public EditText phoneEdit;
    public EditText passwordEdit;
    public CheckBox agreementCheck;//是否已勾选同意协议
    public SharedPreferences prefs;
    public RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        trackPage("login");
        requestQueue = VolleyHelper.getRequestQueue(this);
        prefs = MyApplication.getmSharedPreference();
        initView();
        phoneEdit.setText(prefs.getString("mobile", ""));
    }

    @Override
    public int getTitleResId() {
        return R.string.login;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng pause and resume reporting are paired across the two lifecycle callbacks.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        JSONObject record;
        JSONObject body;
        Bundle bundle;
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login:
                KeyboardUtil.hide(this);
                trackEvent("click", "login_reg_mobile", "登陆");
                // With no network only a toast is shown, and no request or loading dialog starts.
                if (!AppHelper.isNetworkAvailable(this)) {
                    ToastUtil.show(this, this.getString(R.string.networkerror));
                } else {
                    try {
                        if (validateInputs(phoneEdit, passwordEdit)) {
                            record = new JSONObject();
                            body = new JSONObject();
                            record.put("os", "android");
                            record.put("device", MyApplication.getDeviceModel());
                            record.put("deviceid", AppHelper.getDeviceId());
                            record.put("version", MyApplication.getPhoneVersion());
                            record.put("token", "");
                            record.put("mobile", phoneEdit.getText().toString().trim());
                            // The trimmed password is encoded before sending. resource 3 marks a
                            // password login, the default the launch screen assumes when it
                            // repeats this request.
                            record.put("passwd", PasswordEncoder.encode(passwordEdit.getText().toString().trim()));
                            record.put("resource", 3);
                            record.put("nickName", "");
                            record.put("accountId", "");
                            record.put("avatarurl", "");
                            body.put("LoginRequestRecord", record);
                            login("https://api.example/service/ws/app/login", body);
                        }
                    } catch (Exception e) {
                        ToastUtil.show(this, "登录失败");
                    }
                }
                break;
            case R.id.tv_forget:
                // Passes on this activity's extras plus the typed phone text, then closes the
                // login screen.
                this.nextIntent = new Intent(this, ForgetPsdActivity.class);
                bundle = this.getIntent().getExtras();
                if (bundle != null) {
                    this.nextIntent.putExtras(bundle);
                }

                this.nextIntent.putExtra("phone", this.phoneEdit.getText().toString());
                this.startActivity(this.nextIntent);
                this.finish();
                break;
            case R.id.tv_regist:
                // Passes on this activity's extras without the phone, then closes the login
                // screen.
                this.nextIntent = new Intent(this, RegistActivity.class);
                bundle = this.getIntent().getExtras();
                if (bundle != null) {
                    this.nextIntent.putExtras(bundle);
                }

                this.startActivity(this.nextIntent);
                this.finish();
                break;
            case R.id.tvPrivacyPolicy:
                // WebPageActivity receives the title and page address in a Bundle under "titleBar"
                // and "url"; this screen stays open.
                intent = new Intent(this, WebPageActivity.class);
                bundle = new Bundle();
                bundle.putString("titleBar", "隐私政策");
                bundle.putString("url", "http://web.example/privacy-policy.html");
                intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            case R.id.tvUserPolicy:
                intent = new Intent(this, WebPageActivity.class);
                bundle = new Bundle();
                bundle.putString("titleBar", "用户协议");
                bundle.putString("url", "http://web.example/term.html");
                intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            case R.id.login_question:
                // Falls through to default, which returns, so the login screen stays behind the
                // contact screen.
                this.startActivity(new Intent(this, ConnectUsActivity.class));
            default:
                return;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false tells the Handler machinery the message was not consumed.
        return false;
    }

    public final void initView() {
        agreementCheck = findViewById(R.id.checkbox);
        findViewById(R.id.login_question).setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerText = (TextView) findViewById(R.id.tv_regist);
        forgetText = (TextView) findViewById(R.id.tv_forget);
        phoneEdit = (EditText) findViewById(R.id.login_et_phone);
        passwordEdit = (EditText) findViewById(R.id.login_et_psd);
        phoneEdit.setText(prefs.getString("mobile", ""));
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        findViewById(R.id.tvUserPolicy).setOnClickListener(this);
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
    }

    /**
     * 验证用户输入是否合法
     */
    public final boolean validateInputs(EditText phoneEdit, EditText passwordEdit) {
        // Checks run in order: empty phone, empty password, phone length other than 11, unchecked
        // agreement. For "12345" the first two pass and the length check fails. Each failure shows
        // one toast and returns false. Only the first three move focus; the agreement failure
        // leaves focus unchanged.
        if ("".equals(phoneEdit.getText().toString().trim())) {
            ToastUtil.show(this, "请输入手机号");
            phoneEdit.requestFocus();
            return false;
        }
        if ("".equals(passwordEdit.getText().toString().trim())) {
            ToastUtil.show(this, "请输入密码");
            passwordEdit.requestFocus();
            return false;
        }
        if (phoneEdit.getText().toString().trim().length() != 11) {
            ToastUtil.show(this, "请输入一个正确的手机号");
            phoneEdit.requestFocus();
            return false;
        }
        if (!agreementCheck.isChecked()) {
            ToastUtil.show(this, "请点击上方，勾选同意星途《用户协议》和《隐私政策》");
            return false;
        }
        return true;
    }


    public final void login(String url, JSONObject params) {
        // The loading dialog from the base class is dismissed in both the success and error
        // listeners.
        loadingDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                Logger.e("login", response.toString());
                if (response.optInt("code") == 0) {
                    // AppStateManager is told of the login before the account is written to
                    // preferences.
                    AppStateManager.getInstance().onLogin();
                    JSONObject data = response.optJSONObject("data");
                    String userId = data.optString("userId");
                    String mobile = data.optString("mobile");
                    String userIcon = data.optString("userIcon");
                    String nickName = data.optString("nickName");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("rempsd", 1);
                    editor.putString("mobile", mobile);
                    // The password is re-read from the field at response time and encoded again,
                    // so it equals the sent value unless the field changed in the meantime.
                    editor.putString("passWord", PasswordEncoder.encode(passwordEdit.getText().toString().trim()));
                    editor.putString("token", token);
                    editor.putString("userName", nickName);
                    editor.putInt("resource", 3);
                    editor.putString("userId", userId);
                    // The fallback assigns the field too, so later logins on this instance reuse
                    // that account id.
                    if ("".equals(accountId) || accountId == null) {
                        accountId = userId;
                    }
                    editor.putString("accountId", accountId);
                    editor.putString("avatarurl", avatarUrl);
                    editor.putString("userIcon", userIcon);
                    editor.putBoolean("isFirstUse", false);
                    editor.putBoolean("isLogin", true);
                    // apply saves in the background, and the event, notification jump and finish
                    // follow at once.
                    editor.apply();
                    EventBus.getDefault().post(new RefreshHomeDataEvent());
                    Bundle bundle = getIntent().getExtras();
                    // Extras this activity was started with go to AppHelper.handleNotificationJump
                    // before the screen closes.
                    if (bundle != null) {
                        AppHelper.handleNotificationJump(LoginActivity.this, bundle);
                    }
                    finish();
                } else {
                    // A non-zero code shows the server's "msg" text, and the screen stays open for
                    // another try.
                    ToastUtil.show(LoginActivity.this, response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged and close the dialog, with no toast for the user.
                Logger.e("login.error", "登录出错" + error.getMessage());
                loadingDialog.dismiss();
            }
        });
        requestQueue.add(jsonRequest);
    }
}
