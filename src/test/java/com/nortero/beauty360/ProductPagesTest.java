/*
 * Drives the product, brand, mentor, web page, share, verification and customer-service screens
 * under Robolectric, against an in-process backend whose data the tests read directly. Each test
 * starts activities from the same intents the app builds and clicks their views. It waits with
 * waitFor for asynchronous answers, then checks the visible text, toasts, dialogs, started intents
 * and the backend store's rows. The helpers at the end read the store (rows, stock, reviewCount,
 * firstReview), so expectations follow whatever data earlier tests left behind rather than fixed
 * numbers. setUp and tearDown bracket every test with TestSupport.startBackend and
 * TestSupport.endTest.
 */
package com.nortero.beauty360;

import static com.nortero.beauty360.TestSupport.texts;
import static com.nortero.beauty360.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.BrandMentorsFragment;
import com.nortero.beauty360.fragment.HomeRecommendFragment;
import com.nortero.beauty360.fragment.ShareDialogFragment;
import com.nortero.beauty360.fragment.WorthBuyDarkFragment;
import com.nortero.beauty360.value.Notice;
import com.nortero.beauty360.view.BrandAddCartDialog;
import com.nortero.beauty360.view.HaoCaiAddCartDialog;
import com.qiyukf.unicorn.api.ConsultSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * 商品、品牌、导师页，网页、分享和客服
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPagesTest {

    @Before
    public void setUp() {
        // The backend is started before the launcher activity runs, and the first-open flag is
        // written before the launch, so the launcher takes the returning-user path described
        // below.
        TestSupport.startBackend();
        // 应用从桌面图标启动（不是第一次）：启动页初始化图片库、客服等
        MyApplication.getmSharedPreference().edit().putBoolean("isFirstOpen", false).commit();
        // The launch intent is resolved through the package manager from the manifest, the same
        // way a home-screen tap resolves it, instead of naming the launcher class by hand.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test whether it passed or failed, so whatever
        // TestSupport.endTest releases is released even when an assertion throws.
        TestSupport.endTest();
    }

    // 常见问题：问答一条条列出，点问题展开回答
    @Test
    public void readFaq() {
        // The answer text must be absent before the click and present after it, which shows the
        // answer is collapsed rather than merely scrolled off.
        ConnectUsActivity activity = start(ConnectUsActivity.class, intent(ConnectUsActivity.class));
        assertTrue(screen(activity).contains("如何查看商品价格？"));
        assertFalse(screen(activity).contains("审核通过后即可查看价格并购买"));
        ((ViewGroup) activity.qasContainer.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(screen(activity).contains("审核通过后即可查看价格并购买"));
    }

    // 在线客服：说明权限的对话框，确认后打开七鱼的会话页，来源是首页
    @Test
    public void chatWithService() {
        ConnectUsActivity activity = start(ConnectUsActivity.class, intent(ConnectUsActivity.class));
        // The online button does not open the chat at once; it shows a MaterialDialog that
        // explains the permission, and only its positive action starts the chat activity.
        activity.findViewById(R.id.custom_online).performClick();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        // The source extra is deserialised as a ConsultSource, and its uri field carries the text
        // naming where the consultation came from.
        assertEquals("来自首页的咨询", ((ConsultSource) chat.getSerializableExtra("source")).uri);

        // 点七鱼的消息通知回到这里：直接问是否打开会话，来源为空
        ConnectUsActivity fromNotice = start(ConnectUsActivity.class, intent(ConnectUsActivity.class)
                .putExtra("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT", "客服回复了你"));
        // No button is clicked on this second activity: the notification extra alone makes it show
        // the confirm dialog, and materialDialog() picks that dialog because it is the newest one.
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("", ((ConsultSource) shadowOf(fromNotice).getNextStartedActivity().getSerializableExtra("source")).uri);
    }

    // 客服电话：第一次说明并申请拨号权限，允许后弹出拨号框，确定即拨打；已有权限时直接弹出拨号框
    @Test
    public void callHotline() {
        ConnectUsActivity activity = start(ConnectUsActivity.class, intent(ConnectUsActivity.class));
        // Without CALL_PHONE granted, the first click shows the explanation dialog instead of the
        // number dialog.
        activity.findViewById(R.id.custom_telephone).performClick();
        assertTrue(dialogText().contains("拨打客服电话需要申请系统拨打电话权限"));
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The permission request is only recorded by Robolectric, so the test reads the last
        // recorded request to check which permission was asked for.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer permission requests itself, so the grant is recorded on the
        // application shadow and the result is then delivered by hand with request code 1004.
        activity.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(dialogText().contains(activity.getString(R.string.contact_phone)));
        // btn_ok belongs to the number dialog opened after the grant; clicking it should start an
        // ACTION_CALL intent whose data is the contact phone string as a tel URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + activity.getString(R.string.contact_phone), call.getDataString());

        // By now the permission is granted, so the same button skips the explanation and the
        // request and goes straight to the number dialog.
        activity.findViewById(R.id.custom_telephone).performClick();
        assertTrue(dialogText().contains(activity.getString(R.string.contact_phone)));
    }

    // 拒绝拨号权限：提示去设置，去设置打开本应用的设置页并关闭页面
    @Test
    public void callPermissionDenied() {
        ConnectUsActivity activity = start(ConnectUsActivity.class, intent(ConnectUsActivity.class));
        activity.findViewById(R.id.custom_telephone).performClick();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Delivering PERMISSION_DENIED for request code 1004 makes the activity show its
        // go-to-settings dialog in place of the number dialog.
        activity.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains(activity.getString(R.string.permission_request_call)));
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The positive action opens this app's details page in system settings, and the activity
        // also finishes itself.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    // 售后服务：打开售后网页，不能分享
    @Test
    public void afterSales() {
        ConnectUsActivity activity = start(ConnectUsActivity.class, intent(ConnectUsActivity.class));
        activity.findViewById(R.id.saled_service).performClick();
        // TestSupport.next turns the intent the click started into a running WebPageActivity, so
        // its url field and screen text can be checked.
        WebPageActivity page = TestSupport.next(activity, WebPageActivity.class);
        assertEquals("http://support.shop.example/", page.url);
        // btn_right is the share button; for this page it is INVISIBLE rather than GONE, so the
        // title bar keeps its layout.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_right).getVisibility());
        assertTrue(screen(page).contains(activity.getString(R.string.request_saled_service)));
    }

    // 看网页：标题栏是传来的标题，网页打开传来的地址；返回关闭
    @Test
    public void readWebPage() {
        // webIntent builds the same extras the video lists use, with sharing allowed.
        WebPageActivity page = start(WebPageActivity.class, webIntent("射频美容仪操作教学", "http://images.example/video/1.mp4"));
        assertTrue(screen(page).contains("射频美容仪操作教学"));
        android.webkit.WebView web = page.findViewById(R.id.webview);
        // The shadow WebView records the last URL passed to it, so no page is actually fetched.
        assertEquals("http://images.example/video/1.mp4", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }

    // 收藏文章：收藏后后台记下，再打开时已收藏；再点取消收藏
    @Test
    public void saveArticle() throws Exception {
        // Each signIn call registers a new user, so the favorites rows below belong only to this
        // test.
        String userId = signIn();
        String url = "http://pages.shop.example/case/1.html";
        WebPageActivity page = start(WebPageActivity.class, webIntent("门店案例", url));
        page.findViewById(R.id.btn_collect).performClick();
        // The collect click sends an asynchronous request; waiting for the toast waits for the
        // backend's answer before the selected state is checked.
        waitFor(() -> page.getString(R.string.attentioned_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.findViewById(R.id.btn_collect).isSelected());
        // The favorites table keys its rows by user_id, unlike carts, collects and visits, which
        // use userId.
        assertTrue(rows("favorites", "user_id", userId).toString().contains(url));

        WebPageActivity again = start(WebPageActivity.class, webIntent("门店案例", url));
        // A fresh page learns the saved state only from the backend, so the button becomes
        // selected some time after the page opens.
        waitFor(() -> again.findViewById(R.id.btn_collect).isSelected());
        again.findViewById(R.id.btn_collect).performClick();
        waitFor(() -> again.getString(R.string.attention_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.findViewById(R.id.btn_collect).isSelected());
        // Removing the favorite deletes the row instead of flagging it, so the count for this user
        // drops to zero.
        assertEquals(0, rows("favorites", "user_id", userId).size());
    }

    // 未登录收藏：后台拒绝，显示它的话
    @Test
    public void saveArticleLoggedOut() {
        WebPageActivity page = start(WebPageActivity.class, webIntent("门店案例", "http://pages.shop.example/case/1.html"));
        page.findViewById(R.id.btn_collect).performClick();
        // With no user signed in, the backend refuses and its own message is shown as the toast,
        // while the button stays unselected.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.findViewById(R.id.btn_collect).isSelected());
    }

    // 分享网页：分享面板带上网页地址；分享到六个平台，交给平台，没有出错提示
    @Test
    public void shareWebPage() {
        WebPageActivity page = start(WebPageActivity.class, webIntent("门店案例", "http://pages.shop.example/case/1.html"));
        // The share button opens a ShareDialogFragment; shareDialog waits for it by tag because
        // showing a dialog fragment commits asynchronously.
        page.findViewById(R.id.btn_right).performClick();
        ShareDialogFragment share = shareDialog(page);
        assertEquals("http://pages.shop.example/case/1.html", share.getArguments().getString("url"));
        assertEquals("美业资讯，唾手可得", share.getArguments().getString("content"));
        // invite_layout is GONE in this panel.
        assertEquals(View.GONE, share.getView().findViewById(R.id.invite_layout).getVisibility());
        for (int i = 0; i < 6; i++) {
            // Picking a platform dismisses the panel, so every pass of the loop opens it again
            // before clicking the next grid cell.
            page.findViewById(R.id.btn_right).performClick();
            ShareDialogFragment dialog = shareDialog(page);
            GridView grid = dialog.getView().findViewById(R.id.sharegrid);
            // performItemClick passes the cell's view, position and id; with six cells, i runs
            // over positions 0 to 5.
            grid.performItemClick(grid.getChildAt(i), i, i);
            // The dialog is removed from its fragment manager only after the platform has been
            // handed the share, so the wait guards the toast check that follows.
            waitFor(() -> !dialog.isAdded());
            // ShadowToast keeps the latest toast for the whole test, so null means no toast
            // appeared in any pass of the loop.
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    // 看商品详情：名称、价格、好评率、销量、库存、描述、特点、评价数
    @Test
    public void productDetail() {
        // product() returns only once the detail has loaded and its name is on screen, so the text
        // read next is complete.
        MaterialDetailActivity detail = product("1001");
        String text = screen(detail);
        // Sold and stock numbers come from the store, and the review count from reviewCount, so
        // other tests that buy or review this product cannot break the check.
        for (String s : new String[]{"射频美容仪", "￥1980", "￥2574", "好评率：", "已售 " + stock("1001", "sold"), "库存" + stock("1001", "num"),
                "描述：射频美容仪适用于美容院日常护理项目。", "特点：安全、有效、操作简单", "(" + reviewCount("0", "1001") + ")", "7天包退"}) {
            // Passing s as the message makes a failure name the exact string that was missing.
            assertTrue(s, text.contains(s));
        }
    }

    // 不存在的商品：提示网络错误
    @Test
    public void productMissing() {
        // The product id is unknown to the backend, so the request fails and the activity shows
        // its generic network-error toast.
        MaterialDetailActivity detail = start(MaterialDetailActivity.class, intent(MaterialDetailActivity.class).putExtra("c_id", "9999"));
        waitFor(() -> detail.getString(R.string.networkerror).equals(ShadowToast.getTextOfLatestToast()));
        // The activity's detail field stays null, because nothing was loaded.
        assertEquals(null, detail.detail);
    }

    // 成分和备案：几个规格可选，显示备案号、厂家；选另一个规格换成它的；点“全部成分”打开成分网页
    @Test
    public void ingredients() {
        MaterialDetailActivity detail = product("1023");
        // The filing number of the first spec arrives in a separate request after the detail,
        // hence the extra wait.
        waitFor(() -> screen(detail).contains("粤G妆网备字20241023"));
        assertTrue(screen(detail).contains("广州美业生物科技有限公司"));
        // The spec picker is a PopupWindow, not a dialog, so its list is found through the
        // application shadow's latest popup.
        detail.spinnerText.performClick();
        RecyclerView skus = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rvList);
        // The popup's RecyclerView lays out its rows asynchronously; this product has two specs,
        // and both must exist before the second one is clicked.
        waitFor(() -> skus.getChildCount() == 2);
        skus.getChildAt(1).performClick();
        // Picking the second spec replaces the shown filing number with that spec's own, which
        // differs from the first by a trailing digit.
        assertTrue(screen(detail).contains("粤G妆网备字202410232"));
        detail.allFunText.performClick();
        // The ingredient page URL carries the product id as its cs_id query parameter.
        assertEquals("https://ingredients.example/app/compositionList?cs_id=1023", TestSupport.next(detail, WebPageActivity.class).url);
    }

    // 商品视频：标签和介绍，点视频打开视频网页
    @Test
    public void productVideos() {
        MaterialDetailActivity detail = product("1001");
        // Videos load after the detail, so the list can still be empty when product() returns.
        waitFor(() -> detail.videoListView.getChildCount() > 0);
        assertTrue(screen(detail).contains("美容院专用"));
        assertTrue(screen(detail).contains("射频美容仪：专业线正品，门店直供。"));
        // The click goes to video_item_layout inside the row, the view that holds the listener,
        // not to the row itself.
        detail.videoListView.getChildAt(0).findViewById(R.id.video_item_layout).performClick();
        WebPageActivity page = TestSupport.next(detail, WebPageActivity.class);
        assertEquals("http://images.example/video/1.mp4", page.url);
        assertTrue(screen(page).contains("射频美容仪操作教学"));
    }

    // 全部评价：从详情打开评价列表，一页 10 条，上拉加载其余的
    @Test
    public void allReviews() {
        MaterialDetailActivity detail = product("1001");
        // moreText opens the review list for this product.
        detail.moreText.performClick();
        EvaListActivity list = TestSupport.next(detail, EvaListActivity.class);
        // The first page holds ten reviews; this product is assumed to have more than ten in the
        // store, or the later pull-up would have nothing to load.
        waitFor(() -> list.evaList.size() == 10);
        assertTrue(screen(list).contains(list.evaList.get(0).getCe_content()));
        // Pull-up loading only starts once the list is at its bottom, so the test scrolls to the
        // tenth row and waits until the list can no longer scroll down.
        list.listView.setSelection(9);
        waitFor(() -> !list.listView.canScrollVertically(1));
        pullUp(list.refreshLayout);
        // The final size must equal the product's type-0 review count in the store, so every
        // remaining page is checked to have been loaded.
        waitFor(() -> list.evaList.size() == reviewCount("0", "1001"));
    }

    // 加入购物车：加一件再确定，后台购物车有了这件 2 个，角标变成 1
    @Test
    public void addToCart() throws Exception {
        String userId = signIn();
        MaterialDetailActivity detail = product("1001");
        // ll_add2cart opens HaoCaiAddCartDialog, whose header shows name, price and current stock.
        detail.findViewById(R.id.ll_add2cart).performClick();
        HaoCaiAddCartDialog dialog = (HaoCaiAddCartDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("射频美容仪\n￥1980\n库存" + stock("1001", "num") + "件"));
        // The quantity starts at 1 and one tap of the add button raises it to 2, which is the num
        // stored below.
        dialog.addButton.performClick();
        dialog.sureButton.performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // The new cart row is the user's only one, so get(0) is the line just added.
        assertEquals("2", rows("carts", "userId", userId).get(0).getAsJsonObject().get("num").getAsString());
        waitFor(() -> detail.cartCountText.getVisibility() == View.VISIBLE);
        // The badge counts cart lines, not pieces: one line holding two pieces shows 1.
        assertEquals("1", detail.cartCountText.getText().toString());
    }

    // 不能直接加入购物车的：缺货提示缺货；不显示价格的请联系客服；未登录时后台要求先登录；后台拒绝时提示它的消息
    @Test
    public void addToCartRefused() {
        // Product 1010 has no stock, so the button shows an out-of-stock dialog instead of the
        // cart dialog.
        MaterialDetailActivity empty = product("1010");
        empty.findViewById(R.id.ll_add2cart).performClick();
        assertTrue(dialogText().contains("该商品暂时缺货"));

        // Product 1021 hides its price, shows bossImage, and the add button opens the
        // customer-service explanation instead.
        MaterialDetailActivity hidden = product("1021");
        assertEquals(View.VISIBLE, hidden.bossImage.getVisibility());
        hidden.findViewById(R.id.ll_add2cart).performClick();
        assertTrue(dialogText().contains("联系客服需要获取"));

        MaterialDetailActivity detail = product("1001");
        detail.findViewById(R.id.ll_add2cart).performClick();
        ((HaoCaiAddCartDialog) ShadowDialog.getLatestDialog()).sureButton.performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // refuseNext makes only the next call to that path fail with the given message, so this
        // second click shows the backend's text instead of the sign-in prompt.
        Backend.refuseNext("/ws/v2/addMyshopv3", "服务繁忙");
        ((HaoCaiAddCartDialog) ShadowDialog.getLatestDialog()).sureButton.performClick();
        waitFor(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
    }

    // 规格和数量：每组规格都要选；数量为空、为 0、超过库存都不加；减到 1 再减关闭
    @Test
    public void specAndQuantity() throws Exception {
        String userId = signIn();
        // Product 1030 has two spec groups, shape and size, with two choices each.
        MaterialDetailActivity detail = product("1030");
        detail.findViewById(R.id.ll_add2cart).performClick();
        HaoCaiAddCartDialog dialog = (HaoCaiAddCartDialog) ShadowDialog.getLatestDialog();
        // Both grids fill asynchronously, and the clicks below need their children to exist.
        waitFor(() -> dialog.shapeGrid.getChildCount() == 2 && dialog.sizeGrid.getChildCount() == 2);
        // Each pair is an entered quantity and the toast it should produce. The order of the
        // checks is quantity first and specs second: "" and "0" fail on quantity, while "1" passes
        // it and then fails because no shape is picked.
        String[][] quantities = {{"", "请输入购买数量"}, {"0", "购买的数量必须大于0"}, {"1", "请选择形状"}};
        for (String[] q : quantities) {
            dialog.numEdit.setText(q[0]);
            dialog.sureButton.performClick();
            assertEquals(q[1], ShadowToast.getTextOfLatestToast());
        }
        dialog.shapeGrid.getChildAt(1).findViewById(R.id.btn_cart_gv).performClick();
        dialog.sureButton.performClick();
        // With a shape chosen but no size, the size check is the next one to fail.
        assertEquals("请选择尺码", ShadowToast.getTextOfLatestToast());
        dialog.sizeGrid.getChildAt(0).findViewById(R.id.btn_cart_gv).performClick();
        // One more than the stored stock fails the stock check. Because this shows a dialog, not a
        // toast, it is read with dialogText.
        dialog.numEdit.setText(String.valueOf(Integer.parseInt(stock("1030", "num")) + 1));
        dialog.sureButton.performClick();
        assertTrue(dialogText().contains("库存不足"));
        dialog.numEdit.setText("3");
        dialog.sureButton.performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The chosen specs are stored as one text in the common field, and both the second shape
        // and the first size must appear in it.
        String common = rows("carts", "userId", userId).get(0).getAsJsonObject().get("common").getAsString();
        assertTrue(common, common.contains("D翘") && common.contains("0.07mm"));

        detail.findViewById(R.id.ll_add2cart).performClick();
        HaoCaiAddCartDialog again = (HaoCaiAddCartDialog) ShadowDialog.getLatestDialog();
        // The quantity starts at 1, so pressing minus once closes the dialog instead of going to
        // 0.
        again.minusButton.performClick();
        assertFalse(again.isShowing());
    }

    // 收藏商品：收藏后后台记下，再打开仍是已收藏；再点取消
    @Test
    public void collectProduct() throws Exception {
        String userId = signIn();
        MaterialDetailActivity detail = product("1002");
        // btn_collect_layout toggles the collection; the label changes only after the backend
        // answers.
        detail.findViewById(R.id.btn_collect_layout).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已收藏", detail.collectText.getText().toString());
        // In the collects table, cId holds the product id.
        assertEquals("1002", rows("collects", "userId", userId).get(0).getAsJsonObject().get("cId").getAsString());

        MaterialDetailActivity again = product("1002");
        // A new detail page reads the collected state together with the detail, so it can be
        // checked right after product() returns.
        assertEquals("已收藏", again.collectText.getText().toString());
        again.findViewById(R.id.btn_collect_layout).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏", again.collectText.getText().toString());
        // Cancelling deletes the row, so no rows are left for this user.
        assertEquals(0, rows("collects", "userId", userId).size());
    }

    // 未登录收藏：后台拒绝，提示网络错误，仍是未收藏
    @Test
    public void collectLoggedOut() {
        MaterialDetailActivity detail = product("1002");
        detail.findViewById(R.id.btn_collect_layout).performClick();
        // This refusal shows the generic network-error toast rather than a message from the
        // backend, and the label stays uncollected.
        waitFor(() -> detail.getString(R.string.networkerror).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏", detail.collectText.getText().toString());
    }

    // 分享商品：分享面板带上商品名、商品图和商品链接
    @Test
    public void shareProduct() {
        MaterialDetailActivity detail = product("1001");
        detail.findViewById(R.id.btn_right).performClick();
        Bundle args = shareDialog(detail).getArguments();
        // The share title is the product name with its unit appended, while the image and link are
        // built from the product id.
        assertEquals("射频美容仪台", args.getString("title"));
        assertEquals("http://images.example/consumable/image/1001.png", args.getString("imageUrl"));
        assertEquals("http://share.example/?#!/item/1001", args.getString("url"));
    }

    // 购物车角标和去购物车：角标是购物车件数；从购物车回来重新读
    @Test
    public void cartBadge() throws Exception {
        String userId = signIn();
        // The helper adds to the cart straight through the backend, as another device would, so
        // the detail page has to read the count from the server.
        addToCart(userId, "1003");
        MaterialDetailActivity detail = product("1001");
        waitFor(() -> "1".equals(detail.cartCountText.getText().toString()));
        detail.findViewById(R.id.btn_2cart_layout).performClick();
        // peek reads the intent started for a result without removing it from the queue, and the
        // intent is kept so the result can be returned to it later.
        Intent toCart = shadowOf(detail).peekNextStartedActivityForResult().intent;
        Main_CartActivity cart = TestSupport.next(detail, Main_CartActivity.class);
        // This second line is added while the cart page is open, so the badge can change only if
        // the detail page reads the count again after the cart page returns.
        addToCart(userId, "1004");
        cart.findViewById(R.id.btn_back).performClick();
        // Robolectric does not hand results between activities, so the cart's result code is
        // delivered to the detail activity by hand; the badge then reads 2.
        shadowOf(detail).receiveResult(toCart, shadowOf(cart).getResultCode(), null);
        waitFor(() -> "2".equals(detail.cartCountText.getText().toString()));
    }

    // 咨询商品：直接打开客服会话，来源是这件商品；不显示价格时的询价按钮先说明权限
    @Test
    public void askAboutProduct() throws Exception {
        String userId = signIn();
        MaterialDetailActivity detail = product("1001");
        // The product page's service button starts the chat at once, with no explanation dialog,
        // and passes the signed-in user's id.
        detail.findViewById(R.id.btn_kefu_layout).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals("来自射频美容仪的咨询", ((ConsultSource) chat.getSerializableExtra("source")).uri);
        assertEquals(userId, chat.getStringExtra("userId"));

        MaterialDetailActivity hidden = product("1021");
        // For a product that hides its price, tapping bossImage goes through the explanation
        // dialog, and the source names the detail page instead of the product.
        hidden.bossImage.performClick();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("来自耗材详情的咨询", ((ConsultSource) shadowOf(hidden).getNextStartedActivity().getSerializableExtra("source")).uri);
    }

    // 看大图：点详情顶部的图片全屏打开
    @Test
    public void photosFullScreen() {
        MaterialDetailActivity detail = product("1001");
        // The image pager's inner ViewPager creates its pages asynchronously.
        ViewGroup pager = detail.imagePager.findViewById(R.id.viewPager);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(GalleryUrlActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the whole list of detail images, in the same order as the detail's
        // array, and starts at index 0.
        assertEquals(java.util.Arrays.asList(detail.detail.getCi_detail()), gallery.getStringArrayListExtra("imgs"));
        assertEquals(0, gallery.getIntExtra("current", -1));
    }

    // 首页“什么值得买”：最近一单的金额和件数，点开看这一单
    @Test
    public void worthBuyCard() {
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        // fragment searches nested child fragment managers, because HomeRecommendFragment sits
        // inside the main activity's fragments.
        HomeRecommendFragment home = fragment(main.getSupportFragmentManager(), HomeRecommendFragment.class);
        // The card must be the visible one and must have loaded its order, since orderId is filled
        // in after a request.
        waitFor(() -> card(home) != null && card(home).orderId != null);
        WorthBuyDarkFragment card = card(home);
        // The order's details are summed to get the piece count the card should show: for example,
        // nums 20 and 3 give a total of 23.
        JsonObject order = rows("worthBuys", "id", card.orderId).get(0).getAsJsonObject();
        int total = 0;
        for (JsonElement e : order.getAsJsonArray("details")) {
            total += e.getAsJsonObject().get("num").getAsInt();
        }
        assertEquals(order.get("total_price").getAsString() + "元", card.moneyText.getText().toString());
        assertEquals("共" + total + "件", card.countText.getText().toString());
        card.getView().findViewById(R.id.clContent).performClick();
        Intent opened;
        // MainActivity may already have started other activities, so queued intents are discarded
        // until the order page's intent is found.
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (!opened.getComponent().getClassName().equals(WorthBuyDetailActivity.class.getName()));
        assertEquals(card.orderId, opened.getStringExtra("DATA"));
    }

    // 这一单的商品：城市、件数、金额一句话和商品列表；“换一单”换成另一单
    @Test
    public void worthBuyOrder() {
        WorthBuyDetailActivity order = worthBuyOrder("1");
        // The summary sentence combines city, piece count and total price, and each item row shows
        // name, unit, price and quantity on separate lines.
        assertTrue(screen(order).contains("广州的美容院刚刚采购了23件商品，共6856元"));
        assertTrue(screen(order).contains("射频美容仪\n台\n¥1980\nx1"));
        // 随机的一单可能又是这一单，再换
        int[] answered = {0};
        // The listener counts only finished requests for a random recent order, so each refresh
        // can be awaited on its own.
        order.requestQueue.addRequestFinishedListener(request -> answered[0] += request.getUrl().contains("random_recent_order") ? 1 : 0);
        // The random order can be the same one again, so refresh is tried at most three times
        // while the summary still starts with the first order's city; if the first refresh brings
        // another city, the loop stops after one pass.
        for (int i = 1; i <= 3 && order.summaryText.getText().toString().startsWith("广州"); i++) {
            // The lambda needs an effectively final copy of the pass number.
            int count = i;
            order.findViewById(R.id.btnRefresh).performClick();
            waitFor(() -> answered[0] == count);
        }
        assertFalse(screen(order).contains("广州的美容院"));
    }

    // 打开这一单的商品：未登录先登录（带着要去的商品）；登录后打开商品详情
    @Test
    public void openWorthBuyItem() throws Exception {
        WorthBuyDetailActivity order = worthBuyOrder("1");
        order.recyclerView.getChildAt(0).performClick();
        // Without a sign-in, tapping an item shows the login dialog fragment instead of starting
        // the detail page.
        waitFor(() -> order.getSupportFragmentManager().findFragmentByTag("showLoginDialog") != null);
        Bundle jump = order.getSupportFragmentManager().findFragmentByTag("showLoginDialog").getArguments();
        // The dialog's arguments keep the target product id and type 0, so the product can still
        // be opened after signing in.
        assertEquals("1001", jump.getString("id"));
        assertEquals(0, jump.getInt("type"));

        signIn();
        // After signIn, the same tap goes straight to the product detail and names this list as
        // the page it came from.
        order.recyclerView.getChildAt(0).performClick();
        MaterialDetailActivity detail = TestSupport.next(order, MaterialDetailActivity.class);
        assertEquals("什么值得买", detail.getIntent().getStringExtra("frompage"));
        waitFor(() -> screen(detail).contains("射频美容仪"));
    }

    // 品牌页：名称、价格、原价、介绍、文化、公司、产品和导师；后台记下这次浏览
    @Test
    public void brandPage() throws Exception {
        String userId = signIn();
        // brand() returns once the brand has loaded; the products, mentors and cases shown below
        // load with it in this data.
        BrandDetailActivity brand = brand(1);
        String text = screen(brand);
        for (String s : new String[]{"雅美仪器", "￥1780", "￥2080", "雅美仪器专注美业渠道，为美容院提供专业产品。", "雅美仪器：专业、安全、有效。",
                "雅美仪器（中国）有限公司，成立于1991年。", "射频美容仪", "林雪", "雅美仪器门店案例"}) {
            assertTrue(s, text.contains(s));
        }
        // The visit is recorded by a separate request, so the test waits until exactly one visit
        // row exists for this new user.
        waitFor(() -> rows("visits", "userId", userId).size() == 1);
        assertEquals("1", rows("visits", "userId", userId).get(0).getAsJsonObject().get("itemId").getAsString());
    }

    // 品牌视频：点视频打开视频网页
    @Test
    public void brandVideos() {
        BrandDetailActivity brand = brand(1);
        // Brand videos load after the brand, so the list is awaited before its first row is
        // clicked.
        waitFor(() -> brand.videoListView.getChildCount() > 0);
        brand.videoListView.getChildAt(0).findViewById(R.id.video_item_layout).performClick();
        WebPageActivity page = TestSupport.next(brand, WebPageActivity.class);
        assertEquals("http://images.example/video/1.mp4", page.url);
        assertTrue(screen(page).contains("射频美容仪操作教学"));
    }

    // 品牌的全部产品和全部导师
    @Test
    public void allProductsAndMentors() {
        BrandDetailActivity brand = brand(1);
        // brandProductView and brandMentorsView each have an all button that opens a full list
        // titled with the brand name.
        brand.brandProductView.allButton.performClick();
        ConsumableListActivity products = TestSupport.next(brand, ConsumableListActivity.class);
        // The list loads asynchronously, so a product that is not on the brand page is awaited as
        // proof of the full list.
        waitFor(() -> screen(products).contains("光子嫩肤仪"));
        assertTrue(screen(products).contains("雅美仪器-产品列表"));
        brand.brandMentorsView.allButton.performClick();
        MentorListActivity mentors = TestSupport.next(brand, MentorListActivity.class);
        waitFor(() -> screen(mentors).contains("王珊"));
        assertTrue(screen(mentors).contains("雅美仪器-代言导师"));
    }

    // 品牌加入购物车：选一件产品，显示它的价格和剩余，后台拒绝时提示它的消息，加入后后台购物车有了，角标变 1，购物车按钮打开购物车
    @Test
    public void addBrandProduct() throws Exception {
        String userId = signIn();
        BrandDetailActivity brand = brand(1);
        // product_list opens BrandAddCartDialog, where a product must be chosen first.
        brand.findViewById(R.id.product_list).performClick();
        BrandAddCartDialog dialog = (BrandAddCartDialog) ShadowDialog.getLatestDialog();
        // Confirming with no product chosen shows a prompt dialog, and this is checked even before
        // the type grid has filled.
        dialog.sureButton.performClick();
        assertTrue(dialogText().contains("请选择产品"));
        waitFor(() -> dialog.typeGrid.getChildCount() > 0);
        dialog.typeGrid.getChildAt(0).findViewById(R.id.btn_cart_gv).performClick();
        // Choosing the first product type shows its price and the stock left, taken from product
        // 1001 in the store.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("￥1980\n"));
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("剩余：" + stock("1001", "num")));
        String[][] quantities = {{"", "请输入购买数量"}, {"0", "购买的数量必须大于0"}};
        for (String[] q : quantities) {
            dialog.numEdit.setText(q[0]);
            dialog.sureButton.performClick();
            assertEquals(q[1], ShadowToast.getTextOfLatestToast());
        }
        // One more than the stock shows the shortage dialog instead of calling the backend.
        dialog.numEdit.setText(String.valueOf(Integer.parseInt(stock("1001", "num")) + 1));
        dialog.sureButton.performClick();
        assertTrue(dialogText().contains("库存不足"));
        dialog.numEdit.setText("2");
        // The refusal covers only the next cart call, so the first confirm shows the backend's
        // message and the second one succeeds.
        Backend.refuseNext("/ws/v2/addMyshopv3", "服务繁忙");
        dialog.sureButton.performClick();
        waitFor(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        dialog.sureButton.performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The brand dialog stores the chosen product's id as cs_id.
        assertEquals("1001", rows("carts", "userId", userId).get(0).getAsJsonObject().get("cs_id").getAsString());
        waitFor(() -> "1".equals(brand.cartNumberView.getText().toString()));
        brand.findViewById(R.id.btn_2cart_layout).performClick();
        // The cart button starts the cart for a result, with request code 1001.
        assertEquals(1001, shadowOf(brand).getNextStartedActivityForResult().requestCode);
    }

    // 不显示价格的品牌：加入购物车先要申请验证，对话框的“去验证”打开美容院认证，“知道了”关闭
    @Test
    public void verificationFirst() {
        // Brand 12 hides prices and shows bossImage.
        BrandDetailActivity brand = brand(12);
        assertEquals(View.VISIBLE, brand.bossImage.getVisibility());
        // For this brand the add button shows the verification dialog instead of the cart dialog;
        // its know button only closes it.
        brand.findViewById(R.id.product_list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("为保护美容院渠道价格，需申请验证才可查看价格及购买！"));
        dialog.findViewById(R.id.btn_know).performClick();
        assertFalse(dialog.isShowing());
        brand.bossImage.performClick();
        // Going through bossImage, the dialog's ok button opens BossMessageActivity, and
        // TestSupport.next fails if that activity was not started.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.next(brand, BossMessageActivity.class);
    }

    // 关注品牌：后台记下，再点取消
    @Test
    public void followBrand() throws Exception {
        String userId = signIn();
        BrandDetailActivity brand = brand(2);
        // On the brand page, the attention_mentor button collects the brand itself.
        brand.findViewById(R.id.attention_mentor).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已收藏", brand.collectTextView.getText().toString());
        // Brands are stored in collects with type 2, while products and mentors use other types.
        assertEquals("2", rows("collects", "userId", userId).get(0).getAsJsonObject().get("type").getAsString());
        brand.findViewById(R.id.attention_mentor).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows("collects", "userId", userId).size());
    }

    // 咨询品牌：说明权限后打开客服会话，来源是这个品牌
    @Test
    public void askAboutBrand() {
        BrandDetailActivity brand = brand(1);
        // contact_mentor on the brand page goes through the permission explanation dialog before
        // the chat is started.
        brand.findViewById(R.id.contact_mentor).performClick();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("来自雅美仪器的咨询", ((ConsultSource) shadowOf(brand).getNextStartedActivity().getSerializableExtra("source")).uri);
    }

    // 导师列表的客服电话：拨号框，确定即拨打；没有拨号权限时打开拨号盘
    @Test
    public void mentorListHotline() {
        // mentorList opens the page without waiting, since only the phone button is used here.
        MentorListActivity list = mentorList("1");
        // CALL_PHONE is not granted in this test, so confirming the number dialog starts
        // ACTION_DIAL, which opens the dialer instead of placing the call.
        list.findViewById(R.id.btn_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + list.getString(R.string.contact_phone), dial.getDataString());
    }

    // 品牌的导师：一页 10 位，上拉加载其余的；点导师打开他的主页
    @Test
    public void brandMentors() {
        MentorListActivity list = mentorList("1");
        // The mentor list is a fragment placed in the content container.
        BrandMentorsFragment fragment = (BrandMentorsFragment) list.getSupportFragmentManager().findFragmentById(R.id.content);
        // Mentors are paged ten at a time; this brand has eleven, so one pull-up should add
        // exactly one.
        waitFor(() -> fragment.mentors.size() == 10);
        assertTrue(screen(list).contains("林雪\n资深导师\n林雪老师，资深皮肤管理导师。"));
        fragment.listView.setSelection(9);
        waitFor(() -> !fragment.listView.canScrollVertically(1));
        pullUp(fragment.refreshLayout);
        waitFor(() -> fragment.mentors.size() == 11);
        // The list is scrolled back to the top so that child 0 is the first mentor again before it
        // is clicked.
        fragment.listView.setSelection(0);
        waitFor(() -> fragment.listView.getFirstVisiblePosition() == 0);
        fragment.listView.getChildAt(0).performClick();
        Intent profile = shadowOf(list).getNextStartedActivity();
        // The profile intent carries mentorsId as an int.
        assertEquals(1, profile.getIntExtra("mentorsId", 0));
    }

    // 导师主页：名字、好评率、介绍、评分、等级、评价数、授课案例
    @Test
    public void mentorProfile() {
        MentorDetailActivity mentor = mentor(1);
        // Teaching cases load after the mentor, so their heading is awaited before the whole
        // screen is read.
        waitFor(() -> screen(mentor).contains("林雪老师授课案例"));
        String text = screen(mentor);
        // The three percentages are the mentor's three ratings from the store; the review count is
        // the store's type-1 count for this mentor.
        for (String s : new String[]{"林雪", "好评率：", "林雪老师，资深皮肤管理导师。", "从业6年，擅长仪器护理与门店培训。", "98%", "97%", "96%",
                "资深导师", "(" + reviewCount("1", "1") + ")"}) {
            assertTrue(s, text.contains(s));
        }
    }

    // 预约导师：加入购物车的是导师（type 1），角标变 1；购物车按钮打开购物车
    @Test
    public void bookMentor() throws Exception {
        String userId = signIn();
        MentorDetailActivity mentor = mentor(1);
        // The same HaoCaiAddCartDialog is used for mentors; dayText becomes visible, so the
        // quantity is read as a booking amount.
        mentor.findViewById(R.id.ll_add2cart).performClick();
        HaoCaiAddCartDialog dialog = (HaoCaiAddCartDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.dayText.getVisibility());
        assertTrue(dialogText().contains("林雪\n￥850"));
        // A quantity of 200 is accepted, so no stock check applies to this mentor.
        dialog.numEdit.setText("200");
        dialog.sureButton.performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject line = rows("carts", "userId", userId).get(0).getAsJsonObject();
        // The cart line is type 1, which marks a mentor, and keeps the quantity as given.
        assertEquals("1", line.get("type").getAsString());
        assertEquals("200", line.get("num").getAsString());
        waitFor(() -> "1".equals(mentor.cartNumView.getText().toString()));
        mentor.findViewById(R.id.btn_2cart_layout).performClick();
        assertEquals(1001, shadowOf(mentor).getNextStartedActivityForResult().requestCode);
    }

    // 关注导师：后台记下，再打开仍是已关注
    @Test
    public void followMentor() throws Exception {
        String userId = signIn();
        MentorDetailActivity mentor = mentor(2);
        // On the mentor page, attention_mentor collects the mentor, stored as type 1.
        mentor.findViewById(R.id.attention_mentor).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", rows("collects", "userId", userId).get(0).getAsJsonObject().get("type").getAsString());
        // A new page for the same mentor shows the collected state read from the backend.
        MentorDetailActivity again = mentor(2);
        assertEquals("已收藏", again.collectView.getText().toString());
    }

    // 导师的评价：打开评价列表，一页 10 条，上拉加载其余的
    @Test
    public void mentorReviews() {
        MentorDetailActivity mentor = mentor(1);
        mentor.findViewById(R.id.ll_eva_all).performClick();
        // The intent is peeked so its name and type extras can be checked before TestSupport.next
        // starts the list.
        Intent intent = shadowOf(mentor).peekNextStartedActivityForResult().intent;
        assertEquals("林雪", intent.getStringExtra("name"));
        assertEquals("1", intent.getStringExtra("type"));
        MentorEvaListActivity list = TestSupport.next(mentor, MentorEvaListActivity.class);
        // The list and refresh layout are looked up by id.
        ListView reviews = list.findViewById(R.id.can_content_view);
        waitFor(() -> reviews.getCount() == 10);
        reviews.setSelection(9);
        // The list must be at its bottom before the pull-up, or no more reviews are requested.
        waitFor(() -> !reviews.canScrollVertically(1));
        pullUp(list.findViewById(R.id.refresh_layout));
        // All of the mentor's type-1 reviews from the store must end up in the list.
        waitFor(() -> reviews.getCount() == reviewCount("1", "1"));
    }

    // 咨询导师：来源是导师咨询
    @Test
    public void consultMentor() {
        MentorDetailActivity mentor = mentor(1);
        // On the mentor page, btn_right is the consult button, not the share button.
        mentor.findViewById(R.id.btn_right).performClick();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("导师咨询", ((ConsultSource) shadowOf(mentor).getNextStartedActivity().getSerializableExtra("source")).uri);
    }

    // 写导师评价：写内容、加一张照片，上传照片后发表；回到评价列表，第一条就是它
    @Test
    public void writeReview() throws Exception {
        String userId = signIn();
        MentorEvaListActivity list = start(MentorEvaListActivity.class, mentorReviewsIntent());
        // The list is ready once the mentor's newest review from the store appears on screen.
        waitFor(() -> screen(list).contains(firstReview("1", "1")));
        list.findViewById(R.id.add_eva).performClick();
        // The publish intent is kept so the publish result can be handed back to the list later.
        Intent toPublish = shadowOf(list).peekNextStartedActivityForResult().intent;
        PublishHaocaiEvaActivity publish = TestSupport.next(list, PublishHaocaiEvaActivity.class);
        assertTrue(screen(publish).contains("林雪"));
        // Both photo permissions are granted first, so tapping the add button goes straight to the
        // picker.
        grantPhotoPermissions();
        pick(publish.findViewById(R.id.llAdd1), photo("eva.jpg"));
        // photoLayout becomes visible only after a picked photo has been added.
        assertEquals(View.VISIBLE, publish.photoLayout.getVisibility());
        publish.contentEdit.setText("讲得很细，店里的人都学会了");
        // Submitting uploads the photo first and then posts the review with its URL, and the page
        // finishes once it succeeds.
        publish.submitButton.performClick();
        waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(publish.isFinishing());
        JsonObject review = rows("reviews", "userId", userId).get(0).getAsJsonObject();
        assertEquals("1", review.get("type").getAsString());
        // No star rating is chosen, so the review is stored with 5.0.
        assertEquals("5.0", review.get("ce_star").getAsString());
        // The stored image is the URL from the upload, not the local cache path.
        assertTrue(review.get("ce_image1").getAsString().startsWith("http://images.example/upload/"));

        // The publish page's result is delivered to the list by hand, which makes the list reload
        // and set its own result to OK.
        shadowOf(list).receiveResult(toPublish, shadowOf(publish).getResultCode(), null);
        waitFor(() -> screen(list).contains("讲得很细，店里的人都学会了"));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    // 写评价页的最新评价：最近 10 条谁评价了什么，每 5 秒换进下一条
    @Test
    public void reviewTicker() {
        PublishHaocaiEvaActivity publish = publishReview();
        // The notice list fills from a request, and the adapter shows ten notices.
        waitFor(() -> publish.noticeAdapter.getItemCount() == 10);
        assertTrue(screen(publish).contains(publish.notices.get(0).user + "评价了"));
        // A copy is taken so the shared list can later be compared with the state before rotation.
        List<Notice> notices = new ArrayList<>(publish.notices);
        // The notices are compared by reference: the wait ends when a different object sits at
        // position 0, which means one rotation has happened.
        waitFor(() -> publish.noticeAdapter.getData().get(0) != notices.get(0));
        // After one rotation, the adapter holds items 1 to 10 of the source list, so the source
        // must have at least eleven.
        assertEquals(notices.subList(1, 11), publish.noticeAdapter.getData());
        // Rotation moves a window over the notices without changing the notices list itself.
        assertEquals(notices, publish.notices);
        // The rotation runs on a timer, which is stopped here so it cannot outlive the test.
        publish.stopNoticeRotation();
    }

    // 评价的检查：不写内容不发表；最多 3 张照片，删一张又能加；照片传不上去时提示；拒绝相机权限提示去设置，取消就关闭
    @Test
    public void reviewChecks() {
        PublishHaocaiEvaActivity publish = publishReview();
        // An empty review is refused before any upload.
        publish.submitButton.performClick();
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        grantPhotoPermissions();
        // Picking three photos reaches the limit, so the add button is hidden.
        pick(publish.findViewById(R.id.llAdd1), photo("a.jpg"), photo("b.jpg"), photo("c.jpg"));
        assertEquals(View.GONE, publish.addPhotoLayout.getVisibility());
        waitFor(() -> publish.imageRecyclerView.getChildCount() == 3);
        publish.imageRecyclerView.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // Deleting one photo leaves two and brings the add button back.
        assertEquals(2, publish.imageAdapter.getData().size());
        assertEquals(View.VISIBLE, publish.addPhotoLayout.getVisibility());
        // 照片传不上去：关掉加载框，提示网络错误
        Backend.refuseNext("/app/ws/v2/consumableImage", "");
        publish.contentEdit.setText("好用");
        publish.submitButton.performClick();
        waitFor(() -> publish.getString(R.string.networkerror).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading dialog is dismissed, so the page can be used again.
        assertFalse(publish.loadingDialog.isShowing());

        PublishHaocaiEvaActivity denied = publishReview();
        // The permissions are denied on the new page's application before the click.
        shadowOf(denied.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        denied.findViewById(R.id.llAdd1).performClick();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The result is delivered by hand with request code 1001, using the permissions the
        // activity actually asked for and one DENIED entry for each.
        denied.onRequestPermissionsResult(1001, shadowOf(denied).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains(denied.getString(R.string.permission_camera_request)));
        // The negative action of the go-to-settings dialog finishes the page.
        materialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(denied.isFinishing());
    }

    // 院装产品页：从品牌的产品列表打开，名称、价格、库存、销量、评价、代言导师；后台记下浏览
    @Test
    public void salonProduct() throws Exception {
        String userId = signIn();
        // These extras are the ones the brand product list uses; type 3 selects the brand's salon
        // products.
        ConsumableListActivity list = start(ConsumableListActivity.class, intent(ConsumableListActivity.class)
                .putExtra("title", "雅美仪器-产品列表").putExtra("type", 3).putExtra("brandId", "1"));
        waitFor(() -> list.listView.getChildCount() > 0);
        // performItemClick goes through the list's item click listener, as a real tap would.
        list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
        BrandProductDetailActivity product = TestSupport.next(list, BrandProductDetailActivity.class);
        waitFor(() -> product.detail != null);
        String text = screen(product);
        // The name and unit are joined by tab characters on this page, unlike the newline used on
        // other pages.
        for (String s : new String[]{"射频美容仪\t\t\t台", "￥1980", "库存" + stock("1001", "num"), "已售 " + stock("1001", "sold"),
                "(" + reviewCount("0", "1001") + ")", "好评率：", "林雪", firstReview("0", "1001")}) {
            assertTrue(s, text.contains(s));
        }
        // Visits append rows, so the test checks that a row with this item id exists, not how many
        // rows there are.
        waitFor(() -> rows("visits", "userId", userId).toString().contains("\"itemId\":\"1001\""));
    }

    // 院装加入购物车：加入后后台购物车有了，角标变 1，购物车按钮打开购物车
    @Test
    public void addSalonProduct() throws Exception {
        String userId = signIn();
        BrandProductDetailActivity product = brandProduct("1002");
        product.findViewById(R.id.ll_add2cart).performClick();
        ((HaoCaiAddCartDialog) ShadowDialog.getLatestDialog()).sureButton.performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1002", rows("carts", "userId", userId).get(0).getAsJsonObject().get("cs_id").getAsString());
        // One cart line makes the badge show 1.
        waitFor(() -> "1".equals(product.cartCountText.getText().toString()));
        product.findViewById(R.id.btn_2cart_layout).performClick();
        assertEquals(1001, shadowOf(product).getNextStartedActivityForResult().requestCode);
    }

    // 不能直接加入的院装：不显示价格的先申请验证，缺货的提示缺货
    @Test
    public void addSalonProductRefused() {
        BrandProductDetailActivity hidden = brandProduct("1021");
        // This page's add button shows the verification dialog for products with hidden prices.
        assertEquals(View.VISIBLE, hidden.bossImage.getVisibility());
        hidden.findViewById(R.id.ll_add2cart).performClick();
        assertTrue(dialogText().contains("为保护美容院渠道价格，需申请验证才可查看价格及购买！"));
        BrandProductDetailActivity empty = brandProduct("1010");
        empty.findViewById(R.id.ll_add2cart).performClick();
        assertTrue(dialogText().contains("该商品暂时缺货"));
    }

    // 收藏院装：后台记下（type 3），再点取消
    @Test
    public void collectSalonProduct() throws Exception {
        String userId = signIn();
        BrandProductDetailActivity product = brandProduct("1003");
        // ll_collect toggles the collection; salon products are stored as type 3.
        product.findViewById(R.id.ll_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已收藏", product.collectText.getText().toString());
        assertEquals("3", rows("collects", "userId", userId).get(0).getAsJsonObject().get("type").getAsString());
        product.findViewById(R.id.ll_collect).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows("collects", "userId", userId).size());
    }

    // 院装的全部评价：有评价时打开评价列表，没有评价时点了没反应
    @Test
    public void salonProductReviews() {
        BrandProductDetailActivity product = brandProduct("1001");
        // For a product that has reviews, tapping the all-reviews row opens the review list.
        product.findViewById(R.id.ll_eva_all).performClick();
        EvaListActivity list = TestSupport.next(product, EvaListActivity.class);
        waitFor(() -> screen(list).contains(firstReview("0", "1001")));
        BrandProductDetailActivity none = brandProduct("1004");
        none.findViewById(R.id.ll_eva_all).performClick();
        // Product 1004 has no reviews, so the tap starts nothing and the started-activity queue
        // stays empty.
        assertEquals(null, shadowOf(none).getNextStartedActivity());
    }

    // 咨询院装：来源是这件产品
    @Test
    public void askAboutSalonProduct() {
        BrandProductDetailActivity product = brandProduct("1001");
        // The contact button goes through the explanation dialog, and the source names the
        // product.
        product.findViewById(R.id.btn_contact_layout).performClick();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("来自射频美容仪的咨询", ((ConsultSource) shadowOf(product).getNextStartedActivity().getSerializableExtra("source")).uri);
    }

    // 美容院认证：选营业执照照片、填资料，上传照片后提交；后台记下，本机记下审核中，页面关闭
    @Test
    public void verifySalonOwner() throws Exception {
        String userId = signIn();
        BossMessageActivity boss = start(BossMessageActivity.class, intent(BossMessageActivity.class));
        grantPhotoPermissions();
        // The licence photo is picked first; submitting uploads it before the form is sent.
        pick(boss.addPicView, photo("licence.jpg"));
        fill(boss, "王丽", "13810130000", "丽人美容院", "广州市天河区体育西路1号");
        // The contact number is optional; this test fills it, and it is stored as i_telphone.
        boss.contactEdit.setText("0571-88886666");
        boss.submitButton.performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(boss.isFinishing());
        // The pending state is also written to shared preferences, which other screens can read.
        assertEquals("身份审核中", MyApplication.getmSharedPreference().getString("state", ""));
        JsonObject row = rows("identifications", "userId", userId).get(0).getAsJsonObject();
        assertEquals("丽人美容院", row.get("i_sname").getAsString());
        assertEquals("0571-88886666", row.get("i_telphone").getAsString());
        // The record is stored with i_identity 1.
        assertEquals("1", row.get("i_identity").getAsString());
        // The licence field holds the uploaded URL, not the local path.
        assertTrue(row.get("i_businessLicence").getAsString().startsWith("http://images.example/upload/"));
    }

    // 认证的检查：没选照片提示选照片；照片上传后才检查资料，缺哪项提示哪项；拒绝相机权限提示去设置
    @Test
    public void verificationChecks() throws Exception {
        String userId = signIn();
        BossMessageActivity boss = start(BossMessageActivity.class, intent(BossMessageActivity.class));
        // Without a photo the check fails at once, and no loading dialog is shown.
        boss.submitButton.performClick();
        assertEquals("请选择营业执照图片", ShadowToast.getTextOfLatestToast());
        assertFalse(boss.loadingDialog.isShowing());

        grantPhotoPermissions();
        pick(boss.addPicView, photo("licence.jpg"));
        // Each row blanks one field, in the order name, phone, shop, address, and ends with the
        // toast it expects; the address row is a single space, so blank text counts as empty.
        String[][] missing = {{"", "13810130000", "丽人美容院", "广州", "申请人不能为空"}, {"王丽", "", "丽人美容院", "广州", "联系电话不能为空"},
                {"王丽", "13810130000", "", "广州", "店名不能为空"}, {"王丽", "13810130000", "丽人美容院", " ", "地址不能为空"}};
        for (String[] m : missing) {
            fill(boss, m[0], m[1], m[2], m[3]);
            boss.submitButton.performClick();
            // The photo is uploaded before the fields are checked, so every failure arrives
            // asynchronously and has to be awaited.
            waitFor(() -> m[4].equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of the failed checks leaves a record in the store.
        assertEquals(0, rows("identifications", "userId", userId).size());

        BossMessageActivity denied = start(BossMessageActivity.class, intent(BossMessageActivity.class));
        shadowOf(denied.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        denied.addPicView.performClick();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        denied.onRequestPermissionsResult(1001, shadowOf(denied).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains(denied.getString(R.string.permission_camera_request)));
        // Here the settings action is chosen instead of cancel, so this page opens the app details
        // settings.
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(denied).getNextStartedActivity().getAction());
    }

    // 全屏看图：点品牌页的图全屏打开，从点的那张开始，可以翻到下一张
    @Test
    public void gallery() {
        BrandDetailActivity brand = brand(1);
        // The brand's image pager creates its pages asynchronously.
        ViewGroup pager = brand.imagePager.findViewById(R.id.viewPager);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        GalleryUrlActivity gallery = TestSupport.next(brand, GalleryUrlActivity.class);
        androidx.viewpager.widget.ViewPager viewer = gallery.findViewById(R.id.viewer);
        // The brand has two images, and the viewer opens at the tapped one, the first.
        assertEquals(2, viewer.getAdapter().getCount());
        assertEquals(0, viewer.getCurrentItem());
        viewer.setCurrentItem(1);
        waitFor(() -> viewer.getCurrentItem() == 1);
        // Each page fragment receives its image URL as the DATA argument, so the second page's
        // argument is read through the adapter.
        assertEquals("http://images.example/brand/12.jpg",
                ((androidx.fragment.app.FragmentStatePagerAdapter) viewer.getAdapter()).getItem(1).getArguments().getString("DATA"));
    }

    // 邀请页：标题“推荐有奖”，分享面板带上邀请链接和邀请文案
    @Test
    public void invitePage() throws Exception {
        String userId = signIn();
        // 分享面板“我的邀请”打开邀请页的方式（这个按钮在每个分享面板里都隐藏着）
        InviteWebPageActivity invite = start(InviteWebPageActivity.class, intent(InviteWebPageActivity.class).putExtra("can_share", true)
                .putExtra("titleBar", "推荐有奖").putExtra("url", "http://m.mall.example/0609/invite/my/" + userId));
        assertTrue(screen(invite).contains("推荐有奖"));
        android.webkit.WebView web = invite.findViewById(R.id.webview);
        assertEquals("http://m.mall.example/0609/invite/my/" + userId, shadowOf(web).getLastLoadedUrl());
        invite.findViewById(R.id.btn_right).performClick();
        Bundle args = shareDialog(invite).getArguments();
        // The share panel shares a different link, built from the user id, and not the URL of the
        // page itself.
        assertEquals("http://m.shop.example/0609/invite/share/" + userId, args.getString("url"));
        assertEquals("你的好友在优选给你发了85元现金券，快来领取吧！", args.getString("title"));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so its views are
        // laid out before any clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static MaterialDialog materialDialog() {
        // The cast assumes the newest dialog is a MaterialDialog; any other kind makes the cast
        // throw.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        // Reads the newest dialog's window through TestSupport.texts; the expected strings
        // elsewhere, such as name and price split by a newline, show how those texts are joined.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static Intent webIntent(String title, String url) {
        // 视频列表、首页视频打开网页的方式
        return intent(WebPageActivity.class).putExtra("titleBar", title).putExtra("url", url).putExtra("can_share", true);
    }

    private static ShareDialogFragment shareDialog(FragmentActivity activity) {
        // The fragment is found by tag only after its asynchronous commit, so the lookup has to
        // wait.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") != null);
        return (ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
    }

    /** 商品列表（ConsumableListActivity）打开商品详情的方式，等详情到了 */
    private static MaterialDetailActivity product(String id) {
        // The logo and source-page extras are those the product list sends; only the id is needed
        // to load the detail.
        MaterialDetailActivity detail = start(MaterialDetailActivity.class, intent(MaterialDetailActivity.class).putExtra("c_id", id)
                .putExtra("ci_logo", "http://images.example/consumable/image/" + id + ".png").putExtra("frompage", "优质推荐"));
        // Both the loaded detail and its name on screen are required, so the views are bound when
        // the method returns.
        waitFor(() -> detail.detail != null && screen(detail).contains(detail.detail.getCs_name()));
        return detail;
    }

    /** 一个新注册并登录的用户（手机号本类专用） */
    private static String signIn() throws Exception {
        // The four-digit suffix is the current user count padded with zeros, so five existing
        // users give a suffix of 0005 and each call gets a new number; past 9999 users the suffix
        // grows beyond four digits.
        return TestSupport.signIn(String.format("1381013%04d", Backend.store().getAsJsonArray("users").size()), "123456");
    }

    /** 后台一张表里 key 为 value 的行 */
    private static JsonArray rows(String table, String key, String value) {
        // Rows are matched by comparing the field's string form, so a stored number 1 matches "1";
        // rows without the key are skipped, and when nothing matches an empty array is returned.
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
        // All events share the same timestamp, which is enough for dispatchTouchEvent.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // Fifteen moves, from 380 down to 100 in steps of 20, make a 300-pixel upward drag from
        // the down point at 400.
        for (int y = 380; y >= 100; y -= 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** 别处（另一台手机）往这个用户的购物车加一件 */
    private static void addToCart(String userId, String csId) throws Exception {
        // The item is added straight through the backend with quantity 1, type 0 and no spec, so
        // no screen of the app is involved.
        TestSupport.call("https://www.cart-service.example/ws/v2/addMyshopv3", new JSONObject().put("AddMyShopRequestv2Record",
                new JSONObject().put("userId", userId).put("cs_id", csId).put("num", "1").put("type", 0).put("common", "")));
    }

    /** 品牌频道（BrandAdapter）打开品牌页的方式，等品牌到了 */
    private static BrandDetailActivity brand(int id) {
        BrandDetailActivity brand = start(BrandDetailActivity.class, intent(BrandDetailActivity.class).putExtra("brand", id));
        // The brand field is filled by a request, and most tests read views that depend on it.
        waitFor(() -> brand.brand != null);
        return brand;
    }

    /** 品牌页“代言导师”的全部打开导师列表的方式 */
    private static MentorListActivity mentorList(String brandId) {
        // The title and brand id are the extras the brand page's all-mentors button sends.
        return start(MentorListActivity.class, intent(MentorListActivity.class).putExtra("title", "雅美仪器-代言导师").putExtra("brandId", brandId));
    }

    /** 导师列表打开导师主页的方式，等导师到了 */
    private static MentorDetailActivity mentor(int id) {
        // The mentor id is passed as an int extra, and the method waits for mentorsInfo to load.
        MentorDetailActivity mentor = start(MentorDetailActivity.class, intent(MentorDetailActivity.class).putExtra("mentorsId", id));
        waitFor(() -> mentor.mentorsInfo != null);
        return mentor;
    }

    private static WorthBuyDarkFragment card(HomeRecommendFragment home) {
        // 首页“什么值得买”正在显示的那一张
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // Each card fragment knows its own position; only the one matching the pager's current
            // item is visible, and null means it is not created yet.
            if (f instanceof WorthBuyDarkFragment && ((WorthBuyDarkFragment) f).position == home.worthBuyPager.getCurrentItem()) {
                return (WorthBuyDarkFragment) f;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // The cast is valid because find returns only a fragment that passed type.isInstance.
        waitFor(() -> find(manager, type) != null);
        return (T) find(manager, type);
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            // The search is depth-first: each fragment is checked first, then its child manager,
            // and the first match in manager order wins.
            Fragment found = type.isInstance(f) ? f : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 首页“什么值得买”打开一单的方式，等商品到了 */
    private static WorthBuyDetailActivity worthBuyOrder(String id) {
        WorthBuyDetailActivity order = start(WorthBuyDetailActivity.class, intent(WorthBuyDetailActivity.class).putExtra("DATA", id));
        // Items load after the order, so the method waits until at least one row is laid out.
        waitFor(() -> order.recyclerView.getChildCount() > 0);
        return order;
    }

    /** 导师主页打开林雪老师评价列表的方式 */
    private static Intent mentorReviewsIntent() {
        return intent(MentorEvaListActivity.class).putExtra("c_id", "1").putExtra("type", "1")
                .putExtra("image", "http://images.example/mentor/1.jpg").putExtra("name", "林雪");
    }

    /** 导师评价列表“写评价”打开写评价页的方式 */
    private static PublishHaocaiEvaActivity publishReview() {
        // The "no" extra is passed empty, as the mentor review list sends it.
        return start(PublishHaocaiEvaActivity.class, intent(PublishHaocaiEvaActivity.class).putExtra("image", "http://images.example/mentor/1.jpg")
                .putExtra("name", "林雪").putExtra("c_id", "1").putExtra("type", "1").putExtra("no", ""));
    }

    /** 后台里这件商品（type 0）或这位导师（type 1）最新的一条评价 */
    private static String firstReview(String type, String cId) {
        String latest = "";
        String content = "";
        for (JsonElement e : rows("reviews", "c_id", cId)) {
            JsonObject r = e.getAsJsonObject();
            // Times are compared as strings, so the newest review is found only when every time
            // has the same fixed-width format; on equal times the first row is kept, and when no
            // review of the type exists the content stays empty.
            if (r.get("type").getAsString().equals(type) && r.get("ce_createtime").getAsString().compareTo(latest) > 0) {
                latest = r.get("ce_createtime").getAsString();
                content = r.get("ce_content").getAsString();
            }
        }
        return content;
    }

    private static void grantPhotoPermissions() {
        // Granting on the application covers every activity, so pickers open without a permission
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** 点选图按钮，相册（PictureSelector）把选中的照片交回给应用的回调 */
    private static void pick(View button, String... paths) {
        // 相册不理会离上次点击不到 600 毫秒的点击，而测试的时钟每个测试都从头开始
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", SystemClock.elapsedRealtime() - 1000);
        // The click must come first: the callback used below is read from the selector's
        // configuration, which exists only after the app has opened the picker.
        button.performClick();
        ArrayList<LocalMedia> media = new ArrayList<>();
        for (String path : paths) {
            // Only the path is set on each LocalMedia, which is all the app's callback is expected
            // to read here.
            LocalMedia m = new LocalMedia();
            m.setPath(path);
            media.add(m);
        }
        // The selector's result listener is called directly with the list, as if the user had
        // confirmed the selection.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(media);
    }

    /** 相册里的一张照片 */
    private static String photo(String name) {
        // The file lives in the app's cache directory and is overwritten whenever the same name is
        // requested again.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4});
        } catch (Exception e) {
            // An I/O failure becomes an AssertionError, so the test fails at this point.
            throw new AssertionError(e);
        }
        return file.getAbsolutePath();
    }

    private static void fill(BossMessageActivity boss, String name, String phone, String shop, String address) {
        // All four fields are overwritten on each call, which lets the check loop blank a
        // different field each time.
        boss.nameEdit.setText(name);
        boss.phoneEdit.setText(phone);
        boss.shopNameEdit.setText(shop);
        boss.addressEdit.setText(address);
    }

    /** 品牌的产品列表打开院装产品的方式，等产品到了 */
    private static BrandProductDetailActivity brandProduct(String id) {
        BrandProductDetailActivity product = start(BrandProductDetailActivity.class, intent(BrandProductDetailActivity.class).putExtra("c_id", id));
        // The detail field is filled by a request, and the views read by the tests depend on it.
        waitFor(() -> product.detail != null);
        return product;
    }

    /** 后台里这件商品现在的一项（别的测试付款后库存、销量会变） */
    private static String stock(String csId, String field) {
        // The first row matching the product id is used, and its value is returned as a string
        // even when the field is numeric.
        return rows("products", "cs_id", csId).get(0).getAsJsonObject().get(field).getAsString();
    }

    /** 后台里这件商品（type 0）或这位导师（type 1）现在的评价条数 */
    private static int reviewCount(String type, String cId) {
        int count = 0;
        for (JsonElement e : rows("reviews", "c_id", cId)) {
            // Only rows whose type matches are counted, so a product and a mentor that share an id
            // are counted separately.
            count += e.getAsJsonObject().get("type").getAsString().equals(type) ? 1 : 0;
        }
        return count;
    }
}
