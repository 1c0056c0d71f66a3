/*
 * Robolectric tests that drive the user-center screens (favourites, my reviews, courses, feedback
 * and demo videos) from a real app launch against the backend started in setUp. Each test signs a
 * user in through userCenter, which also sets the shared userId field, so userCenter must come
 * before paidOrder or any direct call that sends userId. Data is seeded by posting straight to
 * backend endpoints, then the screen under test is opened. Checks read rendered text through
 * texts, started intents and toasts through Robolectric shadows, and saved records through
 * Backend.store(). Tests that leave a screen while a refused request is pending destroy the
 * activity and then call settle.
 */
package com.nortero.beauty360;

import static com.nortero.beauty360.TestSupport.call;
import static com.nortero.beauty360.TestSupport.idleFor;
import static com.nortero.beauty360.TestSupport.next;
import static com.nortero.beauty360.TestSupport.texts;
import static com.nortero.beauty360.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.util.AppHelper;
import com.canyinghao.canrefresh.CanRefreshLayout;
import backend.Backend;

/**
 * “我的”里的页面：收藏、我的测评、课程、意见反馈和视频演示
 */
@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {

    /**
     * Holds the id returned by signIn in userCenter; it is only valid after userCenter has run in
     * the same test.
     */
    private String userId;

    @Before
    public void setUp() {
        // Runs before every test, so sign-in and every seeding call have a backend to reach.
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so this cleanup always follows startBackend.
        TestSupport.endTest();
    }

    /** 登录过的用户从桌面图标启动应用，同意协议，到首页后点底部的“我的” */
    private MainActivity userCenter(String mobile) throws Exception {
        // Every test signs in with the same password but with its own mobile number.
        userId = TestSupport.signIn(mobile, "123456");
        Context context = RuntimeEnvironment.getApplication();
        // Asks the package manager for the app's own launch intent, so the test starts whichever
        // activity the manifest marks as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, so the agreement dialog
        // fragment already exists when the next line reads it.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        ((DialogFragment) launcher.getSupportFragmentManager().getFragments().get(0)).getView().findViewById(R.id.btn_sure).performClick();
        // Assumes the first fragment is the agreement dialog. After its confirm button is clicked,
        // the launcher starts the next activity later, so each poll idles 200 ms before checking
        // whether a start was recorded.
        waitFor(() -> {
            idleFor(200);
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        MainActivity main = next(launcher, MainActivity.class);
        // Drops the starts recorded on main so far, so that a later getNextStartedActivity on
        // main, as in productsToReview, returns only a screen opened from the user center.
        shadowOf(main).clearNextStartedActivities();
        // radio_button4 is the user-center tab. Waiting for my_collect makes sure that tab's views
        // are inflated before any item is clicked.
        main.findViewById(R.id.radio_button4).performClick();
        waitFor(() -> main.findViewById(R.id.my_collect) != null);
        return main;
    }

    /** 在“我的”里点一项，打开它的页面 */
    private <T extends Activity> T open(MainActivity main, int id, Class<T> type) {
        // Clicks an item in the user center and lets next supply the activity it started, typed as
        // the caller asks.
        main.findViewById(id).performClick();
        return next(main, type);
    }

    /** 下一张已付款的订单，里面是这些商品（结算和付款在别处，这里直接向后台下单，再由支付的替身报告已付款） */
    private void paidOrder(String... csIds) throws Exception {
        // Posts a delivery address for userId before creating the order.
        call("https://api.example/service/ws/mhv2/addreapaddress", new JSONObject().put("AddReapAddressRecord", new JSONObject()
                .put("userId", userId).put("userName", "张三").put("mobile", "13800000000").put("city", "上海市").put("address", "南京路1号")));
        // Builds one order line per product id, each with quantity "1". For example,
        // paidOrder("1022", "1023") creates one order that holds two lines.
        JSONArray lines = new JSONArray();
        for (String csId : csIds) {
            lines.put(new JSONObject().put("cs_id", csId).put("num", "1").put("type", "0").put("common", ""));
        }
        // createOrder replies with data.o_no, and that order number is what Backend.markPaid marks
        // as paid.
        JSONObject order = call("https://www.store.example/shop/ws/v2/createOrder", new JSONObject().put("CreateOrderRecord",
                new JSONObject().put("userId", userId).put("orderList", lines)));
        Backend.markPaid(order.getJSONObject("data").getString("o_no"));
    }

    private static String screen(Activity activity) {
        // Reads text from the whole decor view, so title bars are included as well as the content.
        return texts(activity.getWindow().getDecorView());
    }

    /** 用户离开了页面：等还在路上的回答来（后台替身在本机，半秒内就回答） */
    private static void settle() {
        // Uses wall-clock time rather than looper time. waitFor keeps polling until 500 ms have
        // passed, which lets any pending reply arrive after the page is gone.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** 列表第一行里的控件（等到第一行是数据，而不是空列表的提示） */
    private static View first(RecyclerView list, int id) {
        // An empty list shows a placeholder row that lacks the given id. Waiting for the id skips
        // that row, and the child is looked up again so a rebound row is not returned stale.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(id) != null);
        return list.getChildAt(0).findViewById(id);
    }

    // 视频演示：跳转类型 16 打开视频列表，点一个视频打开它的网页
    @Test
    public void watchDemoVideos() throws Exception {
        // Jump type 16, passed through the notification-jump helper, opens the video list rather
        // than a user-center item.
        MainActivity main = userCenter("13810150147");
        Bundle jump = new Bundle();
        jump.putInt("type", 16);
        AppHelper.handleNotificationJump(main, jump);
        VideoListActivity videos = next(main, VideoListActivity.class);
        // The demo title appears and the course trial title must not, so the list shows demo
        // videos only.
        waitFor(() -> screen(videos).contains("射频美容仪操作教学"));
        assertTrue(screen(videos).contains(videos.getString(R.string.video_demo)));
        assertFalse(screen(videos).contains("皮肤管理课程试听"));
        videos.findViewById(R.id.back_top).performClick();
        RecyclerView grid = videos.findViewById(R.id.can_content_view);
        first(grid, R.id.tv_name);
        grid.getChildAt(0).performClick();
        // Tapping the first cell starts WebPageActivity with the video's title and mp4 url, and
        // with sharing turned on.
        Intent web = shadowOf(videos).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("射频美容仪操作教学", web.getStringExtra("titleBar"));
        assertEquals("http://images.example/video/1.mp4", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("can_share", false));
    }

    /** “我的”里点“设置”，再点“意见反馈” */
    private FeedBackActivity feedback(String mobile) throws Exception {
        // Route: user center, then settings, then the ll_recommend row, which opens feedback.
        SettingActivity setting = open(userCenter(mobile), R.id.my_setting, SettingActivity.class);
        setting.findViewById(R.id.ll_recommend).performClick();
        return next(setting, FeedBackActivity.class);
    }

    // 意见反馈：设置里点“意见反馈”，写下意见，提交
    @Test
    public void sendFeedback() throws Exception {
        FeedBackActivity feedback = feedback("13810150153");
        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望多上些美甲课程");
        // btn_right submits. The activity finishing is the signal that the backend accepted the
        // text.
        feedback.findViewById(R.id.btn_right).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("感谢您对本应用的意见！", ShadowToast.getTextOfLatestToast());
        // The string match depends on the stored record putting userId directly before content.
        assertTrue(Backend.store().getAsJsonArray("feedback").toString()
                .contains("\"userId\":\"" + userId + "\",\"content\":\"希望多上些美甲课程\""));
    }

    // 意见反馈：内容是空的，后台不收，页面留着
    @Test
    public void feedbackRefused() throws Exception {
        // No text is entered, so the content is empty. The backend refuses it, a failure toast
        // shows and the page stays open.
        FeedBackActivity feedback = feedback("13810150253");
        feedback.findViewById(R.id.btn_right).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提交失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    // 我的收藏：两个标签“产品”和“文章”
    @Test
    public void favouritesTabs() throws Exception {
        MainActivity main = userCenter("13810150154");
        MyCollectedActivity collected = open(main, R.id.my_collect, MyCollectedActivity.class);
        waitFor(() -> screen(collected).contains("产品") && screen(collected).contains("文章"));
        assertTrue(screen(collected).contains(collected.getString(R.string.my_collection)));
        // Fragment 0 is the product tab and fragment 1 is the article tab. A new user has nothing
        // saved in either, so both show the empty text.
        assertTrue(texts(collected.fragments.get(0).getView()).contains("暂无收藏"));
        assertTrue(texts(collected.fragments.get(1).getView()).contains("暂无收藏"));
    }

    // 关注的产品、导师、品牌：列出来，点一个打开它自己的页面（高屏，四条都在屏上）
    @Test
    @Config(qualifiers = "h1600dp")
    public void followedItems() throws Exception {
        MainActivity main = userCenter("13810150155");
        // Posts four follows, one for each type from 0 to 3, with cId taken by index: type 0 gets
        // "1001", 1 gets "2", 2 gets "3" and 3 gets "1003".
        for (int type = 0; type <= 3; type++) {
            call("https://api.example/app/ws/v2/collectConsumablev2", new JSONObject().put("CollectConsumableRequestRecord",
                    new JSONObject().put("userId", userId).put("type", type).put("cId", new String[]{"1001", "2", "3", "1003"}[type])));
        }
        MyCollectedActivity collected = open(main, R.id.my_collect, MyCollectedActivity.class);
        ListView list = collected.fragments.get(0).getView().findViewById(R.id.can_content_view);
        // The h1600dp qualifier gives the list room to lay out all four rows, which getChildAt(i)
        // below needs, because it only returns rows that exist as views.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        idleFor(100);
        String shown = texts(list);
        assertTrue(shown, shown.contains("超声波导入仪") && shown.contains("射频美容仪") && shown.contains("王珊"));
        // The expected page for each row position, in list order: product, brand, mentor,
        // material.
        Class<?>[] pages = {BrandProductDetailActivity.class, BrandDetailActivity.class, MentorDetailActivity.class, MaterialDetailActivity.class};
        for (int i = 0; i < 4; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            Intent intent = shadowOf(collected).getNextStartedActivity();
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
            // Only the first row's intent is started for real, to check that the product page can
            // load its detail from the extras it was given.
            if (i == 0) {
                BrandProductDetailActivity product = Robolectric.buildActivity(BrandProductDetailActivity.class, intent).setup().get();
                waitFor(() -> product.detail != null);
            }
        }
    }

    // 收藏的文章：列出来，点一篇打开网页
    @Test
    public void savedArticles() throws Exception {
        MainActivity main = userCenter("13810150156");
        // Saves an article by its url alone, so the row is expected to show the url itself.
        call("https://api.example/feeds_favorite/add.php", new JSONObject().put("user_id", userId).put("url", "http://pages.shop.example/activity.html"));
        MyCollectedActivity collected = open(main, R.id.my_collect, MyCollectedActivity.class);
        ListView list = collected.fragments.get(1).getView().findViewById(R.id.can_content_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        idleFor(100);
        assertTrue(texts(list).contains("http://pages.shop.example/activity.html"));
        // Tapping the row opens the same url in WebPageActivity with sharing on.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent web = shadowOf(collected).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://pages.shop.example/activity.html", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("can_share", false));
    }

    // 关注的东西满 10 条分页：拉到底再上拉，加载下一页
    @Test
    @Config(qualifiers = "h1600dp")
    public void followedItemsPage() throws Exception {
        MainActivity main = userCenter("13810150255");
        // Posts eleven type-0 follows, ids 1001 to 1011. The first page shows ten, which leaves
        // one for the next page.
        for (int id = 1001; id <= 1011; id++) {
            call("https://api.example/app/ws/v2/collectConsumablev2", new JSONObject().put("CollectConsumableRequestRecord",
                    new JSONObject().put("userId", userId).put("type", 0).put("cId", String.valueOf(id))));
        }
        MyCollectedActivity collected = open(main, R.id.my_collect, MyCollectedActivity.class);
        View page = collected.fragments.get(0).getView();
        ListView list = page.findViewById(R.id.can_content_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Moves to row index 9, the last of ten. The pull-up gesture only loads more once the list
        // can no longer scroll down, which the next check confirms.
        list.setSelection(9);
        idleFor(100);
        assertFalse(list.canScrollVertically(1));
        View refresh = page.findViewById(R.id.refresh_layout);
        // All four events share one down time, so the refresh layout treats them as a single
        // gesture.
        long t = SystemClock.uptimeMillis();
        // Down at y 1000, then moves to 950 and 600, then up at 600: a 400 px upward drag at x
        // 100, all on the refresh layout.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 1000}, {MotionEvent.ACTION_MOVE, 950}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        // The count going from 10 to 11 shows that the second page was added to the same adapter.
        waitFor(() -> list.getAdapter().getCount() == 11);
        list.setSelection(10);
        idleFor(100);
        assertTrue(texts(list).contains("射频美容仪"));
    }

    // 在商品页取消关注、在文章页取消收藏，回来列表刷新
    @Test
    public void favouritesRefreshAfterRemoval() throws Exception {
        MainActivity main = userCenter("13810150256");
        // Seeds one followed product (1005) and one saved article, so each tab has exactly one row
        // to remove.
        call("https://api.example/app/ws/v2/collectConsumablev2", new JSONObject().put("CollectConsumableRequestRecord",
                new JSONObject().put("userId", userId).put("type", 0).put("cId", "1005")));
        call("https://api.example/feeds_favorite/add.php", new JSONObject().put("user_id", userId).put("url", "http://pages.shop.example/activity.html"));
        MyCollectedActivity collected = open(main, R.id.my_collect, MyCollectedActivity.class);
        ListView products = collected.fragments.get(0).getView().findViewById(R.id.can_content_view);
        ListView articles = collected.fragments.get(1).getView().findViewById(R.id.can_content_view);
        waitFor(() -> products.getAdapter() != null && articles.getAdapter() != null);
        idleFor(100);

        products.performItemClick(products.getChildAt(0), 0, 0);
        MaterialDetailActivity detail = next(collected, MaterialDetailActivity.class);
        waitFor(() -> screen(detail).contains("小气泡清洁仪"));
        // Clicking collect on the detail page removes the follow. The page then sets RESULT_OK,
        // which the next wait observes.
        detail.findViewById(R.id.btn_collect_layout).performClick();
        waitFor(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        // receiveResult matches detail's intent to the recorded start, which gives the result to
        // the favourites page as if detail had returned.
        shadowOf(collected).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> texts(collected.fragments.get(0).getView()).contains("暂无收藏"));
        assertFalse(texts(collected.fragments.get(0).getView()).contains("小气泡清洁仪"));

        articles.performItemClick(articles.getChildAt(0), 0, 0);
        WebPageActivity web = next(collected, WebPageActivity.class);
        // The collect button becomes selected once the page knows the article is saved. Only after
        // that does a click remove it.
        waitFor(() -> web.findViewById(R.id.btn_collect).isSelected());
        web.findViewById(R.id.btn_collect).performClick();
        waitFor(() -> shadowOf(web).getResultCode() == Activity.RESULT_OK);
        shadowOf(collected).receiveResult(web.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> articles.getAdapter().getCount() == 0);
        assertTrue(texts(collected.fragments.get(1).getView()).contains("暂无收藏"));
    }

    // 我的测评：两个标签“待评测”和“已评测”
    @Test
    public void reviewTabs() throws Exception {
        MainActivity main = userCenter("13810150157");
        MyCommentActivity comments = open(main, R.id.my_comment, MyCommentActivity.class);
        waitFor(() -> screen(comments).contains("待评测") && screen(comments).contains("已评测"));
        assertTrue(screen(comments).contains(comments.getString(R.string.my_comment)));
    }

    // 待评测：买过还没评价的商品，上面是提示
    @Test
    public void productsToReview() throws Exception {
        MainActivity main = userCenter("13810150158");
        paidOrder("1022", "1023");
        main.findViewById(R.id.my_comment).performClick();
        // Built through a controller instead of open, so the test can drive the page to destroy
        // later.
        ActivityController<MyCommentActivity> comments = Robolectric.buildActivity(MyCommentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        View page = comments.get().fragments.get(0).getView();
        waitFor(() -> texts(page).contains("氨基酸洁面乳") && texts(page).contains("玻尿酸精华液")
                && texts(page).contains("评价已购买的商品，优质评价将展示在用户评测中"));
        // 下拉刷新，提示还没回来用户就离开了，回答（出错）来时页面已经不在
        Backend.refuseNext("/evaluation/tip.php", "");
        ((CanRefreshLayout) page.findViewById(R.id.refresh_layout)).autoRefresh();
        // The refresh started above is still waiting on the tip request, which refuseNext turns
        // into an error. Destroying the page first means the error arrives at a dead page.
        comments.pause().stop().destroy();
        // There are no assertions after this. The test fails only if the late reply throws.
        settle();
    }

    // 待评测：点商品打开商品页；点“去评价”写评价，发表后这一件从列表里消失
    @Test
    public void reviewAProduct() throws Exception {
        MainActivity main = userCenter("13810150159");
        paidOrder("1024");
        MyCommentActivity comments = open(main, R.id.my_comment, MyCommentActivity.class);
        View page = comments.fragments.get(0).getView();
        RecyclerView list = page.findViewById(R.id.can_content_view);
        // Tapping the row body opens the product page with the bought product's id and "我的测评" as
        // its source page.
        first(list, R.id.llContent).performClick();
        Intent detail = shadowOf(comments).getNextStartedActivity();
        assertEquals(MaterialDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1024", detail.getStringExtra("c_id"));
        assertEquals("我的测评", detail.getStringExtra("frompage"));
        first(list, R.id.btnComment).performClick();
        PublishHaocaiEvaActivity publish = next(comments, PublishHaocaiEvaActivity.class);
        assertTrue(screen(publish).contains("烟酰胺精华"));
        ((EditText) publish.findViewById(R.id.et_haocaieva_content)).setText("提亮效果明显");
        // A rating of 2 is stored as "2.0", as the backend check below expects.
        publish.ratingBar.setRating(2);
        publish.findViewById(R.id.btn_submit).performClick();
        waitFor(publish::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.store().getAsJsonArray("reviews").toString().contains("\"ce_star\":\"2.0\",\"ce_content\":\"提亮效果明显\""));
        // Passes back publish's own result code. The list then reloads and, with the only item
        // reviewed, shows its empty text.
        shadowOf(comments).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(), null);
        waitFor(() -> texts(page).contains("暂无数据"));
        assertFalse(texts(page).contains("烟酰胺精华"));
    }

    // 待评测为空：“去逛逛”回到首页
    @Test
    public void emptyToReviewGoesHome() throws Exception {
        MainActivity main = userCenter("13810150259");
        MyCommentActivity comments = open(main, R.id.my_comment, MyCommentActivity.class);
        View page = comments.fragments.get(0).getView();
        waitFor(() -> texts(page).contains("去逛逛"));
        // view_more on the empty view finishes the review page and switches main to its home tab.
        page.findViewById(R.id.view_more).performClick();
        assertTrue(comments.isFinishing());
        waitFor(() -> main.currentTab == main.homeRadio);
    }

    // 已评测：我发表的评价，点一条打开商品页
    @Test
    public void myPublishedReviews() throws Exception {
        MainActivity main = userCenter("13810150160");
        // Posts a five-star review directly instead of using the publish screen.
        call("https://api.example/app/ws/v2/consumableEvaluatev2", new JSONObject().put("ConsumableEvaluateRequestRecord",
                new JSONObject().put("userId", userId).put("type", "0").put("c_id", "1025").put("star", "5").put("content", "补水效果很好")));
        MyCommentActivity comments = open(main, R.id.my_comment, MyCommentActivity.class);
        RecyclerView list = comments.fragments.get(1).getView().findViewById(R.id.can_content_view);
        first(list, R.id.contentView);
        View item = list.getChildAt(0);
        // The author shows as a masked mobile: 13810150160 keeps its first three and last four
        // digits, which gives 138****0160.
        assertTrue(texts(item).contains("补水效果很好") && texts(item).contains("138****0160"));
        item.findViewById(R.id.contentView).performClick();
        Intent detail = shadowOf(comments).getNextStartedActivity();
        assertEquals(MaterialDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1025", detail.getStringExtra("c_id"));
    }

    // 已评测：给自己的评价点赞，再点取消
    @Test
    public void likeMyReview() throws Exception {
        MainActivity main = userCenter("13810150161");
        call("https://api.example/app/ws/v2/consumableEvaluatev2", new JSONObject().put("ConsumableEvaluateRequestRecord",
                new JSONObject().put("userId", userId).put("type", "0").put("c_id", "1026").put("star", "4").put("content", "味道清新")));
        main.findViewById(R.id.my_comment).performClick();
        ActivityController<MyCommentActivity> comments = Robolectric.buildActivity(MyCommentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = comments.get().fragments.get(1).getView().findViewById(R.id.can_content_view);
        first(list, R.id.llLike).performClick();
        // Despite its id, ce_star shows the like count here. It goes to "1" after liking and back
        // to "0" after un-liking.
        waitFor(() -> ((TextView) first(list, R.id.ce_star)).getText().toString().equals("1"));
        assertTrue(first(list, R.id.ivLike).isSelected());
        // After one like, the backend's likes list holds only this user's id.
        assertTrue(Backend.store().toString().contains("\"likes\":[\"" + userId + "\"]"));
        first(list, R.id.llLike).performClick();
        waitFor(() -> ((TextView) first(list, R.id.ce_star)).getText().toString().equals("0"));
        assertFalse(first(list, R.id.ivLike).isSelected());
        // 点了赞就离开：回答（出错）来时页面已经不在
        Backend.refuseNext("/evaluation/like.php", "");
        first(list, R.id.llLike).performClick();
        comments.pause().stop().destroy();
        settle();
    }

    // 我的课程：没买过时点上方的提示去看课程；买过后列出课程，点一个打开文章
    @Test
    public void myCourses() throws Exception {
        MainActivity main = userCenter("13810150162");
        // 取课程出错时，下拉刷新也收回
        Backend.refuseNext("/paid_docs", "");
        // The first open meets the refused course request. The check on translationY 0 shows the
        // pull-down header was pulled back.
        MyClazzActivity failed = open(main, R.id.my_clazz, MyClazzActivity.class);
        waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, failed.listView.getTranslationY(), 0);
        // A second, separate instance is opened. The test expects this one to load normally and
        // show the top prompt because no course has been bought.
        MyClazzActivity clazz = open(main, R.id.my_clazz, MyClazzActivity.class);
        waitFor(() -> clazz.topLayout.getVisibility() == View.VISIBLE);
        assertTrue(screen(clazz).contains("暂无课程资源"));
        // The prompt opens the course list for class 678 in v3 mode.
        clazz.topLayout.performClick();
        Intent courses = shadowOf(clazz).getNextStartedActivity();
        assertEquals(MaterialListWithTypeActivity.class.getName(), courses.getComponent().getClassName());
        assertEquals("678", courses.getStringExtra("class_id"));
        assertEquals("v3", courses.getStringExtra("type"));

        // Buying course 1032 makes a third instance list it and hide the top prompt.
        paidOrder("1032");
        MyClazzActivity bought = open(main, R.id.my_clazz, MyClazzActivity.class);
        waitFor(() -> screen(bought).contains("美甲进阶课程"));
        assertEquals(View.GONE, bought.topLayout.getVisibility());
        ListView list = bought.findViewById(R.id.can_content_view);
        list.getChildAt(0).performClick();
        Intent web = shadowOf(bought).getNextStartedActivity();
        // The article url ends in the course id. Reading can_share with a default of true and
        // getting false shows that the extra is set, and set to false.
        assertEquals("http://203.0.113.10:83/article/1032", web.getStringExtra("url"));
        assertFalse(web.getBooleanExtra("can_share", true));
    }
}
