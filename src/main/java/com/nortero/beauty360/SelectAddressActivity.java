/*
 * Shows the current user's delivery addresses in a list, lets the user pick one as the default,
 * and opens screens to add or edit addresses. onCreate builds the request queue and views, then
 * loadData fetches the list with a GET and appends it to the shared addresses list. The adapter
 * reads that list by reference, so each later change only needs notifyDataSetChanged. A row tap
 * posts the chosen reapId, marks that row as the only default and finishes. The add and edit
 * screens return through request code 1001, which clears and reloads the list, and each successful
 * change sets the "defaultAddressChange" preference flag and RESULT_OK so the calling screen can
 * refresh.
 */
package com.nortero.beauty360;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.Address;

import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 */
public class SelectAddressActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Backing list shared with the adapter; loadData only appends to it, so any reload must clear
	 * it first.
	 */
	public ArrayList<Address> addresses = new ArrayList<Address>();
	public ListView listView;
	public AddressAdapter adapter;
	public Button addButton;
	public RequestQueue requestQueue;

	public final void initView() {
		addButton = (Button) findViewById(R.id.btn_add);
		listView = (ListView) findViewById(R.id.lv_address);

		addButton.setOnClickListener(this);
	}
	
	@Override
	public int getTitleResId() {
		return R.string.modify_info;
	}
	/**
	 * 加载地址列表数据
	 */
	public final void loadData() {
		// Dismissed at the top of the success listener and in the error listener.
		loadingDialog.show();
		
		JSONObject data = new JSONObject();

		// The user id is appended to the path, and the empty JSON object goes with a GET request.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://www.mall-service.example/shop/ws/v2/addressInfo/"
				+ MyApplication.getCurrentUserId(), data,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						loadingDialog.dismiss();
						Logger.e("ADDRESSES", response.toString());
						// Only code 0 counts as success; the "data" array is then parsed by Gson
						// into a list of Address objects.
						if (response.optInt("code") == 0) {
							ArrayList<Address> list = new Gson().fromJson(
									response.optJSONArray("data").toString(),
									new TypeToken<ArrayList<Address>>() {
									}.getType());
							// Appends rather than replaces, so a second load without clearing
							// would show each address twice.
							addresses.addAll(list);
							// The adapter is created on the first successful load and wraps this
							// same list; later loads only notify it.
							if (adapter == null) {
								adapter = new AddressAdapter(
										getApplicationContext(), addresses);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							// 如果没有默认收货地址，把第一个收货地址设为默认
							if (!checkHasDefault() && addresses.size()>0) {
								setDefaultAddress(addresses.get(0).getReapId(), 0);
							}
							// commit writes synchronously; the flag and RESULT_OK tell the caller
							// the address data may have changed.
							MyApplication.getmSharedPreference().edit()
							.putBoolean("defaultAddressChange", true).commit();
							SelectAddressActivity.this.setResult(RESULT_OK);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context, R.string.networkerror);
						loadingDialog.dismiss();
					}
				});

		requestQueue.add(request);
	}

	/**
	 * Sends the same request as setDefaultAddress, but on success also finishes the screen with
	 * RESULT_OK; used when the user taps a row to choose its address.
	 */
	public final void setDefaultAddressAndFinish(String reapId, final int index) {
		JSONObject data = new JSONObject();
		// Request body shape: {"SetReapAddressRequestRecord": {"userId": ..., "reapId": ...}}.
		JSONObject params = new JSONObject();
		try {
			params.put("userId", MyApplication.getCurrentUserId());
			params.put("reapId", reapId);
			data.put("SetReapAddressRequestRecord", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.mall-service.example/shop/ws/v2/setReapAddress",
				data, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						loadingDialog.dismiss();
						Logger.e("SET_ADDRESS_DEFAULT", response.toString());
						if (response.optInt("code") == 0) {
							// index is the adapter position, so flags follow list order; e.g.
							// index 2 of four gives 0,0,1,0, leaving exactly one local default.
							for (int i = 0; i < addresses.size(); i++) {
								if (i == index) {
									addresses.get(i).setReapDefault(1);
								} else {
									addresses.get(i).setReapDefault(0);
								}
							}
							// The adapter exists here because rows can only be tapped after the
							// first successful load created it.
							adapter.notifyDataSetChanged();
							MyApplication.getmSharedPreference().edit()
									.putBoolean("defaultAddressChange", true).commit();
							SelectAddressActivity.this.setResult(RESULT_OK);
							SelectAddressActivity.this.finish();
						} else {
							ToastUtil.show(context, R.string.networkerror);
							loadingDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context, R.string.networkerror);
						loadingDialog.dismiss();
					}
				}); 
		requestQueue.add(request);
	}

	/**
	 * 设置默认地址
	 * 
	 * @param reapId
	 *            地址id
	 * @param index
	 *            在adapter中的下标
	 */
	public final void setDefaultAddress(String reapId, final int index) {
		// Called from loadData when no address is marked default; unlike the row-tap path, it
		// keeps the screen open.
		JSONObject data = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			params.put("userId", MyApplication.getCurrentUserId());
			params.put("reapId", reapId);
			data.put("SetReapAddressRequestRecord", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.mall-service.example/shop/ws/v2/setReapAddress",
				data, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						loadingDialog.dismiss();
						Logger.e("SET_ADDRESS_DEFAULT", response.toString());
						if (response.optInt("code") == 0) {
							for (int i = 0; i < addresses.size(); i++) {
								if (i == index) {
									addresses.get(i).setReapDefault(1);
								} else {
									addresses.get(i).setReapDefault(0);
								}
							}
							adapter.notifyDataSetChanged();
							MyApplication.getmSharedPreference().edit()
									.putBoolean("defaultAddressChange", true).commit();
							SelectAddressActivity.this.setResult(RESULT_OK);
						} else {
							ToastUtil.show(context, R.string.networkerror);
							loadingDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context, R.string.networkerror);
						loadingDialog.dismiss();
					}
				});

		requestQueue.add(request);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_address_activity);
		
		// The queue must exist before loadData runs, because loadData adds its request to it.
		requestQueue = VolleyHelper.getRequestQueue(this);
		
		initView();
		loadData();
	}

	/**
	 * Inner class so that row clicks can call the activity's methods and start activities from it.
	 */
	public class AddressAdapter extends BaseAdapter {
		public Context context;
		public ArrayList<Address> addresses;

		public AddressAdapter(Context context, ArrayList<Address> addresses) {
			this.context = context;
			this.addresses = addresses;
		}

		@Override
		public int getCount() {
			// A null list shows zero rows.
			return addresses == null ? 0 : addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its child views are cached in a ViewHolder tag; a recycled
			// row reuses that tag instead of looking the views up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_address_item, null);
				holder = new ViewHolder();
				holder.detailLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_detail);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.phoneView = (TextView) convertView
						.findViewById(R.id.tv_phone);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.defaultIcon = (ImageView) convertView
						.findViewById(R.id.iv_default);
				holder.editButton = (Button) convertView
						.findViewById(R.id.btn_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(addresses.get(position).getReapUserName());
			holder.phoneView.setText(addresses.get(position)
					.getReapUserMobile());
			// Example: city "A" and address "B" give "A,B"; an empty or null city gives just "B".
			String addressRef = "";
			if(!TextUtils.isEmpty(addresses.get(position).getReapCity())){
				addressRef = addresses.get(position).getReapCity()+",";
			}
			holder.addressView.setText(addressRef + addresses.get(position).getReapAddress());
			// Only a reapDefault of exactly 1 shows the selected icon; any other value shows the
			// unselected one.
			if (addresses.get(position).getReapDefault() == 1) {
				holder.defaultIcon
						.setImageResource(R.drawable.selectpay_select);
			} else {
				holder.defaultIcon
						.setImageResource(R.drawable.selectpay_unselect);
			}

			// 点击事件
			holder.detailLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured on each bind, so a recycled row gets fresh listeners
					// for its current item.
					setDefaultAddressAndFinish(addresses.get(position).getReapId(), position);
				}
			});
			holder.editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SelectAddressActivity.this,
							ModifyAddressActivity.class);
					// The whole Address is passed as an extra, so it must be Serializable or
					// Parcelable; reapId is also sent on its own.
					intent.putExtra("address", addresses.get(position));
					intent.putExtra("reapId",addresses.get(position).getReapId());
					// Uses the same request code, 1001, as the add button, so onActivityResult
					// reloads after either screen.
					startActivityForResult(intent, 1001);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public LinearLayout detailLayout;
			public TextView nameView;
			public TextView phoneView;
			public TextView addressView;
			public ImageView defaultIcon;
			public Button editButton;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled edit, keeps the current list.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			// Cleared before reloading because loadData appends; notifying first empties the
			// visible list while the request runs.
			addresses.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			loadData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			startActivityForResult(new Intent(this, AddAddressActivity.class), 1001);
			break;
		}
	}

	/**
	 * Linear scan that returns true at the first address with reapDefault 1, and false for an
	 * empty list.
	 */
	public final boolean checkHasDefault() {
		for (int i = 0; i < addresses.size(); i++) {
			if (addresses.get(i).getReapDefault() == 1) {
				return true;
			}
		}
		return false;
	}
}
