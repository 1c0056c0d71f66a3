/*
 * Robolectric tests that walk the account screens the way a user would, starting from the launcher
 * each time. The path runs from the main screen to the login dialog, then the register, login and
 * forgot-password pages, and finally settings, against a backend started in setUp. Results are
 * checked in three places: toasts, the shared preferences holding login state, and the backend
 * user store read through Backend.store(). Asynchronous results are awaited with waitFor on a
 * condition. Each MainActivity built goes into mains so tearDown can destroy it.
 */
package com.nortero.beauty360;

import static com.nortero.beauty360.TestSupport.authCode;
import static com.nortero.beauty360.TestSupport.idleFor;
import static com.nortero.beauty360.TestSupport.next;
import static com.nortero.beauty360.TestSupport.register;
import static com.nortero.beauty360.TestSupport.texts;
import static com.nortero.beauty360.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.AgreeLoginDialogFragment;
import com.nortero.beauty360.fragment.LoginDialogFragment;
import com.nortero.beauty360.fragment.Main_Home_Category_Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.util.PasswordEncoder;
import backend.Backend;

/**
 * 账号：登录、注册、找回和修改密码、设置、退出登录
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Filled by main(launcher). Tests read get(0) as the main screen that started the flow.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // MainActivity 在 EventBus 上登记着，关掉它
        for (ActivityController<MainActivity> main : mains) {
            main.destroy();
        }
        TestSupport.endTest();
    }

    // 第三方登录：同意协议后平台授权，后台按平台建好用户，回到“我的”显示平台账号的昵称；同一平台再登录还是那个用户
    @Test
    public void thirdPartyLogin() {
        // The three arrays are parallel by index. The fourth round repeats the first platform to
        // check that the same user comes back.
        int[] buttons = {R.id.qq, R.id.wechat, R.id.weibo, R.id.qq};
        String[] platforms = {"QZone", "Wechat", "SinaWeibo", "QZone"};
        // The expected "resource" value stored on the backend user for each round's platform.
        String[] resources = {"2", "4", "1", "2"};
        List<String> userIds = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            // Resets the stored flags before each round, so the next launch starts logged out and
            // the user tab opens the login dialog.
            prefs().edit().putBoolean("isLogin", false).putInt("rempsd", 0).commit();
            MainActivity main = main();
            LoginDialogFragment dialog = loginDialog(main, main.userRadio);
            dialog.getView().findViewById(buttons[i]).performClick();
            agree(dialog.getChildFragmentManager());
            // First waits for the login flag, then idles until the main screen has switched to the
            // user tab.
            waitFor(() -> prefs().getBoolean("isLogin", false));
            waitFor(() -> {
                idleFor(500);
                return main.currentTab == main.userRadio;
            });
            // The displayed nickname is the platform string followed by the suffix "用户".
            assertEquals(platforms[i] + "用户", ((TextView) main.userFragment.getView().findViewById(R.id.tv_name)).getText().toString());
            String userId = prefs().getString("userId", "");
            assertEquals(resources[i], user("userId", userId).get("resource").getAsString());
            userIds.add(userId);
        }
        // Four logins but only three distinct ids: the repeat platform reused the first user.
        assertEquals(userIds.get(0), userIds.get(3));
        assertEquals(3, new HashSet<>(userIds).size());
    }

    // 手机号登录或注册：带着跳转参数打开注册页
    @Test
    public void phoneLogin() {
        MainActivity main = main();
        loginDialog(main).getView().findViewById(R.id.phone).performClick();
        RegistActivity regist = next(main, RegistActivity.class);
        // "RADIO_CATEGORY" is the jump target carried from the dialog opened by the category tab.
        assertEquals("RADIO_CATEGORY", regist.getIntent().getStringExtra("radio"));
    }

    // 点背景关掉登录框
    @Test
    public void closeLoginDialog() {
        MainActivity main = main();
        loginDialog(main).getView().findViewById(R.id.bg).performClick();
        idleFor(500);
        // The dialog is found by its tag "showLoginDialog"; once dismissed the tag lookup returns
        // null.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("showLoginDialog"));
    }

    // 获取短信验证码，60 秒后可以重新发送
    @Test
    public void smsCode() {
        RegistActivity regist = regist();
        regist.agreeCheckBox.setChecked(true);
        regist.phoneInput.setText("13810110031");
        regist.getCodeButton.performClick();
        waitFor(() -> authCode("13810110031") != null);
        // The label reads 60 or 59 depending on whether one tick has passed before the check.
        assertTrue(regist.getCodeButton.getText().toString().matches("(60|59)s后重新发送"));
        // Idling 61 seconds lets the 60-second countdown finish.
        idleFor(61000);
        assertEquals("重新发送", regist.getCodeButton.getText().toString());
        assertTrue(regist.getCodeButton.isEnabled());
    }

    // 没勾选协议先弹同意框（同意即勾选）；手机号为空、不是 11 位
    @Test
    public void smsCodeChecks() {
        RegistActivity regist = regist();
        // The first click only raises the agreement dialog. Agreeing ticks the box but sends
        // nothing, so the later clicks exercise the phone checks.
        regist.getCodeButton.performClick();
        agree(regist.getSupportFragmentManager());
        assertTrue(regist.agreeCheckBox.isChecked());
        regist.getCodeButton.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        regist.phoneInput.setText("1381011003");
        regist.getCodeButton.performClick();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        // The 10-digit number was stopped in the app, so the backend issued no code for it.
        assertNull(authCode("1381011003"));
    }

    // 注册，然后自动登录，登录后到要去的分类页
    @Test
    public void registerAndLogIn() {
        RegistActivity regist = regist();
        regist.agreeCheckBox.setChecked(true);
        regist.phoneInput.setText("13810110032");
        regist.getCodeButton.performClick();
        waitFor(() -> authCode("13810110032") != null);
        regist.passwordInput.setText("abc123");
        // 验证码由后台核对：不对的不注册
        regist.codeInput.setText(wrongCode("13810110032"));
        regist.sureButton.performClick();
        waitFor(() -> "请输入正确的验证码".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code is rejected by the backend and no user is created.
        assertNull(user("13810110032"));
        regist.codeInput.setText(authCode("13810110032"));
        regist.sureButton.performClick();
        // The register page finishing is the sign of success.
        waitFor(regist::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = user("13810110032");
        // The backend stores the encoded password, and the preferences keep the same encoded
        // value.
        assertEquals(PasswordEncoder.encode("abc123"), user.get("passwd").getAsString());
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals(PasswordEncoder.encode("abc123"), prefs().getString("passWord", ""));
        assertEquals(user.get("userId").getAsString(), prefs().getString("userId", ""));
        // The main screen built inside regist() ended up on the category fragment.
        assertTrue(mains.get(0).get().currentFragment instanceof Main_Home_Category_Fragment);
    }

    // 注册的检查：协议、空手机号、空验证码、空密码、手机号位数、密码位数；已注册的手机号由后台拒绝
    @Test
    public void registerChecks() throws Exception {
        // This number is pre-registered so the final, valid submit reaches the backend's duplicate
        // check.
        register("13810110132", "abc123");
        RegistActivity regist = regist();
        // Agreement is checked first on this page.
        regist.sureButton.performClick();
        agree(regist.getSupportFragmentManager());
        assertTrue(regist.agreeCheckBox.isChecked());
        assertEquals("手机号不能为空", clickSure(regist));
        regist.phoneInput.setText("1381011013");
        assertEquals("请输入验证码", clickSure(regist));
        regist.codeInput.setText("123456");
        assertEquals("请输入密码", clickSure(regist));
        regist.passwordInput.setText("abc12");
        // Empty fields are reported before lengths, and phone length before password length. A
        // 10-digit phone with a 5-character password reports the phone.
        assertEquals("请输入11位手机号", clickSure(regist));
        regist.phoneInput.setText("13810110132");
        assertEquals("密码不能小于6位哦", clickSure(regist));
        regist.passwordInput.setText("abc123");
        regist.sureButton.performClick();
        waitFor(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    // 注册页的用户协议和隐私政策
    @Test
    public void registerPolicies() {
        RegistActivity regist = regist();
        regist.findViewById(R.id.tvUserPolicy).performClick();
        assertWebPage(regist, "用户协议", "http://pages.shop.example/term.html");
        regist.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertWebPage(regist, "隐私政策", "http://pages.shop.example/privacy-policy.html");
    }

    // 注册遇到问题：联系我们
    @Test
    public void registerHelp() {
        RegistActivity regist = regist();
        regist.findViewById(R.id.register_question).performClick();
        next(regist, ConnectUsActivity.class);
    }

    // 改用密码登录：带着跳转参数打开登录页
    @Test
    public void toPasswordLogin() {
        RegistActivity regist = regist();
        regist.findViewById(R.id.tv_login).performClick();
        LoginActivity login = next(regist, LoginActivity.class);
        assertTrue(regist.isFinishing());
        assertEquals("RADIO_CATEGORY", login.getIntent().getStringExtra("radio"));
    }

    // 手机号+密码登录，登录后到要去的分类页
    @Test
    public void passwordLogin() throws Exception {
        register("13810110036", "abc123");
        LoginActivity login = login();
        login.phoneEdit.setText("13810110036");
        login.passwordEdit.setText("abc123");
        login.agreementCheck.setChecked(true);
        login.loginButton.performClick();
        waitFor(login::isFinishing);
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals(user("13810110036").get("userId").getAsString(), prefs().getString("userId", ""));
        assertTrue(mains.get(0).get().currentFragment instanceof Main_Home_Category_Fragment);
        // 记下的不是明文密码，登录页也不再填出来
        assertEquals(PasswordEncoder.encode("abc123"), prefs().getString("passWord", ""));
        // A freshly built login page leaves the password field empty.
        assertEquals("", Robolectric.buildActivity(LoginActivity.class).setup().get().passwordEdit.getText().toString());
    }

    // 登录的检查：没有网络、空手机号、空密码、手机号位数、未勾选协议；密码错误时显示后台的 msg
    @Test
    public void passwordLoginChecks() throws Exception {
        register("13810110136", "abc123");
        LoginActivity login = login();
        ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, login fails before any field check. The network is restored
        // right after.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(login.getString(R.string.networkerror), clickLogin(login));
        shadowOf(network).setActiveNetworkInfo(connected);
        assertEquals("请输入手机号", clickLogin(login));
        login.phoneEdit.setText("1381011013");
        assertEquals("请输入密码", clickLogin(login));
        login.passwordEdit.setText("abc124");
        // On this page a short number gets a different message than on the register page.
        assertEquals("请输入一个正确的手机号", clickLogin(login));
        login.phoneEdit.setText("13810110136");
        // On the login page agreement is checked last, after the field checks; on the register
        // page it comes first.
        assertEquals("请点击上方，勾选同意星途《用户协议》和《隐私政策》", clickLogin(login));
        login.agreementCheck.setChecked(true);
        login.loginButton.performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password keeps the login page open and the user logged out.
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    // 忘记密码：带着手机号和跳转参数打开找回密码页
    @Test
    public void forgotPassword() {
        LoginActivity login = login();
        login.phoneEdit.setText("13810110037");
        login.forgetText.performClick();
        ForgetPsdActivity forget = next(login, ForgetPsdActivity.class);
        // Leaving for the forgot-password page finishes the login page.
        assertTrue(login.isFinishing());
        // The number typed on the login page is carried over.
        assertEquals("13810110037", forget.phoneEdit.getText().toString());
        assertEquals("RADIO_CATEGORY", forget.getIntent().getStringExtra("radio"));
    }

    // 去注册
    @Test
    public void toRegister() {
        LoginActivity login = login();
        login.registerText.performClick();
        RegistActivity regist = next(login, RegistActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("RADIO_CATEGORY", regist.getIntent().getStringExtra("radio"));
    }

    // 登录页的隐私政策和用户协议
    @Test
    public void loginPolicies() {
        LoginActivity login = login();
        login.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertWebPage(login, "隐私政策", "http://web.example/privacy-policy.html");
        login.findViewById(R.id.tvUserPolicy).performClick();
        assertWebPage(login, "用户协议", "http://web.example/term.html");
    }

    // 登录遇到问题：联系我们
    @Test
    public void loginHelp() {
        LoginActivity login = login();
        login.findViewById(R.id.login_question).performClick();
        next(login, ConnectUsActivity.class);
    }

    // 找回密码时获取短信验证码
    @Test
    public void resetCode() throws Exception {
        register("13810110041", "abc123");
        ForgetPsdActivity forget = forget("13810110041");
        forget.getCodeButton.performClick();
        waitFor(() -> authCode("13810110041") != null);
        assertTrue(forget.getCodeButton.getText().toString().matches("(60|59)s后重新发送"));
        idleFor(61000);
        assertEquals("重新发送", forget.getCodeButton.getText().toString());
    }

    // 手机号为空、不是 11 位
    @Test
    public void resetCodeChecks() {
        // An empty string opens the page with the phone field blank.
        ForgetPsdActivity forget = forget("");
        forget.getCodeButton.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        forget.phoneEdit.setText("1381011014");
        forget.getCodeButton.performClick();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        assertNull(authCode("1381011014"));
    }

    // 设新密码并登录，登录后到要去的分类页；验证码由后台核对；记下的是加密后的密码，下次自动登录用得上
    @Test
    public void resetPassword() throws Exception {
        register("13810110042", "abc123");
        ForgetPsdActivity forget = forget("13810110042");
        forget.getCodeButton.performClick();
        waitFor(() -> authCode("13810110042") != null);
        forget.passwordEdit.setText("xyz789");
        forget.codeEdit.setText(wrongCode("13810110042"));
        forget.sureButton.performClick();
        waitFor(() -> "请输入正确的验证码".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves the old encoded password on the backend.
        assertEquals(PasswordEncoder.encode("abc123"), user("13810110042").get("passwd").getAsString());
        forget.codeEdit.setText(authCode("13810110042"));
        forget.sureButton.performClick();
        waitFor(forget::isFinishing);
        assertEquals("设置新密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PasswordEncoder.encode("xyz789"), user("13810110042").get("passwd").getAsString());
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals(PasswordEncoder.encode("xyz789"), prefs().getString("passWord", ""));
        assertTrue(mains.get(0).get().currentFragment instanceof Main_Home_Category_Fragment);
    }

    // 找回密码的检查：空手机号、空验证码、空密码、手机号位数、密码位数、验证码不对；未注册的手机号由后台拒绝
    @Test
    public void resetPasswordChecks() {
        ForgetPsdActivity forget = forget("");
        assertEquals("手机号不能为空", clickSure(forget));
        forget.phoneEdit.setText("1381011014");
        assertEquals("请输入验证码", clickSure(forget));
        forget.codeEdit.setText("123456");
        assertEquals("请输入密码", clickSure(forget));
        forget.passwordEdit.setText("xyz78");
        assertEquals("请输入11位手机号", clickSure(forget));
        forget.phoneEdit.setText("13810110142");
        assertEquals("密码不能小于6位哦", clickSure(forget));
        forget.passwordEdit.setText("xyz789");
        forget.getCodeButton.performClick();
        // A code is still issued for an unregistered number; only the final submit is rejected.
        waitFor(() -> authCode("13810110142") != null);
        forget.codeEdit.setText(authCode("13810110142"));
        forget.sureButton.performClick();
        waitFor(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    // 找回密码页按返回键回到登录页
    @Test
    public void backToLogin() {
        ForgetPsdActivity forget = forget("13810110043");
        // Back on this page opens the login page and finishes this one.
        forget.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(forget, LoginActivity.class);
        assertTrue(forget.isFinishing());
    }

    // 设置里的子页面：修改密码、关于我们、意见反馈
    @Test
    public void settingPages() throws Exception {
        TestSupport.signIn("13810110148", "abc123");
        SettingActivity setting = setting();
        setting.psdLayout.performClick();
        ShadowActivity.IntentForResult modify = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(ModifyPsdActivity.class.getName(), modify.intent.getComponent().getClassName());
        // Settings opens the change-password page for a result with code 1001. The system settings
        // page uses 1.
        assertEquals(1001, modify.requestCode);
        setting.aboutLayout.performClick();
        AboutUsActivity about = next(setting, AboutUsActivity.class);
        assertTrue(texts(about.getWindow().getDecorView()).contains("客服电话：" + setting.getString(R.string.contact_phone)));
        setting.recommendLayout.performClick();
        next(setting, FeedBackActivity.class);
    }

    // 退出登录：记下的登录信息清掉，回到启动页，再到首页时是未登录的
    @Test
    public void logout() throws Exception {
        TestSupport.signIn("13810110149", "abc123");
        SettingActivity setting = setting();
        setting.logoutButton.performClick();
        assertTrue(setting.isFinishing());
        assertTrue(mains.get(0).get().isFinishing());
        assertFalse(prefs().getBoolean("isLogin", false));
        // The values are stored as "" rather than removed. Otherwise these reads would return
        // their defaults, null and 1.
        assertEquals("", prefs().getString("userId", null));
        assertEquals("", prefs().getString("passWord", null));
        assertEquals(0, prefs().getInt("rempsd", 1));
        // Launching again and tapping the category tab must bring up the login dialog, which shows
        // the user is logged out.
        loginDialog(main(next(setting, LauncherActivity.class)));
    }

    // ICP 备案查询和设置里的两份政策
    @Test
    public void settingPolicies() throws Exception {
        TestSupport.signIn("13810110150", "abc123");
        SettingActivity setting = setting();
        setting.caseText.performClick();
        // The filing link opens an external viewer through ACTION_VIEW instead of the in-app web
        // page.
        Intent browser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://beian.miit.gov.cn/", browser.getDataString());
        setting.findViewById(R.id.tvUserPolicy).performClick();
        assertWebPage(setting, "用户协议", "http://docs.mall-service.example/term.html");
        setting.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertWebPage(setting, "隐私政策", "http://docs.mall-service.example/privacy-policy.html");
    }

    // 系统设置：意见反馈、修改密码、清除缓存、关于我们（这个页面没有入口：应用启动后直接打开）
    @Test
    public void systemSetting() throws Exception {
        TestSupport.signIn("13810110151", "abc123");
        main();
        // Built directly because the page has no entry point in the app.
        SystemSettingActivity system = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        system.feedbackLayout.performClick();
        assertEquals("正在开发中……", ShadowToast.getTextOfLatestToast());
        system.changePsdLayout.performClick();
        assertEquals(1, shadowOf(system).getNextStartedActivityForResult().requestCode);
        system.clearCacheLayout.performClick();
        assertEquals("成功清除缓存", ShadowToast.getTextOfLatestToast());
        system.aboutUsLayout.performClick();
        next(system, AboutUsActivity.class);
    }

    // 修改密码，用新密码重新登录
    @Test
    public void changePassword() throws Exception {
        TestSupport.signIn("13810110152", "abc123");
        ModifyPsdActivity modify = modify();
        fill(modify, "abc123", "xyz789", "xyz789");
        modify.findViewById(R.id.btn_change).performClick();
        waitFor(modify::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(PasswordEncoder.encode("xyz789"), user("13810110152").get("passwd").getAsString());
        assertEquals(PasswordEncoder.encode("xyz789"), prefs().getString("passWord", ""));
        // RESULT_OK is handed back to the settings page.
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
    }

    // 修改密码的检查：旧、新、确认密码为空，旧密码不对，新密码不足 6 位，两次不一致，新旧相同；改好后重新登录时网络出错；后台的拒绝显示其 msg
    @Test
    public void changePasswordChecks() throws Exception {
        String userId = TestSupport.signIn("13810110252", "abc123");
        ModifyPsdActivity modify = modify();
        // change reads the toast right after the click, so every check in this group is settled in
        // the app with no backend wait.
        assertEquals("请输入旧密码", change(modify, "", "", ""));
        assertEquals("请输入新密码", change(modify, "abc123", "", ""));
        assertEquals("请再次输入新密码", change(modify, "abc123", "xyz789", ""));
        assertEquals("原始密码错误，请重新输入", change(modify, "abc124", "xyz789", "xyz789"));
        assertEquals("新密码不足6位", change(modify, "abc123", "xyz78", "xyz78"));
        assertEquals("两次输入密码不一致，请重新输入", change(modify, "abc123", "xyz789", "xyz788"));
        assertEquals("新密码和旧密码重复", change(modify, "abc123", "abc123", "abc123"));
        // 改好了，用新密码重新登录时网络出错：提示网络错误，关掉加载框，记下的是新密码
        Backend.refuseNext("/service/ws/mh/login", "");
        fill(modify, "abc123", "xyz789", "xyz789");
        modify.findViewById(R.id.btn_change).performClick();
        waitFor(() -> modify.getString(R.string.networkerror).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.loadingDialog.isShowing());
        assertEquals(PasswordEncoder.encode("xyz789"), prefs().getString("passWord", ""));
        // 密码已在别处改过
        TestSupport.call("https://www.app-server.example/service/ws/mh/updatepwd", new JSONObject().put("UpdatePasswdRequestRecord",
                new JSONObject().put("userId", userId).put("passwd", PasswordEncoder.encode("xyz789"))
                        .put("newpasswd", PasswordEncoder.encode("elsewhere")).put("confirmPasswd", PasswordEncoder.encode("elsewhere"))));
        fill(modify, "xyz789", "abc789", "abc789");
        modify.findViewById(R.id.btn_change).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        assertEquals(PasswordEncoder.encode("xyz789"), prefs().getString("passWord", ""));
    }

    // ---- 用户走到各页面的路 ----

    /** 像点桌面图标那样：启动页（第一次先同意协议，已登录的自动登录），两秒后到首页 */
    private MainActivity main() {
        return main(Robolectric.buildActivity(LauncherActivity.class).setup().get());
    }

    private MainActivity main(LauncherActivity launcher) {
        for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
            // Clicks the sure button on every fragment the launcher shows, which covers the
            // first-run agreement.
            f.getView().findViewById(R.id.btn_sure).performClick();
        }
        // Idles in half-second steps until the launcher has started the next activity.
        waitFor(() -> {
            idleFor(500);
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        mains.add(main);
        // 第一次打开时的引导页
        shadowOf(main.get()).clearNextStartedActivities();
        return main.get();
    }

    /** 未登录时点“分类”，弹出登录框（跳转参数：登录后去分类页） */
    private LoginDialogFragment loginDialog(MainActivity main) {
        return loginDialog(main, main.categoryRadio);
    }

    /** 未登录时点底部的一个页签，弹出登录框 */
    private LoginDialogFragment loginDialog(MainActivity main, View tab) {
        tab.performClick();
        // The dialog appears asynchronously, so the test waits for its tag before returning it.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("showLoginDialog") != null);
        return (LoginDialogFragment) main.getSupportFragmentManager().findFragmentByTag("showLoginDialog");
    }

    private RegistActivity regist() {
        MainActivity main = main();
        loginDialog(main).getView().findViewById(R.id.phone).performClick();
        return next(main, RegistActivity.class);
    }

    private LoginActivity login() {
        RegistActivity regist = regist();
        regist.findViewById(R.id.tv_login).performClick();
        return next(regist, LoginActivity.class);
    }

    private ForgetPsdActivity forget(String phone) {
        LoginActivity login = login();
        login.phoneEdit.setText(phone);
        login.forgetText.performClick();
        return next(login, ForgetPsdActivity.class);
    }

    /** 已登录：“我的” → 设置 */
    private SettingActivity setting() {
        MainActivity main = main();
        main.userRadio.performClick();
        // The settings entry is looked up on the activity after the user tab has loaded.
        waitFor(() -> main.findViewById(R.id.my_setting) != null);
        main.findViewById(R.id.my_setting).performClick();
        return next(main, SettingActivity.class);
    }

    private ModifyPsdActivity modify() {
        SettingActivity setting = setting();
        setting.psdLayout.performClick();
        return next(setting, ModifyPsdActivity.class);
    }

    /** 同意登录前的协议 */
    private void agree(FragmentManager fragments) {
        // Waits until any fragment exists, then clicks sure only on the agreement dialog.
        waitFor(() -> !fragments.getFragments().isEmpty());
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof AgreeLoginDialogFragment) {
                f.getView().findViewById(R.id.btn_sure).performClick();
            }
        }
        waitFor(() -> true);
    }

    private static String clickSure(RegistActivity regist) {
        regist.sureButton.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String clickSure(ForgetPsdActivity forget) {
        forget.sureButton.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String clickLogin(LoginActivity login) {
        login.loginButton.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void fill(ModifyPsdActivity modify, String old, String psd, String confirm) {
        ((EditText) modify.findViewById(R.id.et_old_psd)).setText(old);
        ((EditText) modify.findViewById(R.id.et_new_psd)).setText(psd);
        ((EditText) modify.findViewById(R.id.et_new_psd_comfirm)).setText(confirm);
    }

    private static String change(ModifyPsdActivity modify, String old, String psd, String confirm) {
        fill(modify, old, psd, confirm);
        modify.findViewById(R.id.btn_change).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertWebPage(Activity from, String title, String url) {
        WebPageActivity page = next(from, WebPageActivity.class);
        assertEquals(title, page.getIntent().getStringExtra("titleBar"));
        assertEquals(url, page.url);
    }

    // ---- 后台 ----

    /** 不是发给这个手机号的验证码 */
    private static String wrongCode(String mobile) {
        // Picks whichever of two fixed codes differs from the one issued. Example: if the issued
        // code is 123456, this returns 654321.
        return authCode(mobile).equals("123456") ? "654321" : "123456";
    }

    private static JsonObject user(String mobile) {
        return user("mobile", mobile);
    }

    /**
     * A linear scan that returns the first user whose field matches by string value, or null when
     * none does. Every user object must carry the field being read.
     */
    private static JsonObject user(String field, String value) {
        for (JsonElement e : Backend.store().getAsJsonArray("users")) {
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static SharedPreferences prefs() {
        // The same preferences the app reads for login state, so assertions see what the app
        // wrote.
        return MyApplication.getmSharedPreference();
    }
}
