/*
 * Shows a paged list of evaluations for the item named by the c_id and type extras, loading the
 * first page on pull-to-refresh and later pages on load-more. onRefresh and onLoadMore set the
 * shared start offset and the firstPage flag before loadEvaluations posts the request. The
 * response handler reads that flag to decide whether to replace or extend evaList and which
 * refresh indicator to stop. The adapter is created on the first successful response and reused
 * after that.
 */
package com.nortero.beauty360;

import com.android.volley.toolbox.JsonObjectRequest;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.HaoCaiEva;

import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.adapter.EvaListAdapter;

public class EvaListActivity extends BaseActivity implements
		View.OnClickListener, CanRefreshLayout.OnRefreshListener,
        CanRefreshLayout.OnLoadMoreListener{
	public CanRefreshLayout refreshLayout;
	public ListView listView; 
	public RequestQueue requestQueue;
	/**
	 * This list backs the adapter directly, so changes to it appear on screen after
	 * notifyDataSetChanged.
	 */
	public ArrayList<HaoCaiEva> evaList = new ArrayList<HaoCaiEva>();; 
	/**
	 * Offset of the next page to request. With pageSize 10 it goes 0, 10, 20 across a refresh
	 * followed by two load-mores.
	 */
	public int start = 0;
	public int pageSize = 10;
	/**
	 * The callbacks read this flag when the response arrives, so it reflects the most recent
	 * refresh or load-more call, not necessarily the call that sent that request.
	 */
	public boolean firstPage = true;
	public EvaListAdapter adapter  = null;
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.eva_list_activity);
		requestQueue = VolleyHelper.getRequestQueue(this);
		initView();

	}

	@Override
	public int getTitleResId() {
		return R.string.eva_list_title;
	}
	
	 

	public final void initView() {
		refreshLayout = (CanRefreshLayout) findViewById(R.id.refresh_layout);
		listView = (ListView) findViewById(R.id.can_content_view);
 
        refreshLayout.setOnRefreshListener(this); 
        refreshLayout.setOnLoadMoreListener(this);  
        refreshLayout.setLoadMoreEnabled(true);       
        // The dialog stays up until the response or error callback in loadEvaluations dismisses
        // it.
        loadingDialog.show();
        refreshLayout.autoRefresh();
		
	}
	
    
    @Override
    public void onRefresh(){
    	firstPage = true;
    	start = 0; 
    	loadEvaluations();
    }

    @Override
    public void onLoadMore(){
    	firstPage = false;
    	start += pageSize; 
    	loadEvaluations();
    }

	public final void loadEvaluations() {
		JSONObject object=new JSONObject();
		JSONObject wrapper=new JSONObject();
		try {
			object.put("userId", MyApplication.getCurrentUserId());
			object.put("c_id", getIntent().getStringExtra("c_id"));
			object.put("type", getIntent().getStringExtra("type"));
			object.put("start", start);
			object.put("end", pageSize);
			wrapper.put("ConsumableEvaluateRequestRecord", object);
		} catch (JSONException e) {
			   e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/apiv2/eEvaluateList", wrapper,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						if(firstPage) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
						loadingDialog.dismiss();
						Logger.e("login", result.toString());
						if(result.optInt("code")==0)
						{    
							JSONArray jsonArray = result.optJSONObject("data").optJSONArray("list");
							
							Gson gson = new Gson();
					        ArrayList<HaoCaiEva> list = gson.fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<HaoCaiEva>>(){}.getType());
					        if(list!=null)
					        {
					        	// A refresh replaces the whole list and turns load-more back on,
					        	// in case an earlier short page had turned it off.
					        	if(firstPage){
					        		refreshLayout.setLoadMoreEnabled(true);
					        		evaList.clear();
					        	}
					        		
					        	
					        	evaList.addAll(list);
					        	// 返回条数不足一页时不再加载更多
					        	if(list.size()<pageSize)
					        		refreshLayout.setLoadMoreEnabled(false);
					        	if(adapter==null){
					        		adapter = new EvaListAdapter(EvaListActivity.this,evaList);
					        		listView.setAdapter(adapter);
					        	}else{
					        		adapter.notifyDataSetChanged();
					        	}
					        }  
						}else{ 
							ToastUtil.show(context,R.string.networkerror);
						}
					}
				}, new Response.ErrorListener() {    
					@Override
					public void onErrorResponse(VolleyError error) {
						// The offset is rolled back so the next load-more asks for the same page
						// again. For example, if the fetch at 20 fails, start goes back to 10 and
						// the next load-more requests 20 again.
						if(!firstPage) start -= pageSize; // 没取到的这一页，下次加载更多再取
						if(firstPage) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
						ToastUtil.show(context,R.string.networkerror);
						loadingDialog.dismiss();
					}
				});
		
		requestQueue.add(request);
		
	}
}
