/*
 * The order confirmation screen. The launching intent supplies total, orderList as a JSON array
 * string, projectName, and orderItems as JSON. The screen lists the items, shows the amount due,
 * and loads the user's default address. Picking an address (request 1001) reloads it, and picking
 * a coupon (request 1002) updates couponId, couponSum and the amount shown. Submitting needs an
 * address; it creates the order, posts RefreshUserCenterEvent, hands the order to
 * OrderActions.pay, and closes the screen.
 */
package com.nortero.beauty360;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.event.RefreshUserCenterEvent;
import com.nortero.beauty360.net.volley.VolleyHelper;
import com.nortero.beauty360.value.Address;
import com.nortero.beauty360.value.Order;
import com.nortero.beauty360.value.OrderItem;
import com.nortero.beauty360.view.FrescoImageView;

import app.util.OrderActions;
import app.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单：选择收货地址和优惠券，提交订单并付款
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	public String total;// 商品总价
	public String orderList;// 购物车选中的商品
	public String projectName;
	public ArrayList<OrderItem> orderItems;
	public Address address;// 收货地址
	/**
	 * 0 means no coupon is selected; this value is sent as couponId and passed to the coupon
	 * picker.
	 */
	public int couponId = 0;// 选中的优惠券id
	/**
	 * Starts as "0", so showTotal can subtract it before any coupon is picked.
	 */
	public String couponSum = "0";
	public TextView nameView, phoneView, addressView, couponView, totalView;
	public RequestQueue requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		// Called after setContentView, because it looks up the title view in the layout just set.
		setTitleText("确认订单");
		requestQueue = VolleyHelper.getRequestQueue(this);

		total = getIntent().getStringExtra("total");
		orderList = getIntent().getStringExtra("orderList");
		projectName = getIntent().getStringExtra("projectName");
		// The item list travels as a JSON string, and the TypeToken keeps its OrderItem element
		// type.
		orderItems = new Gson().fromJson(getIntent().getStringExtra("orderItems"), new TypeToken<ArrayList<OrderItem>>() {
		}.getType());

		nameView = (TextView) findViewById(R.id.tv_name);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		addressView = (TextView) findViewById(R.id.tv_address);
		couponView = (TextView) findViewById(R.id.tv_coupon);
		totalView = (TextView) findViewById(R.id.tv_total);
		findViewById(R.id.ll_address).setOnClickListener(this);
		findViewById(R.id.ll_coupon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		// The items are drawn first, then the total, and then the address request is sent; the
		// address appears when the reply arrives.
		showItems((LinearLayout) findViewById(R.id.ll_items), orderItems);
		showTotal();
		loadAddress();
	}

	/**
	 * 订单中的商品
	 */
	public static void showItems(LinearLayout layout, List<OrderItem> items) {
		// Without items the container is left empty.
		if (items == null) {
			return;
		}
		for (OrderItem item : items) {
			// The row is inflated against the layout so its layout params apply, but not attached,
			// because addView adds it below.
			View view = LayoutInflater.from(layout.getContext()).inflate(R.layout.lv_order_detail_item, layout, false);
			((FrescoImageView) view.findViewById(R.id.iv_icon)).setImageURI(item.getCi_logo());
			((TextView) view.findViewById(R.id.tv_name)).setText(item.getName());
			((TextView) view.findViewById(R.id.tv_common)).setText(item.getCs_common());
			((TextView) view.findViewById(R.id.tv_price)).setText("￥" + item.getPrice() + " x" + item.getNum());
			layout.addView(view);
		}
	}

	public final void showTotal() {
		// The amount due is total minus couponSum: "100" minus "20" gives 80.0, shown as ￥80.00;
		// the pattern always prints two decimals.
		double pay = Double.parseDouble(total) - Double.parseDouble(couponSum);
		totalView.setText("￥" + new DecimalFormat("0.00").format(pay));
	}

	public final void showAddress() {
		if (address == null) {
			nameView.setText("请选择收货地址");
			phoneView.setText("");
			addressView.setText("");
			return;
		}
		nameView.setText(address.getReapUserName());
		phoneView.setText(address.getReapUserMobile());
		// A non-empty city comes before the street with a comma, for example 广东省广州市,street; an
		// empty city shows the street alone.
		addressView.setText((TextUtils.isEmpty(address.getReapCity()) ? "" : address.getReapCity() + ",") + address.getReapAddress());
	}

	/**
	 * 加载默认收货地址
	 */
	public final void loadAddress() {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://www.mall-service.example/shop/ws/v2/addressInfo/"
				+ MyApplication.getCurrentUserId(), new JSONObject(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response.optInt("code") == 0) {
					ArrayList<Address> list = new Gson().fromJson(response.optJSONArray("data").toString(),
							new TypeToken<ArrayList<Address>>() {
							}.getType());
					// The first address is the fallback; the loop below replaces it with each
					// entry whose reapDefault is 1, so the last such entry wins. An empty list
					// leaves null, and the screen asks the user to pick an address.
					address = list.size() > 0 ? list.get(0) : null;
					for (Address a : list) {
						if (a.getReapDefault() == 1) {
							address = a;
						}
					}
					// A non-zero code skips this branch, leaving whatever address was shown
					// before.
					showAddress();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(context, R.string.networkerror);
			}
		});
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_address:
			// The request codes 1001 and 1002 tell the two results apart in onActivityResult.
			startActivityForResult(new Intent(this, SelectAddressActivity.class), 1001);
			break;
		case R.id.ll_coupon:
			Intent intent = new Intent(this, CouponActivity.class);
			// The coupon screen gets the current coupon id and the order total.
			intent.putExtra("currentId", couponId);
			intent.putExtra("total", total);
			startActivityForResult(intent, 1002);
			break;
		case R.id.btn_submit:
			// Without an address no order is created, since createOrder reads the address's
			// reapId.
			if (address == null) {
				ToastUtil.show(context, "请选择收货地址");
				return;
			}
			createOrder();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing, so the address and coupon stay as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1001) {
			// The address list is fetched again and the default chosen as on load; the result
			// intent is not read.
			loadAddress();
		} else if (requestCode == 1002) {
			// The coupon screen returns its id under currentId and its amount under coupon_sum;
			// both replace the current selection.
			couponId = data.getIntExtra("currentId", 0);
			couponSum = data.getStringExtra("coupon_sum");
			couponView.setText("-￥" + couponSum);
			showTotal();
		}
	}

	/**
	 * 提交订单（未付款），然后付款
	 */
	public final void createOrder() {
		// Dismissed in both callbacks, keeping the screen blocked until the server answers.
		loadingDialog.show();
		JSONObject data = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			data.put("userId", MyApplication.getCurrentUserId());
			data.put("reapId", address.getReapId());
			data.put("couponId", couponId);
			data.put("projectName", projectName);
			// orderList arrives as text and is parsed back so it goes out as a JSON array, not as
			// a string.
			data.put("orderList", new JSONArray(orderList));
			json.put("CreateOrderRequestRecord", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.store.example/shop/ws/v2/createOrder", json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				loadingDialog.dismiss();
				if (response.optInt("code") == 0) {
					Order order = new Gson().fromJson(response.optJSONObject("data").toString(), Order.class);
					// The event is posted before payment starts, so subscribers refresh as soon as
					// the order exists.
					EventBus.getDefault().post(new RefreshUserCenterEvent());
					// pay only queues its request; finish then closes this screen, and the payment
					// reply arrives later with this activity as its context.
					OrderActions.pay(OrderDetailActivity.this, order, requestQueue);
					finish();
				} else {
					ToastUtil.show(context, response.optString("msg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				ToastUtil.show(context, R.string.networkerror);
			}
		});
		requestQueue.add(request);
	}
}
