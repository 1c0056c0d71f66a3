/*
 * Edits or deletes one receiving address passed in as the serializable "address" extra. The form
 * is filled from that object; the city comes from a CityPickerDialog through onCitySelected, and
 * name, phone and street come from edit fields. Saving runs validateInput, which also copies the
 * fields into userName, mobile and detailAddress, and then requestUpdateAddress posts them.
 * Deleting posts the id held inside the address object. Both requests close the screen with
 * RESULT_OK when the server returns code 0.
 */
package com.nortero.beauty360;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.Address;

import app.util.Logger;
import app.util.ToastUtil;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.dialog.CityPickerDialog;

/**
 * 修改收货地址
 * 
 */
public class ModifyAddressActivity extends BaseActivity implements
		CityPickerDialog.CityPickListener {

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private TextView cityText;

	private CityPickerDialog cityDialog = null;
	/**
	 * Starts as the address's city and changes only through onCitySelected; an empty value blocks
	 * saving.
	 */
	private String city = "";
	/**
	 * userName, mobile and detailAddress are filled by validateInput and read by
	 * requestUpdateAddress, so validation must run first.
	 */
	private String userName;
	private String mobile;
	private String detailAddress;

	/**
	 * Must be non-null: initView reads its fields without a check, so the "address" extra is
	 * required.
	 */
	Address address = null;
	/**
	 * Id sent with updates, taken from the "reapId" extra rather than from the address object that
	 * deletion uses.
	 */
	private String reapId = null;
	
	private RequestQueue requestQueue;

	@Override
	public int getTitleResId() {
		return R.string.receive_address;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_address_activity);
		requestQueue = VolleyHelper.getRequestQueue(this);
		address = (Address) this.getIntent().getSerializableExtra("address");
		reapId = this.getIntent().getStringExtra("reapId");
		initView();
	}

	private void initView() {
		nameEdit = (EditText) this.findViewById(R.id.et_name);
		phoneEdit = (EditText) this.findViewById(R.id.et_phone);
		addressEdit = (EditText) this.findViewById(R.id.et_address);
		cityText = (TextView) this.findViewById(R.id.city);
		nameEdit.setText(address.getReapUserName());
		phoneEdit.setText(address.getReapUserMobile());
		city = address.getReapCity();
		// Shows a prompt to pick a city when the address has none.
		cityText.setText(TextUtils.isEmpty(city) ? "请选择城市" : city);
		addressEdit.setText(address.getReapAddress());

		// This activity is the pick listener, so choices arrive in onCitySelected.
		cityDialog = new CityPickerDialog(this, this);
		cityText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps a second tap from showing the dialog again while it is open.
				if (!cityDialog.isShowing()) {
					cityDialog.show();
				}
			}
		});

		findViewById(R.id.btn_del).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (address == null) {
					return;
				}

				requestDeleteAddress();
			}
		});

		findViewById(R.id.btn_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInput()) {
					requestUpdateAddress();
				}
			}
		});
	}

	/**
	 * Ignores empty picks and applies a choice only while the dialog is showing.
	 */
	@Override
	public void onCitySelected(String selectedCity) {
		if (TextUtils.isEmpty(selectedCity)) {
			return;
		}

		if (cityDialog.isShowing()) {
			city = selectedCity;
			cityText.setText(selectedCity);
		}
	}

	private void requestDeleteAddress() {
		loadingDialog.show();
		JSONObject request = new JSONObject();
		JSONObject datas = new JSONObject();
		try {
			datas.put("userId",
					MyApplication.getCurrentUserId());
			// Deletion uses the id inside the address object.
			datas.put("reapId", address.getReapId());
			request.put("DeleteReapAddressRequestRecord", datas);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "https://www.app-server.example/service/ws/mhv2/deletereapaddress";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loadingDialog.dismiss();
						int code = response.optInt("code");

						if (code == 0) {
							// Success hands RESULT_OK to the caller and closes the screen.
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.show(context,
									R.string.networkerror);
							loadingDialog.dismiss();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context,
								R.string.networkerror);
						loadingDialog.dismiss();
					}
				});
		requestQueue.add(jsonRequest);
	}

	/**
	 * Checks the city first, then the three text fields; any empty one gets a single combined
	 * prompt. Only exactly empty strings fail, so a value of spaces passes.
	 */
	private boolean validateInput() {
		// Stores the values as a side effect for requestUpdateAddress.
		userName = nameEdit.getText().toString();
		mobile = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(city)) {
			ToastUtil.show(context, "请选择城市信息");
			return false;
		}

		detailAddress = addressEdit.getText().toString();
		if (("".equals(userName)) || ("".equals(mobile))
				|| ("".equals(detailAddress))) {
			ToastUtil.show(context, "请完善信息后再提交");
			return false;
		}
		return true;
	}

	private void requestUpdateAddress() {
		loadingDialog.show();
		JSONObject request = new JSONObject();
		JSONObject datas = new JSONObject();
		try {
			datas.put("userId",
					MyApplication.getCurrentUserId());
			datas.put("reapId", reapId);
			datas.put("userName", userName);
			datas.put("mobile", mobile);
			// Sends a constant post code; the form has no field for it.
			datas.put("postCode", "12345");
			datas.put("address", detailAddress);
			datas.put("city", city);
			request.put("UpdateReapAddressRequestRecord", datas);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "https://www.app-server.example/service/ws/mhv2/updatereapaddress";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loadingDialog.dismiss();
						Logger.i("UPDATE_ADDRESS", response.toString());
						int code = response.optInt("code");

						// Only code 0 shows the success toast and closes the screen with
						// RESULT_OK.
						if (code == 0) {
							ToastUtil.show(context, "修改成功");
							setResult(RESULT_OK);
							finish();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context,
								R.string.networkerror);
						loadingDialog.dismiss();
					}
				});
		requestQueue.add(jsonRequest);
	}
}
