/*
 * Signs up a new account by phone number, then logs in with the same credentials straight away.
 * Tapping the code button asks the server for a verification code and starts a countdown on that
 * button. Tapping the confirm button validates the form and posts a RegisterRequestRecord. On
 * success it posts a LoginRequestRecord through requestLogin, which saves the returned profile and
 * login flags in shared preferences and finishes the screen. All server calls go through the
 * requestQueue set in onCreate, and the agreement checkbox gates both the code request and
 * registration.
 */
package com.nortero.beauty360;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.umeng.analytics.MobclickAgent;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.application.User;
import com.nortero.beauty360.fragment.AgreeLoginDialogFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.AppHelper;
import app.util.KeyboardUtil;
import app.util.Logger;
import app.util.PasswordEncoder;
import app.util.ToastUtil;
import app.util.UserSession;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    public EditText phoneInput;
    public EditText codeInput;
    public EditText passwordInput;
    public Button getCodeButton;
    public Button sureButton;
    public AuthCodeTimer authCodeTimer;
    public CheckBox agreeCheckBox;
    /**
     * App-wide preferences from MyApplication, written only by requestLogin once the server
     * accepts the login.
     */
    public SharedPreferences sharedPreferences;
    public RequestQueue requestQueue;

    @Override
    public int getTitleResId() {
        return R.string.registe;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_activity);
        // Both are read later by the Volley callbacks, so they are set before initView wires any
        // click handlers.
        sharedPreferences = MyApplication.getmSharedPreference();
        requestQueue = VolleyHelper.getRequestQueue(this);
        initView();
    }


    /**
     * Binds the three inputs and two buttons, and routes six clickable views to onClick. The
     * checkbox gets no listener and is only read and ticked elsewhere.
     */
    public final void initView() {
        agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
        findViewById(R.id.register_question).setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.et_phone_num);
        codeInput = (EditText) findViewById(R.id.et_comfirm_num);
        passwordInput = (EditText) findViewById(R.id.et_psd);
        getCodeButton = (Button) findViewById(R.id.btn_get_comfirm_num);
        sureButton = (Button) findViewById(R.id.btn_sure);
        findViewById(R.id.tv_login).setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        findViewById(R.id.tvUserPolicy).setOnClickListener(this);
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, so each case handles one of the six views
        // registered in initView.
        switch (v.getId()) {
            // Each policy link opens WebPageActivity, passing the page title and page address in
            // the "titleBar" and "url" extras.
            case R.id.tvUserPolicy:
                Intent intent = new Intent(RegistActivity.this, WebPageActivity.class);
                Bundle bundleTerm = new Bundle();
                bundleTerm.putString("titleBar", "用户协议");
                bundleTerm.putString("url", "http://pages.shop.example/term.html");
                intent.putExtras(bundleTerm);
                startActivity(intent);
                break;
            case R.id.tvPrivacyPolicy:
                Intent intent2 = new Intent(RegistActivity.this, WebPageActivity.class);
                Bundle bundlePrivacy = new Bundle();
                bundlePrivacy.putString("titleBar", "隐私政策");
                bundlePrivacy.putString("url", "http://pages.shop.example/privacy-policy.html");
                intent2.putExtras(bundlePrivacy);
                startActivity(intent2);
                break;
            case R.id.btn_get_comfirm_num:
                // Until the agreement box is ticked, a consent dialog is shown and the tap is
                // dropped. Agreeing only ticks the box, so the user must tap the code button
                // again. A random UUID gives each dialog its own fragment tag.
                if (!agreeCheckBox.isChecked()) {
                    AgreeLoginDialogFragment.newInstance("同意", "放弃").setCallback(new AgreeLoginDialogFragment.AgreeCallback() {
                        @Override
                        public void onAgree() {
                            agreeCheckBox.setChecked(true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(getSupportFragmentManager(), UUID.randomUUID().toString());
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    ToastUtil.show(this, "请输入手机号");
                    phoneInput.requestFocus();
                    return;
                }
                // Length is counted on the untrimmed text and must be exactly 11 characters. For
                // example, 13800000000 passes and 1380000000 (10 characters) is rejected. Digits
                // are not checked.
                if (11 != phoneInput.getText().toString().length()) {
                    ToastUtil.show(this, "请输入11位手机号");
                    phoneInput.requestFocus();
                    return;
                }
                // The phone number goes into the URL path and the body is an empty JSON object.
                // The 60 s countdown with 1 s ticks starts as soon as the request is queued, not
                // when the reply arrives.
                requestAuthCode("https://api.shop.example/app/ws/mh/authcode/" + phoneInput.getText().toString(), new JSONObject());
                (authCodeTimer = new AuthCodeTimer(60000, 1000)).start();
                break;
            case R.id.btn_sure:
                KeyboardUtil.hide(RegistActivity.this);
                // Returns early, having already shown its own toast or dialog, when any field or
                // the agreement is missing.
                if (!validateRegisterInput(phoneInput, codeInput, passwordInput)) {
                    return;
                }
                try {
                    // The plain password never leaves the device raw: it is passed through
                    // PasswordEncoder. The same encoding is used again for the follow-up login and
                    // for what gets stored.
                    JSONObject request = new JSONObject();
                    request.put("os", "android");
                    request.put("device", MyApplication.getDeviceModel());
                    request.put("deviceid", "deviceid");
                    request.put("version", MyApplication.getPhoneVersion());
                    request.put("token", "");
                    request.put("mobile", phoneInput.getText().toString().trim());
                    request.put("passwd", PasswordEncoder.encode(passwordInput.getText().toString()));
                    request.put("resource", "3");
                    // 验证码由后台核对
                    request.put("authcode", codeInput.getText().toString().trim());

                    // The server expects the fields wrapped under the RegisterRequestRecord key.
                    JSONObject body = new JSONObject();
                    body.put("RegisterRequestRecord", request);
                    // The loading dialog opened here is dismissed in both the success and the
                    // error listener.
                    loadingDialog.show();
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/mh/register", body,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    loadingDialog.dismiss();
                                    Logger.d("regist", response.toString());
                                    // A code of 0 means the account was created. optInt returns 0
                                    // when "code" is absent, so such a reply is also treated as
                                    // success.
                                    if (response.optInt("code") == 0) {
                                        ToastUtil.show(RegistActivity.this, "注册成功");
                                        // Builds the login payload from the same phone and freshly
                                        // encoded password. requestLogin shows the loading dialog
                                        // again while it runs.
                                        JSONObject body = new JSONObject();
                                        JSONObject request = new JSONObject();
                                        try {
                                            request.put("os", "android");
                                            request.put("device", MyApplication.getDeviceModel());
                                            request.put("deviceid", AppHelper.getDeviceId());
                                            request.put("version", MyApplication.getPhoneVersion());
                                            request.put("token", "");
                                            request.put("mobile", phoneInput.getText().toString().trim());
                                            request.put("passwd", PasswordEncoder.encode(passwordInput.getText().toString()));
                                            request.put("resource", 3);
                                            request.put("nickName", "");
                                            request.put("accountId", "");
                                            request.put("avatarurl", "");
                                            body.put("LoginRequestRecord", request);
                                            // The encoded password is also passed separately so
                                            // requestLogin can save it in preferences alongside
                                            // the profile.
                                            requestLogin("https://api.shop.example/app/ws/mh/login", body, PasswordEncoder.encode(passwordInput.getText().toString()));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Any non-zero code shows the server's own message; the
                                        // form keeps its contents so the user can correct and
                                        // resubmit.
                                        ToastUtil.show(RegistActivity.this, response.optString("msg"));
                                    }
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A transport failure only shows the generic network error; nothing is
                            // retried.
                            ToastUtil.show(RegistActivity.this, R.string.networkerror);
                            loadingDialog.dismiss();
                        }
                    });
                    requestQueue.add(jsonRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.register_question:
                startActivity(new Intent(RegistActivity.this, ConnectUsActivity.class));
                break;
            case R.id.tv_login:
                // Switching to login forwards this screen's launch extras, so LoginActivity
                // receives the same onward data. finish() removes this screen from the back stack.
                Intent intentLogin = new Intent(RegistActivity.this, LoginActivity.class);
                if (getIntent().getExtras() != null) {
                    intentLogin.putExtras(getIntent().getExtras());
                }
                startActivity(intentLogin);
                finish();
                break;
        }
    }

    /**
     * Runs checks in a fixed order and stops at the first failure: agreement, then empty phone,
     * code and password (trimmed), then phone length, then password length. Each failure toasts
     * and focuses the offending field before returning false. The parameters are the same three
     * fields passed in from onClick.
     */
    public final boolean validateRegisterInput(EditText phoneInput, EditText codeInput, EditText passwordInput) {
        if (!agreeCheckBox.isChecked()) {
            AgreeLoginDialogFragment.newInstance("同意", "放弃").setCallback(new AgreeLoginDialogFragment.AgreeCallback() {
                @Override
                public void onAgree() {
                    agreeCheckBox.setChecked(true);
                }

                @Override
                public void onCancel() {

                }
            }).show(getSupportFragmentManager(), UUID.randomUUID().toString());
            return false;
        }
        if ("".equals(phoneInput.getText().toString().trim())) {
            ToastUtil.show(this, "手机号不能为空");
            phoneInput.requestFocus();
            return false;
        } else if ("".equals(codeInput.getText().toString().trim())) {
            ToastUtil.show(this, "请输入验证码");
            codeInput.requestFocus();
            return false;
        } else if ("".equals(passwordInput.getText().toString().trim())) {
            ToastUtil.show(this, "请输入密码");
            passwordInput.requestFocus();
            return false;
        }
        // Unlike the code-request check, this length is measured after trimming, so " 13800000000
        // " passes here.
        if (11 != phoneInput.getText().toString().trim().length()) {
            ToastUtil.show(this, "请输入11位手机号");
            phoneInput.requestFocus();
            return false;
        }
        // Needs at least 6 characters after trimming. For example, "12345" is rejected and
        // "123456" is accepted.
        if (6 > passwordInput.getText().toString().trim().length()) {
            ToastUtil.show(this, "密码不能小于6位哦");
            passwordInput.requestFocus();
            return false;
        }
        if (!agreeCheckBox.isChecked()) {
            ToastUtil.show(this, "请点击上方，勾选同意星禾《用户协议》和《隐私政策》");
            return false;
        }
        return true;
    }

    /**
     * 获取认证码
     */
    public final void requestAuthCode(String url, JSONObject params) {
        // GET request whose reply only affects the code button. Code 0 disables it (the countdown
        // also does this each tick), and a non-zero code toasts a retry hint. getInt throws when
        // "code" is missing, and that case is just printed.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("regist.response", response.toString());
                        try {
                            if (response.getInt("code") == 0) {
                                getCodeButton.setEnabled(false);
                            } else {
                                ToastUtil.show(RegistActivity.this, "获取验证码失败，请重新获取");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
        requestQueue.add(jsObjRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page session; it must stay paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Posts the login body and, on code 0, turns the "data" object into a User and persisted login
     * state. The password argument is the already-encoded value, which is what gets saved.
     */
    public final void requestLogin(String url, JSONObject params, final String password) {
        loadingDialog.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url,
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                Logger.d("login", response.toString());
                if (response.optInt("code") == 0) {
                    // Clears any previous session before the new account's details are recorded.
                    UserSession.getInstance().reset();
                    // Every field is read with optString, so a missing key yields an empty string
                    // rather than an exception.
                    JSONObject jsonUserInfo = response.optJSONObject("data");
                    String userId = jsonUserInfo.optString("userId");
                    final String account = jsonUserInfo.optString("account");
                    String mobile = jsonUserInfo.optString("mobile");
                    String userIcon = jsonUserInfo.optString("userIcon");
                    String nickName = jsonUserInfo.optString("nickName");
                    String sex = jsonUserInfo.optString("sex");
                    String birthday = jsonUserInfo.optString("birthday");
                    String city = jsonUserInfo.optString("city");
                    String identityId = jsonUserInfo.optString("identityId");
                    String identityName = jsonUserInfo.optString("identityName");
                    String grade = jsonUserInfo.optString("grade");
                    String score = jsonUserInfo.optString("score");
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

                    // Persists the login: rempsd = 1, the encoded password, resource 3, and
                    // isLogin true. userId is stored under both "userId" and "accountId". commit()
                    // writes synchronously, so the values are on disk before finish() runs.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("rempsd", 1);

                    editor.putString("mobile", mobile);
                    editor.putString("passWord", password);
                    editor.putString("userName", nickName);
                    editor.putInt("resource", 3);
                    editor.putString("userId", userId);
                    editor.putString("accountId", userId);
                    editor.putString("userIcon", userIcon);
                    editor.putBoolean("isFirstUse", false);
                    editor.putBoolean("isLogin", true);
                    editor.commit();
                    // Any extras this screen was launched with are handed to
                    // AppHelper.handleNotificationJump before the screen closes.
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        AppHelper.handleNotificationJump(RegistActivity.this, bundle);
                    }

                    RegistActivity.this.finish();
                } else {
                    ToastUtil.show(RegistActivity.this, response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed login after a successful registration only logs and closes the dialog;
                // the user stays on this screen.
                Logger.e("Error.Response", "error");
                loadingDialog.dismiss();
            }
        });
        requestQueue.add(jsObjRequest);
    }

    /**
     * Countdown that locks the code button while it runs. Every tick disables the button and shows
     * the remaining whole seconds, and onFinish re-enables it with a resend label.
     */
    public class AuthCodeTimer extends CountDownTimer {

        public AuthCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("重新发送");
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setEnabled(false);
            // Integer division truncates the milliseconds. For example, 59999 ms shows 59 and 999
            // ms shows 0 before onFinish fires.
            getCodeButton.setText((millisUntilFinished / 1000) + "s后重新发送");
        }

    }

}
