/*
 * Shows the current user's items from a backend endpoint in a pull-to-refresh list, fetched ten at
 * a time with Volley. initView wires up the views and starts an automatic refresh. onRefresh and
 * onLoadMore reset or advance the shared start offset and loadMoreFlag, then call loadConsumables
 * to post the request. Its callbacks read the same flag to decide which spinner to stop and
 * whether to replace or append to the consumables list behind the adapter. Tapping a row opens a
 * detail screen chosen by the item's type, and returning from it with RESULT_OK refreshes the
 * list.
 */
package com.nortero.beauty360;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.base.BaseFragment;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.nortero.beauty360.value.Consumable;

import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.adapter.ConsumableAdapter;

import com.nortero.beauty360.base.ContentView;

import com.android.volley.toolbox.JsonObjectRequest;

@ContentView(contentViewId = R.layout.fragment_product_collected)
public class ProductCollectedFragment extends BaseFragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    public ListView listView;
    public TextView emptyText;
    public ConsumableAdapter adapter;
    public ArrayList<Consumable> consumables = new ArrayList<>();
    /**
     * Offset sent to the server as "start": zero on refresh, ten more for each page loaded, and
     * stepped back by ten when a load-more request fails.
     */
    public int start = 0;
    /**
     * Zero marks a refresh and one a load-more; the response and error callbacks read it when they
     * run.
     */
    public int loadMoreFlag = 0;
    public CanRefreshLayout refreshLayout;

    public RequestQueue requestQueue;


    public ProductCollectedFragment() {
    }

    public static ProductCollectedFragment newInstance() {
        Bundle args = new Bundle();
        ProductCollectedFragment fragment = new ProductCollectedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView() {
        requestQueue = VolleyHelper.getRequestQueue(getActivity());
        emptyText = (TextView) findView(R.id.empty_text);
        Drawable top = ContextCompat.getDrawable(getContext(), R.drawable.no_collect);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        refreshLayout = (CanRefreshLayout) findView(R.id.refresh_layout);
        listView = (ListView) findView(R.id.can_content_view);
        listView.setEmptyView(findView(R.id.iv_no_order));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Load-more stays off until a response brings back a full page of ten.
        refreshLayout.setLoadMoreEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes consumables directly because the adapter is built on that
                // same list.
                Consumable consumable = consumables.get(position);
                Intent intent = null;
                if (consumable.getType() == 0) {
                    intent = new Intent(getActivity(), MaterialDetailActivity.class);
                    intent.putExtra("c_id", consumable.getC_id());
                    intent.putExtra("ci_logo", consumable.getCi_logo());
                    intent.putExtra("frompage","我的关注");
                } else if (consumable.getType() == 1) {//老师
                    intent = new Intent(getActivity(), MentorDetailActivity.class);
                    // Mentor and brand screens take the id as an int, so a non-numeric c_id would
                    // throw NumberFormatException here.
                    intent.putExtra("mentorsId", Integer.parseInt(consumable.getC_id()));
                } else if (consumable.getType() == 2) {//品牌
                    intent = new Intent(getActivity(), BrandDetailActivity.class);
                    intent.putExtra("brand", Integer.parseInt(consumable.getC_id()));
                } else if (consumable.getType() == 3) {//产品
                    intent = new Intent(getActivity(), BrandProductDetailActivity.class);
                    intent.putExtra("c_id", consumable.getC_id());
                }
                // Any type other than 0 to 3 leaves the intent null, so the tap does nothing.
                if (intent != null) {
                    // Request code 10000 is the one onActivityResult checks before refreshing.
                    startActivityForResult(intent, 10000);
                }
            }
        });
		refreshLayout.autoRefresh();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }

    // Load the next page
    @Override
    public void onLoadMore() {
        loadMoreFlag = 1;
        // After a refresh start is 0, so the first load-more asks for offset 10 and the next for
        // 20.
        start += 10;
        loadConsumables();
    }

    @Override
    public void onRefresh() {
        loadMoreFlag = 0;
        start = 0;
        loadConsumables();
    }

    public final void loadConsumables() {
        JSONObject jsonBodyRecord = new JSONObject();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBodyRecord.put("userId", MyApplication.getCurrentUserId());
            jsonBodyRecord.put("start", start);
            // The fixed 10 matches the step in onLoadMore and the full-page check in the response
            // handler.
            jsonBodyRecord.put("end", 10);
            jsonBody.put("CollectCosnumberListRequestRecord", jsonBodyRecord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.backend.example/meihu/ws/mhv2/myCollectConsumablev2", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The spinner is stopped before the code is checked, so a non-zero code also ends
                // the animation.
                if (loadMoreFlag == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                Logger.e("收藏的耗材", response.toString());
                if (response.optInt("code") == 0) {
                    if (loadMoreFlag == 0) {
                        // Only a refresh clears the list, so load-more pages add to what is
                        // already shown.
                        consumables.clear();
                    }
                    ArrayList<Consumable> list = new Gson().fromJson(response.optJSONArray("list").toString(), new TypeToken<ArrayList<Consumable>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        consumables.addAll(list);
                        // A page of 10 items keeps load-more on, while a page of 7 is treated as
                        // the last one and turns it off.
                        refreshLayout.setLoadMoreEnabled(list.size() >= 10);
                        // The adapter is created on the first non-empty page and holds the
                        // consumables list itself, so later pages only need a notify.
                        if (listView.getAdapter() == null) {
                            adapter = new ConsumableAdapter(getActivity(), consumables);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {//数据为空
                        // An empty page after a refresh leaves the cleared list empty, and the
                        // notify lets the list show its empty view.
                        refreshLayout.setLoadMoreEnabled(false);
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.show(getActivity(), response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(getActivity(), R.string.networkerror);
                if (loadMoreFlag == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                // Undoing the advance lets the next load-more retry the same page: a failed
                // request at 20 resets start to 10, and onLoadMore asks for 20 again.
                if (loadMoreFlag == 1) start -= 10;

            }
        });
        // Volley delivers both callbacks on the main thread, so they can touch the views directly.
        requestQueue.add(request);
    }
}
