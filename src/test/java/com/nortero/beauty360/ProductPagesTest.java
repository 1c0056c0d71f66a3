package com.nortero.beauty360;

import static com.nortero.beauty360.TestSupport.texts;
import static com.nortero.beauty360.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.ShareDialogFragment;
import com.qiyukf.unicorn.api.ConsultSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 商品、品牌、导师页，网页、分享和客服（issue 13：J59-J67、J88-J132）
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPagesTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // 应用从桌面图标启动（不是第一次）：启动页初始化图片库、客服等
        MyApplication.getmSharedPreference().edit().putBoolean("isFirstOpen", false).commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static MaterialDialog materialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static Intent webIntent(String title, String url) {
        // 视频列表、首页视频打开网页的方式
        return intent(WebPageActivity.class).putExtra("titleBar", title).putExtra("url", url).putExtra("can_share", true);
    }

    private static ShareDialogFragment shareDialog(androidx.fragment.app.FragmentActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") != null);
        return (ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
    }

    /** 商品列表（ConsumableListActivity）打开商品详情的方式，等详情到了 */
    private static MaterialDetailActivity product(String id) {
        MaterialDetailActivity detail = start(MaterialDetailActivity.class, intent(MaterialDetailActivity.class).putExtra("c_id", id)
                .putExtra("ci_logo", "http://images.example/consumable/image/" + id + ".png").putExtra("frompage", "优质推荐"));
        waitFor(() -> detail.detail != null && screen(detail).contains(detail.detail.getCs_name()));
        return detail;
    }

    /** 一个新注册并登录的用户（手机号本类专用） */
    private static String signIn() throws Exception {
        return TestSupport.signIn(String.format("1381013%04d", Backend.store().getAsJsonArray("users").size()), "123456");
    }

    /** 后台一张表里 key 为 value 的行 */
    private static JsonArray rows(String table, String key, String value) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Backend.store().getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                list.add(e);
            }
        }
        return list;
    }

    private static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    // J59 常见问题：问答一条条列出，点问题展开回答
    @Test
    public void j59_readFaq() {
        ConnectUsActivity activity = start(ConnectUsActivity.class, intent(ConnectUsActivity.class));
        assertTrue(screen(activity).contains("如何查看商品价格？"));
        assertFalse(screen(activity).contains("审核通过后即可查看价格并购买"));
        ((android.view.ViewGroup) activity.qasContainer.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(screen(activity).contains("审核通过后即可查看价格并购买"));
    }

    // J60 在线客服：说明权限的对话框，确认后打开七鱼的会话页，来源是首页
    @Test
    public void j60_chatWithService() {
        ConnectUsActivity activity = start(ConnectUsActivity.class, intent(ConnectUsActivity.class));
        activity.findViewById(R.id.custom_online).performClick();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("来自首页的咨询", ((ConsultSource) chat.getSerializableExtra("source")).uri);
    }

    // J62 售后服务：打开售后网页，不能分享
    @Test
    public void j62_afterSales() {
        ConnectUsActivity activity = start(ConnectUsActivity.class, intent(ConnectUsActivity.class));
        activity.findViewById(R.id.saled_service).performClick();
        WebPageActivity page = TestSupport.next(activity, WebPageActivity.class);
        assertEquals("http://support.shop.example/", page.url);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_right).getVisibility());
        assertTrue(screen(page).contains(activity.getString(R.string.request_saled_service)));
    }

    // J61 客服电话：第一次说明并申请拨号权限，允许后弹出拨号框，确定即拨打；已有权限时直接弹出拨号框
    @Test
    public void j61_callHotline() {
        ConnectUsActivity activity = start(ConnectUsActivity.class, intent(ConnectUsActivity.class));
        activity.findViewById(R.id.custom_telephone).performClick();
        assertTrue(dialogText().contains("拨打客服电话需要申请系统拨打电话权限"));
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(dialogText().contains(activity.getString(R.string.contact_phone)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + activity.getString(R.string.contact_phone), call.getDataString());

        activity.findViewById(R.id.custom_telephone).performClick();
        assertTrue(dialogText().contains(activity.getString(R.string.contact_phone)));
    }

    // J61 拒绝拨号权限：提示去设置，去设置打开本应用的设置页并关闭页面
    @Test
    public void j61_callPermissionDenied() {
        ConnectUsActivity activity = start(ConnectUsActivity.class, intent(ConnectUsActivity.class));
        activity.findViewById(R.id.custom_telephone).performClick();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        activity.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains(activity.getString(R.string.permission_request_call)));
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    // J63 看网页：标题栏是传来的标题，网页打开传来的地址；返回关闭
    @Test
    public void j63_readWebPage() {
        WebPageActivity page = start(WebPageActivity.class, webIntent("射频美容仪操作教学", "http://images.example/video/1.mp4"));
        assertTrue(screen(page).contains("射频美容仪操作教学"));
        android.webkit.WebView web = page.findViewById(R.id.webview);
        assertEquals("http://images.example/video/1.mp4", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }

    // J64 收藏文章：收藏后后台记下，再打开时已收藏；再点取消收藏
    @Test
    public void j64_saveArticle() throws Exception {
        String userId = signIn();
        String url = "http://pages.shop.example/case/1.html";
        WebPageActivity page = start(WebPageActivity.class, webIntent("门店案例", url));
        waitFor(() -> true);
        page.findViewById(R.id.btn_collect).performClick();
        waitFor(() -> page.getString(R.string.attentioned_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.findViewById(R.id.btn_collect).isSelected());
        assertTrue(rows("favorites", "user_id", userId).toString().contains(url));

        WebPageActivity again = start(WebPageActivity.class, webIntent("门店案例", url));
        waitFor(() -> again.findViewById(R.id.btn_collect).isSelected());
        again.findViewById(R.id.btn_collect).performClick();
        waitFor(() -> again.getString(R.string.attention_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.findViewById(R.id.btn_collect).isSelected());
        assertEquals(0, rows("favorites", "user_id", userId).size());
    }

    // J64 未登录收藏：后台拒绝，显示它的话
    @Test
    public void j64_saveArticleLoggedOut() {
        WebPageActivity page = start(WebPageActivity.class, webIntent("门店案例", "http://pages.shop.example/case/1.html"));
        page.findViewById(R.id.btn_collect).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.findViewById(R.id.btn_collect).isSelected());
    }

    // J65 J66 分享网页：分享面板带上网页地址；没装微信、QQ 时提示安装，微博分享不出去时提示失败
    @Test
    public void j65_j66_shareWebPage() {
        WebPageActivity page = start(WebPageActivity.class, webIntent("门店案例", "http://pages.shop.example/case/1.html"));
        page.findViewById(R.id.btn_right).performClick();
        ShareDialogFragment share = shareDialog(page);
        assertEquals("http://pages.shop.example/case/1.html", share.getArguments().getString("url"));
        assertEquals("美业资讯，唾手可得", share.getArguments().getString("content"));
        assertEquals(View.GONE, share.getView().findViewById(R.id.invite_layout).getVisibility());
        String[] toasts = {"请安装微信客户端", "请安装微信客户端", "请安装微信客户端", "请安装腾讯QQ客户端", "请安装腾讯QQ客户端", "分享失败"};
        for (int i = 0; i < toasts.length; i++) {
            page.findViewById(R.id.btn_right).performClick();
            GridView grid = shareDialog(page).getView().findViewById(R.id.sharegrid);
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    // J88 看商品详情：名称、价格、好评率、销量、库存、描述、特点、评价数
    @Test
    public void j88_productDetail() {
        MaterialDetailActivity detail = product("1001");
        String text = screen(detail);
        for (String s : new String[]{"射频美容仪", "￥1980", "￥2574", "好评率：", "已售 30", "库存20", "描述：射频美容仪适用于美容院日常护理项目。",
                "特点：安全、有效、操作简单", "(11)", "7天包退"}) {
            assertTrue(s, text.contains(s));
        }
    }

    // J88 不存在的商品：提示网络错误
    @Test
    public void j88_productMissing() {
        MaterialDetailActivity detail = start(MaterialDetailActivity.class, intent(MaterialDetailActivity.class).putExtra("c_id", "9999"));
        waitFor(() -> detail.getString(R.string.networkerror).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, detail.detail);
    }
}
