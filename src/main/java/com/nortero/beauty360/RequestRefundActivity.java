/*
 * Files a refund request for the order whose number arrives in the "oNo" intent extra. Two labels
 * act as a toggle between refunding money and returning goods, and the choice is kept in
 * refundType. submitRefund requires a reason, amount and remarks, then posts a
 * RefundRequestRecord. On success it returns RESULT_OK to the caller and finishes; on failure the
 * form stays open.
 */
package com.nortero.beauty360;

import com.android.volley.toolbox.JsonObjectRequest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.umeng.analytics.MobclickAgent;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.Logger;
import app.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRefundActivity extends BaseActivity implements View.OnClickListener {

	public TextView refundGoodView;
	public TextView refundMoneyView;
	/**0 :退款 1：退货*/
	public int  refundType = 0;
	public EditText reasonInput;
	public EditText moneyInput;
	public EditText remarksInput;
	public RequestQueue requestQueue;
	@Override
	public int getTitleResId() {
		return R.string.request_service;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.request_service_activity);
		requestQueue = VolleyHelper.getRequestQueue(this);

		reasonInput = (EditText) findViewById(R.id.reason);
		moneyInput = (EditText) findViewById(R.id.money);
		remarksInput = (EditText) findViewById(R.id.remarks);

		// The initial styling selects the money option, matching refundType's default of 0; the
		// click handlers must keep colours, images and refundType in step.
		refundMoneyView = (TextView) findViewById(R.id.refund_money);
		refundGoodView = (TextView) findViewById(R.id.refund_good);
		refundMoneyView.setTextColor(getResources().getColor(R.color.red_text));
		refundGoodView.setTextColor(getResources().getColor(R.color.gray_text));
		findViewById(R.id.refund_money_img).setVisibility(View.VISIBLE);
		findViewById(R.id.refund_good_img).setVisibility(View.GONE);
		refundMoneyView.setOnClickListener(this);
		refundGoodView.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		// Each toggle case recolours both labels and swaps which image is visible, then sets
		// refundType to the matching value.
		switch(view.getId()){
			case R.id.refund_good:
				refundMoneyView.setTextColor(getResources().getColor(R.color.gray_text));
				refundGoodView.setTextColor(getResources().getColor(R.color.red_text));
				findViewById(R.id.refund_money_img).setVisibility(View.GONE);
				findViewById(R.id.refund_good_img).setVisibility(View.VISIBLE);
				refundType = 1;
				break;
			case R.id.refund_money:
				refundMoneyView.setTextColor(getResources().getColor(R.color.red_text));
				refundGoodView.setTextColor(getResources().getColor(R.color.gray_text));
				findViewById(R.id.refund_money_img).setVisibility(View.VISIBLE);
				findViewById(R.id.refund_good_img).setVisibility(View.GONE);
				refundType = 0;
				break;
			case R.id.btn_submit:
				submitRefund();
		}
	}

	public final void submitRefund(){
		// The three checks use TextUtils.isEmpty on the raw text, so whitespace-only input passes.
		// The amount is never parsed and is sent exactly as typed.
		if(TextUtils.isEmpty(reasonInput.getText().toString())){
			ToastUtil.show(this, R.string.refund_reason_empty);
			return;
		}
		if(TextUtils.isEmpty(moneyInput.getText().toString())){
			ToastUtil.show(this, R.string.refund_money_hint);
			return;
		}
		if(TextUtils.isEmpty(remarksInput.getText().toString())){
			ToastUtil.show(this, R.string.refund_money_hint);
			return;
		}
		// The dialog opens before the payload is built and is dismissed in both response
		// listeners.
		loadingDialog.show();
		JSONObject jsonRequest = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			// The order number comes from the launching intent. refundType is sent as a string,
			// "0" or "1".
			jsonRequest.put("userId", MyApplication.getCurrentUserId());
			jsonRequest.put("oNo",getIntent().getStringExtra("oNo"));
			jsonRequest.put("r_type",refundType+"");
			jsonRequest.put("r_reason",reasonInput.getText().toString());
			jsonRequest.put("r_amount",moneyInput.getText().toString());
			jsonRequest.put("r_explain",remarksInput.getText().toString());
			jsonObject.put("RefundRequestRecord",jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d(jsonObject.toString());
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/mhv2/createRefund", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						loadingDialog.dismiss();
						// Only code 0 counts as success; any other code, including a missing one
						// read as 0 by optInt, follows these two branches.
						if (0 == response.optInt("code")) {//申请成功
							ToastUtil.show(RequestRefundActivity.this, R.string.refund_success);
							setResult(RESULT_OK);
							finish();
						} else {//申请失败
							ToastUtil.show(RequestRefundActivity.this, R.string.refund_failed);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Uses the context field inherited from BaseActivity instead of
				// RequestRefundActivity.this.
				ToastUtil.show(context, R.string.networkerror);
				loadingDialog.dismiss();
			}
		});
		requestQueue.add(jsObjRequest);
	}
}
