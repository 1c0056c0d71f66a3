/*
 * Shows the signed-in user's shopping cart as a list, lets the user pick rows, edit quantities and
 * delete rows, and passes the picked rows to the order screen. Quantity edits and deletions go to
 * the server, and each success triggers a full reload through loadCartList, which refills the
 * shared carts list in place. Selection lives in selectedItems, keyed by each row's index in carts
 * written as a string, so those keys must move whenever rows move, as deleteCartItem does after a
 * delete. refreshTotalPrice derives totalAmount from that map and decides whether the header view
 * is attached, which shifts the positions ListView reports to the row click handler.
 */
package com.nortero.beauty360.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.toolbox.JsonObjectRequest;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.greenrobot.eventbus.EventBus;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.nortero.beauty360.BrandDetailActivity;
import com.nortero.beauty360.BrandProductDetailActivity;
import com.nortero.beauty360.MaterialDetailActivity;
import com.nortero.beauty360.MentorDetailActivity;
import com.nortero.beauty360.OrderDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.base.BaseFragment;
import com.nortero.beauty360.event.MainEvent;
import com.nortero.beauty360.event.ShowCardWarnEvent;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.Cart;
import com.nortero.beauty360.value.OrderItem;
import com.nortero.beauty360.view.ConfirmDialog;
import com.nortero.beauty360.view.FrescoImageView;
import com.nortero.beauty360.view.WarnDialog;

import app.util.AppHelper;
import app.util.CartParamUtil;
import app.util.Logger;
import app.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.base.ContentView;

/**
 * Acts as both the pull-to-refresh listener and the unread-count listener; the refresh layout is
 * used for refresh only, since initView switches load-more off.
 */
@ContentView(contentViewId = R.layout.main_cart_fragment, isShowTitle = true, toolbarTitle = R.string.shop_cart)
public class Main_CartFragment extends BaseFragment implements CanRefreshLayout.OnRefreshListener, UnreadCountChangeListener {

    public CanRefreshLayout refreshLayout;
    public ListView listView = null;
    public RelativeLayout headView = null;

    public RequestQueue requestQueue;
    /**
     * Rows from the last successful load; CartAdapter holds this same instance, so it is cleared
     * and refilled rather than replaced.
     */
    public ArrayList<Cart> carts = new ArrayList<Cart>();
    /**
     * Selected rows keyed by their index in carts as a string, e.g. "0" or "3"; after a reload
     * each key that is still in range maps to the freshly parsed Cart at that index.
     */
    public HashMap<String, Cart> selectedItems = new HashMap<String, Cart>();
    /**
     * Sum of price times quantity over selectedItems as last computed by refreshTotalPrice;
     * checkout needs it above zero and asks for confirmation below 50.
     */
    public double totalAmount = 0;
    /**
     * Order lines rebuilt from selectedItems on each pay click and read by openOrderPage.
     */
    public JSONArray orderArray = new JSONArray();
    public CartAdapter cartAdapter;
    public TextView totalPriceView, redPointView;
    public CheckBox allCheckBox;
    /**
     * When true, the next successful load clears the selection and selects every row; set by
     * onActivityCreated and onRefresh, cleared once used.
     */
    public boolean firstLoad = true;
    public LinearLayout emptyLayout, payLayout;

    /**
     * Sent as start and end of the list request; every caller resets startIndex to 0 before
     * loading, so each load asks for entries 0 to 1000 in one request.
     */
    public int startIndex = 0, pageSize = 1000;

    /**
     * Wires views and listeners; the header view is inflated here but only attached to the list by
     * refreshTotalPrice. The EventBus registration made here is undone in onDestroy.
     */
    @Override
    public void initView() {
        trackPage("shoplist");
        requestQueue = VolleyHelper.getRequestQueue(getActivity());

        refreshLayout = (CanRefreshLayout) findView(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setLoadMoreEnabled(false);

        listView = (ListView) findView(R.id.can_content_view);
        redPointView = (TextView) findView(R.id.red_point);

        findView(R.id.btn_right).setOnClickListener(this);
        headView = (RelativeLayout) View.inflate(getActivity(), R.layout.main_cart_head_view, null);
        headView.setOnClickListener(this);

        // The back button shows only when the caller passed IS_SHOW_BACK_BTN as true; with no
        // arguments it stays hidden.
        if (getArguments() != null) {
            findView(R.id.btn_back).setVisibility(getArguments().getBoolean("IS_SHOW_BACK_BTN", false) ? View.VISIBLE : View.GONE);
        } else {
            findView(R.id.btn_back).setVisibility(View.GONE);
        }
        findView(R.id.btn_back).setOnClickListener(this);
        totalPriceView = (TextView) findView(R.id.tv_total);
        emptyLayout = (LinearLayout) findView(R.id.ll_show_null);
        payLayout = (LinearLayout) findView(R.id.ll_pay);
        allCheckBox = (CheckBox) findView(R.id.cb_cart_all);
        findView(R.id.btn_cart_pay).setOnClickListener(this);
        findView(R.id.btn_refresh).setOnClickListener(this);

        allCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the cart is empty the click changes nothing but the box's own check state.
                if (carts.size() > 0) {
                    if (allCheckBox.isChecked()) {
                        selectAllItems();
                    } else {
                        // Clearing here sets the total text and totalAmount directly instead of
                        // calling refreshTotalPrice, so the header view is left as it was and the
                        // text reads ￥0.0 rather than ￥0.00.
                        totalAmount = 0;
                        totalPriceView.setText("￥0.0");
                        selectedItems.clear();
                        cartAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views take the first list positions, so subtracting their count turns a
                // ListView position into a carts index; a tap on the single header gives -1 and is
                // ignored.
                position = position - listView.getHeaderViewsCount();
                if (position > carts.size() - 1 || position < 0) {
                    return;
                }
                // Tapping toggles the row in selectedItems; the change to totalAmount is then
                // overwritten by refreshTotalPrice, which recomputes the sum from the map.
                if (selectedItems.containsKey(position + "")) {
                    selectedItems.remove(position + "");
                    totalAmount -= Double.parseDouble(carts.get(position).getNum()) * Double.parseDouble(carts.get(position).getPrice());
                    refreshTotalPrice();
                    cartAdapter.notifyDataSetChanged();
                } else {
                    selectedItems.put(position + "", carts.get(position));
                    totalAmount += Double.parseDouble(carts.get(position).getNum()) * Double.parseDouble(carts.get(position).getPrice());
                    refreshTotalPrice();
                    cartAdapter.notifyDataSetChanged();
                }
                // The select-all box ends up checked only when every row is selected; e.g. 3 of 4
                // selected leaves it unchecked.
                allCheckBox.setChecked((selectedItems.size() < carts.size()) ? false : true);
            }
        });
        // Registers for unread-count changes and shows the current count at once, so the badge is
        // right before the first change arrives.
        AppHelper.registerUnreadListener(this);
        updateRedPoint(Unicorn.getUnreadCount());

        EventBus.getDefault().register(this);
    }

    /**
     * Reloads on each resume without touching firstLoad, so returning from another screen keeps
     * the current selection keys instead of reselecting everything.
     */
    @Override
    public void onResume() {
        super.onResume();
        showLoading(getString(R.string.loading));
        startIndex = 0;
        loadCartList();
    }

    /**
     * Marks the next load as a first load so the cart starts fully selected.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        firstLoad = true;
    }

    /**
     * Pull-to-refresh and the refresh button both come here and reset the selection: the following
     * load selects every row again.
     */
    @Override
    public void onRefresh() {
        firstLoad = true;
        startIndex = 0;
        loadCartList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again after being hidden and reloads with the selection
        // reset, showing the spinner first.
        if (!hidden) {
            showLoading(getString(R.string.loading));
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                onRefresh();
                break;
            case R.id.fare_top_layout:
                EventBus.getDefault().post(new MainEvent("RADIO_MAIN"));
                break;
            case R.id.btn_right:
                AppHelper.showContactServiceDialog(getActivity(), "来自购物车咨询");
                break;
            // Finishes the host activity with RESULT_OK for a caller that started it for a result.
            case R.id.btn_back:
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
            case R.id.btn_cart_pay:
                // Rebuilds the order from scratch on each click; lines follow the HashMap's
                // iteration order, not the list order. Integer.parseInt throws
                // NumberFormatException if a selected row's num is not an integer.
                orderArray = new JSONArray();
                final List<OrderItem> orderItems = new ArrayList<OrderItem>();
                for (String key : selectedItems.keySet()) {
                    JSONObject json = CartParamUtil.createOrderParam(selectedItems.get(key).getMs_id(), selectedItems.get(key).getCs_id(), Integer.parseInt(selectedItems.get(key).getNum()),
                            selectedItems.get(key).getPrice(), selectedItems.get(key).getCommon(), selectedItems.get(key).getType());
                    orderArray.put(json);
                    orderItems.add(new OrderItem(selectedItems.get(key).getCi_logo(), selectedItems.get(key).getCommon(), selectedItems.get(key).getNum(),
                            selectedItems.get(key).getPrice(), selectedItems.get(key).getCs_id(), selectedItems.get(key).getCs_name(), selectedItems.get(key).getType()));
                }
                // Item summaries go to the order page as a Gson JSON string alongside the order
                // lines in orderArray.
                final String itemListString = new Gson().toJson(orderItems);
                // totalAmount comes from the last refreshTotalPrice; zero or less only shows a
                // "please select items" toast. Below 50 the user must confirm in a dialog before
                // the order page opens; e.g. 30.00 asks, 50.00 goes straight through.
                if (totalAmount > 0) {
                    if (totalAmount < 50) {
                        ConfirmDialog dialog = new ConfirmDialog(getActivity(), new ConfirmDialog.OnConfirmListener() {

                            @Override
                            public void onConfirm() {
                                openOrderPage(itemListString);
                            }
                        });
                        dialog.show();
                    } else {
                        openOrderPage(itemListString);
                    }
                } else {
                    ToastUtil.show(getActivity(), "请选择商品");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread by EventBus while the fragment is registered; shows a notice
     * that payment was cancelled and the order moved to the unfinished orders under "Mine". The
     * confirm callback is empty, so the dialog only informs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCardWarnEvent(ShowCardWarnEvent warn){
        WarnDialog dialog = new WarnDialog(getActivity(), new WarnDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {

            }
        }, "付款取消，您的订单已被移到【我的】-未完成订单");
        dialog.show();
    }

    /**
     * Fetches the cart and rebuilds carts, the adapter's row state, the selection and the total.
     * Without a network it shows a toast and hides the spinner but leaves the refresh indicator
     * untouched and sends nothing.
     */
    public final void loadCartList() {
        if (!AppHelper.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getActivity(), getString(R.string.networkerror));
            hideLoading();
            return;
        }
        JSONObject param = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            param.put("userId", MyApplication.getCurrentUserId());
            param.put("start", startIndex);
            param.put("end", pageSize);
            content.put("MyshoListRequestv2Record", param);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/mhv2/myShopListv3", content, new Listener<JSONObject>() {
            // Scratch field reused while parsing; each iteration assigns a new Cart before adding
            // it, so rows do not share an object.
            public Cart cart;

            @Override
            public void onResponse(JSONObject response) {
                // The spinner and the pull-to-refresh indicator are both stopped before the code
                // is checked, so a load started either way ends its indicator.
                hideLoading();
                refreshLayout.refreshComplete();
                Logger.d("GETCART", response.toString());
                // Only code 0 counts as success; any other code leaves carts and the selection
                // untouched and shows the server's msg.
                if (response.optInt("code") == 0) {
                    // Cleared in place because the adapter holds this same list.
                    carts.clear();
                    JSONArray array = response.optJSONArray("data");
                    try {
                        // A JSONException partway through keeps the rows parsed before it.
                        for (int i = 0; i < array.length(); i++) {
                            cart = new Cart();
                            JSONObject object = (JSONObject) array.get(i);
                            cart.setCi_logo(object.optString("ci_logo"));
                            cart.setNum(object.optString("num"));
                            cart.setPrice(object.optString("price"));
                            cart.setMs_id(object.optString("ms_id"));
                            cart.setCs_name(object.optString("cs_name"));
                            cart.setCs_favorable_time(object.optString("cs_favorable_time"));
                            cart.setCs_id(object.optString("cs_id"));
                            Logger.d(object.optString("cs_common"));
                            // cs_common is kept twice: as readable spec text for the row display
                            // and raw for the order line built at checkout.
                            cart.setCs_common(parseSpecs(object.optString("cs_common")));
                            cart.setCommon(object.optString("cs_common"));
                            cart.setType(object.optInt("type"));
                            carts.add(cart);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty cart swaps the pay bar for the empty-state layout.
                    if (carts.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        payLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        payLayout.setVisibility(View.VISIBLE);
                    }

                    // The adapter is created once; later loads reuse it and reset every row to
                    // view mode, so no row stays in edit mode after a reload.
                    if (cartAdapter == null) {
                        cartAdapter = new CartAdapter(getActivity(), carts);
                        listView.setAdapter(cartAdapter);
                    } else {
                        cartAdapter.initVisibilityMaps();
                        cartAdapter.notifyDataSetChanged();
                    }
                    // A first load replaces any selection with all rows, e.g. 4 rows give keys 0
                    // to 3, and checks the select-all box.
                    if (firstLoad) {
                        firstLoad = false;
                        selectedItems.clear();
                        selectAllItems();
                        allCheckBox.setChecked(true);
                    }
                    // Rebinds each selected index still inside the new list to the freshly parsed
                    // Cart, so the total uses reloaded values; e.g. after a selected row's
                    // quantity changes from 2 to 3, its key now maps to a Cart with num 3.
                    if (carts != null) {
                        for (int i = 0; i < carts.size(); i++) {
                            if (selectedItems.containsKey(i + "")) {
                                selectedItems.put(i + "", carts.get(i));
                            }
                        }
                    }
                    // Recomputes the total and the header on every successful load, since prices
                    // or quantities may have changed.
                    refreshTotalPrice();
                } else {
                    ToastUtil.show(getActivity(), response.optString("msg"));
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure both indicators stop and the previous list stays on screen.
                refreshLayout.refreshComplete();
                ToastUtil.show(getActivity(), R.string.networkerror);
                hideLoading();
            }
        });

        requestQueue.add(jsonRequest);
    }

    /**
     * Puts every index into selectedItems and recomputes the total; cartAdapter must already
     * exist, which holds once a load has succeeded.
     */
    public final void selectAllItems() {
        totalAmount = 0;
        for (int i = 0; i < carts.size(); i++) {
            selectedItems.put(i + "", carts.get(i));
        }
        cartAdapter.notifyDataSetChanged();
        refreshTotalPrice();
    }

    /**
     * Sends a new quantity for one row and, on success, reloads without resetting firstLoad, so
     * the row keeps its selected state and the total picks up the new quantity.
     */
    public final void updateCartItem(String csId, String number, String msId, String price, int type) {
        showLoading(getString(R.string.loading));
        JSONObject param = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            param.put("userId", MyApplication.getCurrentUserId());
            param.put("ms_id", msId);
            param.put("cs_id", csId);
            param.put("num", number);
            param.put("price", price);
            param.put("type", type);
            content.put("UpdateMyShopRequestv2Rcord", param);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/mhv2/updateMyShopv3", content, new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                Logger.d("UPDATE_CART_NUM", response.toString());
                if (response.optInt("code") == 0) {
                    startIndex = 0;
                    loadCartList();
                } else {
                    ToastUtil.show(getActivity(), response.optString("msg"));
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner stops and the list is not reloaded.
                ToastUtil.show(getActivity(), R.string.networkerror);
                hideLoading();
            }
        });

        requestQueue.add(jsonRequest);
    }

    /**
     * position is the row's index in carts when its delete button was bound; it is used to re-key
     * the selection once the server confirms the delete.
     */
    public final void deleteCartItem(final int position, String msId) {
        showLoading(getString(R.string.loading));
        JSONObject param = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            param.put("userId", MyApplication.getCurrentUserId());
            param.put("ms_id", msId);
            content.put("DeleteMyShopRequestRecord", param);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/mhv2/deleteMyshop", content, new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                Logger.d("DELCART", response.toString());
                // With a non-zero code nothing changes and no message is shown; the spinner was
                // already hidden above.
                if (response.optInt("code") == 0) {
                    if (selectedItems.containsKey(position + "")) {
                        selectedItems.remove(position + "");
                    }

                    // Shift the selection keys after the removed position down by one
                    Iterator<String> iterator = selectedItems.keySet().iterator();
                    // Rows after the removed one move up in the reloaded list, so their keys move
                    // down with them; e.g. selected {0, 2, 3} with row 2 deleted becomes {0, 2},
                    // where the new 2 holds the former row 3. The values stay the old Cart objects
                    // until loadCartList rebinds them.
                    HashMap<String, Cart> tempMap = new HashMap<String, Cart>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Cart value = selectedItems.get(key);
                        if (Integer.parseInt(key) > position) {
                            tempMap.put((Integer.parseInt(key) - 1) + "", value);
                        }
                        if (Integer.parseInt(key) < position) {
                            tempMap.put(key, value);
                        }
                    }
                    // The map is rebuilt through a copy because keys cannot be renamed while
                    // iterating its key set.
                    selectedItems.clear();
                    selectedItems.putAll(tempMap);

                    startIndex = 0;
                    loadCartList();
                    // Notifies MainEvent subscribers with changeCartNum after the reload has been
                    // queued.
                    EventBus.getDefault().post(new MainEvent("changeCartNum"));
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(getActivity(), R.string.networkerror);
                hideLoading();
            }
        });

        requestQueue.add(jsonRequest);
    }

    /**
     * Derives totalAmount from selectedItems alone, so earlier changes to it are overwritten. Each
     * row adds price times quantity, e.g. 2 × 19.90 plus 1 × 5.00 gives 44.80, shown as ￥44.80;
     * Double.parseDouble throws on a non-numeric price or num.
     */
    public final void refreshTotalPrice() {
        totalAmount = 0;
        if (selectedItems.size() > 0) {
            double total = 0;
            for (String key : selectedItems.keySet()) {
                Cart item = selectedItems.get(key);
                total += Double.parseDouble(item.getPrice()) * Double.parseDouble(item.getNum());
            }
            totalPriceView.setText("￥" + formatPrice(total));
            totalAmount = total;
        } else {
            // With nothing selected the text is ￥0.00 and totalAmount stays 0, which also attaches
            // the header below.
            totalPriceView.setText("￥0.00");
        }
        // Show the head view while the selected total is below 50
        if (totalAmount < 50) {
            // Removing first keeps the header from being added twice; while it is attached, row
            // click positions are shifted by one, which the item click handler subtracts.
            listView.removeHeaderView(headView);
            listView.addHeaderView(headView);
        } else {
            listView.removeHeaderView(headView);
        }
    }

    /**
     * The #.00 pattern prints no digit before the point for values under 1, so a leading zero is
     * added: 0.5 gives .50 then 0.50, 0 gives 0.00, 12.3 gives 12.30. DecimalFormat rounds
     * half-even to two places.
     */
    public String formatPrice(final double total) {
        final DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String price = decimalFormat.format(total);
        if (total < 1) {
            price = "0" + price;
        }
        return price;
    }

    /**
     * Turns the cs_common JSON into the names of its colour, shape, size and type entries, in that
     * order, joined by 、; e.g. {"colour":{"name":"Red"},"size":{"name":"M"}} gives Red、M. Null or
     * empty input gives an empty string.
     */
    public final String parseSpecs(String typeJson) {
        StringBuffer str = new StringBuffer();
        if (!TextUtils.isEmpty(typeJson)) {
            try {
                JSONObject object = new JSONObject(typeJson);
                if (object.has("colour")) {
                    str.append(object.getJSONObject("colour").getString("name") + "、");
                }
                if (object.has("shape")) {
                    str.append(object.getJSONObject("shape").getString("name") + "、");
                }
                if (object.has("size")) {
                    str.append(object.getJSONObject("size").getString("name") + "、");
                }
                if (object.has("type")) {
                    str.append(object.getJSONObject("type").getString("name") + "、");
                }
                // Drops the separator left after the last name.
                if (!TextUtils.isEmpty(str.toString())) {
                    str = str.deleteCharAt(str.length() - 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return str.toString();
    }

    /**
     * Renders each Cart row and keeps per-row edit mode in four position-keyed maps, because a
     * recycled row view would otherwise show another row's edit state. It reads and writes the
     * fragment's selectedItems directly and calls back into the fragment for update, delete and
     * detail actions.
     */
    public class CartAdapter extends BaseAdapter {

        public Context context;
        /**
         * The fragment's own carts list, so reloaded rows show after notifyDataSetChanged.
         */
        public ArrayList<Cart> carts;
        public HashMap<Integer, Integer> lay2Visibility;
        public HashMap<Integer, Integer> okVisibility;
        public HashMap<Integer, Integer> lay1Visibility;
        public HashMap<Integer, Integer> editVisibility;

        public CartAdapter(Context context, ArrayList<Cart> carts) {
            this.context = context;
            this.carts = carts;
            this.lay2Visibility = new HashMap<Integer, Integer>();
            this.lay1Visibility = new HashMap<Integer, Integer>();
            this.okVisibility = new HashMap<Integer, Integer>();
            this.editVisibility = new HashMap<Integer, Integer>();
            initVisibilityMaps();
        }

        @Override
        public int getCount() {
            return carts == null ? 0 : carts.size();
        }

        /**
         * Rows are reached through carts by position, so no item or id is offered.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses the view holder stored in the tag; each call rebinds text, listeners, check state
         * and edit visibility for this position, because a recycled view still shows its previous
         * row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CartViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_cart_item, null);
                vh = new CartViewHolder();
                vh.nameView = (TextView) convertView.findViewById(R.id.tv_cart_name);
                vh.typeView = (TextView) convertView.findViewById(R.id.tv_type);
                vh.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                vh.countView = (TextView) convertView.findViewById(R.id.tv_count);
                vh.countView2 = (TextView) convertView.findViewById(R.id.tv_count2);
                vh.iconView = (FrescoImageView) convertView.findViewById(R.id.iv_cart_icon);
                vh.addButton = (TextView) convertView.findViewById(R.id.btn_add);
                vh.downButton = (TextView) convertView.findViewById(R.id.btn_down);
                vh.deleteButton = (TextView) convertView.findViewById(R.id.btn_del);
                vh.okButton = (TextView) convertView.findViewById(R.id.btn_ok);
                vh.editButton = (TextView) convertView.findViewById(R.id.btn_edit);
                vh.checkBox = (CheckBox) convertView.findViewById(R.id.cb_cart_item);
                vh.lay1Layout = (LinearLayout) convertView.findViewById(R.id.ll_lay1);
                vh.lay2Layout = (RelativeLayout) convertView.findViewById(R.id.ll_lay2);
                convertView.setTag(vh);
            } else {
                vh = (CartViewHolder) convertView.getTag();
            }
            vh.nameView.setText(carts.get(position).getCs_name());
            vh.priceView.setText("￥" + carts.get(position).getPrice());
            // The spec line is hidden when parseSpecs produced no text, and otherwise prefixed
            // with "selection:".
            if (TextUtils.isEmpty(carts.get(position).getCs_common())) {
                vh.typeView.setVisibility(View.GONE);
            } else {
                vh.typeView.setVisibility(View.VISIBLE);
                vh.typeView.setText("选择：" + carts.get(position).getCs_common());
            }
            // Giving the edit area a click listener makes it clickable, so taps inside it are
            // handled there and do not reach the row's item click, which would toggle selection.
            vh.lay2Layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Consumes clicks on the edit area
                }
            });
            // Both counters are reset from the saved quantity on each bind, so an unsaved +/-
            // change is lost when the row is rebound.
            vh.countView.setText(carts.get(position).getNum());
            vh.countView2.setText(carts.get(position).getNum());
            vh.iconView.setImageURI(carts.get(position).getCi_logo());

            // Final copy so the click listeners can reach this row's holder.
            final CartViewHolder holder = vh;
            vh.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Changes only the on-screen counter; nothing is saved until the ok button
                    // sends it.
                    int num = Integer.parseInt(holder.countView.getText().toString());
                    num++;
                    holder.countView.setText(num + "");
                }
            });
            vh.downButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int num = Integer.parseInt(holder.countView.getText().toString());
                    // The counter does not go below 1.
                    if (num == 1) {
                        return;
                    }
                    num--;
                    holder.countView.setText(num + "");
                }
            });
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the bound position so deleteCartItem can re-key the selection.
                    deleteCartItem(position, carts.get(position).getMs_id());
                }
            });
            vh.editButton.setOnClickListener(new View.OnClickListener() {

                // Entering edit mode also selects the row and recomputes the total; the maps
                // record the state so notifyDataSetChanged, called last, redraws this row in edit
                // mode rather than resetting it.
                @Override
                public void onClick(View v) {
                    holder.lay1Layout.setVisibility(View.INVISIBLE);
                    holder.lay2Layout.setVisibility(View.VISIBLE);
                    holder.editButton.setVisibility(View.INVISIBLE);
                    holder.okButton.setVisibility(View.VISIBLE);
                    lay2Visibility.put(position, View.VISIBLE);
                    lay1Visibility.put(position, View.INVISIBLE);
                    okVisibility.put(position, View.VISIBLE);
                    editVisibility.put(position, View.INVISIBLE);
                    selectedItems.put(position + "", carts.get(position));
                    refreshTotalPrice();
                    cartAdapter.notifyDataSetChanged();
                }
            });
            vh.okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.lay2Layout.setVisibility(View.INVISIBLE);
                    holder.lay1Layout.setVisibility(View.VISIBLE);
                    holder.editButton.setVisibility(View.VISIBLE);
                    holder.okButton.setVisibility(View.INVISIBLE);
                    lay2Visibility.put(position, View.INVISIBLE);
                    lay1Visibility.put(position, View.VISIBLE);
                    okVisibility.put(position, View.INVISIBLE);
                    editVisibility.put(position, View.VISIBLE);
                    // Sends the counter's current text as the new quantity together with the row's
                    // stored price and type; success reloads the whole list.
                    updateCartItem(carts.get(position).getCs_id(), holder.countView.getText().toString(), carts.get(position).getMs_id(), carts.get(position).getPrice(), carts.get(position).getType());
                }
            });
            vh.nameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openItemDetail(carts.get(position).getType(), carts.get(position).getCs_id(), carts.get(position).getCi_logo());
                }
            });
            vh.iconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openItemDetail(carts.get(position).getType(), carts.get(position).getCs_id(), carts.get(position).getCi_logo());
                }
            });

            // The row checkbox only mirrors selectedItems; selection changes through row taps, the
            // edit button and select-all.
            vh.checkBox.setChecked(selectedItems.containsKey(position + ""));
            // Each map needs an entry for this position, because get returns null otherwise and
            // unboxing it for setVisibility would throw; initVisibilityMaps fills indexes 0 to
            // size-1 after each load.
            vh.lay2Layout.setVisibility(lay2VisibilityMap().get(position));
            vh.lay1Layout.setVisibility(lay1VisibilityMap().get(position));
            vh.okButton.setVisibility(okVisibilityMap().get(position));
            vh.editButton.setVisibility(editVisibilityMap().get(position));
            return convertView;
        }

        public HashMap<Integer, Integer> lay2VisibilityMap() {
            return lay2Visibility;
        }

        public HashMap<Integer, Integer> lay1VisibilityMap() {
            return lay1Visibility;
        }

        public HashMap<Integer, Integer> okVisibilityMap() {
            return okVisibility;
        }

        public HashMap<Integer, Integer> editVisibilityMap() {
            return editVisibility;
        }

        /**
         * Puts every current row in view mode: edit area and ok button invisible, read-only area
         * and edit button visible. Keys beyond the current size stay in the maps, but getCount
         * keeps them from being read.
         */
        public final void initVisibilityMaps() {
            for (int i = 0; i < carts.size(); i++) {
                lay2VisibilityMap().put(i, View.INVISIBLE);
            }

            for (int i = 0; i < carts.size(); i++) {
                lay1VisibilityMap().put(i, View.VISIBLE);
            }

            for (int i = 0; i < carts.size(); i++) {
                okVisibilityMap().put(i, View.INVISIBLE);
            }

            for (int i = 0; i < carts.size(); i++) {
                editVisibilityMap().put(i, View.VISIBLE);
            }
        }

        public class CartViewHolder {
            public TextView nameView, priceView, countView, countView2, addButton, downButton, deleteButton, typeView, okButton, editButton;
            public LinearLayout lay1Layout;
            public RelativeLayout lay2Layout;
            public CheckBox checkBox;
            public FrescoImageView iconView;
        }
    }

    /**
     * Relies on orderArray having just been rebuilt by the pay click; the total is sent as
     * formatted text, e.g. 44.8 as 44.80, and projectName is empty.
     */
    public final void openOrderPage(String itemListString) {
        trackEvent("click", "shoplist_confirm_click", "结算");
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        intent.putExtra("total", formatPrice(totalAmount));
        intent.putExtra("orderList", orderArray.toString());
        intent.putExtra("orderItems", itemListString);
        intent.putExtra("projectName", "");
        startActivity(intent);
    }

    /**
     * Shows the count on the badge when positive; zero or a negative count hides it.
     */
    public final void updateRedPoint(int count) {
        if (count > 0) {
            redPointView.setVisibility(View.VISIBLE);
            redPointView.setText(String.valueOf(count));
        } else {
            redPointView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnreadCountChange(int count) {
        updateRedPoint(count);
    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus registration made in initView, so showCardWarnEvent stops receiving
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Picks the detail screen by type: 0 opens MaterialDetailActivity, 1 MentorDetailActivity, 2
     * BrandDetailActivity, 3 BrandProductDetailActivity; any other type opens nothing. Types 1 and
     * 2 parse csId with Integer.parseInt, which throws NumberFormatException if it is not numeric.
     * The screen starts for a result under request code 10000.
     */
    public final void openItemDetail(int type, String csId, String iconUrl) {
        Intent intent = null;
        switch (type) {
            case 0:
                intent = new Intent(getActivity(), MaterialDetailActivity.class);
                intent.putExtra("c_id", csId);
                intent.putExtra("ci_logo", iconUrl);
                // frompage tells the material screen it was opened from the shopping cart.
                intent.putExtra("frompage", "购物车");
                break;
            case 1:
                intent = new Intent(getActivity(), MentorDetailActivity.class);
                intent.putExtra("mentorsId", Integer.parseInt(csId));
                break;
            case 2:
                intent = new Intent(getActivity(), BrandDetailActivity.class);
                intent.putExtra("brand", Integer.parseInt(csId));
                break;
            case 3:
                intent = new Intent(getActivity(), BrandProductDetailActivity.class);
                intent.putExtra("c_id", csId);
                break;
        }

        if (intent != null) {
            startActivityForResult(intent, 10000);
        }
    }

}
