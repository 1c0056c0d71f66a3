/*
 * Resets a forgotten password by phone number and then signs the user straight in. Tapping the
 * code button checks the number, sends a GET for a verification code and starts a 60-second
 * countdown on the button. Tapping confirm validates all fields and posts the phone, encoded
 * password and code; on success it hands a login body to login, which saves the session to shared
 * preferences and closes the screen. Every request goes through the one requestQueue set in
 * onCreate, so onCreate must run before any click. The back key returns to LoginActivity.
 */
package com.nortero.beauty360;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.umeng.analytics.MobclickAgent;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.application.User;
import com.android.volley.VolleyError;
import com.android.volley.Response;

import app.util.Logger;
import app.util.PasswordEncoder;
import app.util.ToastUtil;
import app.util.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ForgetPsdActivity extends BaseActivity implements View.OnClickListener {
    public EditText phoneEdit;
    public EditText codeEdit;
    public EditText passwordEdit;
    public Button sureButton;
    public Button getCodeButton;
    public RequestQueue requestQueue;
    /**
     * Reassigned with a new timer on each code request.
     */
    public AuthCodeTimer countDownTimer;

    /**
     * Drives the code button's label: disabled and showing remaining seconds while ticking,
     * re-enabled with a resend label when done.
     */
    public class AuthCodeTimer extends CountDownTimer {
        public AuthCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reached after the full 60000 ms given to the constructor in onClick has elapsed.
            getCodeButton.setText("重新发送");
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setEnabled(false);
            // Integer division truncates, so 59400 ms left is shown as 59s.
            getCodeButton.setText(millisUntilFinished / 1000 + "s后重新发送");
        }
    }

    /**
     * Sends a GET for the verification code; only the JSON "code" field is examined, and 0 means
     * the code was sent.
     */
    public final void requestAuthCode(String url, JSONObject jsonObject) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Logger.e("regist.response", response.toString());
                try {
                    // getInt throws JSONException when "code" is missing or not numeric, so such a
                    // response is only printed and shows no toast.
                    int code = response.getInt("code");
                    if (code == 0) {
                        // Keeps the button disabled; re-enabling is left to the countdown timer's
                        // onFinish.
                        getCodeButton.setEnabled(false);

                    } else
                        ToastUtil.show(ForgetPsdActivity.this, "获取验证码失败，请重新获取");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
        // Queued asynchronously, so the listener runs later, after onClick has already started the
        // countdown.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a toast and focuses
     * the failing field: each field empty after trimming, then phone length, then password length.
     * Example: " 1380013800 " is not empty but trims to 10 characters and fails the 11-digit
     * check.
     */
    public final boolean validateInput(EditText phoneEdit, EditText codeEdit, EditText passwordEdit) {
        if ("".equals(phoneEdit.getText().toString().trim())) {
            ToastUtil.show(this, "手机号不能为空");
            phoneEdit.requestFocus();
            return false;
        }
        if ("".equals(codeEdit.getText().toString().trim())) {
            ToastUtil.show(this, "请输入验证码");
            codeEdit.requestFocus();
            return false;
        }
        if ("".equals(passwordEdit.getText().toString().trim())) {
            ToastUtil.show(this, "请输入密码");
            passwordEdit.requestFocus();
            return false;
        }
        if (phoneEdit.getText().toString().trim().length() != 11) {
            ToastUtil.show(this, "请输入11位手机号");
            phoneEdit.requestFocus();
            return false;
        }
        // Length is taken after trimming, so "abc12 " (6 characters raw, 5 trimmed) is rejected.
        if (passwordEdit.getText().toString().trim().length() < 6) {
            ToastUtil.show(this, "密码不能小于6位哦");
            passwordEdit.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public int getTitleResId() {
        return R.string.forget_psd;
    }

    /**
     * Must run after setContentView, since every findViewById here looks in that layout.
     */
    public final void initView() {

        phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        codeEdit = (EditText) findViewById(R.id.et_comfirm_num);
        passwordEdit = (EditText) findViewById(R.id.et_psd);

        getCodeButton = (Button) findViewById(R.id.btn_get_comfirm_num);
        sureButton = (Button) findViewById(R.id.btn_sure);
        // Prefills the phone number the caller passed under the "phone" extra.
        phoneEdit.setText(getIntent().getStringExtra("phone"));
        getCodeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forget_psd_activity);
        // Obtained before initView so the queue exists by the time any button can be clicked.
        requestQueue = VolleyHelper.getRequestQueue(this);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LoginActivity and finishes this screen instead of returning to whatever was
        // below; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_comfirm_num:
                // Unlike validateInput, this check and the length check below use the untrimmed
                // text, so spaces count toward the 11 characters.
                if ("".equals(phoneEdit.getText().toString())) {
                    ToastUtil.show(this, "请输入手机号");
                    phoneEdit.requestFocus();
                    return;
                }
                if (phoneEdit.getText().toString().length() != 11) {
                    ToastUtil.show(this, "请输入11位手机号");
                    phoneEdit.requestFocus();
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                // The phone number is appended to the path exactly as typed.
                String url = "https://api.shop.example/app/ws/mh/authcode/" + phoneEdit.getText().toString();
                requestAuthCode(url, jsonObject);
                // The countdown starts at once without waiting for the server reply: 60000 ms in
                // total, ticking every 1000 ms.
                countDownTimer = new AuthCodeTimer(60000, 1000);
                countDownTimer.start();
                break;
            case R.id.btn_sure:
                if (validateInput(phoneEdit, codeEdit, passwordEdit)) {

                    try {
                        JSONObject record = new JSONObject();

                        record.put("user_phone", phoneEdit.getText().toString());

                        // The password is sent encoded by PasswordEncoder; the same encoding is
                        // reused for the follow-up login and saved by login.
                        record.put("pass", PasswordEncoder.encode(passwordEdit.getText().toString()));
                        // 验证码由后台核对
                        record.put("authcode", codeEdit.getText().toString().trim());
                        JSONObject body = new JSONObject();
                        body.put("ForgetPassRequestRecord", record);
                        // Dismissed in both the response listener and the error listener.
                        loadingDialog.show();

                        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/mh/forgetpass", body,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        loadingDialog.dismiss();
                                        // optInt returns 0 when "code" is absent, so such a
                                        // response takes the success branch.
                                        int code = response.optInt("code");
                                        //如果成功 直接进行登陆
                                        if (code == 0) {
                                            ToastUtil.show(ForgetPsdActivity.this, "设置新密码成功");

                                            // Builds the login body; phone and password are read
                                            // again from the fields when the response arrives.
                                            JSONObject record = new JSONObject();
                                            JSONObject body = new JSONObject();
                                            try {
                                                record.put("os", "android");
                                                record.put("device", MyApplication.getDeviceModel());
                                                record.put("deviceid", AppHelper.getDeviceId());
                                                record.put("version", MyApplication.getPhoneVersion());
                                                record.put("token", "");
                                                record.put("mobile", phoneEdit.getText().toString().trim());
                                                record.put("passwd", PasswordEncoder.encode(passwordEdit.getText().toString()));
                                                // resource 3 matches the value login stores in
                                                // preferences.
                                                record.put("resource", 3);
                                                record.put("nickName", "");
                                                record.put("accountId", "");
                                                record.put("avatarurl", "");
                                                body.put("LoginRequestRecord", record);

                                                String url = "https://api.shop.example/app/ws/mh/login";
                                                // The encoded password is also passed on its own so
                                                // login can save it under "passWord".
                                                login(url, body, PasswordEncoder.encode(passwordEdit.getText().toString()));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Shows the server's "msg"; optString yields an empty
                                            // string when it is absent.
                                            ToastUtil.show(ForgetPsdActivity.this, response.optString("msg"));
                                        }

                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.show(ForgetPsdActivity.this, R.string.networkerror);
                                loadingDialog.dismiss();
                            }
                        });
                        requestQueue.add(jsonRequest);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports this screen's pause and resume to the Umeng analytics session; the two calls are
        // paired.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Posts the login body and, on code 0, copies the returned "data" fields into shared
     * preferences, sets the login flags, forwards any notification extras and finishes; any other
     * code shows the server message.
     */
    public final void login(String url, JSONObject jsonObject, final String psd) {
        loadingDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        if (response.optInt("code") == 0) {
                            JSONObject data = response.optJSONObject("data");
                            String userIdS = data.optString("userId");
                            String accountS = data.optString("account");
                            String mobileS = data.optString("mobile");
                            String userIconS = data.optString("userIcon");
                            String nickNameS = data.optString("nickName");
                            String sexS = data.optString("sex");
                            String birthdayS = data.optString("birthday");
                            String cityS = data.optString("city");
                            String identityIdS = data.optString("identityId");
                            String identityNameS = data.optString("identityName");
                            String gradeS = data.optString("grade");
                            String scoreS = data.optString("score");

                            User user = new User();
                            user.setUserId(userIdS);
                            user.setAccount(accountS);
                            user.setMobile(mobileS);
                            user.setUserIcon(userIconS);
                            user.setNickName(nickNameS);
                            user.setSex(sexS);
                            user.setBirthday(birthdayS);
                            user.setCity(cityS);
                            user.setIdentityId(identityIdS);
                            user.setIdentityName(identityNameS);
                            user.setGrade(gradeS);
                            user.setScore(scoreS);
                            //存在SharedPreference 里面的
                            SharedPreferences.Editor shareContent = MyApplication.getmSharedPreference().edit();
                            // rempsd is set to 1 and the encoded password is saved together with
                            // the mobile number.
                            shareContent.putInt("rempsd", 1);
                            shareContent.putString("mobile", mobileS);
                            shareContent.putString("passWord", psd);
                            shareContent.putString("userName", nickNameS);
                            shareContent.putString("userId", userIdS);
                            shareContent.putInt("resource", 3);
                            shareContent.putString("userIcon", userIconS);
                            // Clears the first-use flags and marks the user as logged in.
                            shareContent.putBoolean("isFirstUse", false);
                            shareContent.putBoolean("isLogin", true);
                            shareContent.putBoolean("isnewfirst", false);
                            // commit writes synchronously, so the values are stored before the
                            // screen finishes.
                            shareContent.commit();
                            // Extras from the intent that opened this screen, if any, go to
                            // AppHelper.handleNotificationJump before finishing.
                            Bundle bundle = getIntent().getExtras();
                            if (null != bundle) {
                                AppHelper.handleNotificationJump(ForgetPsdActivity.this, bundle);
                            }
                            finish();
                        } else {
                            ToastUtil.show(ForgetPsdActivity.this, response.optString("msg"));
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only logs and hides the dialog; no toast is shown here.
                        Logger.d("Error.Response", "error");
                        loadingDialog.dismiss();
                    }
                });
        requestQueue.add(jsonRequest);
    }
}
