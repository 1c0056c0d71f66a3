package com.nortero.beauty360;

import static com.nortero.beauty360.TestSupport.idleFor;
import static com.nortero.beauty360.TestSupport.texts;
import static com.nortero.beauty360.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.Backend;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortero.beauty360.fragment.AgreementDialogFragment;
import com.nortero.beauty360.fragment.Main_CartFragment;
import com.nortero.beauty360.fragment.MyBuyListFragment;
import com.nortero.beauty360.fragment.OrderFragment;
import com.nortero.beauty360.wxapi.WXPayEntryActivity;
import com.qiyukf.unicorn.api.ConsultSource;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 购物车、结算、订单、地址、优惠券、退款和我的采购（issue 14：J50-J58、J133-J146、J163-J167）
 */
@RunWith(RobolectricTestRunner.class)
public class CartOrdersTest {

    private String userId;

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** 新用户（手机号 1381014xxxx），像登录过那样记下 */
    private void signIn(String tail) throws Exception {
        userId = TestSupport.signIn("1381014" + tail, "abc123");
    }

    private void addToCart(String csId, int num) throws Exception {
        addToCart(csId, num, 0);
    }

    /** 像商品页的“加入购物车”那样加一件（type 0 商品，1 导师，3 品牌商品） */
    private void addToCart(String csId, int num, int type) throws Exception {
        TestSupport.call("http://api.shop.example/app/ws/mhv2/addMyshopv3", new JSONObject().put("AddMyShopRequestv2Record",
                new JSONObject().put("userId", userId).put("cs_id", csId).put("num", num).put("type", type).put("common", "")));
    }

    private JSONObject addAddress(String name, String city, String address) throws Exception {
        return TestSupport.call("http://www.app-server.example/service/ws/mhv2/addreapaddress", new JSONObject().put("AddReapAddressRequestRecord",
                new JSONObject().put("userId", userId).put("userName", name).put("mobile", "13900000000").put("postCode", "12345")
                        .put("address", address).put("city", city))).getJSONObject("data");
    }

    /** 像结算页那样下一笔未付款的订单（用默认地址，没有就先加一个），返回单号 */
    private String placeOrder(String csId, int num) throws Exception {
        if (addresses().size() == 0) {
            addAddress("王小美", "广东省广州市", "天河路1号");
        }
        addToCart(csId, num);
        JsonObject cart = cartRows().get(cartRows().size() - 1).getAsJsonObject();
        JSONObject line = new JSONObject().put("ms_id", cart.get("ms_id").getAsString()).put("cs_id", csId).put("num", num)
                .put("price", "").put("common", "").put("type", 0);
        return TestSupport.call("http://www.store.example/shop/ws/v2/createOrder", new JSONObject().put("CreateOrderRequestRecord",
                new JSONObject().put("userId", userId).put("reapId", "").put("couponId", 0).put("projectName", "")
                        .put("orderList", new JSONArray().put(line)))).getJSONObject("data").getString("o_no");
    }

    /** 下单并由支付的替身报告已付款 */
    private String paidOrder(String csId, int num) throws Exception {
        String no = placeOrder(csId, num);
        Backend.markPaid(no);
        return no;
    }

    /** 购物车第 i 行（列表头之后） */
    private static View row(ListView list, int i) {
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    private static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** 这个用户在后台的购物车 */
    private JsonArray cartRows() {
        JsonArray mine = new JsonArray();
        for (JsonElement c : Backend.store().getAsJsonArray("carts")) {
            if (c.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                mine.add(c);
            }
        }
        return mine;
    }

    private JsonArray addresses() {
        JsonArray mine = new JsonArray();
        for (JsonElement a : Backend.store().getAsJsonArray("addresses")) {
            if (a.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                mine.add(a);
            }
        }
        return mine;
    }

    /** 这个用户在后台的订单 */
    private JsonArray orders() {
        JsonArray mine = new JsonArray();
        for (JsonElement o : Backend.store().getAsJsonArray("orders")) {
            if (o.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                mine.add(o);
            }
        }
        return mine;
    }

    /** 从桌面图标启动：同意协议，自动登录，到 MainActivity */
    private static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgreementDialogFragment) {
                f.getView().findViewById(R.id.btn_sure).performClick();
            }
        }
        waitFor(() -> {
            idleFor(500);
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        MainActivity main = TestSupport.next(launcher, MainActivity.class);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // 第一次打开时的引导页
        }
        return main;
    }

    /** 点“我的”标签 */
    private static View openUserCenter(MainActivity main) {
        main.findViewById(R.id.radio_button4).performClick();
        waitFor(() -> main.findViewById(R.id.my_buy) != null);
        return main.userFragment.getView();
    }

    /** 我的 → 我的采购，三个标签页都加载完 */
    private static MyBuyListActivity openPurchases(MainActivity main) {
        openUserCenter(main).findViewById(R.id.my_buy).performClick();
        MyBuyListActivity buy = TestSupport.next(main, MyBuyListActivity.class);
        // 下拉刷新的内容停在拉开的位置，直到加载完
        waitFor(() -> ((MyBuyListFragment) buy.fragments.get(0)).listView.getTranslationY() == 0
                && ((OrderFragment) buy.fragments.get(1)).listView.getTranslationY() == 0
                && ((OrderFragment) buy.fragments.get(2)).listView.getTranslationY() == 0);
        return buy;
    }

    /** 点“购物车”标签，等列表加载完 */
    private static Main_CartFragment openCart(MainActivity main) {
        main.findViewById(R.id.radio_button3).performClick();
        Main_CartFragment cart = (Main_CartFragment) main.cartFragment;
        waitFor(() -> cart.cartAdapter != null || cart.emptyLayout.getVisibility() == View.VISIBLE);
        return cart;
    }

    // J50 看购物车：每件商品的名称、价格、数量，第一次全选，合计
    @Test
    public void j50_viewCart() throws Exception {
        signIn("0050");
        addToCart("1022", 2);
        addToCart("1023", 1);
        MainActivity main = launch();
        Main_CartFragment cart = openCart(main);
        String screen = texts(cart.getView());
        assertTrue(screen.contains("氨基酸洁面乳\n") && screen.contains("玻尿酸精华液\n"));
        assertTrue(screen.contains("￥128\n") && screen.contains("￥298\n"));
        assertEquals("￥554.00", cart.totalPriceView.getText().toString());
        assertTrue(cart.allCheckBox.isChecked());
    }

    // J51 选商品看合计：点一行取消选中，合计随之变；全选框取消全部
    @Test
    public void j51_selectItemsAndTotal() throws Exception {
        signIn("0051");
        addToCart("1022", 2);
        addToCart("1023", 1);
        Main_CartFragment cart = openCart(launch());
        cart.listView.performItemClick(row(cart.listView, 1), 1, 0);
        assertEquals("￥256.00", cart.totalPriceView.getText().toString());
        assertFalse(cart.allCheckBox.isChecked());
        cart.listView.performItemClick(row(cart.listView, 1), 1, 0);
        assertEquals("￥554.00", cart.totalPriceView.getText().toString());
        assertTrue(cart.allCheckBox.isChecked());
        cart.allCheckBox.performClick();
        assertEquals("￥0.0", cart.totalPriceView.getText().toString());
    }

    // J52 改数量：编辑，加一，完成；后台记下新数量，列表重新加载
    @Test
    public void j52_changeQuantity() throws Exception {
        signIn("0052");
        addToCart("1022", 2);
        Main_CartFragment cart = openCart(launch());
        row(cart.listView, 0).findViewById(R.id.btn_edit).performClick();
        row(cart.listView, 0).findViewById(R.id.btn_add).performClick();
        row(cart.listView, 0).findViewById(R.id.btn_ok).performClick();
        waitFor(() -> cart.totalPriceView.getText().toString().equals("￥384.00"));
        assertEquals("3", cartRows().get(0).getAsJsonObject().get("num").getAsString());
        assertEquals("3", ((TextView) row(cart.listView, 0).findViewById(R.id.tv_count2)).getText().toString());
    }

    // J53 删除一件：后台的购物车空了，屏幕显示空购物车，底栏的件数消失
    @Test
    public void j53_removeItem() throws Exception {
        signIn("0053");
        addToCart("1022", 2);
        MainActivity main = launch();
        Main_CartFragment cart = openCart(main);
        waitFor(() -> main.cartNumText.getVisibility() == View.VISIBLE);
        row(cart.listView, 0).findViewById(R.id.btn_del).performClick();
        waitFor(() -> cart.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, cartRows().size());
        assertTrue(texts(cart.getView()).contains("购物车还是空的"));
        waitFor(() -> main.cartNumText.getVisibility() == View.GONE);
    }

    // J54 结算：确认订单页显示默认地址、商品和合计；提交后后台有一笔未付款的订单，购物车清空，转去微信付款
    @Test
    public void j54_checkOut() throws Exception {
        signIn("0054");
        addToCart("1022", 2);
        addAddress("王小美", "广东省广州市", "天河路1号");
        MainActivity main = launch();
        openCart(main);
        main.findViewById(R.id.btn_cart_pay).performClick();
        OrderDetailActivity detail = TestSupport.next(main, OrderDetailActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("王小美"));
        String screen = texts(detail.getWindow().getDecorView());
        assertTrue(screen.contains("广东省广州市,天河路1号") && screen.contains("氨基酸洁面乳") && screen.contains("￥256.00"));
        detail.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        JsonObject order = orders().get(0).getAsJsonObject();
        assertEquals(0, order.get("state").getAsInt());
        assertEquals("256.00", order.get("o_total").getAsString());
        assertEquals("1022", order.getAsJsonArray("pdlist").get(0).getAsJsonObject().get("cs_id").getAsString());
        assertEquals(0, cartRows().size());
        assertTrue(detail.isFinishing());
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    // J55 从购物车打开商品：点名称打开商品详情，来源是购物车
    @Test
    public void j55_openItemDetail() throws Exception {
        signIn("0055");
        addToCart("1022", 2);
        MainActivity main = launch();
        Main_CartFragment cart = openCart(main);
        row(cart.listView, 0).findViewById(R.id.tv_cart_name).performClick();
        MaterialDetailActivity detail = TestSupport.next(main, MaterialDetailActivity.class);
        assertEquals("购物车", detail.getIntent().getStringExtra("frompage"));
        waitFor(() -> screen(detail).contains("氨基酸洁面乳"));
    }

    // J55 按种类打开：导师打开导师页，品牌商品打开品牌商品页（两者都认得这件的 id）
    @Test
    public void j55_openItemDetailByType() throws Exception {
        signIn("0155");
        addToCart("1", 1, 1);
        addToCart("1023", 1, 3);
        MainActivity main = launch();
        Main_CartFragment cart = openCart(main);
        int mentor = cart.carts.get(0).getType() == 1 ? 0 : 1;
        row(cart.listView, mentor).findViewById(R.id.iv_cart_icon).performClick();
        assertEquals(1, TestSupport.next(main, MentorDetailActivity.class).getIntent().getIntExtra("mentorsId", 0));
        row(cart.listView, 1 - mentor).findViewById(R.id.tv_cart_name).performClick();
        BrandProductDetailActivity product = TestSupport.next(main, BrandProductDetailActivity.class);
        assertEquals("1023", product.cId);
    }

    // J56 问客服：说明权限的对话框，确认后打开七鱼会话页，来源是购物车
    @Test
    public void j56_askCustomerService() throws Exception {
        signIn("0056");
        MainActivity main = launch();
        openCart(main);
        main.findViewById(R.id.btn_right).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("来自购物车咨询", ((ConsultSource) chat.getSerializableExtra("source")).uri);
    }

    // J57 付款取消：购物车弹出提示，订单留在“我的采购”的未付款里
    @Test
    public void j57_paymentCancelledWarning() throws Exception {
        signIn("0057");
        addToCart("1022", 2);
        addAddress("王小美", "广东省广州市", "天河路1号");
        MainActivity main = launch();
        openCart(main);
        main.findViewById(R.id.btn_cart_pay).performClick();
        OrderDetailActivity detail = TestSupport.next(main, OrderDetailActivity.class);
        waitFor(() -> screen(detail).contains("王小美"));
        detail.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        TestSupport.next(detail, WXPayEntryActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("付款取消，您的订单已被移到【我的】-未完成订单",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JsonObject order = orders().get(0).getAsJsonObject();
        assertEquals(0, order.get("state").getAsInt());
        OrderFragment unpaid = (OrderFragment) openPurchases(main).fragments.get(2);
        assertTrue(texts(unpaid.getView()).contains("订单号：" + order.get("o_no").getAsString()));
    }

    // J58 返回（从别处打开的购物车页）：返回键可见，点了带着 RESULT_OK 关闭
    @Test
    public void j58_goBack() throws Exception {
        signIn("0058");
        MainActivity main = launch();
        openUserCenter(main).findViewById(R.id.my_buy).performClick();
        MyBuyListActivity buy = TestSupport.next(main, MyBuyListActivity.class);
        buy.findViewById(R.id.btn_2cart_layout).performClick();
        Main_CartActivity cart = TestSupport.next(buy, Main_CartActivity.class);
        View back = cart.findViewById(R.id.btn_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(cart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
    }

    // 购物车的规则：合计不足 50 显示凑单条，点它回首页；结算先问；一件不选不能结算
    @Test
    public void cartTotalRules() throws Exception {
        signIn("0150");
        addToCart("1029", 1);
        MainActivity main = launch();
        Main_CartFragment cart = openCart(main);
        assertTrue(texts(cart.getView()).contains("去首页逛逛，凑单免运费"));
        main.findViewById(R.id.btn_cart_pay).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("订单金额不足50元，确定要结算吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("45.00", TestSupport.next(main, OrderDetailActivity.class).total);
        cart.allCheckBox.performClick();
        main.findViewById(R.id.btn_cart_pay).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        cart.headView.performClick();
        assertTrue(main.currentFragment == main.homeFragment);
    }

    // 改数量的规则：减到 1 不再减；超过库存时后台拒绝，提示它的话，数量不变
    @Test
    public void cartQuantityRules() throws Exception {
        signIn("0152");
        addToCart("1001", 20);
        Main_CartFragment cart = openCart(launch());
        row(cart.listView, 0).findViewById(R.id.btn_edit).performClick();
        row(cart.listView, 0).findViewById(R.id.btn_add).performClick();
        row(cart.listView, 0).findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20", cartRows().get(0).getAsJsonObject().get("num").getAsString());
        addToCart("1022", 1);
        cart.onRefresh();
        waitFor(() -> cart.carts.size() == 2);
        int one = cart.carts.get(0).getNum().equals("1") ? 0 : 1;
        row(cart.listView, one).findViewById(R.id.btn_edit).performClick();
        row(cart.listView, one).findViewById(R.id.btn_down).performClick();
        assertEquals("1", ((TextView) row(cart.listView, one).findViewById(R.id.tv_count)).getText().toString());
    }

    // 确认订单：没有收货地址时不能提交
    @Test
    public void checkoutNeedsAddress() throws Exception {
        signIn("0154");
        addToCart("1022", 1);
        MainActivity main = launch();
        openCart(main);
        main.findViewById(R.id.btn_cart_pay).performClick();
        OrderDetailActivity detail = TestSupport.next(main, OrderDetailActivity.class);
        waitFor(() -> screen(detail).contains("请选择收货地址"));
        detail.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders().size());
    }

    // J133 我的采购：常购商品、已付款、未付款三个标签
    @Test
    public void j133_purchasesInTabs() throws Exception {
        signIn("0133");
        MyBuyListActivity buy = openPurchases(launch());
        String screen = screen(buy);
        assertTrue(screen.contains("我的常购\n") && screen.contains("常购商品\n已付款\n未付款\n"));
        buy.viewPager.setCurrentItem(2);
        assertTrue(buy.fragments.get(2).isVisible());
    }

    // J134 我的采购页的购物车：显示件数，点了打开购物车
    @Test
    public void j134_cartBadgeAndCart() throws Exception {
        signIn("0134");
        addToCart("1022", 1);
        addToCart("1023", 1);
        MyBuyListActivity buy = openPurchases(launch());
        assertEquals("2", buy.cartNumView.getText().toString());
        assertEquals(View.VISIBLE, buy.cartNumView.getVisibility());
        buy.findViewById(R.id.btn_2cart_layout).performClick();
        Main_CartActivity cart = TestSupport.next(buy, Main_CartActivity.class);
        waitFor(() -> screen(cart).contains("氨基酸洁面乳"));
    }

    // J135 我的采购页的客服：打开联系我们
    @Test
    public void j135_contactService() throws Exception {
        signIn("0135");
        MyBuyListActivity buy = openPurchases(launch());
        buy.findViewById(R.id.service).performClick();
        TestSupport.next(buy, ConnectUsActivity.class);
    }

    // J136 常购商品和本月采购额：付过款的商品，买过的件数
    @Test
    public void j136_frequentlyBought() throws Exception {
        signIn("0136");
        paidOrder("1022", 2);
        placeOrder("1023", 1);
        MyBuyListFragment list = (MyBuyListFragment) openPurchases(launch()).fragments.get(0);
        String screen = texts(list.getView());
        assertTrue(screen.contains("256.00\n"));
        assertTrue(screen.contains("氨基酸洁面乳\n") && !screen.contains("玻尿酸精华液"));
        assertEquals("2", ((TextView) row(list.listView, 0).findViewById(R.id.buy_num)).getText().toString());
    }

    // J137 再买一次：选数量，完成，加进购物车
    @Test
    public void j137_buyAgain() throws Exception {
        signIn("0137");
        paidOrder("1022", 2);
        MyBuyListFragment list = (MyBuyListFragment) openPurchases(launch()).fragments.get(0);
        row(list.listView, 0).findViewById(R.id.add_card_btn).performClick();
        row(list.listView, 0).findViewById(R.id.add).performClick();
        waitFor(() -> ((TextView) row(list.listView, 0).findViewById(R.id.num)).getText().toString().equals("2"));
        row(list.listView, 0).findViewById(R.id.finish).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", cartRows().get(0).getAsJsonObject().get("num").getAsString());
    }

    // 再买一次的库存：库存卖完了，选 1 件也提示库存不足，购物车不变
    @Test
    public void buyAgainStockRule() throws Exception {
        signIn("0237");
        paidOrder("1012", 53);
        MyBuyListFragment list = (MyBuyListFragment) openPurchases(launch()).fragments.get(0);
        row(list.listView, 0).findViewById(R.id.add_card_btn).performClick();
        row(list.listView, 0).findViewById(R.id.finish).performClick();
        assertEquals("库存不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, cartRows().size());
    }

    // J138 打开买过的商品（来源“我的采购”）；“去逛逛”回首页
    @Test
    public void j138_openItemOrGoHome() throws Exception {
        signIn("0138");
        paidOrder("1022", 1);
        MainActivity main = launch();
        MyBuyListActivity buy = openPurchases(main);
        MyBuyListFragment list = (MyBuyListFragment) buy.fragments.get(0);
        row(list.listView, 0).findViewById(R.id.top_layout).performClick();
        MaterialDetailActivity detail = TestSupport.next(buy, MaterialDetailActivity.class);
        assertEquals("我的采购", detail.getIntent().getStringExtra("frompage"));
        assertEquals("1022", detail.getIntent().getStringExtra("c_id"));
        main.findViewById(R.id.radio_button3).performClick();
        list.getView().findViewById(R.id.view_more).performClick();
        assertTrue(buy.isFinishing());
        assertTrue(main.currentFragment == main.homeFragment);
    }

    // J139 订单列表：已付款和未付款的分开列出，点一笔看订单详情
    @Test
    public void j139_listOrders() throws Exception {
        signIn("0139");
        String paid = paidOrder("1022", 2);
        String unpaid = placeOrder("1023", 1);
        MyBuyListActivity buy = openPurchases(launch());
        OrderFragment paidTab = (OrderFragment) buy.fragments.get(1);
        OrderFragment unpaidTab = (OrderFragment) buy.fragments.get(2);
        assertTrue(texts(paidTab.getView()).contains("订单号：" + paid + "\n"));
        assertFalse(texts(paidTab.getView()).contains(unpaid));
        assertTrue(texts(unpaidTab.getView()).contains("订单号：" + unpaid + "\n") && texts(unpaidTab.getView()).contains("￥298.00\n"));
        unpaidTab.listView.performItemClick(row(unpaidTab.listView, 0), 0, 0);
        MyOrderDetailActivity detail = TestSupport.next(buy, MyOrderDetailActivity.class);
        String screen = screen(detail);
        assertTrue(screen.contains("订单号：" + unpaid) && screen.contains("玻尿酸精华液") && screen.contains("王小美"));
        assertTrue(screen.contains("去付款"));
        paidTab.listView.performItemClick(row(paidTab.listView, 0), 0, 0);
        assertTrue(screen(TestSupport.next(buy, MyOrderDetailActivity.class)).contains("申请售后"));
    }

    // J140 付未付款的订单：微信付款成功后，未付款列表里不再有它
    @Test
    public void j140_payUnpaidOrder() throws Exception {
        signIn("0140");
        String no = placeOrder("1023", 1);
        MyBuyListActivity buy = openPurchases(launch());
        OrderFragment unpaidTab = (OrderFragment) buy.fragments.get(2);
        WXAPIFactory.approveNextPayment();
        row(unpaidTab.listView, 0).findViewById(R.id.btn_o_pay).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Backend.markPaid(no);
        TestSupport.next(buy, WXPayEntryActivity.class);
        waitFor(() -> !texts(unpaidTab.getView()).contains(no));
        assertEquals(1, orders().get(0).getAsJsonObject().get("state").getAsInt());
    }

    // J141 取消未付款的订单：先确认，后台删掉，列表里不再有它
    @Test
    public void j141_cancelUnpaidOrder() throws Exception {
        signIn("0141");
        String no = placeOrder("1023", 1);
        MyBuyListActivity buy = openPurchases(launch());
        OrderFragment unpaidTab = (OrderFragment) buy.fragments.get(2);
        row(unpaidTab.listView, 0).findViewById(R.id.btn_o_cancle).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要取消这个订单吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, orders().size());
        waitFor(() -> !texts(unpaidTab.getView()).contains(no));
    }

    // J142 删除已付款的订单：先确认，列表里不再有它
    @Test
    public void j142_deletePaidOrder() throws Exception {
        signIn("0142");
        String no = paidOrder("1022", 1);
        MyBuyListActivity buy = openPurchases(launch());
        OrderFragment paidTab = (OrderFragment) buy.fragments.get(1);
        row(paidTab.listView, 0).findViewById(R.id.delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除这个订单吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(orders().get(0).getAsJsonObject().get("deleted").getAsBoolean());
        waitFor(() -> !texts(paidTab.getView()).contains(no));
    }

    // J143 查看物流：发货后才显示，点了打开物流网页；“去逛逛”回首页
    @Test
    public void j143_trackShipment() throws Exception {
        signIn("0143");
        String no = paidOrder("1022", 1);
        String shipped = paidOrder("1023", 1);
        Backend.markShipped(shipped);
        MainActivity main = launch();
        MyBuyListActivity buy = openPurchases(main);
        OrderFragment paidTab = (OrderFragment) buy.fragments.get(1);
        int first = paidTab.orders.get(0).getO_no().equals(shipped) ? 0 : 1;
        assertEquals(View.INVISIBLE, row(paidTab.listView, 1 - first).findViewById(R.id.look_logistics).getVisibility());
        row(paidTab.listView, first).findViewById(R.id.look_logistics).performClick();
        WebPageActivity page = TestSupport.next(buy, WebPageActivity.class);
        assertEquals(paidTab.orders.get(first).getTrackingUrl(), page.getIntent().getStringExtra("url"));
        assertTrue(page.getIntent().getStringExtra("url").contains("logistics"));
        main.findViewById(R.id.radio_button3).performClick();
        paidTab.getView().findViewById(R.id.view_more).performClick();
        assertTrue(buy.isFinishing());
        assertTrue(main.currentFragment == main.homeFragment);
    }
}
