/*
 * Shows the signed-in user's orders in two tabbed lists, finished and unfinished, each fetched
 * page by page from a server with Volley POST requests. initView binds the views and tab
 * listeners, and onActivityCreated creates the loading dialog and calls refresh, which requests
 * both lists. Each response either replaces or appends to the matching backing list, rebuilds that
 * list's adapter, toggles its empty view and reports whether more pages exist to the optional host
 * listener. Row buttons confirm and then cancel or delete an order, and on success only the
 * affected list is reloaded from offset 0. Every request shares one LoadingDialog and one
 * RequestQueue.
 */
package com.nortero.beauty360.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;

import app.util.LoadingDialog;
import app.util.Logger;
import app.util.OrderActions;
import app.util.ToastUtil;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.greenrobot.eventbus.EventBus;

import com.nortero.beauty360.MyOrderDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.WebPageActivity;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.base.BaseFragment;
import com.nortero.beauty360.event.MainEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.Order;
import com.nortero.beauty360.view.ConfirmDialog;
import com.nortero.beauty360.view.FrescoImageView;
import com.nortero.beauty360.view.MyListView;

import app.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.base.ContentView;

/**
 * The layout is supplied through the ContentView annotation, and the views are looked up in
 * initView with findView.
 */
@ContentView(contentViewId = R.layout.my_order_activity)
public class MyOrderFragment extends BaseFragment {

    /**
     * Tab index 0 is finished orders and index 1 is unfinished, matching the TabClickListener
     * positions. The server type codes are the reverse: type 1 is finished and type 0 is
     * unfinished.
     */
    public TextView tabFinished;
    public TextView tabUnfinished;

    /**
     * Only the selected tab's underline is visible. INVISIBLE keeps the other underline's space so
     * the tab row does not shift.
     */
    public View lineFinished;
    public View lineUnfinished;

    /**
     * The unselected page is GONE, so only one list takes up layout space at a time.
     */
    public FrameLayout pageFinished;
    public FrameLayout pageUnfinished;

    public MyListView listFinished;
    public MyListView listUnfinished;

    /**
     * Set at the end of initView. It is also handed to OrderActions.pay, so rows and the fragment
     * share one queue.
     */
    public RequestQueue requestQueue;

    /**
     * Each placeholder is shown when its accumulated order list is empty after a successful load.
     */
    public LinearLayout emptyFinished;
    public LinearLayout emptyUnfinished;

    public RelativeLayout tabLayout;

    /**
     * currentTab tracks the last switchTab position. tabWidth stays 0 until the first switchTab
     * reads the measured width of the first tab.
     */
    public int currentTab = 0;
    public int tabWidth = 0;

    /**
     * Each adapter keeps a reference to this same ArrayList, and row clicks index into it by
     * position. Clearing or appending here therefore changes what the rows show once a new adapter
     * is set.
     */
    public ArrayList<Order> finishedOrders = new ArrayList<Order>();
    public ArrayList<Order> unfinishedOrders = new ArrayList<Order>();

    /**
     * Both "more" links post the same "RADIO_MAIN" MainEvent instead of loading another page.
     */
    public TextView moreFinished;
    public TextView moreUnfinished;

    /**
     * The host side of this contract receives the has-more state for the list that was just loaded
     * or selected, and is told to end its own loading indicator after each order-list response.
     */
    public interface OrderFragmentListener {

        void setHasMore(boolean hasMore);

        void dismissLoading();
    }

    public OrderFragmentListener listener = null;

    /**
     * Both flags start true. A flag only becomes false when a load returns a page with zero
     * orders, and it becomes true again on any non-empty page.
     */
    public boolean hasMoreFinished = true;
    public boolean hasMoreUnfinished = true;

    // while 0, a loaded page replaces the current list instead of being appended
    public int listOffsetReset = 0;
    /**
     * These offsets are sent as "start". refresh, cancelOrder and deleteOrder set them back to 0.
     * pageSize is sent as "end" on every request.
     */
    public int finishedOffset = 0;
    public int unfinishedOffset = 0;
    public int pageSize = 20;
    /**
     * Created in onActivityCreated. refresh, cancelOrder, deleteOrder and every response handler
     * call it without a null check, so they must run after that point.
     */
    public LoadingDialog progressDialog = null;


    /**
     * Lines and pages are looked up before initTabs installs the click listeners, because those
     * listeners call switchTab, which touches all of these views.
     */
    @Override
    public void initView() {
        initLines();
        initViews();
        initTabs();
        requestQueue = VolleyHelper.getRequestQueue(getActivity());
    }

    /**
     * Each tab gets its own listener carrying a fixed index, so one onClick path serves both tabs.
     */
    public final void initTabs() {
        tabFinished = (TextView) findView(R.id.text1);
        tabUnfinished = (TextView) findView(R.id.text2);
        tabFinished.setOnClickListener(new TabClickListener(0));
        tabUnfinished.setOnClickListener(new TabClickListener(1));

    }

    /**
     * line1 belongs to the finished tab and line2 to the unfinished tab, matching the branches in
     * switchTab.
     */
    public final void initLines() {
        lineFinished = findView(R.id.line1);
        lineUnfinished = findView(R.id.line2);
    }

    /**
     * Items ending in 2 belong to the unfinished tab, and the rest belong to the finished tab.
     */
    public final void initViews() {
        pageFinished = (FrameLayout) findView(R.id.page1);
        pageUnfinished = (FrameLayout) findView(R.id.page2);
        listFinished = (MyListView) findView(R.id.mylistview);
        listUnfinished = (MyListView) findView(R.id.mylistview2);

        emptyFinished = (LinearLayout) findView(R.id.iv_no_order);
        emptyUnfinished = (LinearLayout) findView(R.id.iv_no_order2);
        moreFinished = (TextView) findView(R.id.view_more);
        moreUnfinished = (TextView) findView(R.id.view_more2);


        moreFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the fragment is detached, getActivity is null and nothing is posted.
                if(getActivity() != null){
                    EventBus.getDefault().post(new MainEvent("RADIO_MAIN"));
                }
            }
        });

        moreUnfinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    EventBus.getDefault().post(new MainEvent("RADIO_MAIN"));
                }
            }
        });

        tabLayout = (RelativeLayout) findView(R.id.tab_layout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog must exist before refresh, because refresh immediately calls isShowing on it.
        progressDialog = new LoadingDialog(getActivity());

        refresh();
    }

    /**
     * Besides switching visibility, this tells the host whether the newly visible list can page
     * further. For example, switchTab(1) with hasMoreUnfinished false calls setHasMore(false),
     * whatever the finished list's state is.
     */
    public void switchTab(int position) {
        if (tabWidth == 0) {
            tabWidth = tabFinished.getWidth();
        }

        currentTab = position;
        updateTabColors(currentTab);

        if (position == 0) {
            lineFinished.setVisibility(View.VISIBLE);

            lineUnfinished.setVisibility(View.INVISIBLE);

            pageFinished.setVisibility(View.VISIBLE);
            pageUnfinished.setVisibility(View.GONE);

            if (listener != null) {
                listener.setHasMore(hasMoreFinished);
            }
        } else {
            lineFinished.setVisibility(View.INVISIBLE);

            lineUnfinished.setVisibility(View.VISIBLE);

            pageFinished.setVisibility(View.GONE);
            pageUnfinished.setVisibility(View.VISIBLE);

            if (listener != null) {
                listener.setHasMore(hasMoreUnfinished);
            }
        }
    }

    /**
     * The selected tab takes its color from a resource, and the other tab gets a fixed ARGB
     * constant.
     */
    public final void updateTabColors(int position) {
        if (position == 0) {
            tabFinished.setTextColor(getResources().getColor(R.color.main_tab_pre_text));
            tabUnfinished.setTextColor(0xff969696);
        } else {
            tabUnfinished.setTextColor(getResources().getColor(R.color.main_tab_pre_text));
            tabFinished.setTextColor(0xff969696);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Shows the dialog only if it is not already up, then starts both list requests at once. Both
     * responses call dismiss on the same dialog, so the first response to arrive hides it.
     */
    public void refresh() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        finishedOffset = 0;
        unfinishedOffset = 0;

        // Type 1 requests the finished list and type 0 the unfinished list, both from offset 0.
        loadOrders(1, 0);
        loadOrders(0, unfinishedOffset);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OrderFragmentListener) {
            listener = (OrderFragmentListener) context;
        }
    }

    /**
     * Builds the body {"AllOrderRequestv2Record": {userId, type, start, end}} and queues it. For
     * example, loadOrders(1, 0) sends type 1, start 0 and end 20. A JSONException is only printed,
     * so the request is still sent with whatever fields were set.
     */
    public void loadOrders(final int type, final int start) {
        JSONObject jobj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            jobj.put("userId", MyApplication.getCurrentUserId());
            jobj.put("type", type);
            jobj.put("start", start);
            jobj.put("end", pageSize);
            obj.put("AllOrderRequestv2Record", jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d(obj.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/ws/v2/allorderv3", obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt returns 0 when "code" is absent, so a response without a code
                        // takes the success branch.
                        int code = response.optInt("code");

                        // The host's loading indicator ends on every response, before the code is
                        // checked.
                        if (listener != null) {
                            listener.dismissLoading();
                        }

                        if (code == 0) {
                            if (type == 1) {
                                if (listOffsetReset == 0) {
                                    finishedOrders.clear();
                                }
                                // The finished list parses with an explicit element type from
                                // TypeToken.getType().
                                ArrayList<Order> list = JsonUtil.parseList(response.optJSONArray("data").toString(),
                                        new TypeToken<ArrayList<Order>>() {
                                        }.getType());
                                finishedOrders.addAll(list);
                                // A fresh adapter is set on every response over the whole
                                // accumulated list. The click listener is also reattached, and it
                                // sends the order at the clicked position with flag 0 to the
                                // detail screen.
                                listFinished.setAdapter(new FinishedOrderAdapter(getActivity(), finishedOrders));
                                listFinished.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
                                        intent.putExtra("order", finishedOrders.get(position));
                                        intent.putExtra("flag", 0);
                                        startActivity(intent);
                                    }
                                });

                                // The placeholder depends on the accumulated list, not on the page
                                // just received, so an empty later page keeps the earlier rows
                                // visible.
                                if (finishedOrders.size() == 0) {
                                    emptyFinished.setVisibility(View.VISIBLE);
                                } else {
                                    emptyFinished.setVisibility(View.GONE);
                                }

                                // Only a page with zero orders ends paging. A page of 5 when
                                // pageSize is 20 still leaves hasMoreFinished true. The "no more"
                                // toast is skipped when the whole list is empty, because the
                                // placeholder already covers that case.
                                if (list.size() == 0) {
                                    hasMoreFinished = false;
                                    if (finishedOrders.size() > 0) {
                                        showToast(R.string.no_more_order);
                                    }
                                } else {
                                    hasMoreFinished = true;
                                }
                                // The flag for this list is sent to the host whichever tab is
                                // currently selected.
                                if (listener != null) {
                                    listener.setHasMore(hasMoreFinished);
                                }
                            } else {
                                if (listOffsetReset == 0) {
                                    unfinishedOrders.clear();
                                }
                                ArrayList<Order> list = JsonUtil.parseList(response.optJSONArray("data").toString(),
                                        new TypeToken<ArrayList<Order>>() {
                                        });
                                unfinishedOrders.addAll(list);
                                listUnfinished.setAdapter(new UnfinishedOrderAdapter(getActivity(), unfinishedOrders));
                                // These rows open the same detail screen as finished rows but with
                                // flag 1.
                                listUnfinished.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
                                        intent.putExtra("order", unfinishedOrders.get(position));
                                        intent.putExtra("flag", 1);
                                        startActivity(intent);
                                    }
                                });

                                if (unfinishedOrders.size() == 0) {
                                    emptyUnfinished.setVisibility(View.VISIBLE);
                                } else {
                                    emptyUnfinished.setVisibility(View.GONE);
                                }

                                if (list.size() == 0) {
                                    hasMoreUnfinished = false;
                                    if (unfinishedOrders.size() > 0) {
                                        showToast(R.string.no_more_order);
                                    }
                                } else {
                                    hasMoreUnfinished = true;
                                }
                                if (listener != null) {
                                    listener.setHasMore(hasMoreUnfinished);
                                }
                            }

                        } else {
                            // On a non-zero code, the server's "msg" is shown, and both lists and
                            // flags stay as they were.
                            ToastUtil.show(getActivity(), response.optString("msg"));
                        }
                        // Runs after both the success branch and the message branch, so the dialog
                        // is not left up by a failed code.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse failure, both loading indicators are closed silently and
                // the lists keep their current contents.
                if (listener != null) {
                    listener.dismissLoading();
                }
                progressDialog.dismiss();
            }
        });
        // Volley delivers the callbacks above on the main thread, which is why they can update
        // views directly.
        requestQueue.add(request);
    }

    /**
     * 完成订单
     */
    public class FinishedOrderAdapter extends BaseAdapter {
        /**
         * orders is the fragment's finishedOrders list itself, not a copy, so rows always read its
         * current contents.
         */
        public Context context;
        public ArrayList<Order> orders;

        public FinishedOrderAdapter(Context context, ArrayList<Order> orders) {
            this.context = context;
            this.orders = orders;
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows instead of throwing.
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            // Items have no object or id here. Clicks are resolved by position against the
            // fragment's lists instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FinishedViewHolder holder = null;
            // A new row inflates the layout and caches its child views in a holder stored as the
            // tag. A recycled row reuses the holder, so every field set below is overwritten on
            // each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_finish_order_item, null);
                holder = new FinishedViewHolder();
                holder.orderIcon = convertView.findViewById(R.id.iv_icon);
                holder.orderTime = convertView.findViewById(R.id.tv_o_time);
                holder.orderTotal = convertView.findViewById(R.id.tv_o_total);
                holder.logisticsButton = convertView.findViewById(R.id.look_logistics);
                holder.orderNumber = convertView.findViewById(R.id.order_number);
                holder.deleteButton = convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (FinishedViewHolder) convertView.getTag();
            }
            // Rows without a tracking URL hide the logistics button but keep its space.
            if (TextUtils.isEmpty(orders.get(position).getTrackingUrl())) {
                holder.logisticsButton.setVisibility(View.INVISIBLE);
            } else {
                holder.logisticsButton.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind because it captures position. A recycled row
            // would otherwise act on the order it showed before.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ConfirmDialog(getActivity(), new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Deletion runs only after the user confirms in the dialog, and it
                            // uses the order number as the key.
                            deleteOrder(orders.get(position).getO_no());
                        }
                    }, "确定要删除这个订单吗？").show();
                }
            });
            // The icon comes from the first product's logo and is only set when the order has at
            // least one product.
            if (orders.get(position).getPdlist() != null && orders.get(position).getPdlist().size() > 0) {
                holder.orderIcon.setImageURI(orders.get(position).getPdlist().get(0).getCi_logo());
            }
            holder.orderTime.setText(orders.get(position).getO_createtime());
            // The total is shown with a currency sign in front of it.
            holder.orderTotal.setText("￥" + orders.get(position).getO_total());
            if (!TextUtils.isEmpty(orders.get(position).getO_no())) {
                // Every "#" in the order_number template is replaced with this order's number. The
                // line is hidden when the order has no number.
                holder.orderNumber.setText(getString(R.string.order_number).replace("#", orders.get(position).getO_no()));
                holder.orderNumber.setVisibility(View.VISIBLE);
            } else {
                holder.orderNumber.setVisibility(View.GONE);
            }
            holder.logisticsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler checks the URL again because an INVISIBLE button is still
                    // part of the recycled row.
                    if(TextUtils.isEmpty(orders.get(position).getTrackingUrl())){
                        return ;
                    }
                    Intent intent = new Intent(getActivity(), WebPageActivity.class);
                    intent.putExtra("url", orders.get(position).getTrackingUrl());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so a recycled row skips repeated findViewById calls.
         */
        public class FinishedViewHolder {
            public FrescoImageView orderIcon;
            public TextView orderTime;
            public TextView orderTotal;
            public TextView orderNumber;
            public TextView logisticsButton;
            public TextView deleteButton;
        }
    }


    /**
     * 未完成订单
     */
    public class UnfinishedOrderAdapter extends BaseAdapter {
        /**
         * orders is the fragment's unfinishedOrders list, shared the same way as in the finished
         * adapter.
         */
        public Context context;
        public ArrayList<Order> orders;

        public UnfinishedOrderAdapter(Context context, ArrayList<Order> orders) {
            this.context = context;
            this.orders = orders;
        }

        @Override
        public int getCount() {
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UnfinishedViewHolder holder = null;
            if (convertView == null) {
                // Uses its own row layout, which has pay and cancel buttons instead of logistics
                // and delete buttons.
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_unfinish_order_item, null);
                holder = new UnfinishedViewHolder();
                holder.orderIcon = convertView.findViewById(R.id.iv_icon);
                holder.orderTime = convertView.findViewById(R.id.tv_o_time);
                holder.orderTotal = convertView.findViewById(R.id.tv_o_total);
                holder.orderNumber = convertView.findViewById(R.id.order_number);
                holder.payButton = convertView.findViewById(R.id.btn_o_pay);
                holder.cancelButton = convertView.findViewById(R.id.btn_o_cancle);
                convertView.setTag(holder);
            } else {
                holder = (UnfinishedViewHolder) convertView.getTag();
            }
            // The icon is set only for orders that have products, and the number row is hidden
            // when the order has no number.
            if (orders.get(position).getPdlist() != null && orders.get(position).getPdlist().size() > 0) {
                holder.orderIcon.setImageURI(orders.get(position).getPdlist().get(0).getCi_logo());
            }
            if (!TextUtils.isEmpty(orders.get(position).getO_no())) {
                holder.orderNumber.setText(getString(R.string.order_number).replace("#", orders.get(position).getO_no()));
                holder.orderNumber.setVisibility(View.VISIBLE);
            } else {
                holder.orderNumber.setVisibility(View.GONE);
            }
            holder.orderTime.setText(orders.get(position).getO_createtime() );
            holder.orderTotal.setText("￥" + orders.get(position).getO_total());
            // Payment is handed to OrderActions with the order at this position and the fragment's
            // request queue.
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderActions.pay(getActivity(), orders.get(position), requestQueue);
                }
            });
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling requires confirmation, and then calls cancelOrder with this
                    // order's number.
                    new ConfirmDialog(getActivity(), new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            cancelOrder(orders.get(position).getO_no());
                        }
                    }, "确定要取消这个订单吗？").show();
                }
            });
            return convertView;
        }

        /**
         * Holds the unfinished row's views, including the pay and cancel buttons, between binds.
         */
        public class UnfinishedViewHolder {
            public FrescoImageView orderIcon;
            public TextView orderTime;
            public TextView orderNumber;
            public TextView orderTotal;
            public TextView payButton;
            public TextView cancelButton;
        }
    }

    /**
     * Holds a fixed tab index, 0 or 1, and forwards it to switchTab on click.
     */
    public class TabClickListener implements View.OnClickListener {
        public int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switchTab(this.position);
        }
    }

    /**
     * Sends {"DeleteOrderReuqestRecord": {userId, no}} to the delete-order endpoint for an
     * unfinished order. On success the dialog is left showing and the unfinished list is reloaded,
     * and that reload's response dismisses the dialog. On a failed code or a network error, the
     * dialog is cancelled here.
     */
    public final void cancelOrder(String no) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject jobj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            jobj.put("userId", MyApplication.getCurrentUserId());
            jobj.put("no", no);
            obj.put("DeleteOrderReuqestRecord", jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/ws/v2/deleteOrder", obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.e("DEL_ORDER", response.toString());
                        int code = response.optInt("code");
                        if (code == 0) {
                            // Resetting both values makes the reload start at offset 0 and replace
                            // the unfinished list instead of appending to it.
                            unfinishedOffset = 0;
                            listOffsetReset = 0;
                            loadOrders(0, unfinishedOffset);
                            // The success toast appears right away, while the reload is still in
                            // flight.
                            ToastUtil.show(getActivity(), R.string.cancel_order_success);
                        } else {
                            ToastUtil.show(getActivity(), response.optString("msg"));
                            if (progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(getActivity(), R.string.networkerror);
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        });
        requestQueue.add(request);
    }

    /**
     * Same body shape as cancelOrder, but it goes to the v2 delete endpoint and reloads only the
     * finished list. The dialog is handled the same way: it stays up through the reload on success
     * and is cancelled on failure.
     */
    public final void deleteOrder(String no) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject jobj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            jobj.put("userId", MyApplication.getCurrentUserId());
            jobj.put("no", no);
            obj.put("DeleteOrderReuqestRecord", jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/ws/v2/deleteOrderv2"
                , obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int code = response.optInt("code");
                        if (code == 0) {
                            // Resetting both values makes the reload start at offset 0 and replace
                            // the finished list instead of appending to it.
                            finishedOffset = 0;
                            listOffsetReset = 0;
                            loadOrders(1, finishedOffset);
                            ToastUtil.show(getActivity(), R.string.delete_success);
                        } else {
                            ToastUtil.show(getActivity(), response.optString("msg"));
                            if (progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(getActivity(), R.string.networkerror);
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        });
        requestQueue.add(request);

    }

    /**
     * Sets the listener directly for hosts that do not implement the interface. A later onAttach
     * with an implementing context replaces it.
     */
    public void setListener(OrderFragmentListener listener) {
        this.listener = listener;
    }
}
