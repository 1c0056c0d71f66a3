/*
 * Shows a paged list of consumables fetched by POST and opens a detail screen when an item is
 * tapped. onRefresh and search reset the paging and call requestList at offset 0; onLoadMore
 * advances offset by 20 and appends the next page. The response listener fills the shared
 * consumables list, which the adapter also reads, and toggles load more and the contact footer by
 * whether a full page came back. Arguments read in onActivityCreated seed the class id, key and
 * sort. A RefreshMaterialListEvent on the main thread restarts the refresh.
 */
package com.nortero.beauty360.fragment;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortero.beauty360.net.volley.VolleyHelper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.MaterialDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.event.RefreshMaterialListEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.Consumable;
import com.nortero.beauty360.view.ThreePointLoadingView;

import app.util.AppHelper;
import app.util.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.adapter.ConsumableAdapter;

/**
 *
 * 搜索结果页面
 */
public class MaterialListFragment extends Fragment implements
		View.OnClickListener, CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
	public CanRefreshLayout refreshLayout;
	public View footerView;
	public ListView listView;
	/**
	 * The same list object is given to ConsumableAdapter, so clearing or extending it here shows
	 * up after notifyDataSetChanged.
	 */
	public ArrayList<Consumable> consumables = new ArrayList<>();
	public ConsumableAdapter listAdapter;
	public ThreePointLoadingView loadingView;
	public RequestQueue requestQueue;
	/**
	 * Set in onAttach only when the host context implements TagProvider; every request reads its
	 * tag.
	 */
	public TagProvider tagProvider;

	public String classId = "";
	public String key= "";
	public String type = "";
	/**
	 * Start index of the last page asked for; it moves in steps of 20, the same page size sent as
	 * end.
	 */
	public int offset = 0;
	public String sort="";
	
	public interface TagProvider{
		String getTag();
	}

	public final void initViews(View contentView) {
		loadingView = (ThreePointLoadingView) contentView.findViewById(R.id.loading);
		loadingView.startLoading();
		refreshLayout = (CanRefreshLayout) contentView.findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
		// Load more stays off until a response returns a full page of 20.
		refreshLayout.setLoadMoreEnabled(false);
		listView = (ListView) contentView.findViewById(R.id.can_content_view);
		// Inflated once; requestList adds it to or removes it from the list as pages arrive.
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.search_foot_view, null);
		
		footerView.findViewById(R.id.btn_kefu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppHelper.showContactServiceDialog(getActivity(), "来自搜索的咨询");
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The footer row sits at position consumables.size(), so with 5 items a tap at
				// position 5 is ignored here.
				if (position > consumables.size() - 1) {
					return;
				}
				intent = new Intent(getActivity(), MaterialDetailActivity.class);
				intent.putExtra("c_id", consumables.get(position).getCs_id());
				intent.putExtra("ci_logo", consumables.get(position).getCi_logo());
				intent.putExtra("frompage", "搜索");
				startActivity(intent);
			}
		});
	}

	public void scrollToTop() {
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	/**
	 * pullDown 0 replaces the list and any other value appends. An offsetNew of 0 finishes as a
	 * refresh, any other as a load more. The id and search values come from the fields classId and
	 * key.
	 */
	public final void requestList(final int pullDown, int offsetNew, String classId,String sort) {
		
		if (requestQueue == null) {
			requestQueue = VolleyHelper.getRequestQueue(getActivity());
		}
			JSONObject json = new JSONObject();
			try {
				json.put("id", this.classId);
				json.put("search", this.key);
				json.put("sort", sort);
				json.put("tag", tagProvider.getTag());
				json.put("start", offsetNew);
				json.put("end", 20);
			} catch (JSONException e) {
				e.printStackTrace();
			}
				JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
						"https://order.shop.example/cate_3rd/api/listProductByTag/", json, 
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
									// A code of 0 marks success; any other code shows the server's
									// msg text instead.
									if (response.optInt("code")==0) {
									ArrayList<Consumable> list = new Gson().fromJson(response.optJSONArray("data").toString(),
											new TypeToken<ArrayList<Consumable>>() {
											}.getType());
									if (pullDown == 0) {
										consumables.clear();
									}
									if (list != null && list.size() > 0) {
										consumables.addAll(list);
									}
									// A short page, e.g. 7 items, means no more data, so load more
									// is turned off and the footer is shown. Removing it first
									// keeps it from being added twice.
									if (list != null && list.size() < 20) {
										refreshLayout.setLoadMoreEnabled(false);
										listView.removeFooterView(footerView);
										listView.addFooterView(footerView);
									} else {
										refreshLayout.setLoadMoreEnabled(true);
										listView.removeFooterView(footerView);
									}
									// The adapter is built on the first successful response only;
									// later pages just notify it.
									if (listView.getAdapter() == null) {
										listAdapter = new ConsumableAdapter(
												getActivity(), consumables);
										listView.setAdapter(listAdapter);
									} else {
										listAdapter.notifyDataSetChanged();
									}
								} else {
									ToastUtil.show(getActivity(),
											response.optString("msg"));
								}
								// Either branch ends the matching refresh or load more state and
								// hides the loading view.
								if (offsetNew == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
								loadingView.stopLoading();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (offsetNew == 0) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
								loadingView.stopLoading();
								ToastUtil.show(getActivity(), R.string.networkerror);
								// Undoes the step taken in onLoadMore so a retry asks for the same
								// page: a failed load at 40 puts offset back to 20.
								if (offsetNew > 0) offset -= 20;
							
							}
						});
				
				requestQueue.add(jsonRequest);
		
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		requestQueue = VolleyHelper.getRequestQueue(getActivity());
		Bundle args = getArguments();
		if (args != null) {
			classId = args.getString("class_id", "");
			type = args.getString("type", "");
			key = args.getString("key", "");
			// Sort falls back to evaluate when the argument is absent.
			sort = args.getString("sort", "evaluate");
		}
		// 初始化listview
		onRefresh();
		// Registration here is paired with unregister in onDestroyView.
		EventBus.getDefault().register(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshMaterialListEvent(RefreshMaterialListEvent event) {
		// Lets the refresh layout start a refresh from events posted elsewhere.
		refreshLayout.autoRefresh();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		if (context instanceof TagProvider) {
			tagProvider = (TagProvider) context;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_kefu:
			break;
		}
	}


	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.haocailist_fragment, null);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		// Back to the first page; the response then clears the old items.
		offset = 0;
		requestList(0, 0, classId,sort);
	}


	@Override
	public void onLoadMore() {
		// With offset 20 this asks for items starting at 40.
		offset += 20;
		requestList(1, offset, classId,sort);
	}

	public void search(String key) {
		// A detached fragment has no activity for the request or toasts, so the search is dropped.
		if (isDetached()) {
			return;
		}
		if (loadingView != null) {
			loadingView.startLoading();
		}
		this.key = key;
		// The class and type filters are cleared so the new key alone drives the result.
		classId = "";
		type = "";
		onRefresh();
	}
}
