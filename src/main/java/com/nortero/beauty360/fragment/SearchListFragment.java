/*
 * Shows the consumables that match a search key in a pull-to-refresh list, fetching them from a
 * POST endpoint in pages of 20. onActivityCreated reads the class, type, key and sort arguments
 * and then calls onRefresh. onRefresh and onLoadMore both go through fetchConsumables, which
 * either replaces the shared consumables list (pull-down) or appends to it (load-more). The start
 * field holds the offset of the last requested page and is rolled back when a load-more fails.
 * search lets the host change the key and restart from the first page.
 */
package com.nortero.beauty360.fragment;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.MaterialDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.nortero.beauty360.value.Consumable;
import com.nortero.beauty360.view.ThreePointLoadingView;

import app.util.AppHelper;
import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.adapter.ConsumableAdapter;

public class SearchListFragment extends Fragment implements View.OnClickListener,
        CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {

    private RequestQueue requestQueue;
    private CanRefreshLayout refreshLayout;
    private ListView mListView;
    /**
     * The list handed to the adapter: it is cleared only by a pull-down response and otherwise
     * appended to, so it holds every page loaded since the last refresh.
     */
    private ArrayList<Consumable> consumables = new ArrayList<>();
    private ConsumableAdapter consumableAdapter;
    private String classId = "";
    private String key = "";
    private String type = "";
    private ThreePointLoadingView loadingView;
    private View footview;
    private String sort = "";
    /**
     * Offset of the last page asked for: 0 after onRefresh, then 20, 40 and so on after each
     * onLoadMore.
     */
    private int start = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.haocailist_fragment, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestQueue = VolleyHelper.getRequestQueue(getActivity());
        Bundle args = getArguments();
        if (null != args) {
            classId = args.getString("class_id", "");
            type = args.getString("type", "");
            key = args.getString("key", "");
            // The "evaluate" default applies only when arguments exist; without them sort stays
            // empty.
            sort = args.getString("sort", "evaluate");
        }
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resetting the offset makes the next onLoadMore ask for offset 20, whatever was loaded
        // before.
        start = 0;
        fetchConsumables(0, 0, classId, sort);
    }

    @Override
    public void onLoadMore() {
        // The offset is advanced before the request. For example, after two successful load-mores
        // it is 40, and a failure on the third rolls it from 60 back to 40.
        start += 20;
        fetchConsumables(1, start, classId, sort);
    }

    /**
     * pullDown 0 replaces the list and 1 appends to it. The start parameter shadows the field, so
     * the callbacks see the offset this request was sent with, not any later value.
     */
    private void fetchConsumables(final int pullDown, final int start, final String classId, String sort) {
        if (null == requestQueue) {
            requestQueue = VolleyHelper.getRequestQueue(getActivity());
        }
        JSONObject jObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jObject.put("userId", MyApplication.getCurrentUserId());
            jObject.put("sort", sort);
            jObject.put("classId", classId == null ? "" : classId);
            jObject.put("search", key);
            if (!TextUtils.isEmpty(type)) {
                jObject.put("type", type);
            }
            // end is always sent as 20, the same page size used by onLoadMore's step and by the
            // short-page check in the response.
            jObject.put("start", start);
            jObject.put("end", 20);
            jsonObject.put("SearchConsumable2RequestRecord", jObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d(jObject.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.storefront.example/app/ws/v2/searchConsumablev3", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONArray jsonArray = response.optJSONArray("data");
                            ArrayList<Consumable> list = gson.fromJson(
                                    jsonArray.toString(),
                                    new TypeToken<ArrayList<Consumable>>() {
                                    }.getType());
                            // A pull-down response drops the old rows before adding the new ones,
                            // so a refresh does not duplicate items.
                            if (pullDown == 0) {
                                consumables.clear();
                            }
                            if (null != list && list.size() > 0) {
                                consumables.addAll(list);
                            }
                            if (null != refreshLayout) {
                                // A page shorter than 20 is treated as the last one: load-more is
                                // turned off and the footer with the contact-service button is
                                // shown. Removing the footer first keeps it from being added twice
                                // when several short pages arrive.
                                if (null != list && list.size() < 20) {
                                    refreshLayout.setLoadMoreEnabled(false);
                                    mListView.removeFooterView(footview);
                                    mListView.addFooterView(footview);
                                } else {
                                    refreshLayout.setLoadMoreEnabled(true);
                                    mListView.removeFooterView(footview);
                                }
                                // The adapter is created on the first successful response and only
                                // notified afterwards, because it was given the same consumables
                                // list.
                                if (null == mListView.getAdapter()) {
                                    consumableAdapter = new ConsumableAdapter(
                                            getActivity(), consumables);
                                    mListView.setAdapter(consumableAdapter);
                                } else {
                                    consumableAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            ToastUtil.show(getActivity(), response.optString("msg"));
                        }
                        // Uses the request's own start: 0 marks a pull-down, while a load-more
                        // sends at least 20, so the matching spinner is stopped.
                        if (start == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                        loadingView.stopLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (start == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                loadingView.stopLoading();
                ToastUtil.show(getActivity(), R.string.networkerror);
                // Undoes the advance made by onLoadMore so the next load-more asks for the same
                // page again. The field is qualified because start here is the parameter.
                if (pullDown == 1) SearchListFragment.this.start -= 20;
            }
        });
        requestQueue.add(jsonRequest);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化views
     */
    private void initViews(View view) {
        loadingView = (ThreePointLoadingView) view.findViewById(R.id.loading);
        loadingView.startLoading();
        refreshLayout = (CanRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setLoadMoreEnabled(false);
        mListView = (ListView) view.findViewById(R.id.can_content_view);
        // The footer is built once; fetchConsumables adds or removes it according to the page
        // size.
        footview = LayoutInflater.from(getActivity()).inflate(R.layout.search_foot_view, null);
        footview.findViewById(R.id.btn_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.showContactServiceDialog(getActivity(), "来自搜索的咨询");
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            Intent intent;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                // A click on the footer row arrives with an index equal to consumables.size(),
                // e.g. 20 for 20 items, and is ignored.
                if (index > consumables.size() - 1) {
                    return;
                }
                intent = new Intent(getActivity(), MaterialDetailActivity.class);
                intent.putExtra("c_id", consumables.get(index).getCs_id());
                intent.putExtra("ci_logo", consumables.get(index).getCi_logo());
                intent.putExtra("frompage", "搜索");
                startActivity(intent);
            }
        });
    }

    public void scrollToTop() {
        if (mListView != null)
            mListView.setSelection(0);
    }

    public void search(String search) {
        // Calls made while detached are dropped, because the refresh needs the activity for the
        // queue and the toasts.
        if (isDetached())
            return;
        if (loadingView != null)
            loadingView.startLoading();
        key = search;
        // A new search clears the type and class filters, so only the key and the sort shape the
        // results, starting again from offset 0.
        type = "";
        classId = "";
        onRefresh();
    }

}
