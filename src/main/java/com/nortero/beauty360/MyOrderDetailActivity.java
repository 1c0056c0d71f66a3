/*
 * Shows one order passed in the Intent as a serialized Order and offers a single action chosen by
 * the flag extra: pay when flag is 1, otherwise open the refund request screen. onCreate fills
 * every field from the Order and sets the button label and listener, and onClick branches on the
 * same flag. onActivityResult posts a refresh event for the user center once the refund screen
 * reports success.
 */
package com.nortero.beauty360;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.nortero.beauty360.event.RefreshUserCenterEvent;
import com.nortero.beauty360.net.volley.VolleyHelper;
import com.nortero.beauty360.value.Order;

import app.util.OrderActions;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单详情：未付款的订单在这里付款，已付款的订单在这里申请售后
 */
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	public Order order;
	/**
	 * A missing flag extra reads as 0, so the page defaults to the after-sales action.
	 */
	public int flag;// 0：已付款 1：未付款
	public RequestQueue requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_detail_activity);
		setTitleText("订单详情");
		// Obtained up front so the pay action has a queue to send its requests on.
		requestQueue = VolleyHelper.getRequestQueue(this);
		order = (Order) getIntent().getSerializableExtra("order");
		flag = getIntent().getIntExtra("flag", 0);

		((TextView) findViewById(R.id.order_number)).setText(getString(R.string.order_number).replace("#", order.getO_no()));
		((TextView) findViewById(R.id.tv_o_time)).setText(order.getO_createtime());
		((TextView) findViewById(R.id.tv_name)).setText(order.getReap_user_name());
		((TextView) findViewById(R.id.tv_phone)).setText(order.getReap_user_mobile());
		((TextView) findViewById(R.id.tv_address)).setText(order.getReap_address());
		((TextView) findViewById(R.id.tv_o_total)).setText("￥" + order.getO_total());
		// Passes the order's product list to OrderDetailActivity.showItems to fill ll_items.
		OrderDetailActivity.showItems((LinearLayout) findViewById(R.id.ll_items), order.getPdlist());

		TextView button = (TextView) findViewById(R.id.btn_submit);
		button.setText(flag == 1 ? "去付款" : "申请售后");
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (flag == 1) {
			OrderActions.pay(this, order, requestQueue);
		} else {
			Intent intent = new Intent(this, RequestRefundActivity.class);
			intent.putExtra("oNo", order.getO_no());
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the refund screen triggers the refresh; cancelling leaves
		// the user center as it is.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			EventBus.getDefault().post(new RefreshUserCenterEvent());
		}
	}
}
