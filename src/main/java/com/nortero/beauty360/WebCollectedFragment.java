/*
 * Lists the current user's saved web pages and reopens one in WebPageActivity when tapped.
 * initView wires the list and the refresh layout, then triggers a refresh whose listener calls
 * loadCollects. That method GETs the user's favorites, parses the reply with Gson and refills the
 * shared collects list, which the item clicks read by position. When the opened page returns
 * RESULT_OK, onActivityResult starts the refresh again so the list is reloaded.
 */
package com.nortero.beauty360;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.RequestQueue;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.base.BaseFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.CollectListResult;
import com.nortero.beauty360.value.CollectResult;

import app.util.ToastUtil;

import java.util.ArrayList;

import com.nortero.beauty360.adapter.CollectAdapter;

import com.nortero.beauty360.base.ContentView;

@ContentView(contentViewId = R.layout.fragment_product_collected)
public class WebCollectedFragment extends BaseFragment implements CanRefreshLayout.OnRefreshListener {

    public ListView listView;
    public TextView emptyText;

    public RequestQueue requestQueue;

    public CollectAdapter adapter;
    public CanRefreshLayout refreshLayout;

    /**
     * Rows shown by the list. Each successful load refills it in place, and item clicks index into
     * it by list position.
     */
    public ArrayList<CollectResult> collects = new ArrayList<CollectResult>();

    /**
     * The fragment takes no parameters, so its arguments are an empty Bundle.
     */
    public static WebCollectedFragment newInstance() {
        Bundle args = new Bundle();
        WebCollectedFragment fragment = new WebCollectedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView() {
        requestQueue = VolleyHelper.getRequestQueue(getActivity());

        emptyText = (TextView) findView(R.id.empty_text);
        // The no_collect drawable is drawn above the empty-state text.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.no_collect), null, null);

        refreshLayout = (CanRefreshLayout) findView(R.id.refresh_layout);
        listView = (ListView) findView(R.id.can_content_view);
        // ListView shows this view whenever its adapter is absent or empty, which covers the time
        // before the first load.
        listView.setEmptyView(findView(R.id.iv_no_order));

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setLoadMoreEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as an index into collects, so the rows must
                // mirror that list one to one.
                CollectResult collect = collects.get(position);
                Intent intent = new Intent(getActivity(), WebPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", collect.getUrl());
                bundle.putString("titleBar", collect.getTitle());
                bundle.putBoolean("can_share", true);
                intent.putExtras(bundle);

                // Request code 10000 marks this launch so onActivityResult can reload afterwards.
                startActivityForResult(intent, 10000);
            }

        });
        // Starts the first load through the listener registered above.
        refreshLayout.autoRefresh();
    }

    public final void loadCollects() {
        // The user id is appended to the query string as is; the GET carries no body.
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.example/feeds_favorite/list.php?user_id=" + MyApplication.getCurrentUserId(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The indicator stops before parsing, so it ends whether the code is zero or not.
                refreshLayout.refreshComplete();
                CollectListResult collectResp = new Gson().fromJson(response, CollectListResult.class);

                // Clearing first makes a reload replace the rows instead of appending duplicates.
                // A null or empty list leaves collects empty, so the empty view appears.
                if (collectResp.code == 0) {
                    collects.clear();
                    if (collectResp.list != null && collectResp.list.size() > 0) {
                        collects.addAll(collectResp.list);
                    }
                    // The first successful load creates the adapter over collects and attaches it.
                    // Later loads change collects in place and only notify the adapter.
                    if (adapter == null) {
                        adapter = new CollectAdapter(getActivity(), collects);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    // With a nonzero code, the server's msg is toasted only when it is non-empty,
                    // and the existing rows stay.
                    if (!TextUtils.isEmpty(collectResp.msg))
                        ToastUtil.show(getActivity(), collectResp.msg);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.refreshComplete();
                // On a network error the rows are kept and a generic toast is shown.
                ToastUtil.show(getActivity(), R.string.networkerror);
            }

        });

        requestQueue.add(request);
    }

    @Override
    public void onRefresh() {
        loadCollects();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case 10000:
            // Only RESULT_OK for request code 10000 triggers a reload; other results and request
            // codes are ignored.
            if (resultCode == Activity.RESULT_OK) {
                refreshLayout.autoRefresh();
            }

            break;

        default:
            break;
        }
    }
}
