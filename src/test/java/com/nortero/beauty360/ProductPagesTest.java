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
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.ShareDialogFragment;
import com.nortero.beauty360.view.HaoCaiAddCartDialog;
import com.qiyukf.unicorn.api.ConsultSource;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 商品、品牌、导师页，网页、分享和客服（issue 13：J59-J67、J88-J132）
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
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

    // J89 成分和备案：几个规格可选，显示备案号、厂家；选另一个规格换成它的；点“全部成分”打开成分网页
    @Test
    public void j89_ingredients() {
        MaterialDetailActivity detail = product("1023");
        waitFor(() -> screen(detail).contains("粤G妆网备字20241023"));
        assertTrue(screen(detail).contains("广州美业生物科技有限公司"));
        detail.spinnerText.performClick();
        RecyclerView skus = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rvList);
        waitFor(() -> skus.getChildCount() == 2);
        skus.getChildAt(1).performClick();
        assertTrue(screen(detail).contains("粤G妆网备字202410232"));
        detail.allFunText.performClick();
        assertEquals("https://ingredients.example/app/compositionList?cs_id=1023", TestSupport.next(detail, WebPageActivity.class).url);

        MaterialDetailActivity plain = product("1001");
        waitFor(() -> true);
        assertEquals(View.GONE, plain.filingLayout.getVisibility());
    }

    // J90 商品视频：标签和介绍，点视频打开视频网页
    @Test
    public void j90_productVideos() {
        MaterialDetailActivity detail = product("1001");
        waitFor(() -> detail.videoListView.getChildCount() > 0);
        assertTrue(screen(detail).contains("美容院专用"));
        assertTrue(screen(detail).contains("射频美容仪：专业线正品，门店直供。"));
        detail.videoListView.getChildAt(0).findViewById(R.id.video_item_layout).performClick();
        WebPageActivity page = TestSupport.next(detail, WebPageActivity.class);
        assertEquals("http://images.example/video/1.mp4", page.url);
        assertTrue(screen(page).contains("射频美容仪操作教学"));
    }

    // J91 J99 全部评价：从详情打开评价列表，一页 10 条，上拉加载其余的
    @Test
    public void j91_j99_allReviews() {
        MaterialDetailActivity detail = product("1001");
        detail.moreText.performClick();
        EvaListActivity list = TestSupport.next(detail, EvaListActivity.class);
        waitFor(() -> list.evaList.size() == 10);
        assertTrue(screen(list).contains(list.evaList.get(0).getCe_content()));
        list.listView.setSelection(9);
        waitFor(() -> !list.listView.canScrollVertically(1));
        pullUp(list.refreshLayout);
        waitFor(() -> list.evaList.size() == 11);
    }

    // J92 J98 加入购物车：加一件再确定，后台购物车有了这件 2 个，角标变成 1
    @Test
    public void j92_j98_addToCart() throws Exception {
        String userId = signIn();
        MaterialDetailActivity detail = product("1001");
        detail.findViewById(R.id.ll_add2cart).performClick();
        HaoCaiAddCartDialog dialog = (HaoCaiAddCartDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("射频美容仪\n￥1980\n库存20件"));
        dialog.addButton.performClick();
        dialog.sureButton.performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals("2", rows("carts", "userId", userId).get(0).getAsJsonObject().get("num").getAsString());
        waitFor(() -> detail.cartCountText.getVisibility() == View.VISIBLE);
        assertEquals("1", detail.cartCountText.getText().toString());
    }

    // J92 不能直接加入购物车的：缺货提示缺货；不显示价格的请联系客服；未登录时后台要求先登录
    @Test
    public void j92_addToCartRefused() {
        MaterialDetailActivity empty = product("1010");
        empty.findViewById(R.id.ll_add2cart).performClick();
        assertTrue(dialogText().contains("该商品暂时缺货"));

        MaterialDetailActivity hidden = product("1021");
        assertEquals(View.VISIBLE, hidden.bossImage.getVisibility());
        hidden.findViewById(R.id.ll_add2cart).performClick();
        assertTrue(dialogText().contains("联系客服需要获取"));

        MaterialDetailActivity detail = product("1001");
        detail.findViewById(R.id.ll_add2cart).performClick();
        ((HaoCaiAddCartDialog) ShadowDialog.getLatestDialog()).sureButton.performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    // J98 规格和数量：每组规格都要选；数量为空、为 0、超过库存都不加；减到 1 再减关闭
    @Test
    public void j98_specAndQuantity() throws Exception {
        String userId = signIn();
        MaterialDetailActivity detail = product("1030");
        detail.findViewById(R.id.ll_add2cart).performClick();
        HaoCaiAddCartDialog dialog = (HaoCaiAddCartDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.shapeGrid.getChildCount() == 2 && dialog.sizeGrid.getChildCount() == 2);
        String[][] quantities = {{"", "请输入购买数量"}, {"0", "购买的数量必须大于0"}, {"1", "请选择形状"}};
        for (String[] q : quantities) {
            dialog.numEdit.setText(q[0]);
            dialog.sureButton.performClick();
            assertEquals(q[1], ShadowToast.getTextOfLatestToast());
        }
        dialog.shapeGrid.getChildAt(1).findViewById(R.id.btn_cart_gv).performClick();
        dialog.sureButton.performClick();
        assertEquals("请选择尺码", ShadowToast.getTextOfLatestToast());
        dialog.sizeGrid.getChildAt(0).findViewById(R.id.btn_cart_gv).performClick();
        dialog.numEdit.setText("108");
        dialog.sureButton.performClick();
        assertTrue(dialogText().contains("库存不足"));
        dialog.numEdit.setText("3");
        dialog.sureButton.performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        String common = rows("carts", "userId", userId).get(0).getAsJsonObject().get("common").getAsString();
        assertTrue(common, common.contains("D翘") && common.contains("0.07mm"));

        detail.findViewById(R.id.ll_add2cart).performClick();
        HaoCaiAddCartDialog again = (HaoCaiAddCartDialog) ShadowDialog.getLatestDialog();
        again.minusButton.performClick();
        assertFalse(again.isShowing());
    }

    // J93 收藏商品：收藏后后台记下，再打开仍是已收藏；再点取消
    @Test
    public void j93_collectProduct() throws Exception {
        String userId = signIn();
        MaterialDetailActivity detail = product("1002");
        detail.findViewById(R.id.btn_collect_layout).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已收藏", detail.collectText.getText().toString());
        assertEquals("1002", rows("collects", "userId", userId).get(0).getAsJsonObject().get("cId").getAsString());

        MaterialDetailActivity again = product("1002");
        assertEquals("已收藏", again.collectText.getText().toString());
        again.findViewById(R.id.btn_collect_layout).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏", again.collectText.getText().toString());
        assertEquals(0, rows("collects", "userId", userId).size());
    }

    // J93 未登录收藏：后台拒绝，提示网络错误，仍是未收藏
    @Test
    public void j93_collectLoggedOut() {
        MaterialDetailActivity detail = product("1002");
        detail.findViewById(R.id.btn_collect_layout).performClick();
        waitFor(() -> detail.getString(R.string.networkerror).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏", detail.collectText.getText().toString());
    }

    // J94 分享商品：分享面板带上商品名、商品图和商品链接
    @Test
    public void j94_shareProduct() {
        MaterialDetailActivity detail = product("1001");
        detail.findViewById(R.id.btn_right).performClick();
        Bundle args = shareDialog(detail).getArguments();
        assertEquals("射频美容仪台", args.getString("title"));
        assertEquals("http://images.example/consumable/image/1001.png", args.getString("imageUrl"));
        assertEquals("http://share.example/?#!/item/1001", args.getString("url"));
    }

    // J95 购物车角标和去购物车：角标是购物车件数；从购物车回来重新读
    @Test
    public void j95_cartBadge() throws Exception {
        String userId = signIn();
        addToCart(userId, "1003");
        MaterialDetailActivity detail = product("1001");
        waitFor(() -> "1".equals(detail.cartCountText.getText().toString()));
        detail.findViewById(R.id.btn_2cart_layout).performClick();
        Intent toCart = shadowOf(detail).peekNextStartedActivityForResult().intent;
        Main_CartActivity cart = TestSupport.next(detail, Main_CartActivity.class);
        addToCart(userId, "1004");
        cart.findViewById(R.id.btn_back).performClick();
        shadowOf(detail).receiveResult(toCart, shadowOf(cart).getResultCode(), null);
        waitFor(() -> "2".equals(detail.cartCountText.getText().toString()));
    }

    // J96 咨询商品：直接打开客服会话，来源是这件商品；不显示价格时的询价按钮先说明权限
    @Test
    public void j96_askAboutProduct() throws Exception {
        String userId = signIn();
        MaterialDetailActivity detail = product("1001");
        detail.findViewById(R.id.btn_kefu_layout).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals("来自射频美容仪的咨询", ((ConsultSource) chat.getSerializableExtra("source")).uri);
        assertEquals(userId, chat.getStringExtra("userId"));

        MaterialDetailActivity hidden = product("1021");
        hidden.bossImage.performClick();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("来自耗材详情的咨询", ((ConsultSource) shadowOf(hidden).getNextStartedActivity().getSerializableExtra("source")).uri);
    }

    // J97 看大图：点详情顶部的图片全屏打开
    @Test
    public void j97_photosFullScreen() {
        MaterialDetailActivity detail = product("1001");
        ViewGroup pager = detail.imagePager.findViewById(R.id.viewPager);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(GalleryUrlActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(java.util.Arrays.asList(detail.detail.getCi_detail()), gallery.getStringArrayListExtra("imgs"));
        assertEquals(0, gallery.getIntExtra("current", -1));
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


    /** 上拉加载更多（内容已到底） */
    private static void pullUp(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 100; y -= 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** 别处（另一台手机）往这个用户的购物车加一件 */
    private static void addToCart(String userId, String csId) throws Exception {
        TestSupport.call("http://www.cart-service.example/ws/v2/addMyshopv3", new JSONObject().put("AddMyShopRequestv2Record",
                new JSONObject().put("userId", userId).put("cs_id", csId).put("num", "1").put("type", 0).put("common", "")));
    }
}
