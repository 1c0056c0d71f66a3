/*
 * Shows one product's detail screen, loaded from the server by the "c_id" intent extra. onCreate
 * binds the views and posts a detail request. On success the handler turns the JSON into a
 * HaoCaiDetail, attaches its option lists and side lists, stores the evaluation list, and then
 * bindDetail fills the views. The cart badge is refreshed on every resume, after the add-to-cart
 * dialog reports success, and when the cart screen returns RESULT_OK. Most click handlers check
 * that detail is non-null, because a click can arrive before the detail request has finished.
 */
package com.nortero.beauty360;

import app.util.AppHelper;
import app.util.Logger;
import app.util.ToastUtil;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.RequestQueue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.BrandProductDetailTabFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.HaoCaiDetail;
import com.nortero.beauty360.value.HaoCaiEva;
import com.nortero.beauty360.value.Intro;
import com.nortero.beauty360.value.MentorsInfo;
import com.nortero.beauty360.value.Type;
import com.nortero.beauty360.view.BrandMentorsView;
import com.nortero.beauty360.view.HaoCaiAddCartDialog;
import com.nortero.beauty360.view.ImageViewPager;
import com.nortero.beauty360.view.MessageDialog;
import com.nortero.beauty360.view.MyListView;

import com.nortero.beauty360.adapter.EvaListAdapter;
import com.nortero.beauty360.adapter.ImageAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandProductDetailActivity extends BaseActivity implements
		View.OnClickListener {

	// 标题相关
	public ImageViewPager imagePager = null;
	/**
	 * Reused buffer for two image sets in bindDetail: first the single detail image for the pager,
	 * then up to five product images for the list.
	 */
	public ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * Null until the detail request succeeds; onClick uses that null to ignore actions that need
	 * product data.
	 */
	public HaoCaiDetail detail;

	public TextView scopeText, featureText, evaluationRateText,
			brandNameText, priceText, oldPriceText, collectText, standText,
			soldText, locationText;

	/**
	 * Replaced by freshly parsed lists when the response's "common" object has the matching key;
	 * otherwise they stay empty.
	 */
	public ArrayList<Type> typeList = new ArrayList<Type>();
	public ArrayList<Type> colourList = new ArrayList<Type>();
	public ArrayList<Type> sizeList = new ArrayList<Type>();
	public ArrayList<Type> shapeList = new ArrayList<Type>();

	// 请求队列
	public RequestQueue requestQueue;

	public ImageView bossImage = null;
	public ListView imageListView = null;
	public BrandMentorsView mentorsView = null;

	public TextView cartCountText = null;

	public EvaListAdapter evaAdapter = null;

	/**
	 * Set in loadDetail before bindDetail runs, which reads it to build the evaluation adapter.
	 */
	public ArrayList<HaoCaiEva> evaList = null;

	/**
	 * Read from the "c_id" intent extra and sent with the detail, collect and evaluation-list
	 * calls; it is null if the extra is absent.
	 */
	public String cId;

	public MyListView evaListView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_product_detail_activity);

		// The queue must exist before loadDetail and loadCartCount, since both add requests to it.
		requestQueue = VolleyHelper.getRequestQueue(this);

		// Must be read before loadDetail, which puts it in the request body.
		cId = getIntent().getStringExtra("c_id");

		initView();
		loadDetail();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate too, so the badge is loaded on first show and again each time the
		// screen returns to the foreground.
		loadCartCount();
	}

	/**
	 * Attaches click listeners and caches views; ll_eva_all is left out here because bindDetail
	 * wires it only when evaluations exist.
	 */
	public final void initView() {
		findViewById(R.id.btn_2cart_layout).setOnClickListener(this);
		findViewById(R.id.ll_add2cart).setOnClickListener(this);
		findViewById(R.id.btn_contact_layout).setOnClickListener(this);
		findViewById(R.id.ll_collect).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);

		imageListView = (ListView) findViewById(R.id.lv_images);
		imagePager = (ImageViewPager) findViewById(R.id.viewpager_image);
		bossImage = (ImageView) findViewById(R.id.iv_boss);
		bossImage.setOnClickListener(this);
		scopeText = (TextView) findViewById(R.id.tv_haocaidetail_fanwei);
		featureText = (TextView) findViewById(R.id.tv_haocaidetail_tese);
		evaluationRateText = (TextView) findViewById(R.id.good_eva);
		evaListView = (MyListView) findViewById(R.id.lv_evas);
		brandNameText = (TextView) findViewById(R.id.brand_name);
		priceText = (TextView) findViewById(R.id.brand_price);
		oldPriceText = (TextView) findViewById(R.id.brand_old_price);
		collectText = (TextView) findViewById(R.id.iscollect);
		cartCountText = (TextView) findViewById(R.id.tv_cart_num);
		mentorsView = (BrandMentorsView) findViewById(R.id.brand_mentors);
		standText = (TextView) findViewById(R.id.tv_stand);
		soldText = (TextView) findViewById(R.id.tv_haocaidetail_sold);
		locationText = (TextView) findViewById(R.id.tv_haocaidetail_location);
	}

	/**
	 * 绑定详情数据
	 * 
	 * @param detail
	 */
	public final void bindDetail(HaoCaiDetail detail) {

		// The "view all evaluations" row becomes clickable only when at least one evaluation came
		// back.
		if (evaList != null && evaList.size() > 0) {
			findViewById(R.id.ll_eva_all).setOnClickListener(this);
		}
		((TextView) findViewById(R.id.tv_haocaidetail_eva_num)).setText("("
				+ detail.getEcount() + ")");

		evaAdapter = new EvaListAdapter(this, evaList);
		evaListView.setAdapter(evaAdapter);
		brandNameText.setText(detail.getCs_name() + "\t\t\t"
				+ detail.getCs_standard());

		// Only the string "1" counts as collected; null or any other value shows the uncollected
		// icon and label.
		if ("1".equals(detail.getIscollect())) {
			collectText
					.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.ic_attention_p), null, null,
							null);
			collectText.setText(R.string.attentioned);
		} else {
			collectText
					.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.ic_btn_collect), null, null,
							null);
			collectText.setText(R.string.attention);
		}

		// 原价加删除线
		oldPriceText.setVisibility(View.VISIBLE);
		// setFlags replaces the paint's whole flag set with the strike-through flag.
		oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// 销售价格
		priceText.setText("\uffe5" + detail.getCs_price());
		oldPriceText.setText("\uffe5" + detail.getCs_mkprice());

		// 加载详情图片
		imageUrls.clear();
		// Empty or null image fields are skipped, so the pager may receive an empty list.
		if (!TextUtils.isEmpty(detail.getCi_detail())) {
			imageUrls.add(detail.getCi_detail());
		}
		
		imagePager.setImages(imageUrls);

		// 初始化加载图片
		imageUrls.clear();
		if (!TextUtils.isEmpty(detail.getCi_image1())) {
			imageUrls.add(detail.getCi_image1());
		}
		if (!TextUtils.isEmpty(detail.getCi_image2())) {
			imageUrls.add(detail.getCi_image2());
		}
		
		if (!TextUtils.isEmpty(detail.getCi_image3())) {
			imageUrls.add(detail.getCi_image3());
		}
		if (!TextUtils.isEmpty(detail.getCi_image4())) {
			imageUrls.add(detail.getCi_image4());
		}
			
		if (!TextUtils.isEmpty(detail.getCi_image5())) {
			imageUrls.add(detail.getCi_image5());
		}
		
		// With none of the five image fields set, the divider and list are hidden instead of
		// showing an empty list.
		if (imageUrls.size() > 0) {
			findViewById(R.id.image_line).setVisibility(View.VISIBLE);
			imageListView.setVisibility(View.VISIBLE);
			imageListView.setAdapter(new ImageAdapter(imageUrls, this));
		} else {
			findViewById(R.id.image_line).setVisibility(View.GONE);
			imageListView.setVisibility(View.GONE);
		}

		scopeText.setText(detail.getCs_detail());
		featureText.setText(detail.getCs_feature());
		evaluationRateText.setText("\u597d\u8bc4\u7387\uff1a" + detail.getAvg());
		standText.setText("7\u5929\u5305\u9000");
		// A null availability hides the stock line; "0" shows one fixed text, and any other value
		// shows a text followed by getNum().
		if (detail.getIs_available() != null) {

			if (detail.getIs_available().equals("0"))
				locationText.setText("\u7f3a\u8d27");
			else
				locationText.setText("\u5e93\u5b58" + detail.getNum());
		} else
			locationText.setVisibility(View.GONE);
		soldText.setText("\u5df2\u552e " + detail.getSold());
		mentorsView.setData(R.color.brand_product_title,
				R.color.black_dark, getString(R.string.brand_mentor),
				detail.getMentorsList());
		
		// showprice 为 1 时隐藏价格，显示询价图标
		if ("1".equals(detail.getShowprice())) {
			priceText.setVisibility(View.GONE);
			oldPriceText.setVisibility(View.GONE);
			bossImage.setVisibility(View.VISIBLE);
		} else {
			priceText.setVisibility(View.VISIBLE);
			oldPriceText.setVisibility(View.VISIBLE);
			bossImage.setVisibility(View.GONE);
		}
		
		// The tab fragment is added only when special-product entries exist; it receives the whole
		// detail under the key "datail", which the fragment must read with that exact spelling.
		if(detail.getProductSpecialsList()!=null&&detail.getProductSpecialsList().size()>0){
			Fragment fragment= new BrandProductDetailTabFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("datail", detail);
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().	replace(R.id.content, fragment).commit();
		}
	}

	/**
	 * 加载详情
	 */
	public final void loadDetail() {
		// 打开进度
		loadingDialog.show();

		// The fields are wrapped in an outer object under "ConsumableDetailv2RequestRecord"; the
		// fixed start 0 and end 3 are sent with every request.
		JSONObject requestRecord = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			requestRecord.put("userId", MyApplication.getCurrentUserId());
			requestRecord.put("c_id", cId);
			requestRecord.put("start", 0);
			requestRecord.put("end", 3);

			params.put("ConsumableDetailv2RequestRecord", requestRecord);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				"https://www.shop.example/api/ws/mhv2/hoDetail", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Only code 0 counts as success; any other code shows the same
						// network-error toast as a transport failure.
						if (response.optInt("code") == 0) {
							Gson gson = new Gson();
							detail = gson.fromJson(response.optJSONObject(
									"data").optJSONObject("detail")
									.toString(), HaoCaiDetail.class);

							// Returning here leaves the loading dialog open and the views unbound.
							if (null == detail)
								return;
							
							// optString returns "" when "common" is missing, so the option lists
							// are parsed only when the key is present.
							if (!"".equals(response.optJSONObject("data").optJSONObject("detail").optString("common"))) {

								JSONObject common;
								common = response.optJSONObject(
										"data").optJSONObject("detail")
										.optJSONObject("common");
								// Each option key is checked on its own; a missing or JSON-null
								// key keeps the earlier list and leaves the matching detail setter
								// uncalled.
								if (!common.isNull("type")) {
									typeList = gson
											.fromJson(
													common
															.optJSONArray(
																	"type")
															.toString(),
													new TypeToken<ArrayList<Type>>() {
													}.getType());
									detail.setTypes(typeList);

								}
								if (!common.isNull("colour")) {
									colourList = gson
											.fromJson(
													common
															.optJSONArray(
																	"colour")
															.toString(),
													new TypeToken<ArrayList<Type>>() {
													}.getType());
									detail.setColors(colourList);

								}
								if (!common.isNull("size")) {
									sizeList = gson
											.fromJson(
													common
															.optJSONArray(
																	"size")
															.toString(),
													new TypeToken<ArrayList<Type>>() {
													}.getType());
									detail.setSizes(sizeList);
								}
								if (!common.isNull("shape")) {
									shapeList = gson
											.fromJson(
													common
															.optJSONArray(
																	"shape")
															.toString(),
													new TypeToken<ArrayList<Type>>() {
													}.getType());
									detail.setShapes(shapeList);

								}
							}
							detail.setAvg(response.optJSONObject("data").optString("avg"));
							// optString on an array value returns its JSON text, which Gson then
							// parses; a missing key falls back to "[]" and yields an empty list
							// rather than null.
							ArrayList<Intro> productSpecialsList=gson.fromJson(response.optJSONObject("data").optString("productSpecialsList", "[]"), new TypeToken<ArrayList<Intro>>(){}.getType());
							detail.setProductSpecialsList(productSpecialsList);	
							ArrayList<Intro> skillPracticeList=gson.fromJson(response.optJSONObject("data").optString("skillPracticeList", "[]"), new TypeToken<ArrayList<Intro>>(){}.getType());
							detail.setSkillPracticeList(skillPracticeList);	
							ArrayList<Intro> notesList=gson.fromJson(response.optJSONObject("data").optString("notesList", "[]"), new TypeToken<ArrayList<Intro>>(){}.getType());
							detail.setNotesList(notesList);	
							ArrayList<MentorsInfo> mentorsList=gson.fromJson(response.optJSONObject("data").optString("mentorsList", "[]"), new TypeToken<ArrayList<MentorsInfo>>(){}.getType());
							detail.setMentorsList(mentorsList);	
							
							// With no "elist" key the "[]" default gives an empty list, so
							// evaList.size() and bindDetail do not meet a null list.
							evaList = gson.fromJson(response.optJSONObject(
									"data").optString("elist", "[]"),
									new TypeToken<ArrayList<HaoCaiEva>>() {
									}.getType());
							
							Logger.d("==="+evaList.size());
							// Binding happens only after every list has been attached to detail,
							// because bindDetail reads the mentor list, the special-product list
							// and evaList.
							bindDetail(detail);
							// The visit is recorded only after a successful load, using the
							// product's cs_id rather than cId.
							AppHelper.sendVisitRecord(requestQueue, "1", "" + detail.getCs_id());
						} else {
							ToastUtil.show(context,
									R.string.networkerror);
						}
						loadingDialog.dismiss();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						ToastUtil.show(context,
								R.string.networkerror);
						loadingDialog.dismiss();
					}
				});
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Collecting needs a loaded product; clicks before the load finishes are ignored.
		case R.id.ll_collect:
			if (detail == null)
				return;
			toggleCollect();
			break;
		case R.id.btn_2cart_layout:
			Intent intent = new Intent(this, Main_CartActivity.class);
			// 标记来自耗材详情
			intent.putExtra("isFromHaoCai", true);
			// Request code 1001 is matched in onActivityResult to refresh the cart badge when the
			// cart screen returns RESULT_OK.
			startActivityForResult(intent, 1001);
			break;
		// Both the contact button and the title-bar right button open the same contact dialog,
		// whose text includes the product name.
		case R.id.btn_contact_layout:
		case R.id.btn_right:
			if (detail == null)
				return;

			// 联系客服
			AppHelper.showContactServiceDialog(this, "\u6765\u81ea"
					+ detail.getCs_name() + "\u7684\u54a8\u8be2");
			break;
		case R.id.ll_add2cart:
			// The click is tracked before the null checks, so clicks made before the detail loads
			// are counted too.
			BaseActivity.trackEvent("click", "detail_shoplist_click", "\u9662\u88c5\u52a0\u5165\u8d2d\u7269\u8f66");
			if (null == detail) {
				return;
			}
			// A missing showprice value ends the click with no feedback at all.
			if (null == detail.getShowprice()) {

				return;
			}
			// Products with hidden prices open the verification dialog instead of the add-to-cart
			// dialog, the same as tapping bossImage.
			if ("1".equals(detail.getShowprice())) {

				AppHelper.showVerificationDialog(this);
				return;
			}
			
			// Availability "0" shows a hint dialog; a null value falls through and still opens the
			// add-to-cart dialog.
			if("0".equals(detail.getIs_available())){
				new MessageDialog(this, getString(R.string.haocai_empty_hint), null).show();
				return;
			}
			HaoCaiAddCartDialog addCartDialog = new HaoCaiAddCartDialog(this);
			// The dialog is anchored to the bottom bar, and its success callback refreshes the
			// badge so the new item shows at once.
			addCartDialog.showHaoCai(findViewById(R.id.bottom_layout), detail,
					requestQueue, new HaoCaiAddCartDialog.OnAddedListener() {

						@Override
						public void onAdded() {
							BaseActivity.trackEvent("click",
									"detail_{\u9662\u88c5}_{" + detail.getCs_name()
											+ "}_shoplist_success", "\u9662\u88c5\u52a0\u5165\u8d2d\u7269\u8f66\u6210\u529f");
							loadCartCount();
						}
					});
			break;
		case R.id.iv_boss:

			AppHelper.showVerificationDialog(this);
			break;
		case R.id.ll_eva_all:
			if (null == detail) {
				return;
			}
			Intent evaIntent = new Intent(this, EvaListActivity.class);
			// The evaluation screen gets the same cId plus a fixed type of "0".
			evaIntent.putExtra("c_id", cId);
			evaIntent.putExtra("type", "0");
			startActivity(evaIntent);
			break;
		default:
			break;

		}

	}

	/**
	 * 加载购物车数量
	 */
	public final void loadCartCount() {
		JSONObject params = new JSONObject();

		// The user id goes in the URL path; the body is an empty JSON object.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				"https://www.shop.example/api/ws/mhv2/myshopcount/" + MyApplication.getCurrentUserId(),
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Logger.e("CART_COUNT", response.toString());
						if (response.optInt("code") == 0) {
							JSONObject data = response.optJSONObject("data");
							int count = data.optInt("count");
							// A count of zero or less, or a missing "count" field (read as 0),
							// hides the badge instead of showing "0".
							if (count > 0) {
								cartCountText.setText("" + count);
								cartCountText.setVisibility(View.VISIBLE);
							} else {
								cartCountText.setVisibility(View.GONE);
							}
						} else {
							// Server-side failures show the server's own "msg" text, unlike the
							// other handlers, which show a fixed network-error string.
							ToastUtil.show(context,
									response.optString("msg"));
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context,
								R.string.networkerror);
						// On transport failure the badge is hidden so a stale count is not left on
						// screen.
						cartCountText.setVisibility(View.GONE);
					}
				});

		requestQueue.add(request);
	}

	/**
	 * Sends a toggle request without sending the current state; the new state is read back from
	 * the response's "iscollect" field.
	 */
	public final void toggleCollect() {
		loadingDialog.show();
		JSONObject collectRecord = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			collectRecord.put("userId", MyApplication.getCurrentUserId());
			collectRecord.put("cId", cId);
			// The record is sent under "CollectConsumableRequestRecord" with a fixed type of 3.
			collectRecord.put("type", 3);

			params.put("CollectConsumableRequestRecord", collectRecord);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				"https://www.shop.example/api/ws/mhv2/collectConsumablev2", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Logger.e("COLLECT_HAOCAI", response.toString());
						if (response.optInt("code") == 0) {
							// RESULT_OK is set on each successful toggle, whichever way it went,
							// so the calling screen learns that the collected state may have
							// changed.
							setResult(RESULT_OK);
							// Same rule as bindDetail: "1" means collected, and any other value,
							// including a missing one, means not collected.
							if ("1".equals(response.optJSONObject("data")
									.optString("iscollect"))) {
								ToastUtil.show(context,R.string.attentioned_toast);
								collectText
										.setCompoundDrawablesWithIntrinsicBounds(
												getResources()
														.getDrawable(
																R.drawable.ic_attention_p),
												null, null, null);
								collectText.setText(R.string.attentioned);
							} else {
								ToastUtil.show(context,R.string.attention_toast);
								collectText
										.setCompoundDrawablesWithIntrinsicBounds(
												getResources()
														.getDrawable(
																R.drawable.ic_btn_collect),
												null, null, null);
								collectText.setText(R.string.attention);
							}
						} else {
							ToastUtil.show(context,
									R.string.networkerror);
						}
						loadingDialog.dismiss();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(context,
								R.string.networkerror);
						loadingDialog.dismiss();
					}
				});
		requestQueue.add(request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the cart screen (request 1001) triggers a refresh; onResume
		// will also refresh when this screen comes back.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			loadCartCount();
		}
	}

	@Override
	public int getTitleResId() {
		return R.string.haocai_detail;
	}

}
