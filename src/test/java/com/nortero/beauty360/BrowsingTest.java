/*
 * Drives the app end to end under Robolectric to check the browsing screens: the category tab,
 * keyword search, brand and product lists, category tab pages, video search and user reviews. Each
 * test starts the backend and signs in during setUp, then opens the home screen through main(),
 * which taps through the launcher as a user would. The private helpers find visible text, tap it,
 * type a search, pull a list up to load the next page, and read the shown text in order.
 * Assertions check the Intent extras of each started screen, the toasts shown, and the rows a user
 * would see. Backend.refuseNext makes the next call to a path fail so that the error paths can be
 * tested.
 */
package com.nortero.beauty360;

import static com.nortero.beauty360.TestSupport.idleFor;
import static com.nortero.beauty360.TestSupport.next;
import static com.nortero.beauty360.TestSupport.texts;
import static com.nortero.beauty360.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AppHelper;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.LoginDialogFragment;
import com.nortero.beauty360.fragment.MaterialListFragment;
import com.nortero.beauty360.fragment.SearchListFragment;
import com.nortero.beauty360.value.UserTestItem;

import backend.Backend;

/**
 * 浏览：分类、搜索、商品列表、视频和用户评测
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * Id returned by the sign-in in setUp. businessNews checks that it appears in the feed URL,
     * and likeReview and likes check that it appears in the backend's like list.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        // The backend is started before the sign-in, because the sign-in needs it to answer. Every
        // test then reaches the home screen already logged in.
        TestSupport.startBackend();
        userId = TestSupport.signIn("13810012001", "abc123");
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the next test starts from a fresh
        // backend.
        TestSupport.endTest();
    }

    /** 像桌面图标那样启动：同意协议（首次），用记住的密码登录，两秒后到首页 */
    private MainActivity main() {
        // The launcher is built with ACTION_MAIN and CATEGORY_LAUNCHER, the same Intent a
        // home-screen icon sends, and setup() takes it through create, start and resume.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Each fragment shown by the launcher, such as the first-run agreement, is confirmed
        // through its btn_sure button. If no fragment is shown, the loop does nothing.
        for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
            f.getView().findViewById(R.id.btn_sure).performClick();
        }
        // Idles 500 ms per check until the launcher has queued the next activity.
        // peekNextStartedActivity leaves that Intent in the queue for next() to read.
        waitFor(() -> {
            idleFor(500);
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        // next() hands back the MainActivity the launcher started. The guide screen that
        // MainActivity opens is then closed at once, so that later started() calls on main see
        // only the screens a test opens.
        MainActivity main = next(launcher, MainActivity.class);
        // 首页先打开了介绍页，这里不看它
        next(main, GuideActivity.class).finish();
        return main;
    }

    /** 分类页（登录后的第二个底部按钮），等分类出来 */
    private MainActivity categoryTab() {
        MainActivity main = main();
        // radio_button1 is the second bottom button. The method returns only after the category
        // names have loaded into the content area.
        main.findViewById(R.id.radio_button1).performClick();
        waitFor(() -> texts(main.findViewById(R.id.content)).contains("美容仪器"));
        return main;
    }

    /** 屏幕上显示 text 的那个文字 */
    private static TextView find(View root, String text) {
        // The check applies to the whole subtree, so text inside an INVISIBLE or GONE parent is
        // never matched, which is what a user could not see either.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text exactly, not a part of it. The search is depth-first in child
        // order, so the first match found is returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Any view that is neither a TextView nor a ViewGroup ends the search in this branch.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 用户点显示 text 的地方：它或它外层可点的视图，或者它所在的列表项 */
    private static void tap(View root, String text) {
        // On failure, the message includes all the text under root, to show what was on screen
        // instead.
        TextView view = find(root, text);
        assertNotNull("no " + text + " in\n" + texts(root), view);
        // Walks outward from the matched text. At each level a click listener is checked first,
        // then whether the view is a row of an AdapterView. Either way, only the innermost one
        // found is triggered.
        for (View v = view; v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            // For a list row, the click goes through performItemClick with the row's position and
            // id, just as the AdapterView reports a real tap to its item click listener.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached only when no view between the text and the top has a click listener or sits in
        // an AdapterView.
        throw new AssertionError("nothing to tap at " + text);
    }

    /** 在搜索框里输入，按软键盘的搜索 */
    private static void search(View root, String key) {
        EditText edit = root.findViewById(R.id.et_haocai_search);
        edit.setText(key);
        // Sends the search action to the field's editor action listener, the same call the soft
        // keyboard's search key leads to.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** 用户把列表翻到底，再往上拉：加载下一页 */
    private static void pullUp(View refreshLayout) {
        // The scrolling child has a fixed id under each refresh layout. Depending on the screen,
        // it can be a list, a scroll view or a RecyclerView.
        View list = refreshLayout.findViewById(R.id.can_content_view);
        if (list instanceof AbsListView) {
            ((AbsListView) list).setSelection(((AbsListView) list).getCount() - 1);
        } else if (list instanceof ScrollView) {
            // Scrolls by the height of the scroll view's single child, which moves it to the
            // bottom whatever the viewport height is.
            list.scrollTo(0, ((ViewGroup) list).getChildAt(0).getHeight());
        } else {
            ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
        }
        // Lets layout settle after the scroll, so the refresh layout sees the content at its end
        // before the drag starts.
        idleFor(100);
        long t = SystemClock.uptimeMillis();
        // A gesture of one down, two moves and one up, all with the same timestamp, sent straight
        // to the refresh layout.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger starts at y 800 and moves up 100, then another 600 to y 100, where it is
        // released. The large upward drag past the end of the content is the pull-up that asks for
        // the next page.
        int[] ys = {800, 700, 100, 100};
        for (int i = 0; i < ys.length; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
    }

    /** 把列表翻到底，看到的文字 */
    private static String bottom(AbsListView list) {
        // Selecting the last position brings the final rows on screen. The 100 ms idle lets that
        // layout finish before the text is read.
        list.setSelection(list.getCount() - 1);
        idleFor(100);
        return texts(list);
    }

    /** 列表的每一行：用户从头翻到底看到的文字 */
    private static String rows(View page) {
        // Rows are built from the adapter, not read from the screen, so rows outside the viewport
        // are included too. Every page passed here must have a list under can_content_view.
        AbsListView list = page.findViewById(R.id.can_content_view);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Passing null as convertView makes the adapter create a fresh view for each position,
            // so row i shows only item i's data.
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** 分页的页面里当前这一页 */
    private static View current(ViewPager pager, List<? extends Fragment> pages) {
        // Assumes pages is indexed like the pager. The result is null until the fragment for the
        // current page has created its view, which is why callers wait for it to be non-null.
        return pages.get(pager.getCurrentItem()).getView();
    }

    /** names 在 shown 里依次出现 */
    private static void assertOrder(String shown, String... names) {
        // Compares each neighbouring pair of names, so a list of n names makes n−1 checks.
        for (int i = 1; i < names.length; i++) {
            // Uses first occurrences only. For shown "A\nB\n" with names A then B, A is at 0 and B
            // at 2, so the check passes. A missing later name gives indexOf −1 and fails, and so
            // does a missing earlier name.
            assertTrue(shown, shown.indexOf(names[i - 1]) >= 0 && shown.indexOf(names[i - 1]) < shown.indexOf(names[i]));
        }
    }

    /** from 打开了 type 页面，返回打开它的 Intent */
    private static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the Intent from the activity's queue. Two calls in a row
        // therefore return two different starts, or null once nothing more was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // Compares the component's class name, so the check holds only for explicit Intents that
        // name their target class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // 分类页：所有大类（名称、商品数）和下面的小类
    @Test
    public void browseCategories() {
        MainActivity main = categoryTab();
        String shown = texts(main.findViewById(R.id.content));
        // Each top category shows its name followed by its product count, then its subcategory
        // names in order, one per line.
        assertTrue(shown, shown.contains("美容仪器\n21\n") && shown.contains("美容仪\n美发仪\n仪器教程\n"));
        assertTrue(shown, shown.contains("面部护理\n4\n") && shown.contains("洁面\n精华\n面膜\n"));
    }

    // 打开分类：美容仪器的标题、它的小类，别的大类的小类
    @Test
    public void openCategory() {
        MainActivity main = categoryTab();
        View content = main.findViewById(R.id.content);
        // Tapping a top category's title passes an empty child_id. Tapping one of its
        // subcategories passes that subcategory's id under the same class_id.
        tap(content, "美容仪器");
        Intent intent = started(main, MaterialListWithTypeActivity.class);
        assertEquals("682", intent.getStringExtra("class_id"));
        assertEquals("", intent.getStringExtra("child_id"));
        assertEquals("v3", intent.getStringExtra("type"));
        tap(content, "美发仪");
        intent = started(main, MaterialListWithTypeActivity.class);
        assertEquals("682", intent.getStringExtra("class_id"));
        assertEquals("6822", intent.getStringExtra("child_id"));
        // The 精华 subcategory belongs to a different top category, which opens the plain list
        // screen instead of the tabbed one.
        tap(content, "精华");
        assertEquals("1012", started(main, MaterialListActivity.class).getStringExtra("class_id"));
    }

    // 按关键字搜索（从首页的搜索来，搜索框有焦点）：空的不行，软键盘搜索和搜索按钮都打开搜索结果
    @Test
    public void searchByKeyword() {
        MainActivity main = main();
        // Search reached from the home screen switches to the category tab and gives the search
        // field focus.
        main.findViewById(R.id.haocai_search).performClick();
        View content = main.findViewById(R.id.content);
        waitFor(() -> texts(content).contains("美容仪器"));
        assertTrue(main.categoryFragment.getView().findViewById(R.id.et_haocai_search).hasFocus());
        // With an empty field, the 搜索 button only shows a toast. The null check on the next line
        // proves no screen was started.
        tap(content, "搜索");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        search(content, "精华");
        assertEquals("精华", started(main, SearchListActivity.class).getStringExtra("key"));
        ((EditText) content.findViewById(R.id.et_haocai_search)).setText("仪");
        tap(content, "搜索");
        assertEquals("仪", started(main, SearchListActivity.class).getStringExtra("key"));
    }

    // 生意经：这个用户的资讯网页
    @Test
    public void businessNews() {
        MainActivity main = main();
        main.findViewById(R.id.radio_button2).performClick();
        waitFor(() -> main.findViewById(R.id.webview) != null);
        // The feed URL carries the signed-in user's id as its only query parameter.
        assertEquals("https://feed.cosmetics.example/feeds?userId=" + userId,
                shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // 品牌专场：切到第二页，回到顶部
    @Test
    public void brandZone() {
        MainActivity main = main();
        main.findViewById(R.id.radio_button2).performClick();
        waitFor(() -> texts(main.findViewById(R.id.content)).contains("雅美仪器"));
        View page = main.beautyFragment.getView();
        // Only the tab strip is searched, so the tab label is tapped rather than other text
        // reading 品牌专场.
        tap(page.findViewById(R.id.tabs), "品牌专场");
        waitFor(() -> true);
        View top = page.findViewById(R.id.back_top);
        assertEquals(View.VISIBLE, top.getVisibility());
        View scroll = page.findViewById(R.id.refresh_layout).findViewById(R.id.can_content_view);
        // Scrolls the brand-zone content so the back-to-top button has something to undo. It must
        // then report a scroll of exactly 0.
        scroll.scrollTo(0, 500);
        assertTrue(scroll.getScrollY() > 0);
        top.performClick();
        assertEquals(0, scroll.getScrollY());
    }

    // 品牌列表：每页10个，上拉加载下一页，点品牌打开品牌详情
    @Test
    public void brandList() {
        MainActivity main = main();
        main.findViewById(R.id.radio_button2).performClick();
        View content = main.findViewById(R.id.content);
        // 植村秀 is on the first page of ten. 珀莱雅 is checked as absent to prove it only arrives with
        // the second page.
        waitFor(() -> texts(content).contains("植村秀"));
        assertTrue(texts(content).contains("雅美仪器\n￥1780\n"));
        assertFalse(texts(content).contains("珀莱雅"));
        pullUp(main.findViewById(R.id.refresh_layout));
        waitFor(() -> texts(content).contains("自然堂"));
        assertTrue(texts(content).contains("珀莱雅"));
        tap(content, "植村秀");
        // The brand id is passed as an int extra. The default 0 would show that the extra was
        // missing.
        assertEquals(10, started(main, BrandDetailActivity.class).getIntExtra("brand", 0));
    }

    /** 首页的“本月折扣” */
    private ConsumableListActivity discountList() {
        MainActivity main = main();
        main.findViewById(R.id.discount).performClick();
        ConsumableListActivity list = next(main, ConsumableListActivity.class);
        // Returns once the first page of the monthly-discount list has loaded.
        waitFor(() -> texts(list.listView).contains("射频美容仪"));
        return list;
    }

    // 按类型的商品列表（本月折扣）：每页10件，上拉加载，最后一页后不再加载
    @Test
    public void productList() {
        ConsumableListActivity list = discountList();
        assertEquals("本月折扣", list.titleView.getText().toString());
        assertEquals(10, list.listView.getCount());
        // 加载更多出错后再上拉，取的还是没取到的那一页
        Backend.refuseNext("/app/ws/v2/saleList", "");
        pullUp(list.refreshLayout);
        // The toast expected for this screen has the activity's class name in front of the usual
        // network-error text.
        waitFor(() -> ("ConsumableListActivity" + NETWORK_ERROR).equals(ShadowToast.getTextOfLatestToast()));
        pullUp(list.refreshLayout);
        // 20 rows after the retry means the failed page was asked for again, not skipped.
        waitFor(() -> list.listView.getCount() == 20);
        assertTrue(bottom(list.listView).contains("猫眼甲油胶"));
        pullUp(list.refreshLayout);
        // The third page holds only 2 items, giving 22 in total.
        waitFor(() -> list.listView.getCount() == 22);
        assertTrue(bottom(list.listView).contains("美甲进阶课程"));
        pullUp(list.refreshLayout);
        // After the short last page, one more pull-up must load nothing, so the count is checked
        // after idling rather than waited for.
        idleFor(500);
        waitFor(() -> true);
        assertEquals(22, list.listView.getCount());
    }

    // 打开列表里的商品
    @Test
    public void openProduct() {
        ConsumableListActivity list = discountList();
        tap(list.listView, "光子嫩肤仪");
        Intent intent = started(list, MaterialDetailActivity.class);
        assertEquals("1002", intent.getStringExtra("c_id"));
        // frompage carries the list title, and ci_logo only has to be present.
        assertEquals("本月折扣", intent.getStringExtra("frompage"));
        assertNotNull(intent.getStringExtra("ci_logo"));
    }

    // 其他类型：优质推荐（按评价），最新上架（登录后跳转 10），品牌的产品（打开品牌商品详情）
    @Test
    public void otherListTypes() {
        MainActivity main = main();
        main.findViewById(R.id.recommand).performClick();
        ConsumableListActivity recommend = next(main, ConsumableListActivity.class);
        waitFor(() -> recommend.listView.getCount() > 0);
        assertEquals("优质推荐", recommend.titleView.getText().toString());
        assertOrder(texts(recommend.listView), "射频美容仪", "负离子吹风机");
        Bundle jump = new Bundle();
        jump.putInt("type", 10);
        // Calls the notification-jump handler directly with type 10, which is expected to open the
        // newest-products list.
        AppHelper.handleNotificationJump(main, jump);
        ConsumableListActivity newest = next(main, ConsumableListActivity.class);
        waitFor(() -> newest.listView.getCount() == 10);
        assertOrder(texts(newest.listView), "头皮检测仪", "烟酰胺精华");
        // Built directly with brand id 2 rather than reached by tapping, so only the all-products
        // button is under test.
        BrandDetailActivity brand = Robolectric.buildActivity(BrandDetailActivity.class,
                new Intent(main, BrandDetailActivity.class).putExtra("brand", 2)).setup().get();
        waitFor(() -> brand.brandProductView.allButton.getVisibility() == View.VISIBLE);
        brand.brandProductView.allButton.performClick();
        ConsumableListActivity products = next(brand, ConsumableListActivity.class);
        waitFor(() -> products.listView.getCount() > 0);
        String shown = texts(products.getWindow().getDecorView());
        // The title is the brand name followed by -产品列表. The list must hold this brand's products
        // and none from another brand.
        assertTrue(shown, shown.contains("芙丽芳丝-产品列表") && shown.contains("头皮检测仪") && !shown.contains("射频美容仪"));
        tap(products.listView, "头皮检测仪");
        // Products opened from a brand's list go to BrandProductDetailActivity, not the general
        // detail screen.
        assertEquals("1012", started(products, BrandProductDetailActivity.class).getStringExtra("c_id"));
    }

    /** 分类页点 name（美容仪器的标题或它的一个小类），等标签页出来 */
    private static MaterialListWithTypeActivity categoryPages(MainActivity main, String name) {
        tap(main.findViewById(R.id.content), name);
        MaterialListWithTypeActivity pages = next(main, MaterialListWithTypeActivity.class);
        // Waits for both the pager adapter and the current page's view, because current() returns
        // null until that fragment has been created.
        waitFor(() -> pages.viewPager.getAdapter() != null && current(pages.viewPager, pages.fragments) != null);
        return pages;
    }

    // 大类的小类做成标签页：“全部”加各小类；从小类进来先显示那一页
    @Test
    public void categoryPages() {
        MainActivity main = categoryTab();
        MaterialListWithTypeActivity all = categoryPages(main, "美容仪器");
        // The tab strip lists 全部 first, then the subcategories in the category tab's order. So 全部
        // is 0, 美容仪 is 1, 美发仪 is 2 and 仪器教程 is 3.
        assertTrue(texts(all.tabStrip), texts(all.tabStrip).contains("全部\n美容仪\n美发仪\n仪器教程\n"));
        assertEquals(0, all.viewPager.getCurrentItem());
        waitFor(() -> texts(current(all.viewPager, all.fragments)).contains("射频美容仪"));
        MaterialListWithTypeActivity hair = categoryPages(main, "美发仪");
        // Entering from the 美发仪 subcategory starts the pager on tab 2, not on 全部.
        assertEquals(2, hair.viewPager.getCurrentItem());
        waitFor(() -> texts(current(hair.viewPager, hair.fragments)).contains("头皮检测仪"));
        assertFalse(texts(current(hair.viewPager, hair.fragments)).contains("射频美容仪"));
    }

    // 筛选面板：打开，点一个小类就到那一页，面板收起；点面板外也收起，小类表格正好滑上去它自己的高度
    @Test
    @Config(qualifiers = "xxhdpi")
    public void filterPanel() {
        MaterialListWithTypeActivity pages = categoryPages(categoryTab(), "美容仪器");
        pages.findViewById(R.id.filter).performClick();
        idleFor(500);
        assertEquals(View.VISIBLE, pages.tagLayout.getVisibility());
        // Picking a subcategory in the filter grid moves the pager to that tab (2 for 美发仪) and
        // hides the panel.
        tap(pages.categoryGrid, "美发仪");
        idleFor(500);
        assertEquals(2, pages.viewPager.getCurrentItem());
        assertEquals(View.INVISIBLE, pages.tagLayout.getVisibility());
        pages.findViewById(R.id.filter).performClick();
        idleFor(500);
        // A tap on the panel background, outside the grid, also closes it.
        pages.tagLayout.performClick();
        idleFor(500);
        assertEquals(View.INVISIBLE, pages.tagLayout.getVisibility());
        // Once closed, the grid's top margin is exactly minus its own height, so it sits just
        // above the visible area.
        assertEquals(-pages.categoryGrid.getHeight(), ((FrameLayout.LayoutParams) pages.categoryGrid.getLayoutParams()).topMargin);
    }

    // 在分类里搜索：商品页打开这一类的商品搜索，视频页打开视频搜索
    @Test
    public void searchInCategory() {
        MaterialListWithTypeActivity pages = categoryPages(categoryTab(), "美容仪器");
        // On the 全部 product tab, the search passes the category's class_id and type along with the
        // key.
        search(pages.getWindow().getDecorView(), "导入");
        Intent intent = started(pages, SearchListActivity.class);
        assertEquals("682", intent.getStringExtra("class_id"));
        assertEquals("v3", intent.getStringExtra("type"));
        assertEquals("导入", intent.getStringExtra("key"));
        // After switching to the video tab, the same search box opens video search with the video
        // category id instead.
        tap(pages.tabStrip, "仪器教程");
        search(pages.getWindow().getDecorView(), "头皮");
        intent = started(pages, VideoSearchActivity.class);
        assertEquals("52", intent.getStringExtra("cate_id"));
        assertEquals("头皮", intent.getStringExtra("key"));
    }

    // 回到顶部
    @Test
    public void backToTop() {
        MaterialListWithTypeActivity pages = categoryPages(categoryTab(), "美容仪器");
        AbsListView list = current(pages.viewPager, pages.fragments).findViewById(R.id.can_content_view);
        // More than 10 rows are needed so that scrolling to the bottom actually moves the first
        // visible position past 0.
        waitFor(() -> list.getCount() > 10);
        bottom(list);
        assertTrue(list.getFirstVisiblePosition() > 0);
        pages.findViewById(R.id.back_top).performClick();
        idleFor(100);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    // 分类的视频：视频页列出这一类的视频，点一个用网页打开
    @Test
    public void categoryVideos() {
        MaterialListWithTypeActivity pages = categoryPages(categoryTab(), "仪器教程");
        // Entering from 仪器教程 starts on tab 3, the video page.
        assertEquals(3, pages.viewPager.getCurrentItem());
        View page = current(pages.viewPager, pages.fragments);
        waitFor(() -> texts(page).contains("射频美容仪操作教学"));
        assertTrue(texts(page).contains("光子嫩肤仪使用方法"));
        // No row of the video list may show 试听.
        assertFalse(texts(page).contains("试听"));
        tap(page, "光子嫩肤仪使用方法");
        Intent intent = started(pages, WebPageActivity.class);
        assertEquals("光子嫩肤仪使用方法", intent.getStringExtra("titleBar"));
        // The video is opened in the web page screen with its mp4 URL, its title as the title bar
        // and sharing on.
        assertEquals("http://images.example/video/2.mp4", intent.getStringExtra("url"));
        assertTrue(intent.getBooleanExtra("can_share", false));
    }

    // 搜索视频：带着关键字打开就搜，再搜别的；点一个用网页打开；返回
    @Test
    public void searchVideos() {
        MaterialListWithTypeActivity pages = categoryPages(categoryTab(), "仪器教程");
        search(pages.getWindow().getDecorView(), "头皮");
        VideoSearchActivity videos = next(pages, VideoSearchActivity.class);
        // The key from the Intent is put into the search field and searched at once.
        assertEquals("头皮", videos.searchEdit.getText().toString());
        waitFor(() -> texts(videos.recyclerView).contains("头皮检测仪入门"));
        assertFalse(texts(videos.recyclerView).contains("射频美容仪操作教学"));
        // A second search in the same screen replaces the results rather than adding to them.
        search(videos.getWindow().getDecorView(), "清洁");
        waitFor(() -> texts(videos.recyclerView).contains("小气泡清洁流程"));
        assertFalse(texts(videos.recyclerView).contains("头皮检测仪入门"));
        tap(videos.recyclerView, "小气泡清洁流程");
        assertEquals("http://images.example/video/4.mp4", started(videos, WebPageActivity.class).getStringExtra("url"));
        videos.findViewById(R.id.btn_back).performClick();
        assertTrue(videos.isFinishing());
    }

    /** 分类页搜索 key，到搜索结果 */
    private SearchListActivity searchList(String key) {
        MainActivity main = categoryTab();
        // Searching from the category tab opens SearchListActivity. The helper waits for the
        // current page's fragment view, not for its results.
        search(main.findViewById(R.id.content), key);
        SearchListActivity result = next(main, SearchListActivity.class);
        waitFor(() -> current(result.viewPager, result.fragments) != null);
        return result;
    }

    // 搜索结果按销量、价格、评价三页排好；再搜一次三页都换
    @Test
    public void searchSorted() {
        SearchListActivity result = searchList("头皮");
        waitFor(() -> rows(current(result.viewPager, result.fragments)).contains("头皮检测仪"));
        // The first tab orders by sales, the 价格 tab by price and the 评价 tab by rating. Each tab is
        // waited for, because it loads when first shown.
        assertOrder(rows(current(result.viewPager, result.fragments)), "头皮护理仪", "头皮按摩梳", "头皮检测仪");
        tap(result.tabStrip, "价格");
        waitFor(() -> rows(current(result.viewPager, result.fragments)).contains("头皮检测仪"));
        assertOrder(rows(current(result.viewPager, result.fragments)), "头皮检测仪", "头皮护理仪", "头皮按摩梳");
        tap(result.tabStrip, "评价");
        waitFor(() -> rows(current(result.viewPager, result.fragments)).contains("头皮检测仪"));
        assertOrder(rows(current(result.viewPager, result.fragments)), "头皮检测仪", "头皮护理仪");
        search(result.getWindow().getDecorView(), "精油");
        // A new search must refresh all three sort pages, not only the visible one, and drop the
        // earlier 头皮 results from each.
        for (SearchListFragment page : result.fragments) {
            waitFor(() -> rows(page.getView()).contains("薰衣草精油") && !rows(page.getView()).contains("头皮"));
        }
        assertOrder(rows(result.fragments.get(0).getView()), "玫瑰按摩精油", "薰衣草精油");
        assertOrder(rows(result.fragments.get(1).getView()), "薰衣草精油", "玫瑰按摩精油");
        // 页面重建后（如旋转）再搜：看得见的三页都换
        ActivityController<SearchListActivity> again = Robolectric.buildActivity(SearchListActivity.class, result.getIntent()).setup();
        again.recreate();
        search(again.get().getWindow().getDecorView(), "精油");
        for (Fragment page : again.get().getSupportFragmentManager().getFragments()) {
            waitFor(() -> rows(page.getView()).contains("薰衣草精油") && !rows(page.getView()).contains("头皮"));
        }
    }

    // 搜索结果：每页20件，上拉加载下一页；没有更多时列表底下是“联系客服”
    @Test
    public void searchResults() {
        SearchListActivity result = searchList("美容院");
        View page = current(result.viewPager, result.fragments);
        AbsListView list = page.findViewById(R.id.can_content_view);
        // The first page holds exactly 20 items, and no contact-service row is shown while more
        // pages remain.
        waitFor(() -> list.getCount() == 20);
        assertFalse(bottom(list).contains("联系客服"));
        // 下一页没加载到（网络错误），再上拉还是加载这一页
        Backend.refuseNext("/app/ws/v2/searchConsumablev3", "");
        pullUp(page.findViewById(R.id.refresh));
        // This screen's network-error toast has no class-name prefix, unlike the discount list's.
        waitFor(() -> NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        pullUp(page.findViewById(R.id.refresh));
        waitFor(() -> list.getCount() > 20);
        // 33 件商品，每件一次，加上底下的联系客服
        assertEquals(34, list.getCount());
        assertTrue(bottom(list).contains("找不到想要的商品？\n联系客服"));
    }

    // 打开搜索到的商品；找不到时联系客服
    @Test
    public void openResultOrAskService() {
        SearchListActivity result = searchList("精华");
        View page = current(result.viewPager, result.fragments);
        // Waiting for the contact-service row means the result is complete, because that row is
        // only added once there are no more pages.
        waitFor(() -> rows(page).contains("联系客服"));
        tap(page, "玻尿酸精华液");
        Intent intent = started(result, MaterialDetailActivity.class);
        assertEquals("1023", intent.getStringExtra("c_id"));
        assertEquals("搜索", intent.getStringExtra("frompage"));
        bottom(page.findViewById(R.id.can_content_view));
        tap(page, "联系客服");
        // Tapping contact service first shows a dialog about the camera permission, checked by the
        // text it contains.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("联系客服需要获取手机拍照"));
    }

    /** 分类页点“精华”（面部护理的小类），到小类的商品 */
    private MaterialListActivity subCategory() {
        MainActivity main = categoryTab();
        // 精华 is a subcategory of 面部护理, which opens MaterialListActivity with sort tabs.
        tap(main.findViewById(R.id.content), "精华");
        MaterialListActivity sub = next(main, MaterialListActivity.class);
        waitFor(() -> current(sub.viewPager, sub.fragments) != null
                && rows(current(sub.viewPager, sub.fragments)).contains("玻尿酸精华液"));
        return sub;
    }

    // 小类的商品按销量、价格、评价三页排好
    @Test
    public void subCategorySorted() {
        MaterialListActivity sub = subCategory();
        assertOrder(rows(current(sub.viewPager, sub.fragments)), "烟酰胺精华", "玻尿酸精华液");
        tap(sub.tabStrip, "评价");
        waitFor(() -> rows(current(sub.viewPager, sub.fragments)).contains("玻尿酸精华液"));
        assertOrder(rows(current(sub.viewPager, sub.fragments)), "玻尿酸精华液", "烟酰胺精华");
        // 搜关键字：每页只有名称、介绍或品牌里有它的商品
        search(sub.getWindow().getDecorView(), "烟酰胺");
        for (Fragment page : sub.fragments) {
            waitFor(() -> rows(page.getView()).contains("烟酰胺身体乳"));
            // After the keyword search, each sort page holds exactly 3 entries.
            assertEquals(3, ((AbsListView) page.getView().findViewById(R.id.can_content_view)).getCount());
        }
        // 页面重建后（如旋转）再搜：看得见的三页都换
        ActivityController<MaterialListActivity> again = Robolectric.buildActivity(MaterialListActivity.class, sub.getIntent()).setup();
        again.recreate();
        search(again.get().getWindow().getDecorView(), "烟酰胺");
        for (Fragment page : again.get().getSupportFragmentManager().getFragments()) {
            // Pages of another fragment type in the recreated activity are allowed through. Only
            // MaterialListFragment pages must show the new results.
            waitFor(() -> !(page instanceof MaterialListFragment) || rows(page.getView()).contains("烟酰胺身体乳"));
        }
    }

    // 按标签筛选：这一类的标签，点一个只看带这个标签的，再点一次取消
    @Test
    public void tagFilter() {
        MaterialListActivity sub = subCategory();
        View tags = sub.findViewById(R.id.flTag);
        // The tag row shows the tags of this category in server order.
        waitFor(() -> texts(tags).contains("保湿\n美白\n修护\n"));
        tap(tags, "美白");
        // The tag filter applies to every sort page. The other product must disappear while the
        // tagged one stays.
        for (Fragment page : sub.fragments) {
            waitFor(() -> !rows(page.getView()).contains("玻尿酸精华液"));
            assertTrue(rows(page.getView()).contains("烟酰胺精华"));
        }
        // The tapped tag shows as selected while its filter is on, and a second tap clears both
        // the filter and the selection.
        assertTrue(find(tags, "美白").isSelected());
        tap(tags, "美白");
        waitFor(() -> rows(current(sub.viewPager, sub.fragments)).contains("玻尿酸精华液"));
        assertFalse(find(tags, "美白").isSelected());
    }

    // 小类的商品：名称、介绍、价格；不满20件时底下是“联系客服”
    @Test
    public void subCategoryProducts() {
        MaterialListActivity sub = subCategory();
        String shown = rows(current(sub.viewPager, sub.fragments));
        assertTrue(shown, shown.contains("玻尿酸精华液\n玻尿酸精华液，美容院专业线产品\n￥298\n"));
        // Fewer than 20 items means there is only one page, so the contact-service row is the last
        // text of the list.
        assertTrue(shown, shown.endsWith("找不到想要的商品？\n联系客服\n"));
    }

    // 打开小类里的商品；联系客服
    @Test
    public void openSubCategoryProduct() {
        MaterialListActivity sub = subCategory();
        View page = current(sub.viewPager, sub.fragments);
        tap(page, "烟酰胺精华");
        Intent intent = started(sub, MaterialDetailActivity.class);
        assertEquals("1024", intent.getStringExtra("c_id"));
        // This screen also reports 搜索 as frompage.
        assertEquals("搜索", intent.getStringExtra("frompage"));
        bottom(page.findViewById(R.id.can_content_view));
        tap(page, "联系客服");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("联系客服需要获取手机拍照"));
    }

    /** 首页分类格子里的“用户评测”，等分组出来 */
    private UserTestListWithTypeActivity userTests() {
        MainActivity main = main();
        tap(main.findViewById(R.id.content), "用户评测");
        UserTestListWithTypeActivity tests = next(main, UserTestListWithTypeActivity.class);
        // The helper waits for the RecyclerView of the current group page, which exists only after
        // that page's view has been created.
        waitFor(() -> tests.viewPager.getAdapter() != null && reviews(tests) != null);
        return tests;
    }

    /** 用户评测当前分组的列表 */
    private static RecyclerView reviews(UserTestListWithTypeActivity tests) {
        return reviews(tests, tests.viewPager.getCurrentItem());
    }

    private static RecyclerView reviews(UserTestListWithTypeActivity tests, int position) {
        // Asks the pager's adapter for the page fragment at the given position. A page whose view
        // has not been created yet gives null.
        Fragment page = (Fragment) tests.viewPager.getAdapter().instantiateItem(tests.viewPager, position);
        return page.getView() == null ? null : page.getView().findViewById(R.id.can_content_view);
    }

    // 按分组看用户评测：“全部”加各分组；筛选面板里选一个分组
    @Test
    public void reviewGroups() {
        UserTestListWithTypeActivity tests = userTests();
        assertEquals("用户评测", ((TextView) tests.findViewById(R.id.title)).getText().toString());
        assertTrue(texts(tests.tabs), texts(tests.tabs).contains("全部\n美容仪器\n面部护理\n身体护理\n美甲美睫\n培训课程\n"));
        tests.findViewById(R.id.filter).performClick();
        idleFor(500);
        assertEquals(View.VISIBLE, tests.tagLayout.getVisibility());
        tap(tests.tagGridView, "身体护理");
        idleFor(500);
        // Groups are 全部 at 0 then the tab order, so 身体护理 is tab 3.
        assertEquals(3, tests.viewPager.getCurrentItem());
        assertEquals(View.INVISIBLE, tests.tagLayout.getVisibility());
        waitFor(() -> reviews(tests) != null && texts(reviews(tests)).contains("玫瑰按摩精油"));
        assertFalse(texts(reviews(tests)).contains("射频美容仪"));
    }

    // 当前分组回到顶部
    @Test
    public void reviewsBackToTop() {
        UserTestListWithTypeActivity tests = userTests();
        RecyclerView list = reviews(tests);
        // More than 10 reviews are needed so that scrolling to the end moves the first visible
        // position off 0.
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(100);
        GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        tests.findViewById(R.id.back_top).performClick();
        idleFor(100);
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    // 读评测：商品、标题、用户、赞数，最新的在前；每页30条，上拉加载下一页
    @Test
    public void readReviews() {
        UserTestListWithTypeActivity tests = userTests();
        RecyclerView list = reviews(tests);
        // The first page holds exactly 30 reviews. Each row shows the product, the title and the
        // author.
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        assertTrue(texts(list), texts(list).contains("光子嫩肤仪\n客服讲解很耐心\n可可\n"));
        // The review list's parent is its refresh layout, which pullUp drives.
        pullUp((View) list.getParent());
        waitFor(() -> list.getAdapter().getItemCount() > 30);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(100);
        assertTrue(texts(list), texts(list).contains("超声波导入仪\n效果很明显，顾客\n小美\n"));
    }

    // 点赞（新评测）：赞上，数字加一，后台记下；再点取消
    @Test
    public void likeReview() {
        UserTestListWithTypeActivity tests = userTests();
        RecyclerView list = reviews(tests);
        waitFor(() -> list.getChildCount() > 0);
        TextView count = list.getChildAt(0).findViewById(R.id.ce_star);
        // The like count is read from the first row's text before the tap, so the checks work
        // whatever the stored count is.
        int before = Integer.parseInt(count.getText().toString());
        list.getChildAt(0).findViewById(R.id.llLike).performClick();
        waitFor(() -> list.getChildAt(0).findViewById(R.id.ivLike).isSelected());
        assertEquals(String.valueOf(before + 1), ((TextView) list.getChildAt(0).findViewById(R.id.ce_star)).getText().toString());
        // The backend's like list for that review must contain the signed-in user's id after a
        // like, and not after the second tap.
        assertTrue(likes(first(list).ce_id).contains(userId));
        list.getChildAt(0).findViewById(R.id.llLike).performClick();
        waitFor(() -> !list.getChildAt(0).findViewById(R.id.ivLike).isSelected());
        assertEquals(String.valueOf(before), ((TextView) list.getChildAt(0).findViewById(R.id.ce_star)).getText().toString());
        assertFalse(likes(first(list).ce_id).contains(userId));
    }

    /** 列表里第一条评测 */
    @SuppressWarnings("unchecked")
    private static UserTestItem first(RecyclerView list) {
        // Reads the adapter's data, not the row view, to get the review's ids and fields.
        return ((BaseQuickAdapter<UserTestItem, ?>) list.getAdapter()).getItem(0);
    }

    /** 后台记下的这条评价的点赞用户 */
    private static String likes(String ceId) {
        // Looks through the backend's stored reviews by ce_id. It returns the likes value as JSON
        // text, so callers test it with contains.
        for (JsonElement r : Backend.store().getAsJsonArray("reviews")) {
            if (r.getAsJsonObject().get("ce_id").getAsString().equals(ceId)) {
                return r.getAsJsonObject().get("likes").toString();
            }
        }
        // A missing review fails the test rather than returning empty text that would pass a
        // contains check.
        throw new AssertionError("no review " + ceId);
    }

    // 打开评测的商品
    @Test
    public void openReviewedProduct() {
        UserTestListWithTypeActivity tests = userTests();
        RecyclerView list = reviews(tests);
        waitFor(() -> list.getChildCount() > 0);
        tap(list.getChildAt(0), first(list).cs_name);
        Intent intent = started(tests, MaterialDetailActivity.class);
        // The product opened is the one the first review is about, with 用户评测 as frompage.
        assertEquals(first(list).cs_id, intent.getStringExtra("c_id"));
        assertEquals("用户评测", intent.getStringExtra("frompage"));
        assertNotNull(intent.getStringExtra("ci_logo"));
    }

    /**
     * Toast text the app shows when a request fails.
     */
    private static final String NETWORK_ERROR = "网络错误，请稍后重试";

    // 没有网络：分类、分类的标签页、评测分组都先检查，只提示网络错误
    @Test
    public void offline() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the home screen is built.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = main();
        main.findViewById(R.id.radio_button1).performClick();
        waitFor(() -> true);
        // Each of the three screens is expected to show only the network-error toast and to load
        // nothing, so the pager adapters stay null.
        assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(texts(main.findViewById(R.id.content)).contains("美容仪器"));
        // Toasts are reset between checks so that each assertion sees only the toast of the screen
        // just built.
        ShadowToast.reset();
        MaterialListWithTypeActivity pages = Robolectric.buildActivity(MaterialListWithTypeActivity.class,
                new Intent(main, MaterialListWithTypeActivity.class).putExtra("class_id", "682").putExtra("type", "v3")).setup().get();
        assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
        assertEquals(null, pages.viewPager.getAdapter());
        ShadowToast.reset();
        UserTestListWithTypeActivity tests = Robolectric.buildActivity(UserTestListWithTypeActivity.class,
                new Intent(main, UserTestListWithTypeActivity.class).putExtra("isOldTest", false)).setup().get();
        assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
        assertEquals(null, tests.viewPager.getAdapter());
    }

    // 服务器拒绝（code 1）时提示它的 msg 并关掉加载框，出错时提示网络错误；分类里没有这个大类时“暂无数据”
    @Test
    public void refusedOrEmpty() {
        // The category call is refused with a message, and that message is the toast expected.
        Backend.refuseNext("/api/ws/mhv2/consumableclassv3", "分类维护中");
        MainActivity main = main();
        main.findViewById(R.id.radio_button1).performClick();
        waitFor(() -> "分类维护中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(main.findViewById(R.id.content)).contains("美容仪器"));
        Intent open = new Intent(main, MaterialListWithTypeActivity.class).putExtra("class_id", "682").putExtra("type", "v3");
        // The tabbed category screen fetches from a different path. After a refusal, its loading
        // dialog must be closed.
        Backend.refuseNext("/service/ws/mhv2/consumableclassv6", "分类维护中");
        ShadowToast.reset();
        MaterialListWithTypeActivity refused = Robolectric.buildActivity(MaterialListWithTypeActivity.class, open).setup().get();
        waitFor(() -> "分类维护中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, refused.viewPager.getAdapter());
        assertFalse(refused.loadingDialog.isShowing());
        // The same open Intent is used again for a second refusal, now expecting the network-error
        // toast.
        Backend.refuseNext("/service/ws/mhv2/consumableclassv6", "");
        Robolectric.buildActivity(MaterialListWithTypeActivity.class, open).setup();
        waitFor(() -> NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        MaterialListWithTypeActivity unknown = Robolectric.buildActivity(MaterialListWithTypeActivity.class,
                new Intent(main, MaterialListWithTypeActivity.class).putExtra("class_id", "999").putExtra("type", "v3")).setup().get();
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, unknown.viewPager.getAdapter());
    }

    // 搜索和小类：什么也没找到时只有“联系客服”；拒绝时提示 msg，出错时提示网络错误；取不到标签时不显示标签行
    @Test
    public void emptyRefusedOrFailed() {
        SearchListActivity nothing = searchList("不存在的商品");
        waitFor(() -> rows(current(nothing.viewPager, nothing.fragments)).length() > 0);
        // A search with no hits shows only the contact-service row.
        assertEquals("找不到想要的商品？\n联系客服\n", rows(current(nothing.viewPager, nothing.fragments)));
        Backend.refuseNext("/app/ws/v2/searchConsumablev3", "搜索太频繁");
        search(nothing.getWindow().getDecorView(), "精华");
        waitFor(() -> "搜索太频繁".equals(ShadowToast.getTextOfLatestToast()));
        Backend.refuseNext("/app/ws/v2/searchConsumablev3", "");
        search(nothing.getWindow().getDecorView(), "精华");
        waitFor(() -> NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // Both calls of the subcategory screen are refused before it is built: the tag list, whose
        // tag row must then be GONE, and the product list with its message.
        Backend.refuseNext("/cate_3rd/api/listTagByCate", "");
        Backend.refuseNext("/cate_3rd/api/listProductByTag", "商品维护中");
        MaterialListActivity sub = Robolectric.buildActivity(MaterialListActivity.class,
                new Intent(nothing, MaterialListActivity.class).putExtra("class_id", "1012")).setup().get();
        waitFor(() -> "商品维护中".equals(ShadowToast.getTextOfLatestToast())
                && sub.findViewById(R.id.rvTag).getVisibility() == View.GONE);
        Backend.refuseNext("/cate_3rd/api/listProductByTag", "");
        // Calling onRefresh directly on the first page sends a new product request, which the
        // refusal above turns into the network-error toast.
        sub.fragments.get(0).onRefresh();
        waitFor(() -> NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
    }

    // 其他列表出错：品牌、商品列表（拒绝时 msg）、视频、评测分组（拒绝时 msg）、评测
    @Test
    public void listErrors() {
        MainActivity main = main();
        // The brand list is refused with a message, yet the toast expected here is the
        // network-error text.
        Backend.refuseNext("/app/ws/mhv2/brandInfoList", "品牌维护中");
        main.findViewById(R.id.radio_button2).performClick();
        waitFor(() -> NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(main.findViewById(R.id.content)).contains("雅美仪器"));
        Backend.refuseNext("/app/ws/v2/saleList", "折扣已结束");
        main.findViewById(R.id.discount).performClick();
        ConsumableListActivity discount = next(main, ConsumableListActivity.class);
        waitFor(() -> "折扣已结束".equals(ShadowToast.getTextOfLatestToast()));
        Backend.refuseNext("/app/ws/v2/saleList", "");
        // onRefresh is called directly after the refusal, and the list must stay empty.
        discount.onRefresh();
        waitFor(() -> ("ConsumableListActivity" + NETWORK_ERROR).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, discount.listView.getCount());
        Backend.refuseNext("/video_listing.php", "");
        VideoSearchActivity videos = Robolectric.buildActivity(VideoSearchActivity.class,
                new Intent(main, VideoSearchActivity.class).putExtra("cate_id", "52").putExtra("key", "头皮")).setup().get();
        waitFor(() -> NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // After the failed first load, a new search that finds nothing must still set up an
        // adapter with no items.
        search(videos.getWindow().getDecorView(), "没有这个视频");
        idleFor(500);
        waitFor(() -> videos.adapter != null);
        assertEquals(0, videos.recyclerView.getAdapter().getItemCount());
        // The group fetch of the review screen is refused with a message, and its loading dialog
        // must be closed afterwards.
        Backend.refuseNext("/evaluation/group.php", "评测维护中");
        Intent open = new Intent(main, UserTestListWithTypeActivity.class).putExtra("isOldTest", false);
        UserTestListWithTypeActivity refused = Robolectric.buildActivity(UserTestListWithTypeActivity.class, open).setup().get();
        waitFor(() -> "评测维护中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.loadingDialog.isShowing());
        ShadowToast.reset();
        Backend.refuseNext("/comment3.php", "评测维护中");
        UserTestListWithTypeActivity tests = Robolectric.buildActivity(UserTestListWithTypeActivity.class, open).setup().get();
        waitFor(() -> NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // 前两页同时取评测：先到的那页被拒绝，是空的，另一页照常显示
        waitFor(() -> reviews(tests, 0).getAdapter().getItemCount() + reviews(tests, 1).getAdapter().getItemCount() > 0);
        // The product being 0 shows the other page is empty. Together they mean exactly one of the
        // two pages got the refusal.
        assertEquals(0, reviews(tests, 0).getAdapter().getItemCount() * reviews(tests, 1).getAdapter().getItemCount());
        // 下拉刷新还没回来用户就离开了，回答（出错）来时页面已经不在
        ActivityController<UserTestListWithTypeActivity> left = Robolectric.buildActivity(UserTestListWithTypeActivity.class, open).setup();
        // Waits until the review rows are on screen before the next refusal, so the first load is
        // not the call refused.
        waitFor(() -> left.get().viewPager.getAdapter() != null && reviews(left.get()) != null && reviews(left.get()).getChildCount() > 0);
        RecyclerView list = reviews(left.get());
        Backend.refuseNext("/comment3.php", "");
        ((CanRefreshLayout) list.getParent()).autoRefresh();
        // The activity is taken through pause, stop and destroy before that answer arrives.
        left.pause().stop().destroy();
        // The refresh layout moves the list down while refreshing. A translation of 0 shows the
        // refresh was wound down after the screen had been destroyed.
        waitFor(() -> list.getTranslationY() == 0);
    }

    // 退出登录后：点赞被服务器拒绝（提示 msg），点评测要先登录；旧的评测入口显示星级，没有赞
    @Test
    public void loggedOutAndOldReviews() {
        UserTestListWithTypeActivity tests = userTests();
        RecyclerView list = reviews(tests);
        waitFor(() -> list.getChildCount() > 0);
        // Logs out by editing the shared preferences directly, without going through a logout
        // screen.
        MyApplication.getmSharedPreference().edit().putBoolean("isLogin", false).putString("userId", "").commit();
        list.getChildAt(0).findViewById(R.id.llLike).performClick();
        // Once logged out, a like is refused with the 请先登录 toast and the like icon stays
        // unselected.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.getChildAt(0).findViewById(R.id.ivLike).isSelected());
        tap(list.getChildAt(0), first(list).cs_name);
        // Tapping the product while logged out starts no screen. The first page shows a login
        // dialog instead, found by its tag in the page's child fragments.
        assertEquals(null, shadowOf(tests).getNextStartedActivity());
        Fragment page = (Fragment) tests.viewPager.getAdapter().instantiateItem(tests.viewPager, 0);
        idleFor(100);
        Fragment login = page.getChildFragmentManager().findFragmentByTag("showLoginDialog");
        assertTrue(login instanceof LoginDialogFragment);
        // The login dialog gets type 12 and the product id of the tapped review as its arguments.
        assertEquals(12, login.getArguments().getInt("type"));
        assertEquals(first(list).cs_id, login.getArguments().getString("id"));
        UserTestListWithTypeActivity old = Robolectric.buildActivity(UserTestListWithTypeActivity.class,
                new Intent(tests, UserTestListWithTypeActivity.class).putExtra("isOldTest", true)).setup().get();
        waitFor(() -> old.viewPager.getAdapter() != null && reviews(old) != null && reviews(old).getChildCount() > 0);
        View first = reviews(old).getChildAt(0);
        assertEquals(View.GONE, first.findViewById(R.id.ivLike).getVisibility());
        assertEquals(first(reviews(old)).ce_star, ((TextView) first.findViewById(R.id.ce_star)).getText().toString());
    }
}
