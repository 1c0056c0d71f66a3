/*
 * Shows a pull-to-refresh, paged list of consumables. The "type" intent extra picks the source: 0
 * is search, 1 is sale, 2 is new-or-hot and 3 is brand products. onRefresh and onLoadMore set the
 * shared offset and loadingMore mode, then call requestList, which dispatches to one of four
 * request methods; each posts a JSON body with start=offset through the Volley queue. On success
 * the parsed page replaces or extends the consumables list behind the adapter, and load-more is
 * enabled only after a full page of 10. On failure a load-more step rolls back its offset.
 */
package com.nortero.beauty360;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.RequestQueue;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.Consumable;

import app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.adapter.ConsumableAdapter;

/**
 * Registered as both listeners of the refresh layout, so a pull-down calls onRefresh and a pull-up
 * calls onLoadMore.
 */
public class ConsumableListActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    public TextView titleView;
    public TextView emptyTextView;
    public ListView listView;

    public CanRefreshLayout refreshLayout;


    public ConsumableAdapter adapter;

    /**
     * Value sent as "start": reset to 0 on refresh and advanced by 10 per load-more, e.g. 0, 10,
     * 20. A failed load-more request moves it back by 10.
     */
    public int offset = 0;

    /**
     * Mode flag read inside the response callbacks: 0 means the result replaces the list and ends
     * the refresh indicator, 1 means it is appended and ends the load-more indicator.
     */
    public int loadingMore = 0;

    public RequestQueue requestQueue;

    /**
     * One list instance is handed to the adapter; callbacks clear and append to it in place, and
     * item clicks index into it by position, so it must not be reassigned.
     */
    public ArrayList<Consumable> consumables = new ArrayList<Consumable>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_list_activity);
        // Fetched before onRefresh below, since every request method adds to this queue.
        requestQueue = VolleyHelper.getRequestQueue(this);
        // Views and listeners are bound before the first request because the callbacks use
        // refreshLayout and listView.
        initView();

        // The first load runs as a refresh from offset 0; every response and error callback
        // dismisses this dialog.
        loadingDialog.show();
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics session for this screen, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh() {
        // Refresh mode makes the response clear the list, so the page fetched from start 0
        // replaces the items already shown.
        loadingMore = 0;
        offset = 0;
        requestList();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    // Loads the next page of results
    @Override
    public void onLoadMore() {
        loadingMore = 1;
        // Moves to the next page of 10, e.g. offset 10 becomes 20; if the request fails, the error
        // callbacks undo this so the same page is requested again.
        offset += 10;
        requestList();
    }

    public final void initView() {
        titleView = (TextView) findViewById(R.id.title);
        emptyTextView = (TextView) findViewById(R.id.empty_text);
        emptyTextView.setText(R.string.no_data);
        titleView.setText(getIntent().getStringExtra("title"));
        refreshLayout = (CanRefreshLayout) findViewById(R.id.refresh_layout);
        listView = (ListView) findViewById(R.id.can_content_view);
        // The empty-state view attached to the list is iv_no_order, not the empty_text view set up
        // above.
        listView.setEmptyView(findViewById(R.id.iv_no_order));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Load-more stays off until a response returns a full page of 10.
        refreshLayout.setLoadMoreEnabled(false);

        // This default handler opens the material detail with the item's id and logo and the label
        // from getPageTitle; for type 3, requestBrandList replaces it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(ConsumableListActivity.this, MaterialDetailActivity.class);
                // The click position indexes consumables directly, which lines up because the
                // adapter is built on that same list.
                intent.putExtra("c_id", consumables.get(position).getCs_id());
                intent.putExtra("ci_logo", consumables.get(position).getCi_logo());
                intent.putExtra("frompage", getPageTitle());
                startActivity(intent);
            }

        });
    }

    /**
     * Maps the "type" extra to the label passed as "frompage". A missing extra reads as 0, and any
     * value outside 0 to 3 falls to default and keeps the initial label, the same as 0.
     */
    public final String getPageTitle() {
        String pageTitle = "优质推荐";
        int type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 0:
                pageTitle = "优质推荐";
                break;
            case 1:
                pageTitle = "本月折扣";
                break;
            case 2:
                pageTitle = "最新上架";
                break;
            case 3:
                pageTitle = "品牌产品";
                break;
            default:
                break;
        }
        return pageTitle;
    }

    /**
     * Reads the same "type" extra as getPageTitle. For any other value nothing is sent, so no
     * callback runs to complete the indicator or dismiss the dialog.
     */
    public final void requestList() {
        int type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 0:
                requestSearchList();
                break;
            case 1:
                requestSaleList();
                break;
            case 2:
                requestNewOrHotList();
                break;
            case 3:
                requestBrandList();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the sale list for type 1.
     */
    public final void requestSaleList() {
        JSONObject jsonObject = new JSONObject();
        JSONObject bodyObject = new JSONObject();

        try {
            jsonObject.put("userId", MyApplication.getCurrentUserId());
            jsonObject.put("start", offset);
            // "end" is the constant 10 while "start" moves, e.g. start 20 with end 10 for the
            // third page.
            jsonObject.put("end", 10);
            // Uses the same wrapper key as requestNewOrHotList, but this body carries no type
            // field.
            bodyObject.put("NewOrHotConsumableIndexRequestRecord", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/v2/saleList", bodyObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The indicator is closed and the dialog dismissed before code is checked, so the
                // spinner stops on server-reported errors too. Volley delivers this callback on
                // the main thread, so touching views here is allowed.
                if (loadingMore == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                loadingDialog.dismiss();
                // optInt reads a missing code as 0, which counts as success.
                if (response.optInt("code") == 0) {
                    if (loadingMore == 0) {
                        // The list is cleared only in refresh mode; in load-more mode the new page
                        // is appended after the existing items.
                        consumables.clear();
                    }
                    Gson gson = new Gson();
                    // Missing "data" falls back to "[]", which parses to an empty list.
                    ArrayList<Consumable> infos = gson.fromJson(response
                            .optString("data", "[]"),
                            new TypeToken<ArrayList<Consumable>>() {
                            }.getType());
                    if (infos != null) {
                        consumables.addAll(infos);
                        // A page of 10 or more keeps load-more available; a page of 7, for
                        // example, marks the end and disables it.
                        refreshLayout.setLoadMoreEnabled(infos.size() >= 10);
                        // The adapter is created on the first successful response around the
                        // shared list; later responses only notify it.
                        if (adapter == null) {
                            adapter = new ConsumableAdapter(ConsumableListActivity.this, consumables);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        refreshLayout.setLoadMoreEnabled(false);
                        if (adapter != null) adapter.notifyDataSetChanged(); // 列表刷新时已清空
                    }
                } else {
                    // Shows the server's message and leaves the list unchanged.
                    ToastUtil.show(ConsumableListActivity.this, response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingMore == 1) offset -= 10; // 没取到的这一页，下次加载更多再取
                if (loadingMore == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                // The toast text is the class name followed by the network error string.
                ToastUtil.show(context, ConsumableListActivity.class.getSimpleName() + getString(R.string.networkerror));
                loadingDialog.dismiss();
            }
        }) ;
        requestQueue.add(request);
    }

    /**
     * Loads the new-or-hot list for type 2.
     */
    public final void requestNewOrHotList() {
        JSONObject jsonObject = new JSONObject();
        JSONObject bodyObject = new JSONObject();

        try {
            jsonObject.put("userId", MyApplication.getCurrentUserId());
            jsonObject.put("start", offset);
            jsonObject.put("end", 10);
            // A fixed "type" of "1" is sent in the body; it does not come from the intent extra.
            jsonObject.put("type", "1");
            bodyObject.put("NewOrHotConsumableIndexRequestRecord", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/v2/newOrHotConsumableIndexv2", bodyObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (loadingMore == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                loadingDialog.dismiss();
                if (response.optInt("code") == 0) {
                    if (loadingMore == 0) {
                        consumables.clear();
                    }
                    Gson gson = new Gson();
                    // Here the list is nested under data.consumableList rather than being data
                    // itself.
                    ArrayList<Consumable> infos = gson.fromJson(response
                            .optJSONObject("data").optString("consumableList", "[]"),
                            new TypeToken<ArrayList<Consumable>>() {
                            }.getType());
                    if (infos != null) {
                        consumables.addAll(infos);
                        refreshLayout.setLoadMoreEnabled(infos.size() >= 10);
                        if (adapter == null) {
                            adapter = new ConsumableAdapter(ConsumableListActivity.this, consumables);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        refreshLayout.setLoadMoreEnabled(false);
                        if (adapter != null) adapter.notifyDataSetChanged(); // 列表刷新时已清空
                    }
                } else {
                    ToastUtil.show(ConsumableListActivity.this, response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingMore == 1) offset -= 10; // 没取到的这一页，下次加载更多再取
                if (loadingMore == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                // Shows the plain network error text, without the class-name prefix used in the
                // other error handlers.
                ToastUtil.show(ConsumableListActivity.this, R.string.networkerror);
                loadingDialog.dismiss();
            }
        }) ;
        requestQueue.add(request);
    }

    /**
     * Loads the products of one brand for type 3, using the brandId intent extra.
     */
    public final void requestBrandList() {
        JSONObject jsonObject = new JSONObject();
        JSONObject bodyObject = new JSONObject();

        try {
            jsonObject.put("userId", MyApplication.getCurrentUserId());
            // A missing extra gives null, and org.json's put then leaves brandId out of the body.
            jsonObject.put("brandId", getIntent().getStringExtra("brandId"));
            jsonObject.put("start", offset);
            jsonObject.put("end", 10);
            bodyObject.put("BrandInfoRequestRecord", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/v2/getConsumableListByBrandId", bodyObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (loadingMore == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                loadingDialog.dismiss();
                if (response.optInt("code") == 0) {
                    if (loadingMore == 0) {
                        consumables.clear();
                    }
                    // On each successful response the click handler is swapped for one that opens
                    // the brand product detail with only c_id. It is set before parsing, so it
                    // applies even when the page is empty.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Intent intent = new Intent(ConsumableListActivity.this, BrandProductDetailActivity.class);
                            intent.putExtra("c_id", consumables.get(position).getCs_id());
                            startActivity(intent);
                        }
                    });
                    Gson gson = new Gson();
                    ArrayList<Consumable> infos = gson.fromJson(response
                            .optString("data", "[]"),
                            new TypeToken<ArrayList<Consumable>>() {
                            }.getType());
                    if (infos != null) {
                        consumables.addAll(infos);
                        refreshLayout.setLoadMoreEnabled(infos.size() >= 10);
                        if (adapter == null) {
                            adapter = new ConsumableAdapter(ConsumableListActivity.this, consumables);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        refreshLayout.setLoadMoreEnabled(false);
                        if (adapter != null) adapter.notifyDataSetChanged(); // 列表刷新时已清空
                    }
                } else {
                    ToastUtil.show(ConsumableListActivity.this, response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingMore == 1) offset -= 10; // 没取到的这一页，下次加载更多再取
                if (loadingMore == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                ToastUtil.show(context, ConsumableListActivity.class.getSimpleName() + getString(R.string.networkerror));
                loadingDialog.dismiss();
            }
        }) ;
        requestQueue.add(request);
    }

    /**
     * Loads search results for type 0.
     */
    public final void requestSearchList() {
        JSONObject jsonObject = new JSONObject();
        JSONObject bodyObject = new JSONObject();

        try {
            jsonObject.put("userId", MyApplication.getCurrentUserId());
            // Sort, class and the empty search term are constants, so only start changes between
            // calls.
            jsonObject.put("sort", "evaluate");
            jsonObject.put("classId", "100");
            jsonObject.put("search", "");
            jsonObject.put("start", offset);
            jsonObject.put("end", 10);
            bodyObject.put("SearchConsumable2RequestRecord", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/v2/searchConsumablev3", bodyObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (loadingMore == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                loadingDialog.dismiss();
                if (response.optInt("code") == 0) {
                    if (loadingMore == 0) {
                        consumables.clear();
                    }
                    Gson gson = new Gson();
                    ArrayList<Consumable> infos = gson.fromJson(response
                            .optString("data", "[]"),
                            new TypeToken<ArrayList<Consumable>>() {
                            }.getType());
                    if (infos != null) {
                        consumables.addAll(infos);
                        refreshLayout.setLoadMoreEnabled(infos.size() >= 10);
                        if (adapter == null) {
                            adapter = new ConsumableAdapter(ConsumableListActivity.this, consumables);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        refreshLayout.setLoadMoreEnabled(false);
                        if (adapter != null) adapter.notifyDataSetChanged(); // 列表刷新时已清空
                    }
                } else {
                    ToastUtil.show(ConsumableListActivity.this, response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The rollback runs first; in this handler the toast is shown and the dialog
                // dismissed before the indicator is completed.
                if (loadingMore == 1) offset -= 10; // 没取到的这一页，下次加载更多再取
                ToastUtil.show(context, ConsumableListActivity.class.getSimpleName() + getString(R.string.networkerror));
                loadingDialog.dismiss();
                if (loadingMore == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
            }
        }) ;
        requestQueue.add(request);
    }
}
