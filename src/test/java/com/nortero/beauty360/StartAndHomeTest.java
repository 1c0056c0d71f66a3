/*
 * Robolectric tests drive the app from its launcher through the home screen, against a backend
 * that setUp starts before each test and tearDown ends after it. A test either launches
 * LauncherActivity as the home-screen icon would, or calls startController, which marks the
 * agreement and guide as already done and builds MainActivity from the intent the launcher starts.
 * Tests share state with the app through the application's SharedPreferences: login flags, saved
 * credentials and first-open markers. They check the backend's stored tables through rows. The
 * helpers at the bottom find views by their visible text, poll asynchronous loads with waitFor and
 * idleFor, and read the arguments of the login dialog shown to logged-out users, so each test can
 * assert where a click leads.
 */
package com.nortero.beauty360;

import static com.nortero.beauty360.TestSupport.idleFor;
import static com.nortero.beauty360.TestSupport.next;
import static com.nortero.beauty360.TestSupport.signIn;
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
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.AgreementDialogFragment;
import com.nortero.beauty360.fragment.BeautyProductsFragment;
import com.nortero.beauty360.fragment.HomeNewPageFragment;
import com.nortero.beauty360.fragment.HomeRecommendFragment;
import com.nortero.beauty360.fragment.Main_CartFragment;
import com.nortero.beauty360.fragment.Main_HomeFragment;
import com.nortero.beauty360.fragment.Main_Home_Category_Fragment;
import com.nortero.beauty360.fragment.Main_UserCenterFragment;

import app.util.AppHelper;
import app.util.PasswordEncoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 启动和首页
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /**
     * Runs before every test, so every test talks to a started backend; tearDown below is its
     * counterpart.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /**
     * Runs after every test, including failed ones, so the next test does not inherit what this
     * one left running.
     */
    @After
    public void tearDown() {
        TestSupport.endTest();
    }

    // 第一次启动：同意协议后初始化并进入首页；不同意就关掉应用
    @Test
    public void consentOnFirstStart() {
        // Nothing here sets isFirstOpen before launching, so the agreement dialog is expected;
        // agreement throws if the dialog is missing.
        LauncherActivity launcher = launch();
        DialogFragment dialog = agreement(launcher);
        assertTrue(texts(dialog.getView()).contains("用户协议和隐私政策"));
        dialog.getView().findViewById(R.id.btn_sure).performClick();
        // Accepting writes isFirstOpen=false right away, before the two-second delay has run.
        assertFalse(prefs().getBoolean("isFirstOpen", true));
        // Advances the paused clock past the launcher's two-second wait so it goes on to
        // MainActivity.
        idleFor(2000);
        next(launcher, MainActivity.class);
        assertTrue(launcher.isFinishing());

        // Puts the flag back to true so the same test can replay a first start; commit() finishes
        // the write before the next launch reads it.
        prefs().edit().putBoolean("isFirstOpen", true).commit();
        LauncherActivity again = launch();
        agreement(again).getView().findViewById(R.id.btn_cancel).performClick();
        assertTrue(again.isFinishing());
        // Declining must leave the flag at true so the next start asks again; the default of false
        // means only a stored true passes.
        assertTrue(prefs().getBoolean("isFirstOpen", false));
    }

    // 以后启动时用记住的手机号和密码自动登录
    @Test
    public void signInWithSavedSession() throws Exception {
        String userId = signIn("13810100002", "pass1002");
        // Only isLogin and userId are cleared; the other keys are left as signIn left them, so
        // start has to log in again from those.
        prefs().edit().putBoolean("isLogin", false).putString("userId", "").commit();
        MainActivity main = start();
        assertTrue(prefs().getBoolean("isLogin", false));
        // The restored id must be the one the backend returned to signIn, not a new account.
        assertEquals(userId, prefs().getString("userId", ""));
        assertEquals("13810100002", prefs().getString("mobile", ""));
        assertTrue(main.homeFragment.isVisible());
    }

    // 的分支：密码不对、没有网络时不登录也照样进首页
    @Test
    public void savedSessionBranches() throws Exception {
        signIn("13810100012", "pass1012");
        // A wrong stored password makes the automatic login fail, yet start still reaches the home
        // screen.
        prefs().edit().putBoolean("isLogin", false).putString("passWord", "wrong").commit();
        start();
        assertFalse(prefs().getBoolean("isLogin", false));

        // Stores the real password in the encoded form the app keeps under passWord, so only the
        // missing network can block the next login.
        prefs().edit().putString("passWord", PasswordEncoder.encode("pass1012")).commit();
        // With no active network in the shadow ConnectivityManager, the login is skipped even
        // though the credentials are right.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = start();
        assertFalse(prefs().getBoolean("isLogin", false));
        // 没有网络时首页不自己刷新，下拉刷新提示网络错误
        HomeRecommendFragment page = recommend(main);
        // Without a network the recommend feed does not load on its own, so it starts empty.
        assertTrue(page.productAdapter.getData().isEmpty());
        page.refreshLayout.autoRefresh();
        waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    // 的分支：第三方账号（没存密码）用 token 登录
    @Test
    public void tokenSignIn() {
        // rempsd=1 with no passWord, plus resource, token and accountId, selects the token login
        // path; the values are used as they stand.
        prefs().edit().putInt("rempsd", 1).putInt("resource", 4).putString("token", "wx-token-1010")
                .putString("accountId", "wx-1010").putString("userName", "微信用户1010").commit();
        start();
        assertTrue(prefs().getBoolean("isLogin", false));
        String userId = prefs().getString("userId", "");
        // The login must leave a row in the backend's users table that links the new userId to
        // accountId wx-1010.
        assertTrue(rows("users").anyMatch(u -> u.get("userId").getAsString().equals(userId)
                && u.get("accountId").getAsString().equals("wx-1010")));
    }

    // 启动页两秒后进首页，首页有后台的数据
    @Test
    public void reachHomeScreen() {
        MainActivity main = start();
        // Waits until every home section and the feed have content, so the text checks below are
        // not racing the loads.
        loaded(main);
        assertTrue(screen(main).contains("精品推荐"));
        assertTrue(screen(main).contains("射频美容仪"));
        // No alert means no update prompt at the installed version; updateOffer lowers the version
        // to get one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // 同意前看友盟隐私政策、用户协议、隐私政策
    @Test
    public void readPolicies() {
        LauncherActivity launcher = launch();
        View view = agreement(launcher).getView();
        // The tvUmengPolicy link starts a page activity directly; the intent is read without
        // building the activity.
        view.findViewById(R.id.tvUmengPolicy).performClick();
        Intent umeng = shadowOf(launcher).getNextStartedActivity();
        assertEquals("https://www.umeng.com/page/policy", umeng.getStringExtra("url"));
        // getBooleanExtra defaults to true here, so only an explicit can_share=false passes.
        assertFalse(umeng.getBooleanExtra("can_share", true));

        TextView protocol = view.findViewById(R.id.protocol_info_tv);
        // The protocol text has two clickable spans; clickSpan finds each one by its visible
        // phrase.
        clickSpan(protocol, "《用户协议》");
        WebPageActivity terms = next(launcher, WebPageActivity.class);
        // The started page is built, so the title it shows can be read from its window.
        assertTrue(screen(terms).contains("用户协议"));
        assertEquals("http://t.cosmetics.example/term.html", terms.getIntent().getStringExtra("url"));
        clickSpan(protocol, "《隐私政策》");
        // The privacy-policy span is checked by the url extra of the next started intent alone.
        assertEquals("http://t.cosmetics.example/privacy-policy.html",
                shadowOf(launcher).getNextStartedActivity().getStringExtra("url"));
    }

    // 登录后在五个底部标签间切换
    @Test
    public void switchTabs() throws Exception {
        signIn("13810100005", "pass1005");
        // signIn comes first because logged-out users get a login dialog on tabs 1 to 4 instead of
        // a switch.
        MainActivity main = start();
        // tab clicks and then waits until the new currentFragment is visible before the type is
        // checked.
        tab(main, R.id.radio_button1);
        assertTrue(main.currentFragment instanceof Main_Home_Category_Fragment);
        tab(main, R.id.radio_button2);
        assertTrue(main.currentFragment instanceof BeautyProductsFragment);
        tab(main, R.id.radio_button3);
        assertTrue(main.currentFragment instanceof Main_CartFragment);
        tab(main, R.id.radio_button4);
        assertTrue(main.currentFragment instanceof Main_UserCenterFragment);
        tab(main, R.id.radio_button0);
        assertTrue(main.currentFragment instanceof Main_HomeFragment);
        // The selected state must follow the current tab: button 0 is set and button 4, selected a
        // moment before, is cleared.
        assertTrue(main.findViewById(R.id.radio_button0).isSelected());
        assertFalse(main.findViewById(R.id.radio_button4).isSelected());
    }

    // 的分支：没登录时标签 1-4 请用户先登录，登录后回到那个标签
    @Test
    public void tabsAskLoggedOutUserToLogIn() {
        MainActivity main = start();
        // radios[i] is the tab name the dialog must carry for tabs[i]; the two arrays are paired
        // by index and must stay the same length.
        String[] radios = {"RADIO_CATEGORY", "RADIO_BEAUTY", "RADIO_SHOP_CART", "RADIO_USER"};
        int[] tabs = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // loginDialog dismisses each dialog and waits until it is gone, so the next click
            // opens a fresh one.
            Bundle args = loginDialog(main);
            assertEquals(1, args.getInt("type"));
            assertEquals(radios[i], args.getString("radio"));
        }
        // No click switched tabs, so the home fragment is still current after all four.
        assertTrue(main.currentFragment instanceof Main_HomeFragment);
    }

    // 别的页面把用户送到某个标签：没登录点购物车，登录后到了购物车
    @Test
    public void sentToTabAfterLogin() throws Exception {
        signIn("13810100006", "pass1006");
        // rempsd=0 with isLogin=false makes the app start logged out while the user still exists
        // on the backend.
        prefs().edit().putInt("rempsd", 0).putBoolean("isLogin", false).commit();
        MainActivity main = start();
        main.findViewById(R.id.radio_button3).performClick();
        // Clicking the cart tab while logged out opens the dialog with the tag showLoginDialog.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("showLoginDialog") != null);
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("showLoginDialog");
        // The dialog's phone button leads to RegistActivity, and its tv_login link leads on to
        // LoginActivity.
        dialog.getView().findViewById(R.id.phone).performClick();
        RegistActivity regist = next(main, RegistActivity.class);
        regist.findViewById(R.id.tv_login).performClick();
        LoginActivity login = next(regist, LoginActivity.class);
        // Only the password is typed; the checkbox is clicked before btn_login, as every login in
        // this file does.
        login.passwordEdit.setText("pass1006");
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // After login, MainActivity lands on the cart tab that was clicked before the detour, and
        // its radio button is selected.
        waitFor(() -> main.currentFragment instanceof Main_CartFragment);
        assertTrue(main.findViewById(R.id.radio_button3).isSelected());
    }

    // 首页底部购物车标签上的件数
    @Test
    public void cartCount() throws Exception {
        String userId = signIn("13810100007", "pass1007");
        // Adds product 1001 with num=2 straight through the backend API, so the cart holds items
        // before MainActivity starts.
        JSONObject added = TestSupport.call("https://www.app.example/app/ws/mhv2/addMyshopv3", new JSONObject()
                .put("userId", userId).put("cs_id", "1001").put("num", 2).put("type", 0).put("common", ""));
        assertEquals(0, added.getInt("code"));
        MainActivity main = start();
        TextView count = main.findViewById(R.id.tv_cart_num);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        // The badge reads 1 after one entry with num 2.
        assertEquals("1", count.getText().toString());
    }

    // 有新版本时提示更新
    @Test
    public void updateOffer() {
        // Lowers the installed versionName to 0.9 through the shadow package manager, so the 1.0
        // named in the dialog title is newer.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        start();
        // The update check is asynchronous, so the test polls until an alert exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("修复已知问题，优化使用体验", message.getText().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("发现新版本 1.0"));
    }

    // 每个版本第一次进首页时看引导页，以后不再看
    @Test
    public void guideOncePerVersion() {
        // A fresh first start: accept the agreement, then wait out the launcher delay.
        LauncherActivity launcher = launch();
        agreement(launcher).getView().findViewById(R.id.btn_sure).performClick();
        idleFor(2000);
        MainActivity main = next(launcher, MainActivity.class);
        // The first visit to MainActivity after accepting must start GuideActivity.
        next(main, GuideActivity.class);

        // The second launch skips the agreement, since accepting stored isFirstOpen=false, and
        // must not start the guide again.
        LauncherActivity later = launch();
        idleFor(2000);
        MainActivity main2 = next(later, MainActivity.class);
        // A null next-started intent means MainActivity started nothing, so no guide this time.
        assertNull(shadowOf(main2).getNextStartedActivity());
    }

    // 有新消息时“我的”标签上的小红点
    @Test
    public void messageDot() {
        // The controller is kept so the activity can be taken through its lifecycle; the dot is
        // read from hasNotice on the way back in.
        ActivityController<MainActivity> controller = startController();
        View dot = controller.get().findViewById(R.id.iv_has_msg);
        prefs().edit().putBoolean("hasNotice", true).commit();
        // restart() runs onRestart and onStart but not onResume, so the activity ends up started
        // but not resumed.
        controller.pause().stop().restart();
        assertEquals(View.VISIBLE, dot.getVisibility());
        prefs().edit().putBoolean("hasNotice", false).commit();
        // resume() comes first because the last cycle left the activity un-resumed, and pause()
        // out of order would not match Android's lifecycle.
        controller.resume().pause().stop().restart();
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    // 两秒内按两次返回键退出
    @Test
    public void leaveWithBackTwice() {
        MainActivity main = start();
        // One ACTION_DOWN event serves both presses; the paused clock puts them at the same
        // instant, inside the two-second window.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first press only shows a toast and keeps the activity open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    // 引导页翻四页，最后一页点开始
    @Test
    public void swipeGuide() {
        // Built directly rather than reached from MainActivity, so only the guide's own behaviour
        // is tested.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        View dots = guide.findViewById(R.id.iv_image);
        // The pager has four pages and the dot strip has one child per page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) dots).getChildCount());
        // Back is swallowed on the guide, so the user cannot leave before starting.
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(guide.isFinishing());
        // Index 3 is the last of the four pages; the dots hide there, leaving the start button.
        pager.setCurrentItem(3);
        assertEquals(View.GONE, dots.getVisibility());
        guide.findViewById(R.id.startBtn).performClick();
        // startBtn finishes the guide.
        assertTrue(guide.isFinishing());
    }

    // 首页标题栏的客服
    @Test
    public void contactCustomerService() {
        MainActivity main = start();
        // With no unread message, the title bar's red_point stays invisible.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.red_point).getVisibility());
        main.findViewById(R.id.btn_phone).performClick();
        ConnectUsActivity connect = next(main, ConnectUsActivity.class);
        assertTrue(screen(connect).contains("联系客服"));
        // The service button is a second entry to the same ConnectUsActivity.
        main.findViewById(R.id.service).performClick();
        next(main, ConnectUsActivity.class);
    }

    // 首页搜索框：切到分类标签，输入框拿到焦点
    @Test
    public void searchFromHome() throws Exception {
        signIn("13810100014", "pass1014");
        MainActivity main = start();
        // haocai_search is the home search box; clicking it switches the tab, and focus is checked
        // only after the switch.
        main.findViewById(R.id.haocai_search).performClick();
        waitFor(() -> main.currentFragment instanceof Main_Home_Category_Fragment);
        // categoryFragment is cast to reach searchEditText; it must hold focus after the jump.
        assertTrue(((Main_Home_Category_Fragment) main.categoryFragment).searchEditText.hasFocus());
    }

    // 的分支：没登录时先登录，登录后带着搜索框焦点到分类
    @Test
    public void searchAsksLoggedOutUserToLogIn() {
        MainActivity main = start();
        main.findViewById(R.id.haocai_search).performClick();
        // While logged out, the dialog carries the category tab and showInputMethod=true so the
        // login can resume the search.
        Bundle args = loginDialog(main);
        assertEquals("RADIO_CATEGORY", args.getString("radio"));
        assertTrue(args.getBoolean("showInputMethod"));
    }

    // 首页两页：精品推荐、最新上架
    @Test
    public void switchHomePages() {
        MainActivity main = start();
        // Clicks the tab strip entry by its text; the pager must move to page 1.
        click(main.findViewById(R.id.tabs), "最新上架");
        ViewPager pager = main.findViewById(R.id.homePager);
        assertEquals(1, pager.getCurrentItem());
        // pageFragments index 1 is the newest page and index 0 the recommend feed; recommend()
        // depends on that order.
        HomeNewPageFragment newest = (HomeNewPageFragment) home(main).pageFragments.get(1);
        waitFor(() -> screen(newest.getView()).contains("头皮检测仪") && screen(newest.getView()).contains("烟酰胺精华"));
        click(main.findViewById(R.id.tabs), "精品推荐");
        assertEquals(0, pager.getCurrentItem());
        HomeRecommendFragment page = recommend(main);
        // The first feed page holds 20 products.
        waitFor(() -> page.productAdapter.getData().size() == 20);
        // Scrolling to item 15 pushes position 0 out of view, so it has no view holder.
        scrollTo(page, 15);
        assertNull(page.recyclerView.findViewHolderForAdapterPosition(0));
        // back_top scrolls the feed back up; the test polls in 100 ms steps until position 0 is
        // laid out again.
        main.findViewById(R.id.back_top).performClick();
        waitFor(() -> {
            idleFor(100);
            return page.recyclerView.findViewHolderForAdapterPosition(0) != null;
        });
    }

    // 登录后首页重新加载
    @Test
    public void homeRefreshesAfterLogin() throws Exception {
        signIn("13810100016", "pass1016");
        prefs().edit().putInt("rempsd", 0).putBoolean("isLogin", false).commit();
        MainActivity main = start();
        HomeRecommendFragment page = recommend(main);
        // 20 after the first page and 33 after scrolling to the end, so the second page adds 13
        // items.
        waitFor(() -> page.productAdapter.getData().size() == 20);
        scrollToEnd(page);
        waitFor(() -> page.productAdapter.getData().size() == 33);
        scrollTo(page, 0);

        // A separately built LoginActivity logs in while MainActivity stays open, the way a login
        // from another screen would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.passwordEdit.setText("pass1016");
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // Back to 20 means the feed was reloaded from its first page, not appended to.
        waitFor(() -> page.productAdapter.getData().size() == 20);
        assertTrue(prefs().getBoolean("isLogin", false));
    }

    // 分类快捷入口
    @Test
    public void shortcutGrid() throws Exception {
        signIn("13810100017", "pass1017");
        MainActivity main = start();
        View grid = main.findViewById(R.id.type_grid);
        // 备案查询 is the last grid title loaded checks for, so its presence means the grid is filled.
        waitFor(() -> screen(grid).contains("备案查询"));
        click(grid, "面部护理");
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(MaterialListWithTypeActivity.class.getName(), list.getComponent().getClassName());
        // The facial-care entry opens the typed list with class_id 101 and type v3.
        assertEquals("101", list.getStringExtra("class_id"));
        assertEquals("v3", list.getStringExtra("type"));
        click(grid, "用户评测");
        // The default of true makes this pass only when isOldTest is explicitly false; the 查看全部
        // entry in allButtons expects true.
        assertFalse(next(main, UserTestListWithTypeActivity.class).getIntent().getBooleanExtra("isOldTest", true));
    }

    // 点“备案查询”打开药监局查询页，后台记下这次访问
    @Test
    public void nmpaVisitLog() throws Exception {
        String userId = signIn("13810100018", "pass1018");
        MainActivity main = start();
        View grid = main.findViewById(R.id.type_grid);
        waitFor(() -> screen(grid).contains("备案查询"));
        click(grid, "备案查询");
        WebPageActivity web = next(main, WebPageActivity.class);
        // The grid entry opens WebPageActivity on the nmpa.gov.cn data-search page.
        assertTrue(web.getIntent().getStringExtra("url").startsWith("https://www.nmpa.gov.cn/datasearch/"));
        assertTrue(screen(web).contains("备案查询"));
        // The visit is logged asynchronously, so the test polls the nmpaLogs table for a row with
        // this userId.
        waitFor(() -> rows("nmpaLogs").anyMatch(l -> l.get("userId").getAsString().equals(userId)));
    }

    // 顶部广告轮播和品牌专场
    @Test
    public void bannerAndBrandStrip() throws Exception {
        signIn("13810100019", "pass1019");
        MainActivity main = start();
        ViewPager banner = main.findViewById(R.id.iv_adv_top);
        View brands = main.findViewById(R.id.new_brand_view);
        loaded(main);
        // The banner holds three adverts once everything is loaded.
        assertEquals(3, banner.getAdapter().getCount());
        assertTrue(screen(brands).contains("品牌专场"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The first banner page opens the detail page for product 1001.
        banner.getChildAt(0).performClick();
        Intent advert = shadowOf(main).getNextStartedActivity();
        assertEquals(MaterialDetailActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("1001", advert.getStringExtra("c_id"));
        // Three seconds of paused time are enough for the banner to move on by exactly one page,
        // from 0 to 1.
        idleFor(3000);
        assertEquals(1, banner.getCurrentItem());
        click(brands, "头皮检测仪");
        // An item in the brand strip opens detail 1012.
        assertEquals("1012", shadowOf(main).getNextStartedActivity().getStringExtra("c_id"));
    }

    // 首页各商品栏：标价，点商品看详情
    @Test
    public void productStrips() throws Exception {
        signIn("13810100020", "pass1020");
        MainActivity main = start();
        View instruments = main.findViewById(R.id.base_instrument);
        loaded(main);
        assertTrue(screen(instruments).contains("美容仪器"));
        // Prices show with the ￥ sign before the number, here 2280 in the instruments strip.
        assertTrue(screen(instruments).contains("￥2280"));
        // showprice 为 1 的商品不标价
        View spa = main.findViewById(R.id.health_spa);
        assertTrue(screen(spa).contains("玫瑰按摩精油") && screen(spa).contains("￥198"));
        // Per the note above, a showprice=1 item in the spa strip shows no ￥238 tag, while the
        // other item keeps ￥198.
        assertFalse(screen(spa).contains("￥238"));
        click(instruments, "光子嫩肤仪");
        MaterialDetailActivity detail = next(main, MaterialDetailActivity.class);
        assertEquals("1002", detail.getIntent().getStringExtra("c_id"));
        // frompage names the strip the click came from; hotProducts and userReviews expect other
        // values.
        assertEquals("院装频道", detail.getIntent().getStringExtra("frompage"));
    }

    // 没登录时点首页上的东西先登录，登录框记着登录后去哪里
    @Test
    public void homeAsksLoggedOutUserToLogIn() {
        MainActivity main = start();
        View grid = main.findViewById(R.id.type_grid);
        loaded(main);
        click(grid, "面部护理");
        // Each logged-out click is checked only through the dialog's arguments, which record where
        // the user goes after login.
        Bundle args = loginDialog(main);
        assertEquals(3, args.getInt("type"));
        assertEquals("101", args.getString("class_id"));
        click(grid, "用户评测");
        // loginDialog dismisses and waits after each call, so each click's dialog is read alone.
        assertEquals(17, loginDialog(main).getInt("type"));
        click(grid, "备案查询");
        assertTrue(loginDialog(main).getString("url").startsWith("https://www.nmpa.gov.cn/"));
        click(main.findViewById(R.id.health_spa), "薰衣草精油");
        assertEquals("1027", loginDialog(main).getString("id"));
        click(main.findViewById(R.id.base_instrument), "查看全部");
        assertEquals("569", loginDialog(main).getString("class_id"));
        click(main.findViewById(R.id.new_hot_product), "玫瑰按摩精油");
        args = loginDialog(main);
        assertEquals(14, args.getInt("type"));
        assertEquals("1028", args.getString("c_id"));
        click(main.findViewById(R.id.home_video_view), "射频美容仪操作教学");
        assertEquals("http://images.example/video/1.mp4", loginDialog(main).getString("url"));
        click(main.findViewById(R.id.home_user_test), "查看全部");
        assertTrue(loginDialog(main).getBoolean("isOldTest"));
        main.findViewById(R.id.discount).performClick();
        assertEquals(9, loginDialog(main).getInt("type"));
        main.findViewById(R.id.recommand).performClick();
        assertEquals(8, loginDialog(main).getInt("type"));
        // No click here started an activity; every one was turned into a login dialog.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // 各栏的“查看全部”
    @Test
    public void allButtons() throws Exception {
        signIn("13810100021", "pass1021");
        MainActivity main = start();
        View instruments = main.findViewById(R.id.base_instrument);
        loaded(main);
        // View-all in the instruments strip opens the typed list with class_id 569, the same id
        // the logged-out case stores.
        click(instruments, "查看全部");
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(MaterialListWithTypeActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("569", list.getStringExtra("class_id"));
        click(main.findViewById(R.id.home_user_test), "查看全部");
        // Here the default is false, so isOldTest must be explicitly true; the grid's 用户评测 entry
        // expects false.
        assertTrue(next(main, UserTestListWithTypeActivity.class).getIntent().getBooleanExtra("isOldTest", false));
        click(main.findViewById(R.id.new_product), "查看全部");
        // The new-product view-all starts no activity; it switches the home pager to page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.homePager)).getCurrentItem());
    }

    // 热门商品
    @Test
    public void hotProducts() throws Exception {
        signIn("13810100022", "pass1022");
        MainActivity main = start();
        View hot = main.findViewById(R.id.new_hot_product);
        // Waits for the hot strip itself rather than using loaded, since only this strip is
        // needed.
        waitFor(() -> screen(hot).contains("玫瑰按摩精油"));
        click(hot, "玫瑰按摩精油");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MaterialDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1028", detail.getStringExtra("c_id"));
        // Hot items report frompage 首页.
        assertEquals("首页", detail.getStringExtra("frompage"));
    }

    // 推荐视频
    @Test
    public void videos() throws Exception {
        signIn("13810100023", "pass1023");
        MainActivity main = start();
        View videos = main.findViewById(R.id.home_video_view);
        waitFor(() -> screen(videos).contains("射频美容仪操作教学"));
        click(videos, "射频美容仪操作教学");
        WebPageActivity web = next(main, WebPageActivity.class);
        assertEquals("http://images.example/video/1.mp4", web.getIntent().getStringExtra("url"));
        // Videos open in WebPageActivity with sharing allowed, unlike the policy page in
        // readPolicies.
        assertTrue(web.getIntent().getBooleanExtra("can_share", false));
        assertTrue(screen(web).contains("射频美容仪操作教学"));
    }

    // 用户评测
    @Test
    public void userReviews() throws Exception {
        signIn("13810100024", "pass1024");
        MainActivity main = start();
        View tests = main.findViewById(R.id.home_user_test);
        waitFor(() -> screen(tests).contains("性价比高，会回购"));
        click(tests, "性价比高，会回购");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MaterialDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A review opens the product detail with frompage 用户评测.
        assertEquals("用户评测", detail.getStringExtra("frompage"));
    }

    // 本月折扣、优质推荐
    @Test
    public void discountAndRecommendLists() throws Exception {
        signIn("13810100025", "pass1025");
        MainActivity main = start();
        main.findViewById(R.id.discount).performClick();
        ConsumableListActivity discount = next(main, ConsumableListActivity.class);
        // Both lists use ConsumableListActivity; type tells them apart, 1 for discount and 0 for
        // recommend, and -1 as the default catches a missing extra.
        assertEquals(1, discount.getIntent().getIntExtra("type", -1));
        assertTrue(screen(discount).contains("本月折扣"));
        main.findViewById(R.id.recommand).performClick();
        ConsumableListActivity recommend = next(main, ConsumableListActivity.class);
        assertEquals(0, recommend.getIntent().getIntExtra("type", -1));
        assertTrue(screen(recommend).contains("优质推荐"));
    }

    // “什么值得买”每 5 秒换一条，点开看这单
    @Test
    public void worthBuyTicker() throws Exception {
        signIn("13810100026", "pass1026");
        MainActivity main = start();
        ViewPager ticker = main.findViewById(R.id.vpWorthBuy);
        // 元 appears once ticker entries have loaded.
        waitFor(() -> screen(ticker).contains("元"));
        idleFor(5000);
        // After 5 s of paused time the ticker has moved from item 0 to item 1.
        assertEquals(1, ticker.getCurrentItem());
        // 又换了四条以后用户翻回第二条：翻远了收起的那几条重新显示
        idleFor(20000);
        ticker.setCurrentItem(1);
        main.findViewById(R.id.llWorth).performClick();
        // The click starts the detail asynchronously, so the test peeks without consuming and then
        // takes the intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(WorthBuyDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    // 首页商品流：上拉加载第二页
    @Test
    public void endlessFeed() throws Exception {
        signIn("13810100027", "pass1027");
        MainActivity main = start();
        HomeRecommendFragment page = recommend(main);
        waitFor(() -> page.productAdapter.getData().size() == 20);
        // The first feed item is 玫瑰按摩精油.
        assertEquals("玫瑰按摩精油", page.productAdapter.getData().get(0).getCs_name());
        // 第二页没加载到（网络错误），再上拉还是加载第二页
        Backend.refuseNext("/app/ws/mhv2/newOrHotConsumableIndexv2", "");
        scrollToEnd(page);
        waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling away and back to the end retries; the same second page must load, bringing the
        // total to 33 rather than skipping a page.
        scrollTo(page, 0);
        scrollToEnd(page);
        waitFor(() -> page.productAdapter.getData().size() == 33);
        // scrollTo returns the item view, so it can be clicked; adapter position 1 opens detail
        // 1028.
        scrollTo(page, 1).performClick();
        assertEquals("1028", shadowOf(main).getNextStartedActivity().getStringExtra("c_id"));
    }

    // ---- 小工具 ----

    private static Context app() {
        // The Robolectric application, used for system services and the package manager.
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The same SharedPreferences instance the app reads, so values committed here are visible
        // to it at once.
        return MyApplication.getmSharedPreference();
    }

    /** 后台的一张表 */
    private static Stream<JsonObject> rows(String table) {
        // Copies the named JSON array from the backend store into a list so tests can stream over
        // its rows as objects.
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : Backend.store().getAsJsonArray(table)) {
            list.add(e.getAsJsonObject());
        }
        return list.stream();
    }

    /** 像桌面图标那样打开应用 */
    private static LauncherActivity launch() {
        // The package's launch intent, as a home-screen icon would send it; setup() takes the
        // activity through create, start and resume.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private static DialogFragment agreement(LauncherActivity launcher) {
        // Returns the first AgreementDialogFragment among the launcher's fragments and throws
        // AssertionError if there is none.
        for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgreementDialogFragment) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no agreement");
    }

    /** 以后的启动（协议已同意、引导已看过）：从桌面图标到首页 */
    private static ActivityController<MainActivity> startController() {
        // The guide key includes the current version name, so this marks the guide as seen only
        // for this version; commit() finishes before launch.
        prefs().edit().putBoolean("isFirstOpen", false).putBoolean("isnewfirst" + AppHelper.getAppVersionName(), false).commit();
        LauncherActivity launcher = launch();
        // Advances in 500 ms steps until the launcher has started something, covering its delay
        // without a fixed wait.
        waitFor(() -> {
            idleFor(500);
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Fails unless the launcher went to MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Builds MainActivity from the launcher's own intent, so any extras it carries reach the
        // activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static MainActivity start() {
        // Most tests need only the activity, not its controller.
        return startController().get();
    }

    /** 等首页各栏和商品流都到了（每一栏到了都会让列表重排一次头部） */
    private static void loaded(MainActivity main) {
        // ids[i] is paired with titles[i]; a section counts as loaded when its subtree shows that
        // title, so both arrays must stay the same length and order.
        int[] ids = {R.id.type_grid, R.id.new_product, R.id.new_brand_view, R.id.health_spa, R.id.base_instrument,
                R.id.base_buss_customer, R.id.home_user_test, R.id.home_clazz_resource, R.id.home_video_view};
        String[] titles = {"备案查询", "新品热卖", "品牌专场", "养生SPA", "美容仪器", "拓客项目", "用户评测", "课程资源", "视频课堂"};
        waitFor(() -> {
            for (int i = 0; i < ids.length; i++) {
                if (!screen(main.findViewById(ids[i])).contains(titles[i])) {
                    return false;
                }
            }
            // Also needs at least one feed product and the hot strip's 查看全部 before it returns
            // true.
            return recommend(main).productAdapter.getData().size() > 0
                    && screen(main.findViewById(R.id.new_hot_product)).contains("查看全部");
        });
    }

    private static Main_HomeFragment home(MainActivity main) {
        // Casts the activity's homeFragment field; tests that call this need MainActivity to have
        // created it.
        return (Main_HomeFragment) main.homeFragment;
    }

    private static HomeRecommendFragment recommend(MainActivity main) {
        // The recommend page is at index 0 of the home pager's fragments.
        return (HomeRecommendFragment) home(main).pageFragments.get(0);
    }

    /** 商品流滚到第 position 项，返回那一项 */
    private static View scrollTo(HomeRecommendFragment page, int position) {
        // Polls in 100 ms steps until the target row is laid out, then returns its itemView; the
        // position must exist in the adapter, or the wait never ends.
        page.recyclerView.scrollToPosition(position);
        waitFor(() -> {
            idleFor(100);
            return page.recyclerView.findViewHolderForAdapterPosition(position) != null;
        });
        return page.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollToEnd(HomeRecommendFragment page) {
        // The last adapter position; reaching it is what triggers the next page load in the feed
        // tests.
        scrollTo(page, page.productAdapter.getItemCount() - 1);
    }

    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Waits for the fragment that is current after the click to become visible.
        waitFor(() -> main.currentFragment.isVisible());
    }

    /** 未登录时弹出的登录框：关掉它，返回它带着的登录后跳转参数 */
    private static Bundle loginDialog(MainActivity main) {
        // Reads the arguments before dismissing, then waits until the tag is gone so the next call
        // cannot pick up this dialog.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("showLoginDialog") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("showLoginDialog");
        Bundle args = dialog.getArguments();
        dialog.dismiss();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("showLoginDialog") == null);
        return args;
    }

    private static String screen(Activity activity) {
        // The whole window's text, through the decor view.
        return texts(activity.getWindow().getDecorView());
    }

    private static String screen(View view) {
        return texts(view);
    }

    /** 点屏幕上写着 text 的那一项（往上找到能点的那一层） */
    private static void click(View root, String text) {
        // The first visible TextView, depth-first, whose text equals the argument exactly; if
        // there is none, the error shows what text the tree holds.
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in:\n" + texts(root));
        }
        // The matching text is often not clickable itself, so the loop walks up to the nearest
        // ancestor with a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // GONE and INVISIBLE views are skipped along with their subtrees, so hidden rows are never
        // matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickSpan(TextView view, String words) {
        // The text must be a Spanned; the span is looked up where the phrase first occurs.
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(words);
        ClickableSpan[] spans = text.getSpans(at, at + words.length(), ClickableSpan.class);
        // Exactly one clickable span must cover the phrase, and it must start where the phrase
        // starts, so a neighbouring span cannot pass.
        assertEquals(1, spans.length);
        assertEquals(at, text.getSpanStart(spans[0]));
        spans[0].onClick(view);
    }
}
