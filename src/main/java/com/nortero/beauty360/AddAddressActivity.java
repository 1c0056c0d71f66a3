/*
 * A screen for adding a delivery address. The city comes from a CityPickerDialog through the
 * onCitySelected callback; name, phone and street come from text fields. On confirm, validateInput
 * reads and checks the fields, then requestAddAddress posts them with the current user id. On code
 * 0 the activity returns RESULT_OK and closes; otherwise it shows the server's msg. The loading
 * dialog stays up from submit until either callback runs.
 */
package com.nortero.beauty360;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.dialog.CityPickerDialog;
import com.nortero.beauty360.net.volley.VolleyHelper;

import app.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址
 */
public class AddAddressActivity extends BaseActivity implements
		CityPickerDialog.CityPickListener {

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private TextView cityText;

	private CityPickerDialog cityDialog = null;
	/**
	 * An empty string means no city has been picked yet, and validateInput rejects it.
	 */
	private String city = "";
	/**
	 * userName, mobile and detailAddress are filled by validateInput and read by
	 * requestAddAddress, so validation must run before the request.
	 */
	private String userName;
	private String mobile;
	private String detailAddress;

	private RequestQueue requestQueue;

	@Override
	public int getTitleResId() {
		return R.string.receive_address;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_activity);
		// The requests this screen sends go through this queue, taken from VolleyHelper.
		requestQueue = VolleyHelper.getRequestQueue(this);
		initView();
	}

	private void initView() {
		nameEdit = (EditText) this.findViewById(R.id.et_name);
		phoneEdit = (EditText) this.findViewById(R.id.et_phone);
		addressEdit = (EditText) this.findViewById(R.id.et_address);
		cityText = (TextView) this.findViewById(R.id.city);

		// This activity is both the dialog's context and its listener.
		cityDialog = new CityPickerDialog(this, this);
		cityText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check keeps a second tap from calling show again while the dialog is already
				// up.
				if (!cityDialog.isShowing()) {
					cityDialog.show();
				}
			}
		});

		findViewById(R.id.btn_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInput()) {
					requestAddAddress();
				}
			}
		});
	}

	@Override
	public void onCitySelected(String selectedCity) {
		// An empty selection leaves the earlier city and its label as they were.
		if (TextUtils.isEmpty(selectedCity)) {
			return;
		}

		// The selection is kept only while the dialog is showing; CityPickerDialog calls back
		// before dismissing itself, so a normal confirm passes this check.
		if (cityDialog.isShowing()) {
			city = selectedCity;
			cityText.setText(selectedCity);
		}
	}

	private boolean validateInput() {
		userName = nameEdit.getText().toString();
		mobile = phoneEdit.getText().toString();
		// The city is checked first, so its message appears even when the other fields are empty
		// as well.
		if (TextUtils.isEmpty(city)) {
			ToastUtil.show(context, "请选择城市信息");
			return false;
		}

		detailAddress = addressEdit.getText().toString();
		// Only exact empty strings fail; a value made only of spaces passes.
		if (("".equals(userName)) || ("".equals(mobile))
				|| ("".equals(detailAddress))) {
			ToastUtil.show(context, "请完善信息后再提交");
			return false;
		}
		return true;
	}

	private void requestAddAddress() {
		// Shown before the request is queued and dismissed in both the success and the error
		// callback.
		loadingDialog.show();
		JSONObject request = new JSONObject();
		JSONObject datas = new JSONObject();
		try {
			// The body has the shape {"AddReapAddressRequestRecord": {userId, userName, mobile,
			// postCode, address, city}}; postCode is always the same fixed value.
			datas.put("userId", MyApplication.getCurrentUserId());
			datas.put("userName", userName);
			datas.put("mobile", mobile);
			datas.put("postCode", "12345");
			datas.put("address", detailAddress);
			datas.put("city", city);
			request.put("AddReapAddressRequestRecord", datas);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "https://www.app-server.example/service/ws/mhv2/addreapaddress";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loadingDialog.dismiss();
						// On code 0 the activity returns RESULT_OK so the screen that opened it
						// can react, then closes.
						if (response.optInt("code") == 0) {
							ToastUtil.show(context, "添加成功");
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.show(context, response.optString("msg"));
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context, R.string.networkerror);
						loadingDialog.dismiss();
					}
				});
		requestQueue.add(jsonRequest);
	}
}
