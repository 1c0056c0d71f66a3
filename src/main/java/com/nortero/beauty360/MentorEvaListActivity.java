/*
 * Shows a paged list of evaluations for one item, named by the "c_id" and "type" extras of the
 * launching intent, and opens a screen for publishing a new one. The refresh layout's pull-down
 * and load-more callbacks set the shared paging state (start, refreshing) and then call
 * loadEvaList. Its response listener either replaces or extends evaList and then updates the
 * adapter. Load-more stays off until a page comes back full. A successful publish comes back
 * through onActivityResult, which sets this screen's result to OK and reloads from the first page.
 */
package com.nortero.beauty360;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * 美护顾问评论列表
 * 
 */
public class MentorEvaListActivity extends BaseActivity implements
		OnClickListener, CanRefreshLayout.OnRefreshListener,
		CanRefreshLayout.OnLoadMoreListener {

	/**
	 * Fetched in onCreate; every list request is added to this queue.
	 */
	private RequestQueue requestQueue;

	private TextView emptyText;

	// 刷新加载
	private CanRefreshLayout refreshLayout;
	private ListView listView;

	/**
	 * Handed to the adapter as its data, and responses change it in place and then notify the
	 * adapter, so it must not be reassigned.
	 */
	private ArrayList<HaoCaiEva> evaList = new ArrayList<HaoCaiEva>();
	/**
	 * Offset of the next page, sent as "start": 0 on refresh, then 10, 20 and so on as each
	 * load-more adds pageSize.
	 */
	private int start = 0;
	/**
	 * Sent as "end", and also the page size that decides whether another page may exist.
	 */
	private int pageSize = 10;
	/**
	 * True when the pending load is a refresh, so the response clears evaList before adding rows;
	 * false for load-more, which appends.
	 */
	private boolean refreshing = true;

	/**
	 * Created on the first non-empty response; later responses only notify it.
	 */
	private EvaListAdapter adapter = null;

	@Override
	public int getTitleResId() {
		return R.string.eva_list_title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mentor_eva_list_activity);
		// Fetched before initView because initView ends by starting a refresh that leads to
		// loadEvaList, which uses the queue.
		requestQueue = VolleyHelper.getRequestQueue(this);
		initView();
	}

	private void initView() {
		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyText.setText(R.string.no_data);

		refreshLayout = (CanRefreshLayout) this.findViewById(R.id.refresh_layout);
		listView = (ListView) this.findViewById(R.id.can_content_view);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
		// Load-more is kept off until a response returns a full page.
		refreshLayout.setLoadMoreEnabled(false);
		
		findViewById(R.id.add_eva).setOnClickListener(this);
		
		// Either response listener of loadEvaList dismisses this dialog.
		loadingDialog.show();
		refreshLayout.autoRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // 1001 is the request code onClick uses when it opens the publish screen.
	    if(requestCode == 1001 && resultCode==RESULT_OK){
	    	//评论成功
	    	this.setResult(RESULT_OK);
	    	// Reloads from offset 0 so the new evaluation appears.
	    	this.refreshLayout.autoRefresh();
	    }
	}
	
	/**
	 * Pull-down handler: goes back to the first page and marks the load as a refresh so the old
	 * rows are replaced.
	 */
	@Override
	public void onRefresh() {
		refreshing = true;
		start = 0;
		loadEvaList();
	}

	/**
	 * Load-more handler: moves the offset one page on, e.g. from 10 to 20, and marks the load as
	 * an append.
	 */
	@Override
	public void onLoadMore() {
		refreshing = false;
		start = start + pageSize;
		loadEvaList();
	}

	/**
	 * Builds the body from the intent extras and the current paging fields, posts it, and merges
	 * the parsed page into evaList in the listener.
	 */
	private void loadEvaList() {
		JSONObject request = new JSONObject();
		JSONObject datas = new JSONObject();
		try {
			datas.put("userId", MyApplication.getCurrentUserId());
			datas.put("c_id", this.getIntent().getStringExtra("c_id"));
			datas.put("type", this.getIntent().getStringExtra("type"));
			datas.put("start", start);
			// "end" carries the page size, not an end offset.
			datas.put("end", pageSize);
			request.put("ConsumableEvaluateRequestRecord", datas);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "https://www.app-server.example/service/ws/mhv2/eEvaluateList";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Stops the refresh or load-more indicator whatever the result code is.
						refreshLayout.refreshComplete();
						loadingDialog.dismiss();
						Logger.d("login", response.toString());
						// optInt yields 0 when "code" is absent, so that case also takes the
						// success branch.
						int code = response.optInt("code");
						if (code == 0) {
							JSONObject data = response.optJSONObject("data");
							JSONArray jsonArray = data.optJSONArray("list");
							// Gson maps the "list" array to HaoCaiEva objects; the TypeToken keeps
							// the generic list type.
							ArrayList<HaoCaiEva> evas = new Gson()
									.fromJson(
											jsonArray.toString(),
											new TypeToken<ArrayList<HaoCaiEva>>() {}.getType());

							if (evas != null && evas.size() > 0) {
								if (refreshing) {
									evaList.clear();
								}

								evaList.addAll(evas);
								// A full page suggests more may follow; a short one, e.g. 7 items
								// against a pageSize of 10, turns load-more off.
								refreshLayout.setLoadMoreEnabled(evas.size() >= pageSize);
								if (adapter == null) {
									adapter = new EvaListAdapter(
											MentorEvaListActivity.this,
											evaList);
									listView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								// An empty page changes no rows and only turns load-more off.
								refreshLayout.setLoadMoreEnabled(false);
							}
						} else {
							// Any non-zero code gets the generic network error toast.
							ToastUtil.show(context,
									R.string.networkerror);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport failure: ends the indicator, shows the error and dismisses the
						// dialog, leaving the list as it was.
						refreshLayout.refreshComplete();
						ToastUtil.show(
								context, R.string.networkerror);
						loadingDialog.dismiss();
					}
				});
		requestQueue.add(jsonRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_eva:
			// Passes the item's extras on so the publish screen refers to the same item; its
			// result arrives in onActivityResult under code 1001.
			Intent intent = new Intent(MentorEvaListActivity.this,
					PublishHaocaiEvaActivity.class);
			intent.putExtra("image",
					this.getIntent().getStringExtra("image"));
			intent.putExtra("name", this.getIntent().getStringExtra("name"));
			intent.putExtra("c_id", this.getIntent().getStringExtra("c_id"));
			intent.putExtra("type", this.getIntent().getStringExtra("type"));
			intent.putExtra("no", ""); //用户自行输入单号
			startActivityForResult(intent, 1001);
			break;
		default:
			break;
		}
		
	}
	
}
