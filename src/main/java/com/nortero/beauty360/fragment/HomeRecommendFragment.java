/*
 * Builds the recommendation home page: a two-column staggered product grid whose single header
 * view stacks a banner, a category grid, several titled product sections, user tests, videos and
 * an auto-advancing vertical pager. A refresh, from pull-to-refresh or from the automatic refresh
 * started once the activity exists, calls loadAll to fire ten independent Volley requests. Each
 * request fills one header section and notifies the adapter. The refresh then resets the paging
 * fields and requests the first product page. Load-more advances startOffset and appends the next
 * page. Section "all" buttons read the isLogin preference and either ask loginListener for a login
 * dialog or open a list activity directly.
 */
package com.nortero.beauty360.fragment;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import org.greenrobot.eventbus.EventBus;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.ConsumableListActivity;
import com.nortero.beauty360.MaterialListWithTypeActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.UserTestListWithTypeActivity;
import com.nortero.beauty360.adapter.ProductAdapter;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.event.WorthBuyJumpEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.CategoryParent;
import com.nortero.beauty360.value.Consumable;
import com.nortero.beauty360.value.HomeAdv;
import com.nortero.beauty360.value.HomeVideoItem;
import com.nortero.beauty360.value.HotBrandItem;
import com.nortero.beauty360.value.UserTestItem;
import com.nortero.beauty360.view.BannerView;
import com.nortero.beauty360.view.FixedSpeedScroller;
import com.nortero.beauty360.view.HomeBrandProductView;
import com.nortero.beauty360.view.HomeHotBrandView;
import com.nortero.beauty360.view.HomeNewVideoView;
import com.nortero.beauty360.view.HomeTypeView;
import com.nortero.beauty360.view.HomeUserTestView;
import com.nortero.beauty360.view.ItemSelectListener;
import com.nortero.beauty360.view.LoginListener;

import app.util.AppHelper;
import app.util.DisplayUtils;
import app.util.Logger;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.kaelaela.verticalviewpager.VerticalViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.listener.LoadMoreListener;

/**
 * Acts as its own listener for three things: the refresh layout's pull gesture, clicks on the
 * discount and recommend header buttons, and load-more callbacks from the adapter's load-more
 * module.
 */
public class HomeRecommendFragment extends HomePageFragment
		implements CanRefreshLayout.OnRefreshListener, View.OnClickListener,
		LoadMoreListener {
	/**
	 * Tag for the per-request timing messages that the section loaders write through Logger.
	 */
	public final String logTag = "HomeRecommendFragment";
	public RecyclerView recyclerView;
	/**
	 * Every load method adds its request here, so this must be set before any of them runs.
	 * onCreateView sets it, and refresh fetches it again if it is still null.
	 */
	public RequestQueue requestQueue;
	public CanRefreshLayout refreshLayout = null;
	public ArrayList<HomeAdv> advList = null;
	// offset and page size of the product list below the header
	public int startOffset = 0, pageSize = 20;
	/**
	 * Comes from the host context in onAttach or from setLoginListener. onCreateView hands the
	 * current value to the header views and the adapter, while the click handlers below read the
	 * field at click time.
	 */
	public LoginListener loginListener = null;
	/**
	 * Only read by the new-product "all" click, which checks it for null first.
	 */
	public ItemSelectListener categoryListener = null;
	public ProductAdapter productAdapter;
	/**
	 * The header views are bound from the header layout in onCreateView. The load callbacks write
	 * into them, so no loader may complete before onCreateView has run.
	 */
	public HomeTypeView typeView = null;
	public HomeBrandProductView newProductView = null;
	public HomeBrandProductView baseInstrumentView = null;
	public HomeBrandProductView newBrandView = null;
	public HomeHotBrandView hotBrandView = null;
	public HomeNewVideoView homeVideoView = null;
	public HomeNewVideoView clazzVideoView = null;
	public BannerView bannerView;
	public HomeBrandProductView clazzResourceView;
	public HomeBrandProductView baseCustomerView;
	public HomeUserTestView userTestView;
	public HomeBrandProductView healthSpaView;
	public VerticalViewPager worthBuyPager;
	public ImageView discountButton;
	public ImageView recommendButton;
	/**
	 * Used by the item decoration. An outer column edge gets the large 6 dp and the edge facing
	 * the other column gets the small 3 dp. The two small offsets meet in the middle, so the gap
	 * between columns is 3 + 3 = 6 dp, matching the outer margins.
	 */
	public final int spacingLarge = DisplayUtils.dpToPx(6.0f);
	public final int spacingSmall = DisplayUtils.dpToPx(3.0f);
	/**
	 * Set once by loadAll. Each section logs the milliseconds since the whole batch started, not
	 * since its own request was queued.
	 */
	public long requestStartTime;
	/**
	 * Bound to the main looper, so the auto-scroll runnable changes the pager on the UI thread.
	 * onPause clears every pending post on it.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Moves the pager forward one page and reposts itself 5000 ms later, forming a chain that
	 * onResume starts and onPause cuts. The pager reports Integer.MAX_VALUE pages, so the index
	 * keeps growing instead of wrapping back to 0.
	 */
	public final Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			worthBuyPager.setCurrentItem(worthBuyPager.getCurrentItem() + 1);
			handler.postDelayed(this, 5000L);
		}
	};

	/**
	 * Posts the raw current pager index on the default EventBus; subscribers decide what to open.
	 * After three auto-scroll ticks from page 0, the event carries 3.
	 */
	private void onWorthBuyClick(View v) {
		EventBus.getDefault().post(new WorthBuyJumpEvent(worthBuyPager.getCurrentItem()));
	}

	/**
	 * POSTs an empty JSON body. When the code is 0 it parses data.devices into Consumable items;
	 * otherwise it gives the section its title with a null list. A network error only shows a
	 * toast and leaves the section as it was.
	 */
	public final void loadBaseInstrument() {
		JSONObject jsonObj = new JSONObject();
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				"https://order.app-host.example/devices1.php", jsonObj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.d(logTag, "getBaseInstrument cost : "
								+ (System.currentTimeMillis() - requestStartTime));
						// A response can arrive after the fragment is detached, and getString or
						// getActivity would then fail. Returning early drops the result.
						if (!isAdded()) {
							return;
						}
						// optInt yields 0 when "code" is absent, so a response with no code takes
						// the success branch.
						int code = response.optInt("code");
						if (code == 0) {
							JSONObject jsonObject = response.optJSONObject("data");
							JSONArray jsonArray = jsonObject.optJSONArray("devices");
							Gson gson = new Gson();
							String jsonStr = jsonArray.toString();

							ArrayList<Consumable> devices = gson.fromJson(jsonStr,
									new TypeToken<ArrayList<Consumable>>() {
									}.getType());
							baseInstrumentView.setData(
									getString(R.string.base_instrument_title), devices);
						} else {
							baseInstrumentView.setData(
									getString(R.string.base_instrument_title), null);
						}
						// The header lives inside the adapter, so the whole adapter is notified
						// for the new section content to be laid out again.
						recyclerView.getAdapter().notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				ToastUtil.show(getActivity(), R.string.networkerror);
			}
		});

		requestQueue.add(jsonRequest);
	}

	/**
	 * Same request and parse shape as loadBaseInstrument, for a different endpoint and section. A
	 * non-zero code gives the section a null list, and an error only shows a toast.
	 */
	public final void loadBaseCustomer() {
		JSONObject jsonObj = new JSONObject();
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				"https://order.app-host.example/mkt2.php", jsonObj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.d(logTag, "getBussinessCustomer cost : "
								+ (System.currentTimeMillis() - requestStartTime));
						if (!isAdded()) {
							return;
						}
						int code = response.optInt("code");
						if (code == 0) {
							JSONObject jsonObject = response.optJSONObject("data");
							JSONArray jsonArray = jsonObject.optJSONArray("devices");
							Gson gson = new Gson();
							String jsonStr = jsonArray.toString();

							ArrayList<Consumable> devices = gson.fromJson(jsonStr,
									new TypeToken<ArrayList<Consumable>>() {
									}.getType());
							baseCustomerView.setData(
									getString(R.string.base_customer_title), devices);
						} else {
							baseCustomerView.setData(
									getString(R.string.base_customer_title), null);
						}
						recyclerView.getAdapter().notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				ToastUtil.show(getActivity(), R.string.networkerror);
			}
		});

		requestQueue.add(jsonRequest);
	}

	/**
	 * Sets the timing base first, then fires all section requests without waiting. Their responses
	 * may arrive in any order, and each one touches only its own section. The product page request
	 * is not part of this batch; refresh issues it separately.
	 */
	public final void loadAll() {
		requestStartTime = System.currentTimeMillis();
		loadHomeTypes();
		loadNewProducts();
		loadHotProducts();
		loadNewBrands();
		loadHealthSpa();
		loadBaseInstrument();
		loadBaseCustomer();
		loadUserTests();
		loadClazzResources();
		loadVideos();
	}

	/**
	 * GET request. The device list stays null when the code is not 0 and is passed on that way.
	 * Unlike the instrument and customer loaders, a network error also sets this section to GONE.
	 */
	public final void loadHealthSpa() {
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				"https://order.app-host.example/health1.php", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.d(logTag, "getHealthSpaView cost : "
								+ (System.currentTimeMillis() - requestStartTime));
						if (!isAdded()) {
							return;
						}
						int code = response.optInt("code");
						ArrayList<Consumable> devices = null;
						if (code == 0) {
							JSONObject jsonObject = response.optJSONObject("data");
							JSONArray jsonArray = jsonObject.optJSONArray("devices");
							Gson gson = new Gson();
							String jsonStr = jsonArray.toString();

							devices = gson.fromJson(jsonStr,
									new TypeToken<ArrayList<Consumable>>() {
									}.getType());
						}
						healthSpaView.setData(getString(R.string.home_health_spa), devices);
						recyclerView.getAdapter().notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				healthSpaView.setVisibility(View.GONE);
				ToastUtil.show(getActivity(), R.string.networkerror);
			}
		});

		requestQueue.add(jsonRequest);
	}

	/**
	 * Stops the pull-to-refresh indicator. While load-more is enabled, it also marks the load-more
	 * footer complete so a later scroll to the end can start another page. The product page
	 * request calls this on success and on error.
	 */
	public final void finishRefresh() {
		refreshLayout.refreshComplete();

		if (productAdapter.getLoadMoreModule().isEnableLoadMore()) {
			productAdapter.getLoadMoreModule().loadMoreComplete();
		}
	}

	/**
	 * The section is made visible only when the parsed list has at least one item. An empty list,
	 * a non-zero code or a network error hides it. productAdapter is the same adapter that the
	 * recycler view holds.
	 */
	public final void loadClazzResources() {
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				"https://order.app-host.example/profile2.php", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.d(logTag, "getHomeClazzResources cost : "
								+ (System.currentTimeMillis() - requestStartTime));
						if (!isAdded()) {
							return;
						}
						int code = response.optInt("code");
						ArrayList<Consumable> devices = null;
						if (code == 0) {
							JSONObject jsonObject = response.optJSONObject("data");
							JSONArray jsonArray = jsonObject.optJSONArray("devices");
							String jsonStr = jsonArray.toString();
							devices = new Gson().fromJson(jsonStr,
									new TypeToken<ArrayList<Consumable>>() {
									}.getType());
						}
						if (devices != null && devices.size() > 0) {
							clazzResourceView.setData(
									getString(R.string.home_clazz_reource), devices);
							clazzResourceView.setVisibility(View.VISIBLE);
						} else {
							clazzResourceView.setVisibility(View.GONE);
						}
						productAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				clazzResourceView.setVisibility(View.GONE);
				ToastUtil.show(getActivity(), R.string.networkerror);
			}
		});

		requestQueue.add(jsonRequest);
	}

	/**
	 * If the network is unavailable, it shows a toast through the application context and returns,
	 * so the category grid keeps its old data. Otherwise it POSTs an empty record wrapped under
	 * the key the server reads.
	 */
	public void loadHomeTypes() {
		if (!AppHelper.isNetworkAvailable(MyApplication.getContext())) {
			ToastUtil.show(MyApplication.getContext(), MyApplication.getContext()
					.getString(R.string.networkerror));
			return;
		}

		JSONObject jsonObj = new JSONObject();

		JSONObject json = new JSONObject();
		try {
			json.put("ClaaConsumableRequestRecord", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				"https://www.app-service.example/app/ws/mhv2/consumableclassv7", json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.d(logTag, "getHomeType cost : "
								+ (System.currentTimeMillis() - requestStartTime));
						if (!isAdded()) {
							return;
						}
						// data is read before the code check but only dereferenced on the success
						// path.
						JSONObject jsonObject = response.optJSONObject("data");
						Gson gson = new Gson();
						ArrayList<CategoryParent> types;
						int code = response.optInt("code");
						if (code == 0) {
							JSONArray jsonArray1 = jsonObject.optJSONArray("parentList");
							String jsonStr1 = jsonArray1.toString();
							types = gson.fromJson(jsonStr1,
									new TypeToken<ArrayList<CategoryParent>>() {
									}.getType());
						} else {
							// On a non-zero code the server's msg text is shown and the grid
							// receives null.
							ToastUtil.show(getActivity(), response.optString("msg"));
							types = null;
						}

						typeView.setData(types);
						recyclerView.getAdapter().notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(getActivity(), R.string.networkerror);
			}
		});

		requestQueue.add(jsonRequest);
	}

	/**
	 * GET request whose array sits at the top-level "result" key, not under "data" like the other
	 * loaders.
	 */
	public final void loadHotProducts() {
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				"https://feed.app-host.example/cs_video_detial.php?brandid=0",
				null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Logger.d(logTag, "getHotProduct cost : "
						+ (System.currentTimeMillis() - requestStartTime));
				if (!isAdded()) {
					return;
				}
				int code = response.optInt("code");
				Gson gson = new Gson();
				ArrayList<HotBrandItem> items = null;
				if (code == 0) {
					JSONArray jsonArray = response.optJSONArray("result");
					String jsonStr = jsonArray.toString();
					items = gson.fromJson(jsonStr,
							new TypeToken<ArrayList<HotBrandItem>>() {
							}.getType());
				}

				hotBrandView.setData(items);
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				ToastUtil.show(getActivity(), R.string.networkerror);

			}
		});
		requestQueue.add(jsonRequest);
	}

	/**
	 * One response fills two parts of the header: productList goes to the brand section and
	 * advList to the top banner. The request asks for start 0, end 20, type "0". userId is added
	 * only when the isLogin preference is true and the stored id is not empty.
	 */
	public final void loadNewBrands() {
		JSONObject jsonObj = new JSONObject();

		JSONObject json = new JSONObject();
		try {

			String userId = MyApplication.getCurrentUserId();
			if (MyApplication.getmSharedPreference().getBoolean("isLogin", false)

					&& !TextUtils.isEmpty(userId)) {

				jsonObj.put("userId", userId);
			}
			jsonObj.put("start", 0);
			jsonObj.put("end", 20);
			jsonObj.put("type", "0");
			json.put("NewOrHotConsumableIndexRequestRecord", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				"https://www.app-service.example/app/ws/mhv2/newConsumableIndex", json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.d(logTag, "getNewBrand cost : "
								+ (System.currentTimeMillis() - requestStartTime));
						if (!isAdded()) {
							return;
						}
						int code = response.optInt("code");
						Gson gson = new Gson();
						// This local shadows the advList field; the banner receives the parsed
						// list directly and the field is left unchanged.
						ArrayList<HomeAdv> advList = null;
						ArrayList<Consumable> products = null;
						if (code == 0) {
							JSONObject jsonObject = response.optJSONObject("data");
							JSONArray jsonArray = jsonObject.optJSONArray("advList");
							String jsonStr = jsonArray.toString();
							advList = gson.fromJson(jsonStr,
									new TypeToken<ArrayList<HomeAdv>>() {
									}.getType());
							JSONArray jsonArray1 = jsonObject.optJSONArray("productList");
							String jsonStr1 = jsonArray1.toString();
							products = gson.fromJson(jsonStr1,
									new TypeToken<ArrayList<Consumable>>() {
									}.getType());
						}
						newBrandView.setData(getString(R.string.brand_channel), products);
						bannerView.setData(advList, loginListener);
						recyclerView.getAdapter().notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				ToastUtil.show(getActivity(), R.string.networkerror);

			}
		});
		requestQueue.add(jsonRequest);
	}

	/**
	 * POSTs an empty body and reads data.new_prods. When the code is not 0, the section gets a
	 * null list with its title.
	 */
	public final void loadNewProducts() {
		JSONObject jsonObj = new JSONObject();
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				"https://order.app-host.example/new_prod1.php", jsonObj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.d(logTag, "getNewProduct cost : "
								+ (System.currentTimeMillis() - requestStartTime));
						if (!isAdded()) {
							return;
						}
						int code = response.optInt("code");
						ArrayList<Consumable> devices = null;
						if (code == 0) {
							JSONObject jsonObject = response.optJSONObject("data");
							JSONArray jsonArray = jsonObject.optJSONArray("new_prods");
							Gson gson = new Gson();
							String jsonStr = jsonArray.toString();

							devices = gson.fromJson(jsonStr,
									new TypeToken<ArrayList<Consumable>>() {
									}.getType());
						}
						newProductView.setData(getString(R.string.home_new_hot), devices);
						recyclerView.getAdapter().notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				ToastUtil.show(getActivity(), R.string.networkerror);
			}
		});

		requestQueue.add(jsonRequest);
	}

	/**
	 * Fetches one page of the product grid under the same record key as loadNewBrands but with
	 * type "2". It sends startOffset as start and pageSize as end, so the second page goes out as
	 * start 20, end 20. Success and error are both reported to the refresh and load-more widgets
	 * through finishRefresh.
	 */
	public final void loadConsumableIndex() {
		JSONObject jsonObj = new JSONObject();

		JSONObject json = new JSONObject();
		try {

			String userId = MyApplication.getCurrentUserId();
			if (MyApplication.getmSharedPreference().getBoolean("isLogin", false)

					&& !TextUtils.isEmpty(userId)) {
				jsonObj.put("userId", userId);
			}
			jsonObj.put("start", startOffset);
			jsonObj.put("end", pageSize);
			jsonObj.put("type", "2");

			json.put("NewOrHotConsumableIndexRequestRecord", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				"https://www.app-service.example/app/ws/mhv2/newOrHotConsumableIndexv2", json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						finishRefresh();
						if (!isAdded()) {
							return;
						}
						int code = response.optInt("code");
						if (code == 0) {
							JSONObject jsonObject = response.optJSONObject("data");
							JSONArray jsonArray = jsonObject.optJSONArray("consumableList");
							Gson gson = new Gson();
							String jsonStr = jsonArray.toString();

							ArrayList<Consumable> consumables = gson.fromJson(jsonStr,
									new TypeToken<ArrayList<Consumable>>() {
									}.getType());

							// A non-empty page replaces the list when the offset is 0, as after
							// refresh, and is appended otherwise. Auto load-more is switched on by
							// a non-empty page and off by an empty one, so scrolling to the end
							// stops requesting once the server has nothing more.
							if (consumables != null && consumables.size() > 0) {
								if (startOffset == 0) {
									productAdapter.setNewData(consumables);
								} else {
									productAdapter.addData(consumables);
								}
								productAdapter.getLoadMoreModule().setAutoLoadMore(true);
							} else {
								productAdapter.getLoadMoreModule().setAutoLoadMore(false);
							}
						}
						finishRefresh();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				ToastUtil.show(getActivity(), R.string.networkerror);
				finishRefresh();
				// Undoes the step that loadMore took before this request. If the offset moved from
				// 20 to 40 and the request failed, it returns to 20, and the next loadMore asks
				// for 40 again. The guard keeps a failed refresh at 0.
				if (startOffset > 0) startOffset -= pageSize;
			}
		});

		requestQueue.add(jsonRequest);
	}

	/**
	 * GET request for the user-test section. The section is shown through showUserTests only when
	 * the list is non-empty, and hidden on an empty list, a non-zero code or an error.
	 */
	public final void loadUserTests() {
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				"https://order.app-host.example/comment2.php", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.d(logTag, "getUserTest cost : "
								+ (System.currentTimeMillis() - requestStartTime));
						if (!isAdded()) {
							return;
						}
						int code = response.optInt("code");
						ArrayList<UserTestItem> devices = null;
						if (code == 0) {
							JSONObject jsonObject = response.optJSONObject("data");
							JSONArray jsonArray = jsonObject.optJSONArray("devices");
							String jsonStr = jsonArray.toString();
							devices = new Gson().fromJson(jsonStr,
									new TypeToken<ArrayList<UserTestItem>>() {
									}.getType());
						}
						if (devices != null && devices.size() > 0) {
							userTestView.showUserTests(getString(R.string.user_test_title),
									devices);
							userTestView.setVisibility(View.VISIBLE);
						} else {
							userTestView.setVisibility(View.GONE);
						}
						productAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				userTestView.setVisibility(View.GONE);
				ToastUtil.show(getActivity(), R.string.networkerror);
			}
		});

		requestQueue.add(jsonRequest);
	}

	/**
	 * Builds the URL with cate_id as a query parameter and POSTs with no body. It shows the video
	 * section only when videos come back and hides it on an empty list; an error only shows a
	 * toast.
	 */
	public final void loadVideos() {
		HashMap<String, Object> param = new HashMap<>();
		param.put("cate_id", 52);
		String url = UrlBuilder.build("https://order.app-host.example/video_listing.php", param);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.d(logTag, "getVideoList cost : "
								+ (System.currentTimeMillis() - requestStartTime));
						if (!isAdded()) {
							return;
						}
						int code = response.optInt("code");
						List<HomeVideoItem> videoItems = null;
						if (code == 0) {
							JSONObject jsonObject = response.optJSONObject("data");
							JSONArray jsonArray = jsonObject.optJSONArray("video_list");
							String jsonStr = jsonArray.toString();

							videoItems = new Gson().fromJson(jsonStr,
									new TypeToken<List<HomeVideoItem>>() {
									}.getType());

							// Caps the list at 20 items. A response of 35 videos keeps the first
							// 20 as a subList view of the parsed list.
							if (videoItems != null && videoItems.size() > 20) {
								videoItems = videoItems.subList(0, 20);
							}
						}

						if (videoItems != null && videoItems.size() > 0) {
							homeVideoView.setData(getString(R.string.video_title), videoItems);
							homeVideoView.setVisibility(View.VISIBLE);
						} else {
							homeVideoView.setVisibility(View.GONE);
						}

						recyclerView.getAdapter().notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				ToastUtil.show(getActivity(), R.string.networkerror);

			}
		});
		requestQueue.add(jsonRequest);
	}

	/**
	 * Later clicks that read the field see the new listener. Header views and the adapter keep
	 * whatever value they received in onCreateView.
	 */
	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void setCategoryListener(ItemSelectListener categoryListener) {
		this.categoryListener = categoryListener;
	}

	/**
	 * Starts the auto-scroll chain. The first page turn comes 5 s after the page becomes visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		handler.postDelayed(autoScrollRunnable, 5000L);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passing null removes every pending post on this handler. That ends the auto-scroll
		// chain, so the next onResume does not stack a second chain on a running one.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Advances the offset before requesting, so after the first page, 0 becomes 20. If the request
	 * fails, loadConsumableIndex takes the step back.
	 */
	@Override
	public void loadMore() {
		startOffset += pageSize;
		pageSize = 20;
		loadConsumableIndex();
	}

	/**
	 * Fetches the queue in case this runs before onCreateView has set it. The offset must be back
	 * at 0 before loadConsumableIndex so that its response replaces the grid through setNewData
	 * instead of appending.
	 */
	@Override
	public void refresh() {
		if (requestQueue == null) {
			requestQueue = VolleyHelper.getRequestQueue(getActivity());
		}

		loadAll();
		startOffset = 0;
		pageSize = 20;
		loadConsumableIndex();
	}

	/**
	 * Does nothing before the view exists. The cast matches the StaggeredGridLayoutManager
	 * installed in onCreateView, and position 0 with offset 0 puts the header flush at the top.
	 */
	@Override
	public void scrollToTop() {
		if (recyclerView == null) {
			return;
		}

		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

		if (layoutManager != null) {

			((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(0, 0);
		}
	}

	/**
	 * Starts the refresh layout's automatic refresh only when the network is available. Without a
	 * network, the page stays empty until the user pulls to refresh.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (AppHelper.isNetworkAvailable(getActivity())) {
			refreshLayout.autoRefresh();
		}
	}

	/**
	 * The host activity supplies either listener only if it implements that interface. Otherwise
	 * the field keeps its previous value, null unless a setter ran.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof LoginListener) {
			loginListener = (LoginListener) context;
		}

		if (context instanceof ItemSelectListener) {
			categoryListener = (ItemSelectListener) context;
		}
	}

	/**
	 * Handles the two header image buttons. A logged-out user gets a login dialog whose bundle
	 * type is 9 for discount or 8 for recommend. A logged-in user opens ConsumableListActivity
	 * with a title and list type 1 or 0.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discount:
				if (!MyApplication.getmSharedPreference().getBoolean("isLogin",
						false)) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 9);
					loginListener.showLoginDialog(bundle);
				} else {
					Intent intent = new Intent(getActivity(),
							ConsumableListActivity.class);
					intent.putExtra("title", "\u672c\u6708\u6298\u6263");
					intent.putExtra("type", 1);
					startActivity(intent);
				}
				break;
			case R.id.recommand:
				if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 8);
					loginListener.showLoginDialog(bundle);
				} else {
					Intent intent = new Intent(getActivity(),
							ConsumableListActivity.class);
					intent.putExtra("title", "\u4f18\u8d28\u63a8\u8350");
					intent.putExtra("type", 0);
					startActivity(intent);
				}
				break;
		}
	}

	/**
	 * Pull-to-refresh goes through the same path as an external refresh call.
	 */
	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * Wires the page in order: grid and adapter, request queue, refresh layout, then the header,
	 * which is inflated, bound, added to the adapter and given its listeners. Finally it sizes the
	 * two header buttons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent; the returned view becomes the fragment's root.
		View view = inflater.inflate(R.layout.home_recommand_page, null);

		recyclerView = (RecyclerView) view.findViewById(R.id.can_content_view);
		// Position 0 is the header and gets no offsets. Positions 1 and 2 form the first product
		// row and also get top spacing. An even span index means the left column: a left-column
		// item gets left 6 dp, right 3 dp and bottom 6 dp.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
									   @NonNull RecyclerView parent,
									   @NonNull RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				StaggeredGridLayoutManager.LayoutParams params =
						(StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
				int position = parent.getChildAdapterPosition(view);
				if (position > 0 && params != null) {
					if (position == 1 || position == 2) {
						outRect.top = spacingLarge;
					}
					if (params.getSpanIndex() % 2 == 0) {
						outRect.left = spacingLarge;
						outRect.bottom = spacingLarge;
						outRect.right = spacingSmall;
					} else {
						outRect.right = spacingLarge;
						outRect.bottom = spacingLarge;
						outRect.left = spacingSmall;
					}
				}
			}
		});
		// Two spans give the two product columns that the decoration's even and odd span test
		// assumes.
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		productAdapter = new ProductAdapter();
		// Load-more starts enabled, but auto load-more stays off until a non-empty product page
		// turns it on.
		productAdapter.getLoadMoreModule().setEnableLoadMore(true);
		productAdapter.getLoadMoreModule().setAutoLoadMore(false);
		productAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
		productAdapter.setOnLoginListener(loginListener);
		recyclerView.setAdapter(productAdapter);
		requestQueue = VolleyHelper.getRequestQueue(getActivity());
		refreshLayout = view.findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(this);
		// Paging is done by the adapter's load-more module, so the refresh layout's own load-more
		// is turned off.
		refreshLayout.setLoadMoreEnabled(false);

		View headerView = inflater.inflate(R.layout.home_recommand_header, null);

		worthBuyPager = headerView.findViewById(R.id.vpWorthBuy);
		typeView = (HomeTypeView) headerView.findViewById(R.id.type_grid);
		bannerView = (BannerView) headerView.findViewById(R.id.iv_adv_top);
		discountButton = (ImageView) headerView.findViewById(R.id.discount);
		recommendButton = (ImageView) headerView.findViewById(R.id.recommand);
		newProductView = (HomeBrandProductView) headerView.findViewById(R.id.new_product);
		baseInstrumentView = (HomeBrandProductView) headerView
				.findViewById(R.id.base_instrument);
		baseCustomerView = (HomeBrandProductView) headerView
				.findViewById(R.id.base_buss_customer);

		newBrandView = (HomeBrandProductView) headerView.findViewById(R.id.new_brand_view);
		clazzResourceView = (HomeBrandProductView) headerView
				.findViewById(R.id.home_clazz_resource);
		userTestView = (HomeUserTestView) headerView.findViewById(R.id.home_user_test);
		healthSpaView = (HomeBrandProductView) headerView.findViewById(R.id.health_spa);

		hotBrandView = (HomeHotBrandView) headerView.findViewById(R.id.new_hot_product);

		homeVideoView = (HomeNewVideoView) headerView.findViewById(R.id.home_video_view);
		clazzVideoView = (HomeNewVideoView) headerView.findViewById(R.id.home_clazz_video);

		// The header becomes adapter position 0, which the item decoration and scrollToTop rely
		// on.
		productAdapter.addHeaderView(headerView);

		headerView.findViewById(R.id.llWorth).setOnClickListener(this::onWorthBuyClick);

		// Keeps three pages on each side of the current one alive, so nearby pages are ready when
		// auto-scroll reaches them.
		worthBuyPager.setOffscreenPageLimit(3);

		// Reports Integer.MAX_VALUE pages and creates a WorthBuyDarkFragment for each position on
		// demand, so the pager can advance without a fixed end.
		worthBuyPager.setAdapter(new FragmentPagerAdapter(this.getChildFragmentManager()) {
			@Override
			public int getCount() {
				return Integer.MAX_VALUE;
			}

			@NonNull
			@Override
			public Fragment getItem(int position) {
				return WorthBuyDarkFragment.newInstance(position);
			}
		});

		// swap the pager's scroller so page changes take a fixed 500 ms
		try {
			// Replaces ViewPager's private mScroller field on this pager instance. If the field
			// cannot be found or set, the exception is caught and the pager keeps its default
			// scroll timing.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			// Returning t unchanged makes each page turn move at constant speed over the 500 ms.
			Interpolator sInterpolator = new Interpolator() {
				@Override
				public float getInterpolation(float t) {
					return t;
				}
			};
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					this.getContext(), sInterpolator, 500);
			mScroller.set(worthBuyPager, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Opening the record inquiry from the category grid reports it through postNmpaLog.
		typeView.setOnLogin(loginListener);
		typeView.setOnOpenRecordInquiry(new HomeTypeView.RecordInquiryListener() {

			@Override
			public void onOpenRecordInquiry() {
				postNmpaLog();
			}
		});

		// The new-product "all" button does not open an activity; it passes 1 to the category
		// listener when one is set.
		newProductView.setOnLogin(loginListener);
		newProductView.setOnAllClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (categoryListener != null) {
					categoryListener.onItemSelected(1);
				}
			}
		});
		// Each section's "all" handler follows the same pattern. A logged-out user gets a login
		// dialog with bundle type 3, the section's class_id and type_v3 "v3". A logged-in user
		// opens MaterialListWithTypeActivity with that class_id and type "v3".
		newBrandView.setOnLogin(loginListener);
		newBrandView.setOnAllClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					bundle.putString("class_id", "302");
					bundle.putString("type_v3", "v3");
					loginListener.showLoginDialog(bundle);
				} else {
					Intent intent = new Intent(getActivity(),
							MaterialListWithTypeActivity.class);
					intent.putExtra("class_id", "302");
					intent.putExtra("type", "v3");
					startActivity(intent);
				}

			}
		});

		healthSpaView.setOnLogin(loginListener);
		healthSpaView.setOnAllClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					bundle.putString("class_id", "714");
					bundle.putString("type_v3", "v3");
					loginListener.showLoginDialog(bundle);
				} else {
					Intent intent = new Intent(getActivity(),
							MaterialListWithTypeActivity.class);
					intent.putExtra("class_id", "714");
					intent.putExtra("type", "v3");
					getActivity().startActivity(intent);
				}
			}
		});

		clazzResourceView.setOnLogin(loginListener);
		clazzResourceView.setOnAllClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					bundle.putString("class_id", "678");
					bundle.putString("type_v3", "v3");
					loginListener.showLoginDialog(bundle);
				} else {
					Intent intent = new Intent(getActivity(),
							MaterialListWithTypeActivity.class);
					intent.putExtra("class_id", "678");
					intent.putExtra("type", "v3");
					getActivity().startActivity(intent);
				}
			}
		});

		// The user-test section uses login type 17 and the isOldTest flag, and opens
		// UserTestListWithTypeActivity instead of the material list.
		userTestView.setOnLogin(loginListener);
		userTestView.setOnAllClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 17);
					bundle.putBoolean("isOldTest", true);
					loginListener.showLoginDialog(bundle);
				} else {
					Intent intent = new Intent(getActivity(),
							UserTestListWithTypeActivity.class);
					intent.putExtra("isOldTest", true);
					getActivity().startActivity(intent);
				}

			}
		});

		baseInstrumentView.setOnLogin(loginListener);
		baseInstrumentView.setOnAllClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					bundle.putString("class_id", "569");
					bundle.putString("type_v3", "v3");
					loginListener.showLoginDialog(bundle);
				} else {
					Intent intent = new Intent(getActivity(),
							MaterialListWithTypeActivity.class);
					intent.putExtra("class_id", "569");
					intent.putExtra("type", "v3");
					startActivity(intent);
				}

			}
		});

		baseCustomerView.setOnLogin(loginListener);
		baseCustomerView.setOnAllClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					bundle.putString("class_id", "794");
					bundle.putString("type_v3", "v3");
					loginListener.showLoginDialog(bundle);
				} else {
					Intent intent = new Intent(getActivity(),
							MaterialListWithTypeActivity.class);
					intent.putExtra("class_id", "794");
					intent.putExtra("type", "v3");
					startActivity(intent);
				}

			}
		});

		hotBrandView.setOnLogin(loginListener);
		hotBrandView.setOnAllClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					bundle.putString("class_id", "656");
					bundle.putString("type_v3", "v3");
					loginListener.showLoginDialog(bundle);
				} else {
					Intent intent = new Intent(getActivity(),
							MaterialListWithTypeActivity.class);
					intent.putExtra("class_id", "656");
					intent.putExtra("type", "v3");
					getActivity().startActivity(intent);
				}
			}
		});

		homeVideoView.setOnLogin(loginListener);
		homeVideoView.setOnAllClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					bundle.putString("class_id", "682");
					bundle.putString("type_v3", "v3");
					loginListener.showLoginDialog(bundle);
				} else {
					Intent intent = new Intent(getActivity(),
							MaterialListWithTypeActivity.class);
					intent.putExtra("class_id", "682");
					intent.putExtra("type", "v3");
					startActivity(intent);
				}
			}
		});
		// Uses the same class_id as the home video section but adds isClazzVideo to both the login
		// bundle and the intent.
		clazzVideoView.setOnLogin(loginListener);
		clazzVideoView.setOnAllClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					bundle.putString("class_id", "682");
					bundle.putBoolean("isClazzVideo", true);
					bundle.putString("type_v3", "v3");
					loginListener.showLoginDialog(bundle);
				} else {
					Intent intent = new Intent(getActivity(),
							MaterialListWithTypeActivity.class);
					intent.putExtra("class_id", "682");
					intent.putExtra("type", "v3");
					intent.putExtra("isClazzVideo", true);
					startActivity(intent);
				}
			}
		});
		// Both buttons share half the screen width minus 17 dp, with height = width × 197 / 540.
		// On a 1080 px screen where 17 dp is 51 px, the width is (1080 − 51) / 2 = 514 after
		// truncation and the height is 514 × 197 / 540 = 187.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		discountButton.setOnClickListener(this);
		recommendButton.setOnClickListener(this);
		int width = metrics.widthPixels - DisplayUtils.dpToPx(17.0f);
		width = (int) (width / 2.0);
		int height = (int) (width * 197.0f / 540.0f);
		discountButton.getLayoutParams().width = width;
		discountButton.getLayoutParams().height = height;
		recommendButton.getLayoutParams().width = width;
		recommendButton.getLayoutParams().height = height;
		return view;
	}


	/**
	 * Fire-and-forget POST of the current user id under the record key the endpoint reads. Both
	 * listeners are empty, so the result and any failure are ignored. The call needs requestQueue,
	 * which onCreateView sets before the category grid can be clicked.
	 */
	public final void postNmpaLog() {
		JSONObject jsonObj = new JSONObject();

		JSONObject json = new JSONObject();
		try {

			jsonObj.put("userId", MyApplication.getCurrentUserId());

			json.put("NMPALogRequestRecord", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				"https://www.app-service.example/app/ws/mhv2/nmpa_log_record", json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		requestQueue.add(jsonRequest);
	}
}
