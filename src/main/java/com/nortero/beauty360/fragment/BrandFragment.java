/*
 * Shows a paged list of brands fetched by POST, with pull-to-refresh and load-more driven by
 * CanRefreshLayout. onCreateView creates the dialog, the request queue and the views, and then
 * onActivityCreated fires the first loadBrands. onRefresh and onLoadMore set the shared startIndex
 * and refreshing fields before calling loadBrands. The response callbacks read those same fields
 * to decide whether to clear the list, which completion to signal, and whether to roll the offset
 * back. scrollToTop lets the hosting pager jump this list back to its top.
 */
package com.nortero.beauty360.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.R;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.nortero.beauty360.value.Brand;

import app.util.LoadingDialog;
import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.adapter.BrandAdapter;

import com.android.volley.toolbox.JsonObjectRequest;

/**
 * 品牌专场
 * */
public class BrandFragment extends HomePageFragment implements View.OnClickListener, CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    public CanRefreshLayout refreshLayout;
    public RequestQueue requestQueue;
    public ListView listView = null;
    /**
     * Backing list for the adapter; it is cleared only on a successful non-empty refresh and is
     * otherwise appended to.
     */
    public ArrayList<Brand> brands = new ArrayList<>();
    /**
     * Offset of the next page, sent as start; it moves by pageSize on load more and resets to 0 on
     * refresh.
     */
    public int startIndex = 0;
    public int pageSize = 10;
    /**
     * Starts true so the first load from onActivityCreated is handled like a refresh:
     * refreshComplete is signalled and brands is cleared before filling.
     */
    public boolean refreshing = true;
    public BrandAdapter brandAdapter = null;
    public LoadingDialog loadingDialog = null;
    public ScrollView scrollView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so loadingDialog, requestQueue and refreshLayout, which
        // loadBrands uses, already exist.
        loadBrands();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(getActivity());
        requestQueue = VolleyHelper.getRequestQueue(getActivity());
        View view = inflater.inflate(R.layout.brand_list_with_bottom, null);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        listView = view.findViewById(R.id.listview);
        scrollView = view.findViewById(R.id.can_content_view);
        listView.setDividerHeight(0);
        setupRefresh();
        return view;
    }

    public final void setupRefresh() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Load more stays off until a page comes back full.
        refreshLayout.setLoadMoreEnabled(false);
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onRefresh() {
        refreshing = true;
        startIndex = 0;
        loadBrands();
    }

    @Override
    public void onLoadMore() {
        refreshing = false;
        // Example: from 0 the next request asks for start 10; if it fails, the error listener
        // steps back to 0 so a retry asks for the same page.
        startIndex += pageSize;
        loadBrands();
    }


    @Override
    public void scrollToTop() {
        // Scrolls the view with id can_content_view to its top-left corner; BeautyProductsFragment
        // calls this from its back_top button.
        scrollView.scrollTo(0, 0);
    }

    public final void loadBrands() {
        loadingDialog.show();
        JSONObject record = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            record.put("userId", MyApplication.getCurrentUserId());
            record.put("start", startIndex);
            // end carries the page size, 10, not an end offset such as startIndex plus pageSize.
            record.put("end", pageSize);
            params.put("BrandInfoRequestRecord", record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.mall.example/app/ws/mhv2/brandInfoList", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Ends whichever indicator the current request started, chosen by the
                        // refreshing flag.
                        if (refreshing) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                        loadingDialog.dismiss();
                        Logger.e("login", response.toString());
                        int code = response.optInt("code");
                        if (code == 0) {
                            JSONObject data = response.optJSONObject("data");
                            // Brands are read from the brandInfoList array inside data and parsed
                            // with Gson into Brand objects.
                            ArrayList<Brand> list = new Gson().fromJson(data.optJSONArray("brandInfoList").toString(), new TypeToken<ArrayList<Brand>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                if (refreshing) {
                                    brands.clear();
                                }
                                brands.addAll(list);
                                // Example: 10 items with pageSize 10 keeps load more on; 7 items
                                // turns it off, treating the list as exhausted.
                                refreshLayout.setLoadMoreEnabled(list.size() >= pageSize);
                                // The adapter is created on the first non-empty page; later pages
                                // only notify it that brands changed.
                                if (listView.getAdapter() == null) {
                                    brandAdapter = new BrandAdapter(getActivity(), brands);
                                    listView.setAdapter(brandAdapter);
                                } else {
                                    brandAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty page disables load more and leaves brands as it was.
                                refreshLayout.setLoadMoreEnabled(false);
                            }
                        } else {
                            ToastUtil.show(getActivity(), R.string.networkerror);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (refreshing) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                ToastUtil.show(getActivity(), R.string.networkerror);
                loadingDialog.dismiss();
                // Only a failed load more rolls the offset back; a failed refresh leaves
                // startIndex at 0.
                if (!refreshing) startIndex -= pageSize;
            }
        });
        requestQueue.add(jsonRequest);
    }
}
