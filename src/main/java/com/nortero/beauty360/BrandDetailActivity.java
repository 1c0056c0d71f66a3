/*
 * Shows one brand's detail screen, built from a brand-info request and a separate video-list
 * request that both start in onCreate after the views are looked up. The brand-info response is
 * parsed with Gson into the brand field and bound into the views by bindBrand. Until that response
 * arrives, brand is null, so click handlers that need it return early. The cart badge is refreshed
 * on every resume, after the add-to-cart dialog reports success, and when the cart screen returns
 * RESULT_OK for request code 1001. Following or unfollowing posts a toggle and updates both the
 * brand's iscollect flag and the follow button from the server's reply.
 */
package com.nortero.beauty360;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.RequestQueue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.Brand;
import com.nortero.beauty360.value.Intro;
import com.nortero.beauty360.value.VideoItem;
import com.nortero.beauty360.view.BrandAddCartDialog;
import com.nortero.beauty360.view.BrandMentorsView;
import com.nortero.beauty360.view.BrandProductView;
import com.nortero.beauty360.view.FrescoImageView;
import com.nortero.beauty360.view.ImageViewPager;
import com.nortero.beauty360.view.MyListView;

import app.util.AppHelper;
import app.util.DisplayUtils;
import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.adapter.CaseListAdapter;
import com.nortero.beauty360.adapter.CommonAdapter2;
import com.nortero.beauty360.adapter.ViewHolder2;

public class BrandDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Shared Volley queue for every request on this screen; it is assigned in onCreate before any
	 * load method runs.
	 */
	public RequestQueue		requestQueue;
	public ImageViewPager	imagePager	= null;
	/**
	 * Null until the getBrandInfo response is parsed; each handler that reads it either checks for
	 * null or runs only after bindBrand.
	 */
	public Brand			brand		= null;

	public BrandProductView brandProductView = null;
	public BrandMentorsView	brandMentorsView	= null;

	public TextView			collectTextView	= null;
	public TextView			priceTextView		= null;
	public TextView			oldPriceTextView	= null;
	public ImageView			bossImage					= null;
	public MyListView		caseListView		= null;
	public ListView			videoListView		= null;
	public TextView			brandNameView;
	public TextView			brandIntroView;
	public TextView			brandCultureView;
	public TextView			companyIntroView;
	public TextView				cartNumberView;

	@Override
	public int getTitleResId() {
		return R.string.brand_detail;
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.brand_detail_activity);

		// The queue must exist before the load calls below, which add requests to it straight
		// away.
		requestQueue = VolleyHelper.getRequestQueue(BrandDetailActivity.this);
		// Views are looked up first because the response callbacks write into these fields.
		initView();
		loadBrandInfo();
		// Runs alongside loadBrandInfo and does not wait for brand, since it reads the brand id
		// straight from the intent extra; the two responses can arrive in either order.
		loadBrandVideos();
	}

	public final void initView() {
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.contact_mentor).setOnClickListener(this);
		findViewById(R.id.product_list).setOnClickListener(this);
		findViewById(R.id.attention_mentor).setOnClickListener(this);
		findViewById(R.id.btn_2cart_layout).setOnClickListener(this);
		imagePager = (ImageViewPager) findViewById(R.id.viewpager_image);
		imagePager.showPageText();
		collectTextView = (TextView) findViewById(R.id.iscollect);
		priceTextView = (TextView) findViewById(R.id.price);
		oldPriceTextView = (TextView) findViewById(R.id.old_price);
		brandNameView = (TextView) findViewById(R.id.brand_name);
		caseListView = (MyListView) findViewById(R.id.case_list);
		brandIntroView = (TextView) findViewById(R.id.brand_intro);
		cartNumberView = (TextView) findViewById(R.id.tv_cart_num);
		bossImage = (ImageView) findViewById(R.id.iv_boss);
		bossImage.setOnClickListener(this);
		brandCultureView = (TextView) findViewById(R.id.brand_culture);
		companyIntroView = (TextView) findViewById(R.id.company_intro);
		brandProductView = (BrandProductView) findViewById(R.id.brand_product);
		brandMentorsView = (BrandMentorsView) findViewById(R.id.brand_mentors);
		videoListView = (ListView) findViewById(R.id.video_list);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_2cart_layout:
				Intent intent = new Intent(this, Main_CartActivity.class);
				// Request code 1001 is the one onActivityResult checks before refreshing the cart
				// badge.
				intent.putExtra("isFromHaoCai", true);
				startActivityForResult(intent, 1001);
				break;
			case R.id.iv_boss:
				AppHelper.showVerificationDialog(BrandDetailActivity.this);
				break;
			case R.id.product_list:
				// The event is tracked before the checks below, so it is logged even when the
				// brand is not loaded yet.
				trackEvent("click", "detail_shoplist_click", "品牌加入购物车");

				if (brand == null) {
					return;
				}
				// A null showprice returns silently; any value other than "2" opens the
				// verification dialog instead of the add-to-cart dialog.
				if (brand.getShowprice() == null) {
					return;
				}
				if (!"2".equals(brand.getShowprice())) {
					AppHelper.showVerificationDialog(this);
					return;
				}

				// The dialog is anchored on the ll_add2cart view; on success it tracks the event
				// with the brand name and reloads the cart count.
				new BrandAddCartDialog(this).showBrand(findViewById(R.id.ll_add2cart), brand, requestQueue, new BrandAddCartDialog.OnAddedListener() {

					@Override
					public void onAdded() {
						trackEvent("click", "detail_{品牌}_{" + brand.getName() + "}_shoplist_success", "品牌加入购物车成功");
						refreshCartCount();
					}
				});
				break;
			case R.id.contact_mentor:
				if (brand == null) {
					return;
				}
				// The consultation subject uses only the text before the first "#" in the brand
				// name, so a name of "Rose#199" gives "来自Rose的咨询".
				AppHelper.showContactServiceDialog(BrandDetailActivity.this, "来自" + brand.getName().split("#")[0] + "的咨询");
				break;
			case R.id.btn_right:
				if (brand != null) {
					AppHelper.showContactServiceDialog(BrandDetailActivity.this, "来自" + brand.getName().split("#")[0] + "的咨询");
				}
				break;
			case R.id.attention_mentor:
				if (brand == null) {
					return;
				}
				toggleCollect();
				break;
		}
	}

	/**
	 * Sends one follow toggle and then updates the button from the server's answer, not from the
	 * local flag. The button is disabled until either listener runs, which keeps taps from sending
	 * a second request while one is in flight. Callers must make sure brand is non-null.
	 */
	public final void toggleCollect() {
		loadingDialog.show();
		findViewById(R.id.attention_mentor).setEnabled(false);

		JSONObject jsonData = new JSONObject();
		JSONObject reqContentData = new JSONObject();
		try {
			jsonData.put("userId", MyApplication.getCurrentUserId());
			jsonData.put("cId", brand.getId() + "");
			// The brand id goes as a string and type as the number 2, wrapped under the
			// CollectConsumableRequestRecord key.
			jsonData.put("type", 2);
			reqContentData.put("CollectConsumableRequestRecord", jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String url = "https://api.example/app/ws/v2/collectConsumablev2";
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, reqContentData, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response.optInt("code") == 0) {
					// Marks the result as changed for the calling screen whenever the toggle
					// succeeds, whichever way it went.
					setResult(RESULT_OK);
					JSONObject data = response.optJSONObject("data");
					String flagStr = data.optString("iscollect");
					// Only the string "1" counts as followed; any other value, including a missing
					// one, switches the button to the unfollowed icon and text.
					if ("1".equals(flagStr)) {
						ToastUtil.show(context, R.string.attentioned_toast);
						brand.setIscollect(1);
						collectTextView.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.drawable.ic_attention_p), null, null, null);
						collectTextView.setText(R.string.attentioned);
					} else {
						ToastUtil.show(context, R.string.attention_toast);
						brand.setIscollect(0);
						collectTextView.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.drawable.ic_btn_collect), null, null, null);
						collectTextView.setText(R.string.attention);
					}

				} else {
					ToastUtil.show(context, R.string.networkerror);
				}
				// Both listeners dismiss the dialog and re-enable the button, so neither path
				// leaves the screen blocked.
				loadingDialog.dismiss();
				findViewById(R.id.attention_mentor).setEnabled(true);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(context, R.string.networkerror);
				loadingDialog.dismiss();
				findViewById(R.id.attention_mentor).setEnabled(true);
			}
		});

		requestQueue.add(request);
	}

	/**
	 * Posts the brand id from the "brand" intent extra, sent as a string with 0 when the extra is
	 * absent. On code 0 it parses the data object into brand, sends a visit record, then binds the
	 * views; any other code shows the server's msg.
	 */
	public final void loadBrandInfo() {
		loadingDialog.show();

		JSONObject jsonData = new JSONObject();
		JSONObject reqContentData = new JSONObject();
		try {
			jsonData.put("userId", MyApplication.getCurrentUserId());
			jsonData.put("brandId", getIntent().getIntExtra("brand", 0) + "");
			reqContentData.put("BrandInfoRequestRecord", jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String url = "https://api.example/app/ws/v2/getBrandInfo";
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, reqContentData, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response.optInt("code") == 0) {
					JSONObject data = response.optJSONObject("data");
					brand = new Gson().fromJson(data.toString(), Brand.class);
					AppHelper.sendVisitRecord(requestQueue, "0", "" + brand.getId());
					// Runs only after brand is set, since bindBrand returns early on null.
					bindBrand();
				} else {
					ToastUtil.show(context, response.optString("msg"));
				}
				loadingDialog.dismiss();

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
	 * Fills every brand section from the brand field. The name is split on "#": the first part is
	 * the shown name and the second, if present, the struck-through old price, so "Rose#199" shows
	 * "Rose" and "￥199", while "Rose" leaves the old price blank.
	 */
	public final void bindBrand() {
		if (brand == null) {
			return;
		}

		// Gallery images come from each brand file's fileUrl in list order; a null file list
		// leaves the pager with an empty list.
		ArrayList<String> picPaths = new ArrayList<String>();
		if (brand.getBrandFileList() != null) {
			for (int i = 0; i < brand.getBrandFileList().size(); i++) {
				Intro intro = brand.getBrandFileList().get(i);
				picPaths.add(intro.fileUrl);
			}
		}

		// Only a showprice of "2" shows the price block and hides bossImage; any other value hides
		// the price block and shows bossImage, whose tap opens the verification dialog.
		if ("2".equals(brand.getShowprice())) {
			// 显示
			findViewById(R.id.price_hide).setVisibility(View.VISIBLE);
			bossImage.setVisibility(View.GONE);
		} else {
			// 隐藏
			findViewById(R.id.price_hide).setVisibility(View.GONE);
			bossImage.setVisibility(View.VISIBLE);
		}
		String[] nameParts = brand.getName().split("#");
		priceTextView.setText("￥" + brand.getPrice());
		// setFlags replaces the paint's flags with only the strike-through flag.
		oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		if (nameParts.length > 1) {
			oldPriceTextView.setText("￥" + nameParts[1]);
		} else {
			oldPriceTextView.setText("");
		}

		imagePager.setImages(picPaths);
		brandNameView.setText(nameParts[0]);
		brandIntroView.setText(brand.getIntroduce());
		brandCultureView.setText(brand.getBrandCulture());
		companyIntroView.setText(brand.getCompanyProfile());

		// Each section gets a title color, a text color, a heading and its list; the "all" link
		// opens the full list filtered by the brand id as a string, with type 3 for the product
		// list.
		brandProductView.setData(R.color.brand_product_title, R.color.black_dark, getString(R.string.brand_products),
				brand.getBrandConsumableList());
		brandProductView.setOnAllClick(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(BrandDetailActivity.this, ConsumableListActivity.class);
				intent.putExtra("title", brand.getName().split("#")[0] + "-产品列表");
				intent.putExtra("type", 3);
				intent.putExtra("brandId", brand.getId() + "");
				startActivity(intent);
			}
		});

		brandMentorsView.setData(R.color.brand_product_title, R.color.black_dark, getString(R.string.brand_mentor),
				brand.getBrandMentorsList());
		brandMentorsView.setOnAllClick(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(BrandDetailActivity.this, MentorListActivity.class);
				intent.putExtra("title", brand.getName().split("#")[0] + "-代言导师");
				intent.putExtra("brandId", brand.getId() + "");
				startActivity(intent);
			}
		});

		// Only 0 shows the unfollowed state; any other value shows the followed one, matching how
		// toggleCollect stores 1 or 0.
		if (brand.getIscollect() == 0) {
			collectTextView.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ic_btn_collect), null, null, null);
			collectTextView.setText(R.string.attention);
		} else {
			collectTextView.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ic_attention_p), null, null, null);
			collectTextView.setText(R.string.attentioned);
		}

		// bind case list
		if (brand.getExampleList() == null || (brand.getExampleList() != null && brand.getExampleList().size() == 0)) {
			findViewById(R.id.brand_cases_title).setVisibility(View.GONE);

			findViewById(R.id.bottom_line).setVisibility(View.GONE);

		} else {
			findViewById(R.id.brand_cases_title).setVisibility(View.VISIBLE);

			findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
		}
		// The adapter is set even when the example list is null or empty; only the title and
		// bottom line are hidden in that case.
		caseListView.setAdapter(new CaseListAdapter(BrandDetailActivity.this, brand.getExampleList()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, so coming back from
		// another screen shows the current badge.
		refreshCartCount();
	}

	/**
	 * Fetches the cart count with a GET whose URL ends in the current user id. A count above zero
	 * is shown as the badge text; zero, a negative or a missing count hides the badge, and so does
	 * a network error.
	 */
	public final void refreshCartCount() {
		JSONObject reqContentData = new JSONObject();
		final String url = "https://api.example/app/ws/v2/myshopcount/" + MyApplication.getCurrentUserId();
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, reqContentData, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Logger.e("CART_COUNT", response.toString());
				if (response.optInt("code") == 0) {
					JSONObject data = response.optJSONObject("data");
					int count = data.optInt("count");
					if (count > 0) {
						cartNumberView.setText(count + "");
						cartNumberView.setVisibility(View.VISIBLE);
					} else {
						cartNumberView.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.show(context, response.optString("msg"));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(context, R.string.networkerror);
				cartNumberView.setVisibility(View.GONE);
			}
		});

		requestQueue.add(request);
	}

	/**
	 * Fetches the brand's videos and, if the list is not empty, shows the list view with one
	 * clickable thumbnail per item. The "result" field holds the list as a JSON string, which Gson
	 * reads into VideoItem objects.
	 */
	public final void loadBrandVideos() {
		JSONObject reqContentData = new JSONObject();
		final String url = "https://feed.example/cs_video_detial.php?brandid="
				+ getIntent().getIntExtra("brand", 0);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, reqContentData, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Logger.e("CART_COUNT", response.toString());
				if (response.optInt("code") == 0) {
					List<VideoItem> videoItems = new Gson().fromJson(response.optString("result"),
							new TypeToken<List<VideoItem>>() {
							}.getType());
					// With no items the method returns before changing the list view, so its
					// visibility stays as the layout sets it.
					if (videoItems == null || videoItems.size() <= 0) {
						return;
					}
					for (int i = 0; i < videoItems.size(); i++) {
						VideoItem item = videoItems.get(i);
						// Keeps only the text before the first "&", so a title of "Intro&extra"
						// becomes "Intro".
						String[] titles = item.getTitle().split("&");
						item.setTitle(titles[0]);
					}
					videoListView.setVisibility(View.VISIBLE);

					// thumbnails keep a 640:360 aspect ratio across the screen width
					final int itemWidth = DisplayUtils.getScreenWidth(BrandDetailActivity.this)
							- DisplayUtils.dpToPx(20.0F);
					// If the screen is 1080 px wide and 20 dp converts to 60 px, the width is 1020
					// and the height is 1020 × 360 / 640 = 573.75, cut to 573.
					final int itemHeight = (int) (((double) itemWidth) * 360 / 640);
					videoListView.setAdapter(new CommonAdapter2<VideoItem>(BrandDetailActivity.this, videoItems,
							R.layout.video_item) {

						@Override
						public void convert(ViewHolder2 viewHolder, final VideoItem item) {
							FrescoImageView videoImg = (FrescoImageView) viewHolder.getView(R.id.video_img);
							ViewGroup.LayoutParams layoutParams = videoImg.getLayoutParams();
							// Every bound row gets the same fixed size, so all thumbnails match
							// whatever the image's own size is.
							layoutParams.height = itemHeight;
							layoutParams.width = itemWidth;
							videoImg.setImageURI(item.getPic_url());
							viewHolder.setText(R.id.intro_title, item.getTitle());
							viewHolder.getView(R.id.video_item_layout).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									// Rows with an empty video URL ignore taps; otherwise the URL
									// opens in WebPageActivity, with the title passed as the page
									// title only when it is not empty.
									if (TextUtils.isEmpty(item.getVideo_url())) {
										return;
									}
									Intent intent = new Intent(BrandDetailActivity.this, WebPageActivity.class);
									Bundle bundle = new Bundle();
									if (!TextUtils.isEmpty(item.getTitle())) {
										bundle.putString("titleBar", item.getTitle());
									}
									bundle.putString("url", item.getVideo_url());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
						}

					});
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});

		requestQueue.add(request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1001 from the cart screen is handled, and the badge reloads only when
		// that screen returned RESULT_OK.
		switch (requestCode) {
			case 1001:
				if (resultCode == RESULT_OK) {
					refreshCartCount();
				}
				break;

			default:
				break;
		}
	}
}
