/*
 * Launch screen that holds back third-party SDK setup until a first-run agreement is accepted,
 * then tries a silent login before moving on to MainActivity. onCreate either shows
 * AgreementDialogFragment on first open or calls initThirdPartySdks directly, and onAgree leads to
 * the same method, so SDK setup and init() follow consent. init picks a saved-password login, a
 * token login or a plain delayed message. The outcomes post 1000, 1001 or 1002 to the main-thread
 * handler, which treats all three alike. The shared preferences are read by init and the login
 * builders and rewritten by the login response listener.
 */
package com.nortero.beauty360;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.mob.MobSDK;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.commonsdk.UMConfigure;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.AgreementDialogFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.AppHelper;
import app.util.AppStateManager;
import app.util.Logger;
import app.util.ServiceInitializer;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends AppCompatActivity implements AgreementDialogFragment.AgreementListener {

    /**
     * Stays false unless init finds package info; it then reads a per-version flag that defaults
     * to true, and only chooses between messages 1001 and 1002.
     */
    public boolean isNewVersion = false;
    public RequestQueue requestQueue;
    public SharedPreferences preferences;
    /**
     * Runs on the main looper, so delayed messages can start an activity and finish this one.
     * Codes 1000, 1001 and 1002 all open MainActivity and close this screen; any other code is
     * ignored.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                case 1001:
                case 1002:
                    startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_Start);
        // Started again from the launcher while the task already exists: just close
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String intentAction = intent.getAction();
                // Only a MAIN plus LAUNCHER intent on a non-root instance is dropped; other
                // intents build the screen as usual.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(intentAction)) {
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.activity_welcome);
        requestQueue = VolleyHelper.getRequestQueue(this);
        preferences = MyApplication.getmSharedPreference();
        // The flag defaults to true, so a fresh install shows the dialog. It is cleared only in
        // initThirdPartySdks, so declining leaves it set and the dialog returns on the next
        // launch.
        if (preferences.getBoolean("isFirstOpen", true)) {
            AgreementDialogFragment.newInstance()
                    .show(getSupportFragmentManager(), AppHelper.generateUuid());
        } else {
            initThirdPartySdks();
        }
    }

    @Override
    public void onAgree() {
        initThirdPartySdks();
    }

    @Override
    public void onCancel() {
        // Declining closes the screen without initializing any SDK or writing the first-open flag.
        finish();
    }

    /**
     * Each SDK is initialized before the first-open flag is written and before init() starts the
     * login flow. A run that stops partway keeps the flag true and shows the agreement again.
     */
    public final void initThirdPartySdks() {
        AppStateManager.getInstance().init(this);
        MobSDK.init(getApplicationContext());
        MobSDK.submitPolicyGrantResult(true);
        Unicorn.initSdk();
        Fresco.initialize(getApplicationContext(), buildImagePipelineConfig());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        ServiceInitializer.getInstance().init(getApplicationContext());
        UMConfigure.init(MyApplication.getContext(), UMConfigure.DEVICE_TYPE_PHONE, "");
        preferences.edit().putBoolean("isFirstOpen", false).apply();
        init();
    }

    /**
     * Supplies the HTTP client the Fresco pipeline uses for downloads; each call builds a new
     * client with default settings.
     */
    public OkHttpClient createHttpClient() {
        return new OkHttpClient();
    }

    /**
     * Puts Fresco's main disk cache under the app cache directory. Decoding to RGB_565 uses 2
     * bytes per pixel instead of 4, so a 1000x1000 image takes about 2 MB rather than 4 MB.
     * Downsampling and the application's trim registry further limit memory.
     */
    public final ImagePipelineConfig buildImagePipelineConfig() {
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPathSupplier(new Supplier<File>() {
                    @Override
                    public File get() {
                        return getApplicationContext().getCacheDir();
                    }
                })
                .build();
        return OkHttpImagePipelineConfigFactory
                .newBuilder(this, createHttpClient())
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setMemoryTrimmableRegistry(MyApplication.getInstance().getMemoryTrimmableRegistry())
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();
    }

    public final void init() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            // If the package can't be found, packageInfo stays null and isNewVersion keeps its
            // false default.
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            // The key includes the version name, e.g. version "2.1" reads "isnewfirst2.1". A
            // version with no stored value counts as new.
            this.isNewVersion = this.preferences.getBoolean("isnewfirst" + packageInfo.versionName, true);
        }

        // Without a network no login is tried, and MainActivity opens after 2000 ms.
        if (!AppHelper.isNetworkAvailable(this)) {
            this.handler.sendEmptyMessageDelayed(1002, 2000L);
        } else if (this.preferences.getInt("rempsd", 0) == 1) {
            if (this.preferences.getInt("resource", 3) == 3) {
                this.loginWithSavedCredentials();
            } else {
                String mobile = this.preferences.getString("mobile", "");
                String password = this.preferences.getString("passWord", "");
                // With stored credentials log in by password, otherwise by token
                if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
                    this.loginWithSavedCredentials();
                } else {
                    this.loginWithToken();
                }
            }
        } else if (this.isNewVersion) {
            this.handler.sendEmptyMessageDelayed(1001, 2000L);
        } else {
            this.handler.sendEmptyMessageDelayed(1002, 2000L);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is ignored on the launch screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the stored password unchanged; the login screen stores the same encoded value it sent,
     * so this repeats that request. With no stored mobile or password, MainActivity opens after
     * 2000 ms.
     */
    public final void loginWithSavedCredentials() {
        String mobile = this.preferences.getString("mobile", "");
        String password = this.preferences.getString("passWord", "");
        String accountId = this.preferences.getString("accountId", "");
        int resource = this.preferences.getInt("resource", 3);
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
            JSONObject record = new JSONObject();
            JSONObject body = new JSONObject();

            try {
                record.put("os", "android");
                record.put("device", MyApplication.getDeviceModel());
                record.put("deviceid", AppHelper.getDeviceId());
                record.put("version", MyApplication.getPhoneVersion());
                record.put("token", "");
                record.put("mobile", mobile);
                record.put("passwd", password);
                record.put("resource", resource);
                record.put("nickName", "");
                record.put("accountId", accountId);
                record.put("avatarurl", "");
                body.put("LoginRequestRecord", record);
                this.login("https://api.example/service/ws/app/login", body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.handler.sendEmptyMessageDelayed(1002, 2000L);
        }

    }

    /**
     * Logs in with the stored token, nickname and avatar, leaving mobile and password empty. Any
     * exception is swallowed, and no handler message is posted then.
     */
    public final void loginWithToken() {
        try {
            String accountId = this.preferences.getString("accountId", "");
            JSONObject record = new JSONObject();
            record.put("os", "android");
            record.put("device", MyApplication.getDeviceModel());
            record.put("deviceid", AppHelper.getDeviceId());
            record.put("version", MyApplication.getPhoneVersion());
            record.put("token", this.preferences.getString("token", ""));
            record.put("mobile", "");
            record.put("passwd", "");
            record.put("resource", this.preferences.getInt("resource", 3));
            record.put("nickName", this.preferences.getString("userName", ""));
            record.put("accountId", accountId);
            record.put("avatarurl", this.preferences.getString("avatarurl", ""));
            JSONObject body = new JSONObject();
            body.put("LoginRequestRecord", record);
            this.login("https://api.example/service/ws/app/login", body);
        } catch (Exception e) {
        }

    }

    /**
     * POSTs the JSON body through the shared Volley queue. A response with code 0 rewrites the
     * stored account and posts 1000. A non-zero code or a network error posts 1001 or 1002 by
     * isNewVersion. Each path waits 2000 ms.
     */
    public final void login(String url, JSONObject params) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.e("login", response.toString());
                if (response.optInt("code") == 0) {
                    String savedAccountId = LauncherActivity.this.preferences.getString("accountId", "");
                    JSONObject data = response.optJSONObject("data");
                    // Values missing from data come back from optString as empty strings.
                    String userId = data.optString("userId");
                    String mobile = data.optString("mobile");
                    String userIcon = data.optString("userIcon");
                    String nickName = data.optString("nickName");
                    SharedPreferences.Editor editor = LauncherActivity.this.preferences.edit();
                    editor.putInt("rempsd", 1);
                    editor.putString("mobile", mobile);
                    // Password logins (resource 3) keep the stored password. Other resources clear
                    // it, so a later init with that resource finds no password and takes the token
                    // path.
                    if (LauncherActivity.this.preferences.getInt("resource", 3) == 3) {
                        editor.putString("passWord", LauncherActivity.this.preferences.getString("passWord", ""));
                    } else {
                        editor.putString("passWord", "");
                    }

                    editor.putString("token", LauncherActivity.this.preferences.getString("token", ""));
                    editor.putString("userName", nickName);
                    editor.putInt("resource", LauncherActivity.this.preferences.getInt("resource", 3));
                    editor.putString("userId", userId);
                    // An accountId already stored is kept; only when none exists does the server's
                    // userId become the accountId.
                    if (TextUtils.isEmpty(savedAccountId)) {
                        editor.putString("accountId", userId);
                    } else {
                        editor.putString("accountId", savedAccountId);
                    }

                    editor.putString("avatarurl", LauncherActivity.this.preferences.getString("avatarurl", ""));
                    editor.putString("userIcon", userIcon);
                    editor.putBoolean("isFirstUse", false);
                    editor.putBoolean("isLogin", true);
                    // commit writes synchronously, so the new values are saved before message 1000
                    // is queued.
                    editor.commit();
                    LauncherActivity.this.handler.sendEmptyMessageDelayed(1000, 2000L);
                } else {
                    if (LauncherActivity.this.isNewVersion) {
                        LauncherActivity.this.handler.sendEmptyMessageDelayed(1001, 2000L);
                    } else {
                        LauncherActivity.this.handler.sendEmptyMessageDelayed(1002, 2000L);
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error falls back exactly like a non-zero code, so the launch
                // still moves on to MainActivity.
                Logger.e("login.error", "登录出错" + error.getMessage());
                if (LauncherActivity.this.isNewVersion) {
                    LauncherActivity.this.handler.sendEmptyMessageDelayed(1001, 2000L);
                } else {
                    LauncherActivity.this.handler.sendEmptyMessageDelayed(1002, 2000L);
                }

            }
        });
        this.requestQueue.add(jsonRequest);
    }
}
