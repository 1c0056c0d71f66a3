/*
 * Pages a list of consumables from a POST endpoint into a pull-to-refresh ListView. offset is the
 * shared cursor: onRefresh resets it to 0, onLoadMore moves it up by 10, and loadList sends it as
 * "start" with a page size of 10. The response replaces the list when offset is 0 and appends to
 * it otherwise. Load more stays on only while full pages arrive. Tapping an item opens the detail
 * screen when logged in; otherwise the same target goes to loginListener, so setLoginListener must
 * be called before a logged-out user can tap.
 */
package com.nortero.beauty360.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.MaterialDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.adapter.ConsumableAdapter;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.net.volley.VolleyHelper;
import com.nortero.beauty360.value.Consumable;
import com.nortero.beauty360.view.LoginListener;
import com.nortero.beauty360.view.ThreePointLoadingView;

import app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-最新上架
 */
public class HomeNewPageFragment extends HomePageFragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    public CanRefreshLayout refreshLayout;
    public ListView listView;
    public ThreePointLoadingView loadingView;
    public ConsumableAdapter adapter;
    public ArrayList<Consumable> consumables = new ArrayList<Consumable>();
    public RequestQueue requestQueue;
    public LoginListener loginListener;
    /**
     * Start index of the page being requested. It only moves in steps of 10 from 0, so it is
     * always a multiple of 10.
     */
    public int offset = 0;

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.haocailist_fragment, null);
        initViews(v);
        return v;
    }

    public final void initViews(View v) {
        requestQueue = VolleyHelper.getRequestQueue(getActivity());
        loadingView = (ThreePointLoadingView) v.findViewById(R.id.loading);
        // The dots run until the first response or error stops them in loadList.
        loadingView.startLoading();
        refreshLayout = (CanRefreshLayout) v.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Load more starts off and is turned on only after a full page has arrived.
        refreshLayout.setLoadMoreEnabled(false);
        listView = (ListView) v.findViewById(R.id.can_content_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into consumables, which is the same list the adapter
                // shows.
                openDetail(consumables.get(position));
            }
        });
        // The first page is requested as soon as the views are wired.
        onRefresh();
    }

    public final void openDetail(Consumable consumable) {
        // Logged out: the bundle uses type 0 with the key "id". Logged in: the intent uses "c_id".
        // The two paths use different key names for the same consumable id.
        if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putString("id", consumable.getCs_id());
            bundle.putString("ci_logo", consumable.getCi_logo());
            bundle.putString("frompage", "最新上架");
            loginListener.showLoginDialog(bundle);
            return;
        }
        Intent intent = new Intent(getActivity(), MaterialDetailActivity.class);
        intent.putExtra("c_id", consumable.getCs_id());
        intent.putExtra("ci_logo", consumable.getCi_logo());
        intent.putExtra("frompage", "最新上架");
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // With offset back at 0, the response handler clears the old items before adding the new
        // ones.
        offset = 0;
        loadList();
    }

    @Override
    public void onLoadMore() {
        // Example: after two load-mores, offset is 20 and the request asks for start 20.
        offset += 10;
        loadList();
    }

    @Override
    public void scrollToTop() {
        listView.setSelection(0);
    }

    public final void loadList() {
        JSONObject data = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            String userId = MyApplication.getCurrentUserId();
            // userId is sent only when the login flag is set and the stored id is non-empty.
            // Otherwise the request is anonymous.
            if (MyApplication.getmSharedPreference().getBoolean("isLogin", false) && !TextUtils.isEmpty(userId)) {
                data.put("userId", userId);
            }
            data.put("start", offset);
            // "end" is always 10 while "start" grows, so it works as a page size, not an end
            // index.
            data.put("end", 10);
            data.put("type", "1");
            json.put("NewOrHotConsumableIndexRequestRecord", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.app-service.example/app/ws/mhv2/newOrHotConsumableIndexv2", json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Both the refresh and load-more animations are ended, whichever one started the
                // request.
                loadingView.stopLoading();
                refreshLayout.refreshComplete();
                refreshLayout.loadMoreComplete();
                if (response.optInt("code") == 0) {
                    // offset is read when the response arrives, not when the request was sent.
                    if (offset == 0) {
                        consumables.clear();
                    }
                    ArrayList<Consumable> list = new Gson().fromJson(response.optJSONObject("data").optJSONArray("consumableList").toString(),
                            new TypeToken<ArrayList<Consumable>>() {
                            }.getType());
                    consumables.addAll(list);
                    // Example: a page of 7 items turns load more off. A page of exactly 10 keeps
                    // it on, even if the next page turns out empty.
                    refreshLayout.setLoadMoreEnabled(list.size() >= 10);
                    // The adapter is created once, on the first success, and wraps the consumables
                    // list itself. Later pages only need notifyDataSetChanged.
                    if (listView.getAdapter() == null) {
                        adapter = new ConsumableAdapter(getActivity(), consumables);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-zero code shows the server's msg and leaves the list unchanged.
                    ToastUtil.show(getActivity(), response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingView.stopLoading();
                refreshLayout.refreshComplete();
                refreshLayout.loadMoreComplete();
                ToastUtil.show(getActivity(), R.string.networkerror);
                // Undoes the step taken by onLoadMore, so the next load more asks for the same
                // page again. Example: 20 goes back to 10. A failed refresh stays at 0.
                if (offset > 0) offset -= 10;
            }
        });
        requestQueue.add(request);
    }
}
