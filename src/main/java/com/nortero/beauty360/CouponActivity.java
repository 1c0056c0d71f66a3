/*
 * Lets the user pick a coupon for an order: it fetches the user's coupons once at creation, splits
 * them by state into a tappable usable list and a display-only unusable list, and hands the picked
 * coupon back to the starting activity through the result intent. The caller supplies the order
 * total and the id of the coupon already chosen as intent extras, and both are kept in fields that
 * the click handler and the usable adapter read. The two adapters render the shared lists, and
 * loadCoupons fills those lists and then tells both adapters to redraw.
 */
package com.nortero.beauty360;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppHelper;
import app.util.ToastUtil;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.address.entity.Coupon;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.view.MessageDialog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Filled only by loadCoupons: coupons in state 0 or 3 go here and every other state goes to
	 * unusableCoupons. Both lists are only appended to and never cleared.
	 */
	public List<Coupon> usableCoupons= new ArrayList<Coupon>();
	public List<Coupon> unusableCoupons= new ArrayList<Coupon>();
	public ListView usableListView;
	public ListView unusableListView;
	public RequestQueue requestQueue; 
	
	
	/**
	 * Starts from the caller's currentId extra, which is 0 when absent, and changes on each
	 * accepted tap. The usable adapter compares every row's id against it to decide where the
	 * check mark goes.
	 */
	public int selectedCouponId=0;  //当前选中（使用）的优惠劵id
	public double totalAmount=0; //总金额
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.help:
		{
			Intent intent = new Intent(this, WebPageActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("url", "http://www.shop.example/app/help.html");
			bundle.putString("titleBar", getString(R.string.help));
			intent.putExtras(bundle);
			startActivity(intent);
		}
		   break;

		default:
			break;
		}
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_activity);
		requestQueue = VolleyHelper.getRequestQueue(this);
		selectedCouponId=getIntent().getIntExtra("currentId", 0);
		// The total extra must be a numeric string, because parseDouble throws if it is missing or
		// malformed. This is the amount compared against each coupon's minimum spend.
		totalAmount=Double.parseDouble(getIntent().getStringExtra("total"));
		usableListView=(ListView) findViewById(R.id.coupon_list);
		unusableListView=(ListView) findViewById(R.id.coupon_unuseful);

		findViewById(R.id.help).setOnClickListener(this);
		usableListView.setAdapter(new UsableCouponAdapter());
		// Only the usable list gets a click listener, so rows in the unusable list can't be
		// picked.
		usableListView.setOnItemClickListener(this);
		unusableListView.setAdapter(new UnusableCouponAdapter());
		// The adapters are attached while the lists are still empty, so the screen shows no rows
		// until the response arrives and notifyDataSetChanged redraws them.
		loadCoupons();
	}
 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes usableCoupons because this listener is registered only on the usable
		// list.
		Coupon coupon=usableCoupons.get(position);
		switch(coupon.state)
		{
		case 0: //正常可使用
			// Minimum-spend rule: with a total of 80 and usedStart 100 the tap is refused and the
			// dialog's # placeholder becomes 100, while with a total of 120 the coupon is
			// selected.
			if(totalAmount>=coupon.usedStart) {
				selectedCouponId=coupon.id; //设置选中的优惠劵id
				BaseAdapter adapter= (BaseAdapter) usableListView.getAdapter();
				// The redraw moves the check mark from the previously selected row to this one.
				adapter.notifyDataSetChanged();
				
				Intent intent = new Intent();
				intent.putExtra("currentId", selectedCouponId);
				intent.putExtra("coupon_sum", coupon.coupon_sum);
				// The result is set but the activity stays open, and a later tap overwrites it.
				// Android delivers whichever result was set last when the activity finishes.
				this.setResult(RESULT_OK, intent);
			}else {
				new MessageDialog(CouponActivity.this,getString(R.string.money_low).replace("#", ""+coupon.usedStart),null).show();
			}
			break;
		// A coupon already in use can't be picked. The other states need no case here because the
		// usable list holds only states 0 and 3.
		case 3: //使用中
			ToastUtil.show(this, R.string.coupon_using_hint);
			break;
		}
	}
	

	/**
	 * Renders usableCoupons into coupon_item rows and reuses recycled views through a ViewHolder
	 * stored in each view's tag.
	 */
	public class UsableCouponAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return usableCoupons.size();
		}

		@Override
		public Object getItem(int position) {  
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 
			Coupon coupon = usableCoupons.get(position);
			ViewHolder holder;
			// A recycled view already carries its holder, so the findViewById lookups run only
			// once for each inflated row.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(CouponActivity.this, R.layout.coupon_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.coupon_name);
				holder.dateView = (TextView) convertView.findViewById(R.id.coupon_date);
				holder.moneyView = (TextView) convertView.findViewById(R.id.coupon_money);
				holder.infoView = (TextView) convertView.findViewById(R.id.coupon_info);
				holder.chooseView = (ImageView) convertView.findViewById(R.id.choose);
				convertView.setTag(holder);
			}
			else
			{ 
				holder = (ViewHolder) convertView.getTag();
			}
			
			//状态 0:正常可使用  1:已使用 2:卷失效 3:使用中
			if(selectedCouponId==coupon.id) { //当前选中的优惠劵
				holder.chooseView.setVisibility(View.VISIBLE);
				holder.chooseView.setImageResource(R.drawable.ic_coupon_choose);
			}else if(coupon.state==3) { //使用中
				holder.chooseView.setVisibility(View.VISIBLE);
				holder.chooseView.setImageResource(R.drawable.ic_coupon_using);
			}else {
				holder.chooseView.setVisibility(View.GONE);
			}
			holder.nameView.setText(coupon.coupon_name);
			holder.dateView.setText(coupon.fail_date);
			holder.moneyView.setText(""+coupon.coupon_sum);
			holder.infoView.setText("满"+coupon.usedStart+"使用");

			return convertView;
		}
		
		public class ViewHolder{
			public TextView nameView;
			public TextView dateView;
			public TextView moneyView;
			public TextView infoView;
			public ImageView chooseView;
		}
	}
	

	
	
	/**
	 * Renders unusableCoupons with the same row layout, but with a greyed background and a state
	 * stamp. These rows are display-only.
	 */
	public class UnusableCouponAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return unusableCoupons.size();
		}

		@Override
		public Object getItem(int position) {  
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 
			Coupon coupon = unusableCoupons.get(position);
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(CouponActivity.this, R.layout.coupon_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.coupon_name);
				holder.dateView = (TextView) convertView.findViewById(R.id.coupon_date);
				holder.moneyView = (TextView) convertView.findViewById(R.id.coupon_money);
				holder.infoView = (TextView) convertView.findViewById(R.id.coupon_info);
				holder.chooseView = (ImageView) convertView.findViewById(R.id.choose);
				holder.layout= (RelativeLayout) convertView.findViewById(R.id.coupon_layout);
				convertView.setTag(holder);
			}
			else
			{ 
				holder = (ViewHolder) convertView.getTag();
			} 
			
			// The background is set on every bind rather than only at inflation. The result is the
			// same either way, since every row in this list uses it.
			holder.layout.setBackgroundResource(R.drawable.ic_coupon_item_used_bg);
			holder.nameView.setText(coupon.coupon_name);
			holder.dateView.setText("有效期至"+coupon.fail_date);
			holder.moneyView.setText(""+coupon.coupon_sum);
			holder.infoView.setText("满"+coupon.usedStart+"使用");
			
			//状态 0:正常可使用  1:已使用 2:卷失效 3:使用中
			switch(coupon.state)
			{
			case 1:
				holder.chooseView.setImageResource(R.drawable.ic_coupon_used);
				break;
				
			case 2:
				holder.chooseView.setImageResource(R.drawable.ic_coupon_out_date);
				break;
				
			default:
				holder.chooseView.setImageResource(R.drawable.ic_coupon_used);
				break;
			}

			return convertView;
		}
		
		public class ViewHolder{
			public TextView nameView;
			public TextView dateView;
			public TextView moneyView;
			public TextView infoView;
			public ImageView chooseView;
			public RelativeLayout layout;
		}
	}


	
	


	/**
	 * 加载优惠劵，按状态分为可用与不可用两组
	 */
	public final void loadCoupons() {

		// Without a network the request is never sent, and both lists stay empty.
		if(!AppHelper.isNetworkAvailable(CouponActivity.this)){
			ToastUtil.show(CouponActivity.this,getString(R.string.networkerror));
			return ;
		}
		
		JSONObject object=new JSONObject();
		JSONObject wrapper=new JSONObject();
		try {
			object.put("userId", MyApplication.getCurrentUserId());
			object.put("start", 0);
			// Only the single range 0 to 10 is requested, and this screen asks for no further
			// pages.
			object.put("end", 10);
			wrapper.put("MyCouponListRequestRecord", object);
		} catch (JSONException e) {
			   e.printStackTrace();
		}
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/apiv2/myCouponList", wrapper,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						// Any non-zero code is treated like a network failure and shows the same
						// toast.
						if(result.optInt("code")==0)
						{    
							Gson gson = new Gson();
							ArrayList<Coupon> list = gson.fromJson(result.optJSONArray("data").toString(), new TypeToken<ArrayList<Coupon>>(){}.getType());
							
							//状态 0:正常可使用  1:已使用 2:卷失效 3:使用中
					        if(list!=null)
					        {
					        	for(int i=0;i<list.size();i++) {
					        		Coupon item = list.get(i);
					        		if(item.state==0||item.state == 3) {
					        			usableCoupons.add(item);
					        		}else {
					        			unusableCoupons.add(item);
					        		}
					        	}
					        	((BaseAdapter)usableListView.getAdapter()).notifyDataSetChanged();
					        	((BaseAdapter)unusableListView.getAdapter()).notifyDataSetChanged();
					        	
					        	// The section that holds the unusable list is hidden whenever that
					        	// list is empty.
					        	if(unusableCoupons.size()==0) { 
					        		findViewById(R.id.like_layout).setVisibility(View.GONE);
					        	}else {
					        		findViewById(R.id.like_layout).setVisibility(View.VISIBLE);
					        	}
					        }  
						}else{
							ToastUtil.show(context,R.string.networkerror);
						}
					}
				}, new Response.ErrorListener() {    
					@Override 
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context,R.string.networkerror);
					}
				});
		
		requestQueue.add(request);
	}
	
}
