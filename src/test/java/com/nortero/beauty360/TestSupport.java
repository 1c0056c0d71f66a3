/*
 * Helpers for the Robolectric tests: seeding the backend stub, acting as a second client against
 * it over HttpURLConnection, driving the main looper, following started activities and dumping
 * visible text. signIn builds on register, which uses call and authCode, then writes the
 * shared-preference keys the app keeps for a logged-in user. Tests call startBackend first and
 * endTest last. endTest fails on any plain-http request, cancels every queued Volley request, and
 * drops the default EventBus so nothing carries into the next test.
 */
package com.nortero.beauty360;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonElement;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.util.PasswordEncoder;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.net.volley.VolleyHelper;

import backend.Backend;

/**
 * 测试用：后台替身、主线程消息、跳转和屏幕上的文字
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** 后台替身：每个测试从种子数据开始 */
    public static void startBackend() {
        Backend.start();
        Backend.reset();
    }

    /** 测试结束：应用的请求都走了 https；没关掉的页面还在路上的请求不再送回答（不然会在下一个测试里送到），它们在 EventBus 上的登记也不再收事件 */
    public static void endTest() {
        // Passes only when Backend.plainRequests() returns an empty string; otherwise its content
        // appears in the failure message.
        assertEquals("requests over plain http", "", Backend.plainRequests());
        // The filter accepts every request, so the whole queue is cancelled.
        VolleyHelper.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(request -> true);
        try {
            // Nulling EventBus's private static defaultInstance makes the next
            // EventBus.getDefault() build a fresh bus, so subscribers from activities still alive
            // no longer receive events.
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** 在别处注册一个新用户（取验证码、带着它注册，请求同应用发的一样），不登录 */
    public static void register(String mobile, String password) throws Exception {
        call("https://api.example/app/ws/mh/authcode/" + mobile, null);
        // The authcode call must come first, because authCode reads the code that call left in the
        // backend store. The password goes out already encoded by PasswordEncoder.
        call("https://api.example/app/ws/mh/register", new JSONObject().put("RegisterRequestRecord",
                new JSONObject().put("mobile", mobile).put("passwd", PasswordEncoder.encode(password)).put("authcode", authCode(mobile))));
    }

    /** 注册一个新用户，密码登录（请求同应用发的一样），再像登录成功那样记下用户；返回用户 id */
    public static String signIn(String mobile, String password) throws Exception {
        register(mobile, password);
        // Reads userId from the login reply's data object. nickName is optional: optString yields
        // an empty string when it is absent.
        JSONObject data = call("https://api.example/service/ws/app/login", new JSONObject().put("LoginRequestRecord",
                new JSONObject().put("mobile", mobile).put("passwd", PasswordEncoder.encode(password))))
                .getJSONObject("data");
        // commit writes synchronously, so the preferences are in place before the caller builds
        // any activity.
        MyApplication.getmSharedPreference().edit()
                .putInt("rempsd", 1)
                .putInt("resource", 3)
                .putString("mobile", mobile)
                .putString("passWord", PasswordEncoder.encode(password))
                .putString("userId", data.getString("userId"))
                .putString("accountId", data.getString("userId"))
                .putString("userName", data.optString("nickName"))
                .putBoolean("isLogin", true)
                .commit();
        return data.getString("userId");
    }

    /** 后台发给这个手机号的验证码（用户在短信里看到的） */
    public static String authCode(String mobile) {
        // Scans the store's authcodes array in order and returns the first entry for this mobile,
        // or null if there is none.
        for (JsonElement e : Backend.store().getAsJsonArray("authcodes")) {
            if (mobile.equals(e.getAsJsonObject().get("mobile").getAsString())) {
                return e.getAsJsonObject().get("authcode").getAsString();
            }
        }
        return null;
    }

    /** 直接向后台替身发一个请求（body 为 null 时 GET），返回回答 */
    public static JSONObject call(String url, JSONObject body) throws Exception {
        // Without a body this is a GET. setDoOutput(true) switches HttpURLConnection to POST. A
        // non-2xx reply makes getInputStream throw an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** 处理主线程消息，直到条件成立（网络请求在后台线程上） */
    public static void waitFor(BooleanSupplier done) {
        // Sets a 15 s real-time deadline. The condition is checked after every idle pass, so a
        // condition that is already true returns after one pass.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The 20 ms pause gives background network threads time to post their results to
                // the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** 主线程时间向前走 */
    public static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs every message that falls due,
        // without sleeping in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** 打开 from 最后启动的页面 */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the
        // following started intent or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", was " + intent);
        }
        // setup() drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 屏幕上看得见的文字，一行一个 */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Collection is depth-first in child order. For example, a layout holding TextView "A" and
        // a GONE TextView "B" gives "A\n".
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
