/*
 * Shows one recent order from the API as a list of its products, with a summary line giving the
 * city, the total item count and the total price. onCreate sets up the list and its dividers, then
 * loads the order using the DATA extra as its id. The refresh button reloads with no id. Tapping a
 * product opens MaterialDetailActivity for a logged-in user; otherwise it shows a login dialog
 * carrying the same product data.
 */
package com.nortero.beauty360;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.RequestQueue;

import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.canyinghao.canrecyclerview.HorizontalDividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.LoginDialogFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.WorthBuyItem;
import com.nortero.beauty360.view.FrescoImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 最近订单
 */
public class WorthBuyDetailActivity extends BaseActivity {
    public RequestQueue requestQueue;
    public RecyclerView recyclerView;
    public AppCompatTextView summaryText;
    /**
     * Binds each row: the image URL into the Fresco view, then name, unit, price with a ¥ prefix
     * and quantity with an x prefix, so price 99 and num 2 show as ¥99 and x2.
     */
    public BaseQuickAdapter<WorthBuyItem, BaseViewHolder> adapter = new BaseQuickAdapter<WorthBuyItem, BaseViewHolder>(R.layout.item_worth_buy_product) {
        @Override
        public void convert(@NonNull BaseViewHolder helper, WorthBuyItem item) {
            ((FrescoImageView)helper.getView(R.id.iv_order_icon)).setImageURI(item.image_url);
            helper.setText(R.id.tv_o_name, item.cs_name)
                    .setText(R.id.choose, item.unit)
                    .setText(R.id.tv_price, "¥" + item.price)
                    .setText(R.id.tv_num, "x" + item.num);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worth_buy_deatail);
        requestQueue = VolleyHelper.getRequestQueue(this);
        recyclerView = (RecyclerView) findViewById(R.id.rvList);
        summaryText = (AppCompatTextView) findViewById(R.id.topText);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .colorResId(R.color.divider)
                .sizeResId(R.dimen.divider_default)
                .showLastDivider()
                .build());
        recyclerView.setAdapter(adapter);
        // May be null when the extra is absent; loadRecentOrders then sends no id, just as refresh
        // does.
        String id = getIntent().getStringExtra("DATA");
        loadRecentOrders(id);
        findViewById(R.id.btnRefresh).setOnClickListener(this::onRefresh);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    private void onRefresh(View view) {
        // Passing null drops the id parameter, so a refresh requests without the order id from the
        // launch extra.
        loadRecentOrders(null);
    }

    private void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        WorthBuyItem worthBuyItem = adapter.getItem(position);
        // Login state comes from the isLogin preference and counts as logged out when the key is
        // missing.
        if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
            //拉登录页面
            LoginDialogFragment fragment = new LoginDialogFragment();
            Bundle bundle = new Bundle();
            // The login dialog receives the product id under the key id, whereas the detail screen
            // below takes it as c_id.
            bundle.putInt("type", 0);
            bundle.putString("id", worthBuyItem.cs_id);
            bundle.putString("ci_logo", worthBuyItem.image_url);
            bundle.putString("frompage", "什么值得买");
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), "showLoginDialog");
        } else {
            Intent intent = new Intent(this, MaterialDetailActivity.class);
            intent.putExtra("c_id", worthBuyItem.cs_id);
            intent.putExtra("ci_logo", worthBuyItem.image_url);
            intent.putExtra("frompage", "什么值得买");
            startActivity(intent);
        }
    }

    /**
     * The id goes into the query params only when it is non-empty. A reply with code 0 and a data
     * object fills the list and summary, while code 0 without data changes nothing. Any other code
     * toasts msg, which is empty text when msg is missing.
     */
    public final void loadRecentOrders(String id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(id))
            params.put("id", id);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, UrlBuilder.build("https://api.example/api/app/random_recent_order", params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (object.optInt("code") == 0) {
                    JSONObject dataObject = object.optJSONObject("data");
                    if (dataObject != null) {
                        // The details array is turned back into text so Gson can map it onto a
                        // typed WorthBuyItem list.
                        String result = dataObject.optJSONArray("details").toString();
                        Gson gson = new Gson();
                        List<WorthBuyItem> items = gson.fromJson(result, new TypeToken<List<WorthBuyItem>>() {
                        }.getType());
                        // The total quantity is the sum of each item's num, so items with num 2
                        // and 3 give 5, which goes into the summary next to the city and
                        // total_price strings.
                        int num = 0;
                        for (WorthBuyItem item : items) {
                            num += item.num;
                        }
                        summaryText.setText(getString(R.string.worth_buy_replace, dataObject.optString("city"), String.valueOf(num), dataObject.optString("total_price")));
                        // setList replaces the previous rows, so a refresh shows only the newly
                        // loaded order.
                        adapter.setList(items);
                    }

                } else {
                    ToastUtil.show(WorthBuyDetailActivity.this, object.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures leave the list and summary as they were and show only the
                // generic network error toast.
                ToastUtil.show(WorthBuyDetailActivity.this, R.string.networkerror);
            }
        });
        requestQueue.add(request);
    }
}
