/*
 * Shows the current user's orders of one type in a pull-to-refresh list that pages ten at a time
 * from the order service. From the list the user can pay for, cancel or delete an order, open its
 * tracking page, or open its detail screen. onActivityCreated reads the type from the "type"
 * argument, registers for events and starts an automatic refresh. Refresh and load-more both go
 * through loadOrders, which posts a JSON request on the shared Volley queue and appends the parsed
 * orders to the orders list. Type 1 rows use FinishOrderAdapter and every other type uses
 * UnfinishOrderAdapter; both adapters read that same list, so notifyDataSetChanged is enough after
 * an append.
 */
package com.nortero.beauty360.fragment;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.nortero.beauty360.MyOrderDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.WebPageActivity;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.event.MainEvent;
import com.nortero.beauty360.event.RefreshUserCenterEvent;
import com.nortero.beauty360.event.WxPayEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.Order;
import com.nortero.beauty360.view.ConfirmDialog;
import com.nortero.beauty360.view.FrescoImageView;

import app.util.DisplayUtils;
import app.util.Logger;
import app.util.OrderActions;
import app.util.ToastUtil;

import app.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh and load-more listener for the CanRefreshLayout, so pull and scroll
 * gestures land in onRefresh and onLoadMore.
 */
public class OrderFragment extends HomePageFragment implements View.OnClickListener, CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    
	/**
	 * Shared by reference with whichever adapter is created. It is cleared when a first page
	 * (offset 0) succeeds and appended to on every later page.
	 */
	public ArrayList<Order> orders = new ArrayList<Order>();
	/**
	 * Stays null until the first non-empty page arrives and creates an adapter.
	 */
	public BaseAdapter orderAdapter;
	public RequestQueue requestQueue;
	
	/**
	 * Start index of the most recently requested page. It moves in steps of 10 to match the page
	 * size sent in loadOrders.
	 */
	public int offset=0;
	/**
	 * Replaced in onActivityCreated by the "type" argument. The value 1 selects the paid-order
	 * adapter and any other value selects the unpaid one.
	 */
	public int orderType = 1;
	
	public TextView moreView;
	
	public CanRefreshLayout refreshLayout;
	public ListView listView;
	
    /**
     * Load-more starts disabled; loadOrders turns it on only after a full page of 10 arrives.
     */
    public final void initViews(View v) {
    	
    	refreshLayout=((CanRefreshLayout)v.findViewById(R.id.refresh_layout));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setLoadMoreEnabled(false);
        
    	listView = (ListView)v.findViewById(R.id.can_content_view);
    	listView.setDivider(ContextCompat.getDrawable(getActivity(), R.color.body_bg));
        listView.setDividerHeight(DisplayUtils.dpToPx(10.0F));
        
        // ListView shows this image whenever the adapter is missing or has no rows, which covers
        // both the first load and an emptied list.
        listView.setEmptyView(v.findViewById(R.id.iv_no_order));
        
        moreView = (TextView)v.findViewById(R.id.view_more);
        moreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click can arrive after the fragment has detached, and getActivity then returns
				// null.
				if(getActivity()!=null){
					EventBus.getDefault().post(new MainEvent("RADIO_MAIN"));
					getActivity().finish();
				}
			}
		});
        
    }
    
    @Override
    public void scrollToTop(){
    	super.scrollToTop();
    	// Jumps the list back to its first row after the base class has done its own scrolling.
    	listView.setSelection(0);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Balanced by the unregister in onDestroyView. EventBus throws if the same subscriber is
        // registered twice, so the two must stay paired.
        EventBus.getDefault().register(this);
        
        Bundle bundle = getArguments();
        // getArguments must not be null here. When "type" is absent, the default is 1.
        orderType = bundle.getInt("type",1);
        // Fires onRefresh, which calls reload. This relies on requestQueue having been set in
        // onCreateView, which runs before onActivityCreated.
        refreshLayout.autoRefresh();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.my_order_fragment, null);
        initViews(v);
        // The queue must exist before any request method runs, because all of them add to it.
        requestQueue = VolleyHelper.getRequestQueue(getActivity());
        return v;
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		}
	}
	
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	
	/**
	 * Posts the user id and the order number wrapped in a "DeleteOrderReuqestRecord" object. A
	 * code of 0 means success: the list returns to the first page and a toast is shown. Otherwise
	 * the server's msg is shown. On a network error only a toast appears and the list is left as
	 * it is.
	 */
	public final void requestCancelOrder(String id) {

        JSONObject data = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            data.put("userId", MyApplication.getCurrentUserId());
            data.put("no", id);
            json.put("DeleteOrderReuqestRecord", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.store.example/shop/ws/v2/deleteOrder", json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            	Logger.d("DEL_ORDER",response.toString());
                if (response.optInt("code") == 0) {
                	// Offset must be 0 before the reload, so the response handler clears the old
                	// rows instead of appending to them.
                	offset=0;
                	loadOrders(offset);
                	ToastUtil.show(getActivity(), R.string.cancel_order_success);
                } else {
                	ToastUtil.show(getActivity(), response.optString("msg"));
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	ToastUtil.show(getActivity(), R.string.networkerror);
            }
        });
        requestQueue.add(request);

    }
	
	/**
	 * Sends the same payload as requestCancelOrder to a different endpoint and uses a different
	 * success message.
	 */
	public final void requestDeleteOrder(String id) {

        JSONObject data = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            data.put("userId", MyApplication.getCurrentUserId());
            data.put("no", id);
            json.put("DeleteOrderReuqestRecord", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.store.example/shop/ws/v2/deleteOrderv2", json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("code") == 0) {
                	offset=0;
                	loadOrders(offset);
                	ToastUtil.show(getActivity(), R.string.delete_success);
                } else {
                	ToastUtil.show(getActivity(), response.optString("msg"));
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	ToastUtil.show(getActivity(), R.string.networkerror);
            }
        });
        requestQueue.add(request);

    }
	
	/**
	 * 待付款order适配器
	 *
	 */
	public class UnfinishOrderAdapter extends BaseAdapter{
		
		public Context context;
		public ArrayList<Order> orders;

		
		/**
		 * Keeps a reference to the fragment's list rather than a copy, which is why appends in
		 * loadOrders show up after notifyDataSetChanged.
		 */
		public UnfinishOrderAdapter(Context context,ArrayList<Order> orders){
			this.context=context;
			this.orders=orders;
		}

		@Override
		public int getCount() {
			return orders==null?0:orders.size();
		}

		@Override
		public Object getItem(int position) {
			// The item-click listener set in loadOrders indexes the fragment's orders list by
			// position directly, so neither getItem nor getItemId is used for lookups.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			UnfinishViewHolder holder;
			// Holder pattern: child views are looked up only once per inflated row, then stored in
			// the tag for when the row is recycled.
			if(convertView==null){
				convertView = LayoutInflater.from(this.context).inflate(R.layout.lv_unfinish_order_item, null);
				holder = new UnfinishViewHolder();
				holder.iconView = (FrescoImageView) convertView.findViewById(R.id.iv_icon);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_o_time);
				holder.totalView = (TextView) convertView.findViewById(R.id.tv_o_total);
				holder.orderNumberView = (TextView) convertView.findViewById(R.id.order_number);
				holder.payView = (TextView) convertView.findViewById(R.id.btn_o_pay);
				holder.cancelView = (TextView) convertView.findViewById(R.id.btn_o_cancle);
				convertView.setTag(holder);
			}else{
				holder = (UnfinishViewHolder) convertView.getTag();
			}
			
            // The icon is the logo of the first product in the order; orders with no products
            // leave the icon untouched.
            if (orders.get(position).getPdlist() != null && orders.get(position).getPdlist().size() > 0) {
                holder.iconView.setImageURI(orders.get(position).getPdlist().get(0).getCi_logo());
            }
            if (!TextUtils.isEmpty(orders.get(position).getO_no())) {
				// Fills the "#" placeholder in the order_number string with the order number. For
				// example, a template "No. #" with number A12 becomes "No. A12".
				holder.orderNumberView.setText(getString(R.string.order_number).replace("#",
						orders.get(position).getO_no()));
				holder.orderNumberView.setVisibility(View.VISIBLE);
			}else {
				holder.orderNumberView.setVisibility(View.GONE);
			}
			holder.timeView.setText(orders.get(position).getO_createtime());
			// Prefixes the total with the yuan sign, so a total of 99.5 displays as "￥99.5".
			holder.totalView.setText("￥" + orders.get(position).getO_total());
	        // Listeners are rebound on every getView call so that a recycled row acts on its
	        // current position, not the one it was first built for.
	        holder.payView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	OrderActions.pay(getActivity(),orders.get(position),OrderFragment.this.requestQueue);
	            }
	        });
	        // The click handler stores the adapter and position so the order can be looked up
	        // again when the dialog is confirmed.
	        holder.cancelView.setOnClickListener(new CancelClickListener(this,position));
			return convertView;
		}
		
		class CancelClickListener implements View.OnClickListener{
			
			int position;
			UnfinishOrderAdapter adapter;
			CancelClickListener(UnfinishOrderAdapter adapter,int position){
				this.adapter = adapter;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Only a confirmation inside the dialog sends the cancel request; closing the
				// dialog any other way does nothing.
				new ConfirmDialog(getActivity(), new CancelConfirmListener(this),"确定要取消这个订单吗？").show();
			}
			
			class CancelConfirmListener implements ConfirmDialog.OnConfirmListener{
				
				CancelClickListener clickListener;
				
				CancelConfirmListener(CancelClickListener clickListener){
					this.clickListener = clickListener;
				}

				@Override
				public void onConfirm() {
					// A reload can clear or shrink the list while the dialog is open. Both checks
					// make confirmation a no-op rather than reading a missing order.
					if(this.clickListener.adapter.orders == null ) return;
					if(this.clickListener.position >= this.clickListener.adapter.orders.size()) return;
					OrderFragment.this.requestCancelOrder(this.clickListener.adapter.orders.get(this.clickListener.position).getO_no());
				}
				
			}
			
		}
		
		/**
		 * Caches one unpaid row's child views so that getView does not repeat findViewById when a
		 * row is recycled.
		 */
		public class UnfinishViewHolder{
			public FrescoImageView iconView;
			public TextView timeView;
			public TextView totalView;
			public TextView payView;
			public TextView cancelView;
			public TextView orderNumberView;
		}
		
	}
	
	/**
	 * 已付款的order
	 */
	public class FinishOrderAdapter extends BaseAdapter{
		
		public Context context;
		public ArrayList<Order> orders;
		
		public FinishOrderAdapter(Context context,ArrayList<Order> orders){
			this.context=context;
			this.orders=orders;
		}

		@Override
		public int getCount() {
			return orders==null?0:orders.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			FinishViewHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(this.context).inflate(R.layout.lv_finish_order_item, null);
				holder = new FinishViewHolder();
				holder.iconView = (FrescoImageView) convertView.findViewById(R.id.iv_icon);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_o_time);
				holder.totalView = (TextView) convertView.findViewById(R.id.tv_o_total);
				holder.logisticsView = (TextView) convertView.findViewById(R.id.look_logistics);
				holder.orderNumberView = (TextView) convertView.findViewById(R.id.order_number);
				holder.deleteView = (TextView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			}else{
				holder = (FinishViewHolder) convertView.getTag();
			}
			
			// INVISIBLE keeps the button's space in the row, so rows with and without tracking
			// stay aligned.
			if (TextUtils.isEmpty(orders.get(position).getTrackingUrl())) {
				holder.logisticsView.setVisibility(View.INVISIBLE);
			}else {
				holder.logisticsView.setVisibility(View.VISIBLE);
			}
			
			// The order number is read when the user confirms, using the position captured when
			// this row was bound.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new ConfirmDialog(OrderFragment.this.getActivity(), new ConfirmDialog.OnConfirmListener() {
						
						@Override
						public void onConfirm() {
							requestDeleteOrder(orders.get(position).getO_no());
						}
					},"确定要删除这个订单吗？").show();
				}
			});
			
            if (orders.get(position).getPdlist() != null && orders.get(position).getPdlist().size() > 0) {
                holder.iconView.setImageURI(orders.get(position).getPdlist().get(0).getCi_logo());
            }
			holder.timeView.setText(orders.get(position).getO_createtime());
			holder.totalView.setText("￥" + orders.get(position).getO_total());
			if (!TextUtils.isEmpty(orders.get(position).getO_no())) {
				holder.orderNumberView.setText(getString(R.string.order_number).replace("#",
						orders.get(position).getO_no()));
				holder.orderNumberView.setVisibility(View.VISIBLE);
			}else {
				holder.orderNumberView.setVisibility(View.GONE);
			}
			
			// Opens the tracking URL in WebPageActivity. The empty check is repeated here because
			// the click handler runs later, against whatever is in the list at that moment.
			holder.logisticsView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(orders.get(position).getTrackingUrl())) {
						return;
					}
					Intent intent = new Intent(getActivity(), WebPageActivity.class);
					intent.putExtra("url", orders.get(position).getTrackingUrl());
					startActivity(intent);
				}
			});
	        
			return convertView;
		}
		
		/**
		 * Caches one paid row's child views, including the delete and tracking buttons.
		 */
		public class FinishViewHolder{
			public FrescoImageView iconView;
			public TextView timeView;
			public TextView totalView;
			public TextView logisticsView;
			public TextView orderNumberView;
			public TextView deleteView;
		}
		
	}

    /**
     * Pull-to-refresh always restarts from the first page.
     */
    @Override
    public void onRefresh() {
    	reload();
    }
    
    /**
     * Advances before the request; for example, offset 0 becomes 10, asking for the next page
     * starting at 10. The error handler in loadOrders undoes the step if the request fails.
     */
    public void loadMore(){
    	offset+=10;
    	loadOrders(offset);
    }
    
    /**
     * Resetting offset to 0 makes the response handler clear the list before adding the new page.
     */
    public void reload(){
    	offset=0;
		loadOrders(offset);
    }

    /**
     * Asks for one page starting at offset, filtered by orderType. The page size of 10 is sent as
     * "end". The response handler clears the list when the field offset is 0, appends the parsed
     * rows, creates the adapter on first use, rebinds item clicks, and enables load-more only
     * after a full page.
     */
    public void loadOrders(int offset) {

        JSONObject data = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            data.put("userId", MyApplication.getCurrentUserId());
            data.put("type", this.orderType);
            data.put("start", offset);
            // Page size. It must agree with the step in loadMore and with the "fewer than 10"
            // checks in the handler.
            data.put("end", 10);
            json.put("AllOrderRequestv2Record", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d(json.toString());
    	JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.store.example/shop/ws/v2/allorderv3", json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("code") == 0) {

                	// Reads the field rather than the parameter. Requests started by reload,
                	// cancel or delete all set the field to 0 first.
                	if(OrderFragment.this.offset==0){
                		orders.clear();
                		if(orderAdapter!=null) orderAdapter.notifyDataSetChanged();//最后一笔没了时列表也要空
                	}
                    // Type 1 opens the detail screen with flag 0; every other type opens it with
                    // flag 1.
                    if (orderType == 1) {
                    	ArrayList<Order> list = JsonUtil.parseList(response.optJSONArray("data").toString(), new TypeToken<ArrayList<Order>>(){});
                        if (list != null && list.size() > 0) {
                            orders.addAll(list);
                            // The adapter is created only on the first non-empty page; later pages
                            // just notify the existing one.
                            if (listView.getAdapter() == null) {                            	
                				listView.setAdapter(orderAdapter  = new FinishOrderAdapter(getActivity(), orders));
                            }else{
    							orderAdapter.notifyDataSetChanged();
                            }
							// Re-set on each page. It indexes the shared list by the clicked
							// position, so a click always shows the order currently in that row.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
									intent.putExtra("order", orders.get(position));
									intent.putExtra("flag", 0);
									startActivity(intent);
								}
							});
                            // A short page means the server has no more rows. For example, 7
                            // results disable load-more, while exactly 10 leave it on for another
                            // request.
                            if(list.size()<10){
                            	refreshLayout.setLoadMoreEnabled(false);//加载全部
                            }else{
                            	refreshLayout.setLoadMoreEnabled(true);//可以继续加载
                            }
                        }else{
                        	refreshLayout.setLoadMoreEnabled(false);//加载全部
                        }
                        
                    } else {
                    	ArrayList<Order> list = JsonUtil.parseList(response.optJSONArray("data").toString(), new TypeToken<ArrayList<Order>>(){});
                        if (list != null && list.size() > 0) {
                            orders.addAll(list);
                            if (listView.getAdapter() == null) {
                            	listView.setAdapter(orderAdapter = new UnfinishOrderAdapter(getActivity(), orders));
                            }else{
    							orderAdapter.notifyDataSetChanged();
                            }
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
									intent.putExtra("order", orders.get(position));
									intent.putExtra("flag", 1);
									startActivity(intent);
								}
							});
                            if(list.size()<10){
                            	refreshLayout.setLoadMoreEnabled(false);//加载全部
                            }else{
                            	refreshLayout.setLoadMoreEnabled(true);//可以继续加载
                            }
                        }else{
                        	refreshLayout.setLoadMoreEnabled(false);//加载全部
                        }
                    }

                } else {
                	ToastUtil.show(getActivity(), response.optString("msg"));
                }
                // Ends both the refresh and the load-more indicators whatever the result code, so
                // neither spinner stays visible.
                stopRefreshing();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                stopRefreshing();
                // Rolls back the step taken by loadMore so the next load-more retries the same
                // page. For example, a failed request for offset 20 puts the field back to 10.
                // First-page requests (offset 0) are not changed.
                if (offset > 0) OrderFragment.this.offset -= 10;
            }
        });
        requestQueue.add(request);

    }

    /**
     * Safe to call whichever gesture started the load, because it completes both the refresh and
     * the load-more states.
     */
    public void stopRefreshing(){
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }

    /**
     * Delivered on the main thread, so reload can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserCenterEvent(RefreshUserCenterEvent event) {
        reload();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPay(WxPayEvent event) {
    	// Only type 0 lists reload after this event; every other list ignores it.
    	if(this.orderType==0){
    		reload();
    	}
    }

	/**
	 * Called by CanRefreshLayout only while load-more is enabled, which requires the last page to
	 * have been full.
	 */
	@Override
	public void onLoadMore() {
		loadMore();
	}
}
