/*
 * Robolectric tests that drive the app's cart, checkout, order list, coupon, address, refund and
 * purchase-history screens against an in-process backend. Each test first seeds data by posting
 * straight to backend endpoints as the signed-in user: cart lines, addresses, orders, and orders
 * marked paid or shipped. It then starts the app from the launcher activity, moves through it by
 * clicking real views, and waits on asynchronous loads with waitFor. Checks cover both the
 * on-screen text and the backend store's JSON. The userId field set by signIn is the shared state:
 * every store-reading helper filters rows by it, and each test signs in with its own phone tail.
 */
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
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.nortero.beauty360.view.HaoCaiAddCartDialog;
import com.nortero.beauty360.wxapi.WXPayEntryActivity;
import com.qiyukf.unicorn.api.ConsultSource;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 购物车、结算、订单、地址、优惠券、退款和我的采购
 */
@RunWith(RobolectricTestRunner.class)
public class CartOrdersTest {

    /**
     * Set only by signIn. Until then the store filters compare every row's userId against null,
     * and String.equals(null) is false, so cartRows, addresses and orders all come back empty.
     */
    private String userId;

    @Before
    public void setUp() {
        // Runs before each test, so every test's backend calls and UI loads have a backend to
        // reach.
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, and pairs with startBackend in setUp.
        TestSupport.endTest();
    }

    /** 新用户（手机号 1381014xxxx），像登录过那样记下 */
    private void signIn(String tail) throws Exception {
        // The tail is appended to a fixed prefix; for example, "0050" gives "13810140050". The
        // password is the same for every test user.
        userId = TestSupport.signIn("1381014" + tail, "abc123");
    }

    private void addToCart(String csId, int num) throws Exception {
        // Type 0 is an ordinary product line.
        addToCart(csId, num, 0);
    }

    /** 像商品页的“加入购物车”那样加一件（type 0 商品，1 导师，3 品牌商品） */
    private void addToCart(String csId, int num, int type) throws Exception {
        // Posts directly to the backend rather than through the product page, so the cart already
        // holds this line before launch() opens the UI. The request body is wrapped in
        // AddMyShopRequestv2Record, with an empty common field.
        TestSupport.call("https://api.shop.example/app/ws/mhv2/addMyshopv3", new JSONObject().put("AddMyShopRequestv2Record",
                new JSONObject().put("userId", userId).put("cs_id", csId).put("num", num).put("type", type).put("common", "")));
    }

    private JSONObject addAddress(String name, String city, String address) throws Exception {
        // Returns the response's data object; chooseDefaultAddress reads the new reapId from it.
        // The phone and postcode are fixed, and screens are checked against that phone number.
        return TestSupport.call("https://www.app-server.example/service/ws/mhv2/addreapaddress", new JSONObject().put("AddReapAddressRequestRecord",
                new JSONObject().put("userId", userId).put("userName", name).put("mobile", "13900000000").put("postCode", "12345")
                        .put("address", address).put("city", city))).getJSONObject("data");
    }

    private String placeOrder(String csId, int num) throws Exception {
        // A couponId of 0 means no coupon; couponId(name) also returns 0 when nothing matches.
        return placeOrder(csId, num, 0);
    }

    /** 像结算页那样下一笔未付款的订单（用默认地址，没有就先加一个），返回单号 */
    private String placeOrder(String csId, int num, int couponId) throws Exception {
        // An address is added only when the user has none. That is why listOrders can expect "王小美"
        // on an order's detail page.
        if (addresses().size() == 0) {
            addAddress("王小美", "广东省广州市", "天河路1号");
        }
        addToCart(csId, num);
        // The user's last cart row is taken as the line just added, because its ms_id is needed
        // for the order line. This relies on the store appending new cart rows at the end.
        JsonObject cart = cartRows().get(cartRows().size() - 1).getAsJsonObject();
        // Price and common are sent empty and type is fixed at 0, so every order placed here is an
        // ordinary product line.
        JSONObject line = new JSONObject().put("ms_id", cart.get("ms_id").getAsString()).put("cs_id", csId).put("num", num)
                .put("price", "").put("common", "").put("type", 0);
        // reapId is left empty, and the new order number is read from data.o_no.
        return TestSupport.call("https://www.store.example/shop/ws/v2/createOrder", new JSONObject().put("CreateOrderRequestRecord",
                new JSONObject().put("userId", userId).put("reapId", "").put("couponId", couponId).put("projectName", "")
                        .put("orderList", new JSONArray().put(line)))).getJSONObject("data").getString("o_no");
    }

    /** 下单并由支付的替身报告已付款 */
    private String paidOrder(String csId, int num) throws Exception {
        String no = placeOrder(csId, num);
        // Flips the stored order to paid without going through the payment screens.
        Backend.markPaid(no);
        return no;
    }

    /** 列表的第 i 行（列表头之后） */
    private static View row(ListView list, int i) {
        // ListView only keeps children for visible rows, so the child index is the header count
        // plus i minus the first visible position. With one header and first visible position 0, i
        // = 1 gives child 2. If the row is not laid out, getChildAt returns null.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    private static String screen(Activity activity) {
        // Collects text from the whole window's decor view, so titles and bottom bars are
        // included, not just one fragment.
        return texts(activity.getWindow().getDecorView());
    }

    /** 用户按返回键关掉 page，它的结果交回打开它的 from */
    private static void back(Activity from, Activity page) {
        // The back press comes first so the page can set its result. The shadow then delivers that
        // code and intent to from, as if from's startActivityForResult had returned.
        page.onBackPressed();
        shadowOf(from).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** 点 root 里文字是 text 的那个视图 */
    private static boolean click(View root, String text) {
        // This is a depth-first search. A matching TextView returns whatever performClick returns,
        // which is false when no listener ran. In that case the parent keeps searching its later
        // children.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 这个用户在后台的购物车 */
    private JsonArray cartRows() {
        // Builds a new array on each call from the store's carts, keeping store order. Indexes
        // like get(0) therefore follow insertion order, not screen order.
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
        // Same per-user filter as cartRows, applied to the store's addresses array.
        for (JsonElement a : Backend.store().getAsJsonArray("addresses")) {
            if (a.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                mine.add(a);
            }
        }
        return mine;
    }

    /** 这个用户在后台的订单 */
    private JsonArray orders() {
        // Rows flagged deleted are still returned; deletePaidOrder reads that flag from here.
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
        // The intent matches a home-screen icon launch, so LauncherActivity takes its normal
        // start-up path.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so its fragments, including
        // any agreement dialog, already exist.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // The agreement is confirmed only if its dialog fragment is showing; otherwise the loop
        // clicks nothing.
        for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgreementDialogFragment) {
                f.getView().findViewById(R.id.btn_sure).performClick();
            }
        }
        // Each poll idles the main looper for 500 ms, until the launcher has started its next
        // activity after auto sign-in.
        waitFor(() -> {
            idleFor(500);
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        MainActivity main = TestSupport.next(launcher, MainActivity.class);
        // getNextStartedActivity consumes one queued intent per call, so this empty loop drains
        // any first-run guide pages. Later next() calls then only see activities the test itself
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // 第一次打开时的引导页
        }
        return main;
    }

    /** 点“我的”标签 */
    private static View openUserCenter(MainActivity main) {
        // The user center's views are inflated lazily, so the wait on my_buy ensures getView()
        // below returns a populated tree.
        main.findViewById(R.id.radio_button4).performClick();
        waitFor(() -> main.findViewById(R.id.my_buy) != null);
        return main.userFragment.getView();
    }

    /** 我的 → 我的采购，三个标签页都加载完 */
    private static MyBuyListActivity openPurchases(MainActivity main) {
        openUserCenter(main).findViewById(R.id.my_buy).performClick();
        // The three tabs are the frequently-bought list at index 0, paid orders at 1 and unpaid
        // orders at 2; tests index fragments that way.
        MyBuyListActivity buy = TestSupport.next(main, MyBuyListActivity.class);
        // 下拉刷新的内容停在拉开的位置，直到加载完
        waitFor(() -> ((MyBuyListFragment) buy.fragments.get(0)).listView.getTranslationY() == 0
                && ((OrderFragment) buy.fragments.get(1)).listView.getTranslationY() == 0
                && ((OrderFragment) buy.fragments.get(2)).listView.getTranslationY() == 0);
        // The wait above returns only when the first three fragments have finished refreshing.
        return buy;
    }

    /** 点“购物车”标签，等列表加载完 */
    private static Main_CartFragment openCart(MainActivity main) {
        // Selecting the tab assigns the cart fragment, which then loads asynchronously.
        main.findViewById(R.id.radio_button3).performClick();
        Main_CartFragment cart = (Main_CartFragment) main.cartFragment;
        // Either condition ends the load: an adapter means rows arrived, and a visible empty
        // layout means the cart had none.
        waitFor(() -> cart.cartAdapter != null || cart.emptyLayout.getVisibility() == View.VISIBLE);
        return cart;
    }

    /** 购物车里的商品全选着结算，到确认订单页（收货地址已加载） */
    private static OrderDetailActivity checkout(MainActivity main) {
        openCart(main);
        // Pay acts on whatever is selected. checkout is used only where the cart starts fully
        // selected.
        main.findViewById(R.id.btn_cart_pay).performClick();
        OrderDetailActivity detail = TestSupport.next(main, OrderDetailActivity.class);
        // nameView gets text even without an address ("请选择收货地址"), so this wait also returns in
        // checkoutNeedsAddress.
        waitFor(() -> detail.nameView.getText().length() > 0);
        return detail;
    }

    // 看购物车：每件商品的名称、价格、数量，第一次全选，合计
    @Test
    public void viewCart() throws Exception {
        signIn("0050");
        addToCart("1022", 2);
        addToCart("1023", 1);
        MainActivity main = launch();
        Main_CartFragment cart = openCart(main);
        String screen = texts(cart.getView());
        // The trailing newline makes each check match a whole text view's content, not a prefix of
        // a longer name.
        assertTrue(screen.contains("氨基酸洁面乳\n") && screen.contains("玻尿酸精华液\n"));
        assertTrue(screen.contains("￥128\n") && screen.contains("￥298\n"));
        // 2 × ￥128 + 1 × ￥298 = ￥554.00.
        assertEquals("￥554.00", cart.totalPriceView.getText().toString());
        assertTrue(cart.allCheckBox.isChecked());
    }

    // 选商品看合计：点一行取消选中，合计随之变；全选框取消全部
    @Test
    public void selectItemsAndTotal() throws Exception {
        signIn("0051");
        addToCart("1022", 2);
        addToCart("1023", 1);
        Main_CartFragment cart = openCart(launch());
        // Row 1 is the ￥298 line; unchecking it leaves 2 × 128 = 256.
        cart.listView.performItemClick(row(cart.listView, 1), 1, 0);
        assertEquals("￥256.00", cart.totalPriceView.getText().toString());
        assertFalse(cart.allCheckBox.isChecked());
        cart.listView.performItemClick(row(cart.listView, 1), 1, 0);
        // Checking the row again restores ￥554.00, and the select-all box follows because every
        // row is selected again.
        assertEquals("￥554.00", cart.totalPriceView.getText().toString());
        assertTrue(cart.allCheckBox.isChecked());
        cart.allCheckBox.performClick();
        // With nothing selected, the total reads "￥0.0", not two decimals; the assertion pins that
        // format.
        assertEquals("￥0.0", cart.totalPriceView.getText().toString());
    }

    // 改数量：编辑，加一，完成；后台记下新数量，列表重新加载
    @Test
    public void changeQuantity() throws Exception {
        signIn("0052");
        addToCart("1022", 2);
        Main_CartFragment cart = openCart(launch());
        // Edit reveals the +/- controls. ok sends the new quantity to the backend, which triggers
        // a reload.
        row(cart.listView, 0).findViewById(R.id.btn_edit).performClick();
        row(cart.listView, 0).findViewById(R.id.btn_add).performClick();
        row(cart.listView, 0).findViewById(R.id.btn_ok).performClick();
        // The total is waited on, not asserted at once, because it changes only after the backend
        // round trip. 3 × 128 = 384.
        waitFor(() -> cart.totalPriceView.getText().toString().equals("￥384.00"));
        assertEquals("3", cartRows().get(0).getAsJsonObject().get("num").getAsString());
        // tv_count2 is the count shown after leaving edit mode; cartQuantityRules reads tv_count
        // while still editing.
        assertEquals("3", ((TextView) row(cart.listView, 0).findViewById(R.id.tv_count2)).getText().toString());
    }

    // 删除一件：后台的购物车空了，屏幕显示空购物车，底栏的件数消失
    @Test
    public void removeItem() throws Exception {
        signIn("0053");
        addToCart("1022", 2);
        MainActivity main = launch();
        Main_CartFragment cart = openCart(main);
        // The badge is first seen visible, so the GONE check at the end proves that the delete
        // changed it.
        waitFor(() -> main.cartNumText.getVisibility() == View.VISIBLE);
        row(cart.listView, 0).findViewById(R.id.btn_del).performClick();
        waitFor(() -> cart.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, cartRows().size());
        assertTrue(texts(cart.getView()).contains("购物车还是空的"));
        waitFor(() -> main.cartNumText.getVisibility() == View.GONE);
    }

    // 结算：确认订单页显示默认地址、商品和合计；提交后后台有一笔未付款的订单，购物车清空，转去微信付款
    @Test
    public void checkOut() throws Exception {
        signIn("0054");
        addToCart("1022", 2);
        addAddress("王小美", "广东省广州市", "天河路1号");
        OrderDetailActivity detail = checkout(launch());
        String screen = screen(detail);
        // The total 256.00 is 2 × ￥128.
        assertTrue(screen.contains("广东省广州市,天河路1号") && screen.contains("氨基酸洁面乳") && screen.contains("￥256.00"));
        detail.findViewById(R.id.btn_submit).performClick();
        // peek leaves the intent queued, so getNextStartedActivity at the end still sees the
        // payment activity.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        JsonObject order = orders().get(0).getAsJsonObject();
        // State 0 is unpaid; markPaid turns it into the state 1 checked in payUnpaidOrder.
        assertEquals(0, order.get("state").getAsInt());
        assertEquals("256.00", order.get("o_total").getAsString());
        assertEquals("1022", order.getAsJsonArray("pdlist").get(0).getAsJsonObject().get("cs_id").getAsString());
        assertEquals(0, cartRows().size());
        assertTrue(detail.isFinishing());
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    // 从购物车打开商品：点名称打开商品详情，来源是购物车
    @Test
    public void openItemDetail() throws Exception {
        signIn("0055");
        addToCart("1022", 2);
        MainActivity main = launch();
        Main_CartFragment cart = openCart(main);
        row(cart.listView, 0).findViewById(R.id.tv_cart_name).performClick();
        MaterialDetailActivity detail = TestSupport.next(main, MaterialDetailActivity.class);
        assertEquals("购物车", detail.getIntent().getStringExtra("frompage"));
        waitFor(() -> screen(detail).contains("氨基酸洁面乳"));
    }

    // 按种类打开：导师打开导师页，品牌商品打开品牌商品页（两者都认得这件的 id）
    @Test
    public void openItemDetailByType() throws Exception {
        signIn("0155");
        addToCart("1", 1, 1);
        addToCart("1023", 1, 3);
        MainActivity main = launch();
        Main_CartFragment cart = openCart(main);
        // Cart order is not assumed; the mentor row's index is derived from the type of the first
        // loaded line.
        int mentor = cart.carts.get(0).getType() == 1 ? 0 : 1;
        // A mentor line is opened from its icon, while the brand product below is opened from its
        // name; both routes are exercised.
        row(cart.listView, mentor).findViewById(R.id.iv_cart_icon).performClick();
        assertEquals(1, TestSupport.next(main, MentorDetailActivity.class).getIntent().getIntExtra("mentorsId", 0));
        row(cart.listView, 1 - mentor).findViewById(R.id.tv_cart_name).performClick();
        BrandProductDetailActivity product = TestSupport.next(main, BrandProductDetailActivity.class);
        assertEquals("1023", product.cId);
    }

    // 问客服：说明权限的对话框，确认后打开七鱼会话页，来源是购物车
    @Test
    public void askCustomerService() throws Exception {
        signIn("0056");
        MainActivity main = launch();
        openCart(main);
        // The right-hand button first shows a MaterialDialog explaining permissions; only its
        // positive action starts the chat.
        main.findViewById(R.id.btn_right).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The chat intent carries a ConsultSource whose uri identifies the cart as the source.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("来自购物车咨询", ((ConsultSource) chat.getSerializableExtra("source")).uri);
    }

    // 付款取消：购物车弹出提示，订单留在“我的采购”的未付款里
    @Test
    public void paymentCancelledWarning() throws Exception {
        signIn("0057");
        addToCart("1022", 2);
        addAddress("王小美", "广东省广州市", "天河路1号");
        MainActivity main = launch();
        OrderDetailActivity detail = checkout(main);
        detail.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Unlike payUnpaidOrder, no payment approval is queued with WXAPIFactory before the
        // payment activity runs here.
        TestSupport.next(detail, WXPayEntryActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("付款取消，您的订单已被移到【我的】-未完成订单",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The order is still in state 0 after the cancelled payment.
        JsonObject order = orders().get(0).getAsJsonObject();
        assertEquals(0, order.get("state").getAsInt());
        // Fragment 2 is the unpaid tab.
        OrderFragment unpaid = (OrderFragment) openPurchases(main).fragments.get(2);
        assertTrue(texts(unpaid.getView()).contains("订单号：" + order.get("o_no").getAsString()));
    }

    // 返回（从别处打开的购物车页）：返回键可见，点了带着 RESULT_OK 关闭
    @Test
    public void goBack() throws Exception {
        signIn("0058");
        MainActivity main = launch();
        // Opens the cart from purchases as its own activity, not as a main-screen tab; this is the
        // case where the back button is shown.
        openUserCenter(main).findViewById(R.id.my_buy).performClick();
        MyBuyListActivity buy = TestSupport.next(main, MyBuyListActivity.class);
        buy.findViewById(R.id.btn_2cart_layout).performClick();
        Main_CartActivity cart = TestSupport.next(buy, Main_CartActivity.class);
        View back = cart.findViewById(R.id.btn_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // The back click both finishes the page and sets RESULT_OK.
        assertTrue(cart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
    }

    // 购物车的规则：合计不足 50 显示凑单条，点它回首页；结算先问；一件不选不能结算
    @Test
    public void cartTotalRules() throws Exception {
        signIn("0150");
        // Item 1029 is ￥45, below the 50 threshold, so the top bar shows the add-more hint and pay
        // asks for confirmation.
        addToCart("1029", 1);
        MainActivity main = launch();
        Main_CartFragment cart = openCart(main);
        assertTrue(texts(cart.getView()).contains("去首页逛逛，凑单免运费"));
        main.findViewById(R.id.btn_cart_pay).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("订单金额不足50元，确定要结算吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // After confirmation, the order page receives the cart total, "45.00".
        assertEquals("45.00", TestSupport.next(main, OrderDetailActivity.class).total);
        // Unchecking select-all leaves nothing selected, so pay only shows a toast and starts
        // nothing.
        cart.allCheckBox.performClick();
        main.findViewById(R.id.btn_cart_pay).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        // The hint bar in the list header switches the main screen to the home fragment.
        cart.headView.performClick();
        assertTrue(main.currentFragment == main.homeFragment);
    }

    // 改数量的规则：减到 1 不再减；超过库存时后台拒绝，提示它的话，数量不变
    @Test
    public void cartQuantityRules() throws Exception {
        signIn("0152");
        String stock = "";
        // The stock of product 1001 is read from the store. The last matching row wins, and the
        // value stays "" if none matches, which would make parseInt throw.
        for (JsonElement p : Backend.store().getAsJsonArray("products")) {
            stock = p.getAsJsonObject().get("cs_id").getAsString().equals("1001") ? p.getAsJsonObject().get("num").getAsString() : stock;
        }
        // Filling the cart to exactly the stock means the single + below asks for stock + 1.
        addToCart("1001", Integer.parseInt(stock));
        Main_CartFragment cart = openCart(launch());
        row(cart.listView, 0).findViewById(R.id.btn_edit).performClick();
        row(cart.listView, 0).findViewById(R.id.btn_add).performClick();
        row(cart.listView, 0).findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected update leaves the stored quantity unchanged.
        assertEquals(stock, cartRows().get(0).getAsJsonObject().get("num").getAsString());
        addToCart("1022", 1);
        // Calling onRefresh reloads the list so the new line added through the backend appears.
        cart.onRefresh();
        waitFor(() -> cart.carts.size() == 2);
        // The 1022 line was added with quantity 1, so it is found by num instead of position.
        int one = cart.carts.get(0).getNum().equals("1") ? 0 : 1;
        row(cart.listView, one).findViewById(R.id.btn_edit).performClick();
        row(cart.listView, one).findViewById(R.id.btn_down).performClick();
        // At 1, minus leaves the count at 1 and never goes to 0.
        assertEquals("1", ((TextView) row(cart.listView, one).findViewById(R.id.tv_count)).getText().toString());
    }

    // 确认订单：没有收货地址时不能提交
    @Test
    public void checkoutNeedsAddress() throws Exception {
        signIn("0154");
        addToCart("1022", 1);
        OrderDetailActivity detail = checkout(launch());
        assertEquals("请选择收货地址", detail.nameView.getText().toString());
        // Without an address, submit only shows a toast; no order is created.
        detail.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders().size());
    }

    // 我的采购：常购商品、已付款、未付款三个标签
    @Test
    public void purchasesInTabs() throws Exception {
        signIn("0133");
        MyBuyListActivity buy = openPurchases(launch());
        String screen = screen(buy);
        // The tab titles come out in order as consecutive text views, so they are matched as one
        // string.
        assertTrue(screen.contains("我的常购\n") && screen.contains("常购商品\n已付款\n未付款\n"));
        // Switching the pager to index 2 must make the unpaid fragment visible.
        buy.viewPager.setCurrentItem(2);
        assertTrue(buy.fragments.get(2).isVisible());
    }

    // 我的采购页的购物车：显示件数，点了打开购物车
    @Test
    public void cartBadgeAndCart() throws Exception {
        signIn("0134");
        addToCart("1022", 1);
        addToCart("1023", 1);
        MyBuyListActivity buy = openPurchases(launch());
        // Two separate lines, each with quantity 1, show a badge of 2.
        assertEquals("2", buy.cartNumView.getText().toString());
        assertEquals(View.VISIBLE, buy.cartNumView.getVisibility());
        buy.findViewById(R.id.btn_2cart_layout).performClick();
        Main_CartActivity cart = TestSupport.next(buy, Main_CartActivity.class);
        waitFor(() -> screen(cart).contains("氨基酸洁面乳"));
    }

    // 我的采购页的客服：打开联系我们
    @Test
    public void contactService() throws Exception {
        signIn("0135");
        MyBuyListActivity buy = openPurchases(launch());
        buy.findViewById(R.id.service).performClick();
        TestSupport.next(buy, ConnectUsActivity.class);
    }

    // 常购商品和本月采购额：付过款的商品，买过的件数
    @Test
    public void frequentlyBought() throws Exception {
        signIn("0136");
        paidOrder("1022", 2);
        placeOrder("1023", 1);
        MyBuyListFragment list = (MyBuyListFragment) openPurchases(launch()).fragments.get(0);
        String screen = texts(list.getView());
        // Only the paid order counts: 2 × 128 = 256.00. The unpaid ￥298 order adds nothing, and
        // its product is not listed.
        assertTrue(screen.contains("256.00\n"));
        assertTrue(screen.contains("氨基酸洁面乳\n") && !screen.contains("玻尿酸精华液"));
        // buy_num shows the quantity bought in the paid order.
        assertEquals("2", ((TextView) row(list.listView, 0).findViewById(R.id.buy_num)).getText().toString());
    }

    // 再买一次：选数量，完成，加进购物车；后台拒绝时提示它的消息
    @Test
    public void buyAgain() throws Exception {
        signIn("0137");
        paidOrder("1022", 2);
        MyBuyListFragment list = (MyBuyListFragment) openPurchases(launch()).fragments.get(0);
        // add_card_btn opens the quantity chooser on the row; add raises its count, which is
        // awaited as "2".
        row(list.listView, 0).findViewById(R.id.add_card_btn).performClick();
        row(list.listView, 0).findViewById(R.id.add).performClick();
        waitFor(() -> ((TextView) row(list.listView, 0).findViewById(R.id.num)).getText().toString().equals("2"));
        row(list.listView, 0).findViewById(R.id.finish).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The cart line holds the chosen 2.
        assertEquals("2", cartRows().get(0).getAsJsonObject().get("num").getAsString());
        // Only the next call to that path is refused, and the toast must show the backend's own
        // message.
        Backend.refuseNext("/app/ws/v2/addMyshopv3", "服务繁忙");
        row(list.listView, 0).findViewById(R.id.add_card_btn).performClick();
        row(list.listView, 0).findViewById(R.id.finish).performClick();
        waitFor(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
    }

    // 再买一次的库存：选的件数多于库存时提示库存不足，购物车不变
    @Test
    public void buyAgainStockRule() throws Exception {
        signIn("0237");
        paidOrder("1002", 1);
        MyBuyListFragment list = (MyBuyListFragment) openPurchases(launch()).fragments.get(0);
        // getLastNum supplies the stock; pressing add stock times from the starting count asks for
        // one more than the stock, for example 6 when the stock is 5.
        int stock = Integer.parseInt(list.consumables.get(0).getLastNum());
        row(list.listView, 0).findViewById(R.id.add_card_btn).performClick();
        waitFor(() -> row(list.listView, 0).findViewById(R.id.choose_num_layout).getVisibility() == View.VISIBLE);
        for (int i = 1; i <= stock; i++) {
            row(list.listView, 0).findViewById(R.id.add).performClick();
        }
        row(list.listView, 0).findViewById(R.id.finish).performClick();
        assertEquals("库存不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The rejection happens before any backend call that would add to the cart, so the cart
        // stays empty.
        assertEquals(0, cartRows().size());
    }

    // 打开买过的商品（来源“我的采购”）；“去逛逛”回首页
    @Test
    public void openItemOrGoHome() throws Exception {
        signIn("0138");
        paidOrder("1022", 1);
        MainActivity main = launch();
        MyBuyListActivity buy = openPurchases(main);
        MyBuyListFragment list = (MyBuyListFragment) buy.fragments.get(0);
        row(list.listView, 0).findViewById(R.id.top_layout).performClick();
        MaterialDetailActivity detail = TestSupport.next(buy, MaterialDetailActivity.class);
        assertEquals("我的采购", detail.getIntent().getStringExtra("frompage"));
        assertEquals("1022", detail.getIntent().getStringExtra("c_id"));
        // The main screen is moved off home first, so the later home check shows that view_more
        // changed it.
        main.findViewById(R.id.radio_button3).performClick();
        list.getView().findViewById(R.id.view_more).performClick();
        // view_more finishes the purchases page and switches the main screen to home.
        assertTrue(buy.isFinishing());
        assertTrue(main.currentFragment == main.homeFragment);
    }

    // 订单列表：已付款和未付款的分开列出，点一笔看订单详情
    @Test
    public void listOrders() throws Exception {
        signIn("0139");
        String paid = paidOrder("1022", 2);
        String unpaid = placeOrder("1023", 1);
        MyBuyListActivity buy = openPurchases(launch());
        OrderFragment paidTab = (OrderFragment) buy.fragments.get(1);
        OrderFragment unpaidTab = (OrderFragment) buy.fragments.get(2);
        assertTrue(texts(paidTab.getView()).contains("订单号：" + paid + "\n"));
        // The unpaid order must appear only in the unpaid tab.
        assertFalse(texts(paidTab.getView()).contains(unpaid));
        assertTrue(texts(unpaidTab.getView()).contains("订单号：" + unpaid + "\n") && texts(unpaidTab.getView()).contains("￥298.00\n"));
        unpaidTab.listView.performItemClick(row(unpaidTab.listView, 0), 0, 0);
        MyOrderDetailActivity detail = TestSupport.next(buy, MyOrderDetailActivity.class);
        String screen = screen(detail);
        // "王小美" comes from the address placeOrder added for this user.
        assertTrue(screen.contains("订单号：" + unpaid) && screen.contains("玻尿酸精华液") && screen.contains("王小美"));
        assertTrue(screen.contains("去付款"));
        paidTab.listView.performItemClick(row(paidTab.listView, 0), 0, 0);
        // A paid order's detail offers after-sales instead of payment.
        assertTrue(screen(TestSupport.next(buy, MyOrderDetailActivity.class)).contains("申请售后"));
    }

    // 付未付款的订单：微信付款成功后，未付款列表里不再有它
    @Test
    public void payUnpaidOrder() throws Exception {
        signIn("0140");
        String no = placeOrder("1023", 1);
        MyBuyListActivity buy = openPurchases(launch());
        OrderFragment unpaidTab = (OrderFragment) buy.fragments.get(2);
        // This queues a successful payment for the next WeChat pay call.
        WXAPIFactory.approveNextPayment();
        row(unpaidTab.listView, 0).findViewById(R.id.btn_o_pay).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        // The order is marked paid before the payment activity runs, so the list refresh it
        // triggers already sees state 1.
        Backend.markPaid(no);
        TestSupport.next(buy, WXPayEntryActivity.class);
        waitFor(() -> !texts(unpaidTab.getView()).contains(no));
        assertEquals(1, orders().get(0).getAsJsonObject().get("state").getAsInt());
    }

    // 取消未付款的订单：先确认，后台删掉，列表里不再有它
    @Test
    public void cancelUnpaidOrder() throws Exception {
        signIn("0141");
        String no = placeOrder("1023", 1);
        MyBuyListActivity buy = openPurchases(launch());
        OrderFragment unpaidTab = (OrderFragment) buy.fragments.get(2);
        row(unpaidTab.listView, 0).findViewById(R.id.btn_o_cancle).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要取消这个订单吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling removes the row from the store, unlike deleting a paid order, which only
        // flags it.
        assertEquals(0, orders().size());
        waitFor(() -> !texts(unpaidTab.getView()).contains(no));
    }

    // 删除已付款的订单：先确认，列表里不再有它
    @Test
    public void deletePaidOrder() throws Exception {
        signIn("0142");
        String no = paidOrder("1022", 1);
        MyBuyListActivity buy = openPurchases(launch());
        OrderFragment paidTab = (OrderFragment) buy.fragments.get(1);
        row(paidTab.listView, 0).findViewById(R.id.delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除这个订单吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The paid order stays in the store with deleted set to true.
        assertTrue(orders().get(0).getAsJsonObject().get("deleted").getAsBoolean());
        waitFor(() -> !texts(paidTab.getView()).contains(no));
    }

    // 查看物流：发货后才显示，点了打开物流网页；“去逛逛”回首页
    @Test
    public void trackShipment() throws Exception {
        signIn("0143");
        String no = paidOrder("1022", 1);
        String shipped = paidOrder("1023", 1);
        Backend.markShipped(shipped);
        MainActivity main = launch();
        MyBuyListActivity buy = openPurchases(main);
        OrderFragment paidTab = (OrderFragment) buy.fragments.get(1);
        // The shipped order's row index is found from the loaded orders, not assumed.
        int first = paidTab.orders.get(0).getO_no().equals(shipped) ? 0 : 1;
        // An unshipped order's logistics button is INVISIBLE, so it keeps its space in the row.
        assertEquals(View.INVISIBLE, row(paidTab.listView, 1 - first).findViewById(R.id.look_logistics).getVisibility());
        row(paidTab.listView, first).findViewById(R.id.look_logistics).performClick();
        WebPageActivity page = TestSupport.next(buy, WebPageActivity.class);
        // The web page opens the order's own tracking URL.
        assertEquals(paidTab.orders.get(first).getTrackingUrl(), page.getIntent().getStringExtra("url"));
        assertTrue(page.getIntent().getStringExtra("url").contains("logistics"));
        // The main screen is first moved to the cart tab so returning home can be observed.
        main.findViewById(R.id.radio_button3).performClick();
        paidTab.getView().findViewById(R.id.view_more).performClick();
        assertTrue(buy.isFinishing());
        assertTrue(main.currentFragment == main.homeFragment);
    }

    // 商品页加进购物车的（带规格），购物车里就有
    @Test
    public void productPageAddsToCart() throws Exception {
        signIn("0098");
        MainActivity main = launch();
        // The product page is built directly with c_id 1029 and an empty frompage, not reached
        // through the home screen.
        Intent intent = new Intent(main, MaterialDetailActivity.class).putExtra("c_id", "1029").putExtra("frompage", "");
        MaterialDetailActivity product = Robolectric.buildActivity(MaterialDetailActivity.class, intent).setup().get();
        waitFor(() -> screen(product).contains("猫眼甲油胶"));
        product.findViewById(R.id.ll_add2cart).performClick();
        HaoCaiAddCartDialog dialog = (HaoCaiAddCartDialog) ShadowDialog.getLatestDialog();
        // The wait ensures a second spec (index 1) exists before it is chosen.
        waitFor(() -> dialog.colorGrid.getChildCount() > 1);
        dialog.colorGrid.getChildAt(1).findViewById(R.id.btn_cart_gv).performClick();
        dialog.sureButton.performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        product.findViewById(R.id.btn_2cart_layout).performClick();
        Main_CartActivity cart = TestSupport.next(product, Main_CartActivity.class);
        // The cart line shows the chosen spec below the name and above the ￥45 price.
        waitFor(() -> screen(cart).contains("猫眼甲油胶\n选择：裸粉\n￥45\n"));
    }

    // 最近购买：付过款的商品（打开它的“查看更多”在我的采购页上没有挂出来，这里照它发的 Intent 打开）
    @Test
    public void recentlyBought() throws Exception {
        signIn("0144");
        paidOrder("1022", 1);
        // This opens the recent-purchase list as its own activity via the intent lastBuyCaller
        // makes the purchases page send.
        LastBuyListActivity last = TestSupport.next(lastBuyCaller(), LastBuyListActivity.class);
        waitFor(() -> screen(last).contains("氨基酸洁面乳"));
        assertTrue(screen(last).contains("最近购买\n") && screen(last).contains("￥128\n"));
    }

    /** 我的采购页的“查看更多”（没有挂在页面上）：按它的点击打开最近购买 */
    private MyBuyListActivity lastBuyCaller() {
        // The purchases page is fully loaded before its click handler is called.
        MyBuyListActivity buy = openPurchases(launch());
        // A header view is inflated just to provide a view with the look_more id for onClick.
        buy.onClick(View.inflate(buy, R.layout.my_buy_head_view, null).findViewById(R.id.look_more));
        return buy;
    }

    // 最近购买里再买：选 2 件（多于买过的件数、少于库存）加进购物车；后台拒绝时提示它的消息
    @Test
    public void buyAgainFromRecent() throws Exception {
        signIn("0145");
        paidOrder("1022", 1);
        LastBuyListActivity last = TestSupport.next(lastBuyCaller(), LastBuyListActivity.class);
        waitFor(() -> last.adapter != null);
        row(last.listView, 0).findViewById(R.id.add_card_btn).performClick();
        waitFor(() -> row(last.listView, 0).findViewById(R.id.choose_num_layout).getVisibility() == View.VISIBLE);
        // One press takes the count from the bought quantity of 1 to 2, which is still within
        // stock.
        row(last.listView, 0).findViewById(R.id.add).performClick();
        waitFor(() -> ((TextView) row(last.listView, 0).findViewById(R.id.num)).getText().toString().equals("2"));
        row(last.listView, 0).findViewById(R.id.finish).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", cartRows().get(0).getAsJsonObject().get("num").getAsString());
        // This path differs from the one refused in buyAgain; only its next call fails.
        Backend.refuseNext("/app/ws/mhv2/addMyshopv3", "服务繁忙");
        // The list is waited on again because the earlier add may trigger a reload of the rows.
        waitFor(() -> last.adapter != null && last.listView.getCount() > 0);
        row(last.listView, 0).findViewById(R.id.add_card_btn).performClick();
        row(last.listView, 0).findViewById(R.id.finish).performClick();
        waitFor(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
    }

    // 最近购买的库存：选的件数多于库存时提示库存不足
    @Test
    public void buyAgainFromRecentStockRule() throws Exception {
        signIn("0245");
        paidOrder("1003", 1);
        LastBuyListActivity last = TestSupport.next(lastBuyCaller(), LastBuyListActivity.class);
        waitFor(() -> last.adapter != null);
        // As in buyAgainStockRule, stock presses of add ask for one more than getLastNum allows.
        int stock = Integer.parseInt(last.items.get(0).getLastNum());
        row(last.listView, 0).findViewById(R.id.add_card_btn).performClick();
        waitFor(() -> row(last.listView, 0).findViewById(R.id.choose_num_layout).getVisibility() == View.VISIBLE);
        for (int i = 1; i <= stock; i++) {
            row(last.listView, 0).findViewById(R.id.add).performClick();
        }
        row(last.listView, 0).findViewById(R.id.finish).performClick();
        assertEquals("库存不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, cartRows().size());
    }

    // 最近购买：点商品打开详情（来源“最近购买”），右上角打开购物车
    @Test
    public void openItemOrCart() throws Exception {
        signIn("0146");
        paidOrder("1022", 1);
        LastBuyListActivity last = TestSupport.next(lastBuyCaller(), LastBuyListActivity.class);
        waitFor(() -> last.adapter != null);
        // The whole row is clickable here, unlike the purchases list, which uses top_layout.
        row(last.listView, 0).performClick();
        assertEquals("最近购买", TestSupport.next(last, MaterialDetailActivity.class).getIntent().getStringExtra("frompage"));
        // The title bar's right button opens the cart as a separate activity.
        last.findViewById(R.id.btn_right).performClick();
        TestSupport.next(last, Main_CartActivity.class);
    }

    private int couponId(String name) {
        // Returns the id of this user's first coupon with the given name, or 0 when none matches.
        // 0 is also what placeOrder sends for no coupon.
        for (JsonElement c : Backend.store().getAsJsonArray("userCoupons")) {
            JsonObject coupon = c.getAsJsonObject();
            if (coupon.get("userId").getAsString().equals(userId) && coupon.get("coupon_name").getAsString().equals(name)) {
                return coupon.get("id").getAsInt();
            }
        }
        return 0;
    }

    // 选优惠券：可用和已失效的分开；选一张，确认订单页减去它，下的单用上它
    @Test
    public void chooseCoupon() throws Exception {
        signIn("0163");
        addToCart("1022", 2);
        addAddress("王小美", "广东省广州市", "天河路1号");
        OrderDetailActivity detail = checkout(launch());
        detail.findViewById(R.id.ll_coupon).performClick();
        CouponActivity coupons = TestSupport.next(detail, CouponActivity.class);
        // The list loads asynchronously, so the screen is read only after the usable coupons
        // arrive.
        waitFor(() -> coupons.usableCoupons.size() > 0);
        String screen = screen(coupons);
        assertTrue(screen.contains("新人专享券") && screen.contains("满100使用") && screen.contains("已失效的优惠券\n"));
        // Expired coupons are listed after the expired-section heading, below the usable ones.
        assertTrue(screen.indexOf("春季活动券") > screen.indexOf("已失效的优惠券"));
        coupons.usableListView.performItemClick(row(coupons.usableListView, 0), 0, 0);
        // The picked coupon goes back to the order page through the activity result.
        back(detail, coupons);
        assertEquals("-￥20", detail.couponView.getText().toString());
        // 256.00 − 20 = 236.00.
        assertEquals("￥236.00", detail.totalView.getText().toString());
        detail.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> orders().size() == 1);
        assertEquals("236.00", orders().get(0).getAsJsonObject().get("o_total").getAsString());
        // The order records the store id of the coupon used, compared as a string.
        assertEquals(String.valueOf(couponId("新人专享券")), orders().get(0).getAsJsonObject().get("couponId").getAsString());
    }

    // 优惠券的规则：订单不满起用金额不能用；用在未付款订单上的提示正在使用
    @Test
    public void couponRules() throws Exception {
        signIn("0263");
        // The new-user coupon is tied to an unpaid order placed through the backend, which makes
        // it "in use".
        placeOrder("1022", 1, couponId("新人专享券"));
        addToCart("1023", 1);
        OrderDetailActivity detail = checkout(launch());
        detail.findViewById(R.id.ll_coupon).performClick();
        CouponActivity coupons = TestSupport.next(detail, CouponActivity.class);
        // Exactly three usable coupons are expected, with the in-use one first and the
        // ￥500-minimum one second.
        waitFor(() -> coupons.usableCoupons.size() == 3);
        coupons.usableListView.performItemClick(row(coupons.usableListView, 0), 0, 0);
        assertEquals("该优惠券正在使用中", ShadowToast.getTextOfLatestToast());
        coupons.usableListView.performItemClick(row(coupons.usableListView, 1), 1, 0);
        assertEquals("订单满500元才能使用该优惠券", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither rejected choice sets a result, so the order page would get RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(coupons).getResultCode());
    }

    /** 我的 → 收货地址 */
    private SelectAddressActivity openAddresses() {
        MainActivity main = launch();
        openUserCenter(main).findViewById(R.id.my_address).performClick();
        SelectAddressActivity list = TestSupport.next(main, SelectAddressActivity.class);
        // A non-null adapter means the address list has loaded.
        waitFor(() -> list.adapter != null);
        return list;
    }

    // 选默认收货地址：点一条，后台改成默认，页面关闭
    @Test
    public void chooseDefaultAddress() throws Exception {
        signIn("0164");
        addAddress("王小美", "广东省广州市", "天河路1号");
        // The second address's reapId is kept so the default flag can be checked per row.
        String second = addAddress("李小丽", "北京市", "长安街2号").getString("reapId");
        SelectAddressActivity list = openAddresses();
        assertTrue(screen(list).contains("王小美\n13900000000\n广东省广州市,天河路1号\n") && screen(list).contains("李小丽"));
        // ll_detail selects an address; the edit button on the same row opens it for editing.
        row(list.listView, 1).findViewById(R.id.ll_detail).performClick();
        waitFor(list::isFinishing);
        for (JsonElement a : addresses()) {
            // Exactly the chosen address has reapDefault 1, and every other row has 0.
            assertEquals(a.getAsJsonObject().get("reapId").getAsString().equals(second) ? 1 : 0, a.getAsJsonObject().get("reapDefault").getAsInt());
        }
    }

    // 新增收货地址：填写，选城市，保存；列表里有了它，第一个地址就是默认
    @Test
    public void addAddress() throws Exception {
        signIn("0264");
        SelectAddressActivity list = openAddresses();
        list.findViewById(R.id.btn_add).performClick();
        AddAddressActivity add = TestSupport.next(list, AddAddressActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("王小美");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000000");
        ((EditText) add.findViewById(R.id.et_address)).setText("天河路1号");
        add.findViewById(R.id.city).performClick();
        // Confirming the city picker without scrolling takes its initial choice, which the next
        // line expects to be 北京市.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("北京市", ((TextView) add.findViewById(R.id.city)).getText().toString());
        add.findViewById(R.id.btn_sure).performClick();
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The result is handed back with a null intent, so the list must reload using only the
        // result code.
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        waitFor(() -> screen(list).contains("北京市,天河路1号"));
        // The user had no address before, so the new one is stored as default.
        assertEquals(1, addresses().get(0).getAsJsonObject().get("reapDefault").getAsInt());
    }

    // 修改收货地址：原来的内容已填好，改地址和城市，保存；后台和列表都是新的
    @Test
    public void editAddress() throws Exception {
        signIn("0165");
        addAddress("王小美", "广东省广州市", "天河路1号");
        SelectAddressActivity list = openAddresses();
        row(list.listView, 0).findViewById(R.id.btn_edit).performClick();
        ModifyAddressActivity edit = TestSupport.next(list, ModifyAddressActivity.class);
        assertEquals("王小美", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        assertEquals("广东省广州市", ((TextView) edit.findViewById(R.id.city)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_address)).setText("长安街2号");
        edit.findViewById(R.id.city).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        edit.findViewById(R.id.btn_sure).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject address = addresses().get(0).getAsJsonObject();
        assertEquals("北京市", address.get("reapCity").getAsString());
        assertEquals("长安街2号", address.get("reapAddress").getAsString());
        // The edit's own result makes the list reload and show the new city and street.
        shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        waitFor(() -> screen(list).contains("北京市,长安街2号") && !screen(list).contains("天河路1号"));
        // 再回来时重新加载出错：列表空了，再布局也不出错
        Backend.refuseNext("/shop/ws/v2/addressInfo/" + userId, "");
        // A second OK result triggers the failing reload.
        shadowOf(list).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> list.getString(R.string.networkerror).equals(ShadowToast.getTextOfLatestToast()));
        list.listView.requestLayout();
        // The layout is forced at a fixed 480 × 800 so the ListView rebuilds its children from the
        // emptied data; none must remain.
        list.listView.layout(0, 0, 480, 800);
        assertEquals(0, list.listView.getChildCount());
    }

    // 删除收货地址：后台删掉，列表里不再有它，剩下的一个成了默认
    @Test
    public void deleteAddress() throws Exception {
        signIn("0166");
        addAddress("王小美", "广东省广州市", "天河路1号");
        addAddress("李小丽", "北京市", "长安街2号");
        SelectAddressActivity list = openAddresses();
        row(list.listView, 0).findViewById(R.id.btn_edit).performClick();
        ModifyAddressActivity edit = TestSupport.next(list, ModifyAddressActivity.class);
        edit.findViewById(R.id.btn_del).performClick();
        waitFor(edit::isFinishing);
        assertEquals(1, addresses().size());
        // After the default address is deleted, the remaining one becomes default.
        assertEquals(1, addresses().get(0).getAsJsonObject().get("reapDefault").getAsInt());
        shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        waitFor(() -> !screen(list).contains("王小美") && screen(list).contains("李小丽"));
    }

    // 地址的检查：没选城市，或姓名、电话、地址有空的，不提交
    @Test
    public void addressChecks() throws Exception {
        signIn("0265");
        addAddress("王小美", "广东省广州市", "天河路1号");
        SelectAddressActivity list = openAddresses();
        list.findViewById(R.id.btn_add).performClick();
        AddAddressActivity add = TestSupport.next(list, AddAddressActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("李小丽");
        // Only the name is filled, and the missing city is reported before the empty fields.
        add.findViewById(R.id.btn_sure).performClick();
        assertEquals("请选择城市信息", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.city).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        add.findViewById(R.id.btn_sure).performClick();
        // With a city chosen, the blank phone and address now block submission.
        assertEquals("请完善信息后再提交", ShadowToast.getTextOfLatestToast());
        row(list.listView, 0).findViewById(R.id.btn_edit).performClick();
        ModifyAddressActivity edit = TestSupport.next(list, ModifyAddressActivity.class);
        ((EditText) edit.findViewById(R.id.et_phone)).setText("");
        edit.findViewById(R.id.btn_sure).performClick();
        assertEquals("请完善信息后再提交", ShadowToast.getTextOfLatestToast());
        // This gives any request that slipped out time to reach the store before it is checked.
        idleFor(1000);
        assertEquals(1, addresses().size());
        // The stored phone number is unchanged.
        assertEquals("13900000000", addresses().get(0).getAsJsonObject().get("reapUserMobile").getAsString());
    }

    /** 我的采购 → 已付款 → 这笔订单的详情 → 申请售后 */
    private RequestRefundActivity openRefund() {
        MyBuyListActivity buy = openPurchases(launch());
        OrderFragment paidTab = (OrderFragment) buy.fragments.get(1);
        // The user has one paid order, so row 0 is it.
        paidTab.listView.performItemClick(row(paidTab.listView, 0), 0, 0);
        MyOrderDetailActivity detail = TestSupport.next(buy, MyOrderDetailActivity.class);
        // On a paid order's detail, btn_submit is the after-sales button.
        detail.findViewById(R.id.btn_submit).performClick();
        return TestSupport.next(detail, RequestRefundActivity.class);
    }

    // 申请退货退款：填原因、金额、说明，提交；后台记下退款，订单在退款中
    @Test
    public void requestRefund() throws Exception {
        signIn("0167");
        String no = paidOrder("1022", 2);
        RequestRefundActivity refund = openRefund();
        // The refund page receives the order number through the oNo extra.
        assertEquals(no, refund.getIntent().getStringExtra("oNo"));
        // refund_good picks return-and-refund, which the store records as r_type "1".
        refund.findViewById(R.id.refund_good).performClick();
        refund.reasonInput.setText("发错货了");
        refund.moneyInput.setText("256");
        refund.remarksInput.setText("颜色不对");
        refund.findViewById(R.id.btn_submit).performClick();
        waitFor(refund::isFinishing);
        assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());
        JsonObject row = Backend.store().getAsJsonArray("refunds").get(Backend.store().getAsJsonArray("refunds").size() - 1).getAsJsonObject();
        assertEquals(no, row.get("oNo").getAsString());
        assertEquals("1", row.get("r_type").getAsString());
        // 256 is entered and stored as "256.00", the full 2 × 128.
        assertEquals("256.00", row.get("r_amount").getAsString());
        assertEquals("退款中", orders().get(0).getAsJsonObject().get("o_stauts").getAsString());
    }

    // 退款的检查：原因、金额、说明都要填；金额超过订单时后台拒绝，提示申请失败
    @Test
    public void refundChecks() throws Exception {
        signIn("0267");
        paidOrder("1022", 1);
        RequestRefundActivity refund = openRefund();
        // Checks run in order: reason first, then amount and remarks together.
        refund.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写退款原因", ShadowToast.getTextOfLatestToast());
        refund.reasonInput.setText("不想要了");
        refund.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写退款金额和备注", ShadowToast.getTextOfLatestToast());
        // An amount without remarks still fails the same check.
        refund.moneyInput.setText("500");
        refund.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写退款金额和备注", ShadowToast.getTextOfLatestToast());
        refund.remarksInput.setText("未拆封");
        refund.findViewById(R.id.btn_submit).performClick();
        // 500 exceeds the ￥128 order, so the backend refuses it; the page stays open and the order
        // keeps its status.
        waitFor(() -> "申请失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refund.isFinishing());
        assertEquals("待发货", orders().get(0).getAsJsonObject().get("o_stauts").getAsString());
    }
}
