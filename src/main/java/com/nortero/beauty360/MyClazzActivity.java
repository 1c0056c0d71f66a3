package com.nortero.beauty360;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.RequestQueue;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.nortero.beauty360.value.ClazzResourceItem;
import com.nortero.beauty360.view.FrescoImageView;

import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

import com.nortero.beauty360.adapter.CommonAdapter2;
import com.nortero.beauty360.adapter.ViewHolder2;

/**
 * Lists class resources in one request. There is pull-to-refresh but no paging.
 */
public class MyClazzActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener {

    public CanRefreshLayout refreshLayout;
    public ListView listView;
    public CommonAdapter2<ClazzResourceItem> adapter;
    public RequestQueue requestQueue;
    public View topLayout;

    @Override
    public int getTitleResId() {
        return R.string.my_clazz_reource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_clazz);
        // Created before initView and autoRefresh, because the first load uses this queue.
        requestQueue = VolleyHelper.getRequestQueue(this);

        initView();
        // refreshLayout is assigned in initView, so this must come after it.
        refreshLayout.autoRefresh();
    }

    public final void initView() {

        topLayout = findViewById(R.id.fare_top_layout);
        // Hidden until a load returns no items. The empty branch of loadClazzResources then shows
        // it.
        topLayout.setVisibility(View.GONE);
        findViewById(R.id.fare_top_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyClazzActivity.this, MaterialListWithTypeActivity.class);
                intent.putExtra("class_id", "678");
                intent.putExtra("type", "v3");
                startActivity(intent);
            }
        });

        refreshLayout = (CanRefreshLayout) findViewById(R.id.refresh_layout);

        listView = (ListView) findViewById(R.id.can_content_view);
        adapter = new CommonAdapter2<ClazzResourceItem>(this, new ArrayList<ClazzResourceItem>(), R.layout.lv_collect_haocai) {

            @Override
            public void convert(ViewHolder2 viewHolder, final ClazzResourceItem item) {
                FrescoImageView iconView = viewHolder.getView(R.id.iv_icon);
                iconView.setImageURI(item.image);
                viewHolder.setText(R.id.tv_name, item.title);
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("titleBar", item.title);
                        // The article page is addressed by cs_id. Sharing is turned off for these
                        // pages.
                        bundle.putString("url", "http://203.0.113.10:83/article/" + item.cs_id);
                        bundle.putBoolean("can_share", false);
                        Intent intent = new Intent(MyClazzActivity.this, WebPageActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        };



        listView.setAdapter(adapter);
        // Also shown before the first response arrives, since the adapter starts empty.
        listView.setEmptyView(findViewById(R.id.iv_no_order));

        refreshLayout.setOnRefreshListener(this);
        // The whole list comes in one response, so there is nothing to load further.
        refreshLayout.setLoadMoreEnabled(false);
    }

    @Override
    public void onRefresh() {
        loadClazzResources();
    }

    public final void loadClazzResources() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://orders.example/").append("paid_docs/").append("?user_id=").append(MyApplication.getCurrentUserId());
        Logger.d("url:" + stringBuilder.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, stringBuilder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("obj:" + response.toString());
                // Stopped first so the refresh indicator ends whatever the response code.
                refreshLayout.refreshComplete();

                if (response.optInt("code") == 0) {
                    // A missing "data" falls back to "[]", giving an empty list. A JSON null
                    // yields a null list, which the check below handles.
                    ArrayList<ClazzResourceItem> list = new Gson().fromJson(response.optString("data", "[]"),
                            new TypeToken<ArrayList<ClazzResourceItem>>() {
                            }.getType());

                    if(list != null && list.size() > 0){

                        topLayout.setVisibility(View.GONE);
                        adapter.setData(list);
                    }
                    else{

                        // Clears rows from an earlier load and shows the top entry in their place.
                        adapter.setData(new ArrayList<ClazzResourceItem>());
                        adapter.notifyDataSetChanged();
                        topLayout.setVisibility(View.VISIBLE);

                    }


                } else {
                    // On a nonzero code the current rows are kept.
                    ToastUtil.show(MyClazzActivity.this, response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.refreshComplete();
                ToastUtil.show(context, R.string.networkerror);
                loadingDialog.dismiss();
            }
        });

        requestQueue.add(request);
    }
}
