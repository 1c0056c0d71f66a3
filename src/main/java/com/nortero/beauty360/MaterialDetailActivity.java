/*
 * Shows the detail page of one consumable product, chosen by the "c_id" intent extra, and lets the
 * user add it to the cart, follow it, share it or contact customer service. onCreate binds views
 * through initView and then starts independent Volley requests for the ingredient and filing
 * summary, the main detail and the videos and tags. The cart badge is loaded on every resume. The
 * detail response is parsed with Gson into a HaoCaiDetail plus side lists, and bindDetail attaches
 * the inflated header view to the similar-products RecyclerView, so the whole page scrolls as one
 * list. The shared field detail stays null until that response arrives, and every click goes
 * through a single onClick switch.
 */
package com.nortero.beauty360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.canyinghao.canrecyclerview.HorizontalDividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.nortero.beauty360.adapter.SimilarProductAdapter;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.fragment.ShareDialogFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.Consumable;
import com.nortero.beauty360.value.FunData;
import com.nortero.beauty360.value.FunItem;
import com.nortero.beauty360.value.HaoCaiDetail;
import com.nortero.beauty360.value.HaoCaiEva;
import com.nortero.beauty360.value.Intro;
import com.nortero.beauty360.value.SafeItem;
import com.nortero.beauty360.value.Type;
import com.nortero.beauty360.value.VideoItem;
import com.nortero.beauty360.view.FrescoImageView;
import com.nortero.beauty360.view.HaoCaiAddCartDialog;
import com.nortero.beauty360.view.ImageViewPager;
import com.nortero.beauty360.view.MessageDialog;

import app.util.AppHelper;
import app.util.DisplayUtils;
import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.adapter.CommonAdapter2;
import com.nortero.beauty360.adapter.EvaListAdapter;
import com.nortero.beauty360.adapter.ImageAdapter;
import com.nortero.beauty360.adapter.ViewHolder2;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import com.android.volley.toolbox.JsonObjectRequest;

/**
 * Registers itself as the click listener for every tappable view and as the customer-service
 * unread-count listener, so both kinds of callback land in this class.
 */
public class MaterialDetailActivity extends BaseActivity implements OnClickListener, UnreadCountChangeListener {
    /**
     * Product id read once from the "c_id" extra; every request URL or body and the evaluation and
     * composition screens are keyed by it.
     */
    public String csId;

    public TextView discountPriceText, oldPriceText, standardText, soldText, stockText, usageRangeText, featureText, evaCountText, nameText, goodRateText, tagText, detailDescText, titleTagText;
    public LinearLayout detailLayout;
    public ListView imageListView, videoListView, evaListView;
    public View evaLayout, imageLine;
    public ScrollView contentScroll;
    public TextView moreText, cartCountText, collectText, productNameText, filingNoText, factoryText, filingDateText;
    public FrameLayout addToCartLayout;
    public ImageView collectImage, bossImage;
    public ImageViewPager imagePager = null;
    /**
     * Assigned only when the detail response carries a non-empty "elist" array; bindDetail treats
     * null and empty the same way and hides the evaluation section.
     */
    public ArrayList<HaoCaiEva> evaList = null;
    public ArrayList<Intro> exampleList = null, videoList = null;
    public ArrayList<Consumable> similarList = null;
    /**
     * Scratch list that bindDetail fills twice in a row: first for the pager, then for the image
     * list.
     */
    public ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Null until a successful detail response; the click cases that need product data return early
     * while it is null.
     */
    public HaoCaiDetail detail;
    /**
     * Obtained in onCreate before any load method runs; all requests in this class are queued on
     * it.
     */
    public RequestQueue requestQueue;
    public LinearLayout evaAllLayout;
    /**
     * Sent as "start" and "end" in the detail request body; they stay 0 and 3 here because nothing
     * in this class changes them.
     */
    public int pageStart = 0;
    public int pageEnd = 3;
    /**
     * Start empty and are replaced only by the variant arrays the detail response carries; each
     * parsed list is also copied onto detail.
     */
    public ArrayList<Type> typeList = new ArrayList<Type>(), colorList = new ArrayList<Type>(), sizeList = new ArrayList<Type>(), shapeList = new ArrayList<Type>();
    /**
     * 客服未读消息红点
     */
    public TextView redPointText;
    /**
     * Chooser for the filing entries; its current text also marks which entry the popup shows as
     * selected.
     */
    public AppCompatTextView spinnerText;
    public View filingLayout, funLayout;
    public TextView allFunText, scoreText, elementNumText;
    public RecyclerView funReportView;
    /**
     * Shows the plain strings of function_has_efficacy_report for the selected filing entry.
     */
    public BaseQuickAdapter<String, BaseViewHolder> funReportAdapter;
    public RecyclerView funView;
    public BaseQuickAdapter<FunItem, BaseViewHolder> funAdapter;
    public RecyclerView safeView;
    public BaseQuickAdapter<SafeItem, BaseViewHolder> safeAdapter;
    /**
     * Inflated once in initView and held here so bindDetail can add it as the RecyclerView header,
     * and so loadVideos can look up the tag layout inside it.
     */
    public View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up the share button, cart
        // badge and bottom buttons in it.
        setContentView(R.layout.haocaidetail_activity);
        BaseActivity.trackPage("detail");
        // A missing extra leaves csId null, which then ends up as the text "null" in the URLs that
        // concatenate it.
        this.csId = getIntent().getStringExtra("c_id");
        // Views are bound before any request is queued, because every response callback writes
        // straight into these fields.
        initView();
        requestQueue = VolleyHelper.getRequestQueue(this);
        // Dismissed by the success and error callbacks of both loadFunInfo and loadDetail, so the
        // first of those to finish closes it.
        loadingDialog.show();
        // The listener receives later changes; the current count is read right away so the badge
        // is correct from the start.
        AppHelper.registerUnreadListener(this);
        showUnreadCount(Unicorn.getUnreadCount());
        loadFunInfo();
        loadDetail();
        loadVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first cart count comes from here; returning from
        // any other screen refreshes it again.
        loadCartCount();
    }

    public RecyclerView similarListView;
    /**
     * Converted once when the activity is built. The decoration below uses them so each column
     * edge gets 6dp and the gap between the two columns is 3dp plus 3dp.
     */
    public final int largePadding = DisplayUtils.dpToPx(6f);
    public final int smallPadding = DisplayUtils.dpToPx(3f);
    /**
     * Recreated on every bindDetail call, which also re-attaches headerView.
     */
    public SimilarProductAdapter similarAdapter;

    /**
     * Binds every view field from the activity layout and from the inflated header, and sets up
     * the RecyclerViews and adapters. It must run before any response callback touches these
     * fields.
     */
    public final void initView() {
        redPointText = findViewById(R.id.red_point);
        collectImage = findViewById(R.id.btn_collect);
        collectText = findViewById(R.id.tv_collect);
        cartCountText = findViewById(R.id.tv_cart_num);
        addToCartLayout = findViewById(R.id.ll_add2cart);
        ImageView shareBtn = findViewById(R.id.btn_right);
        shareBtn.setImageResource(R.drawable.ic_share_btn);
        similarListView = findViewById(R.id.lv_product_like);
        // Two-column staggered grid for similar products; the detail header occupies adapter
        // position 0 above the grid.
        similarListView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        similarListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                int position = parent.getChildAdapterPosition(view);
                // Position 0 is the header view added in bindDetail, and detached views report
                // NO_POSITION (-1); neither gets any spacing.
                if (position <= 0 || params == null) {
                    return;
                }
                // Positions 1 and 2 form the first grid row just under the header, so only they
                // get extra top space.
                if (position == 1 || position == 2) {
                    outRect.top = largePadding;
                }
                // Span 0 is the left column: with density 2, largePadding is 12px and smallPadding
                // 6px, so it gets 12px outside and 6px inside, and the right column mirrors that.
                // The middle gap is 12px, equal to each outer edge.
                if (params.getSpanIndex() % 2 == 0) {
                    outRect.left = largePadding;
                    outRect.right = smallPadding;
                    outRect.bottom = largePadding;
                } else {
                    outRect.left = smallPadding;
                    outRect.right = largePadding;
                    outRect.bottom = largePadding;
                }
            }
        });

        // Inflated with no parent because it is only attached later, as the adapter header in
        // bindDetail.
        headerView = LayoutInflater.from(this).inflate(R.layout.detail_header, null);
        productNameText = headerView.findViewById(R.id.tvProductName);
        filingNoText = headerView.findViewById(R.id.tvFilingNo);
        factoryText = headerView.findViewById(R.id.tvFactory);
        filingDateText = headerView.findViewById(R.id.tvFilingDate);
        spinnerText = headerView.findViewById(R.id.spinner);
        filingLayout = headerView.findViewById(R.id.llFiling);
        funLayout = headerView.findViewById(R.id.llFun);
        evaLayout = headerView.findViewById(R.id.llEva);
        allFunText = headerView.findViewById(R.id.tvAllFun);
        scoreText = headerView.findViewById(R.id.tvScore);
        elementNumText = headerView.findViewById(R.id.tvElementNum);
        funReportView = headerView.findViewById(R.id.rvFunReport);
        // Row direction lets the report tags flow left to right and wrap onto new lines as needed.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        funReportView.setLayoutManager(flexboxLayoutManager);
        funReportView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // Only a right gap is set, so tags that wrap to a new line touch the row above.
                outRect.right = DisplayUtils.dpToPx(10f);
            }
        });
        funReportAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_fun_report) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, String item) {
                holder.setText(R.id.tvName, item);
            }
        };
        funReportView.setAdapter(funReportAdapter);
        funView = headerView.findViewById(R.id.rvFun);
        funAdapter = new BaseQuickAdapter<FunItem, BaseViewHolder>(R.layout.item_fun) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, FunItem item) {
                FrescoImageView ivIcon = holder.getView(R.id.ivIcon);
                ivIcon.setImageURI(item.logo_url);
                // A count above zero is formatted into fun_num_replace; zero or negative shows the
                // "none" string instead.
                holder.setText(R.id.tvName, item.name)
                        .setText(R.id.tvNum, item.num > 0
                                ? getString(R.string.fun_num_replace, item.num)
                                : getString(R.string.none));
            }
        };
        funView.setAdapter(funAdapter);
        funAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter,
                          @NonNull View view,
                          int position) {
                // Opens the item's own url with an empty title string.
                FunItem funItem = funAdapter.getItem(position);
                WebPageActivity.open(MaterialDetailActivity.this, "", funItem.url);
            }
        });
        safeView = headerView.findViewById(R.id.rvSafe);
        safeAdapter = new BaseQuickAdapter<SafeItem, BaseViewHolder>(R.layout.item_safe) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, SafeItem item) {
                FrescoImageView ivIcon = holder.getView(R.id.ivIcon);
                ivIcon.setImageURI(item.logo_url);
                holder.setText(R.id.tvName, item.name)
                        .setText(R.id.tvNum, item.num > 0 ? getString(R.string.fun_num_replace, item.num) : getString(R.string.none));
            }
        };
        safeView.setAdapter(safeAdapter);
        safeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter,
                          @NonNull View view,
                          int position) {
                // Safety rows have no page of their own; the click is forwarded to the
                // all-functions link, which opens the composition list for csId.
                allFunText.performClick();
            }
        });


        imageLine = headerView.findViewById(R.id.image_line);
        likeLayout = headerView.findViewById(R.id.like_layout);
        imagePager = headerView.findViewById(R.id.iv_haocaidetail_image);
        tagText = headerView.findViewById(R.id.detail_tag);
        detailDescText = headerView.findViewById(R.id.detail_desc);
        titleTagText = headerView.findViewById(R.id.title_tag);
        imageListView = headerView.findViewById(R.id.lv_images);
        videoListView = headerView.findViewById(R.id.video_list);
        bossImage = headerView.findViewById(R.id.iv_boss);
        goodRateText = headerView.findViewById(R.id.good_eva);
        discountPriceText = headerView.findViewById(R.id.tv_dis_price);
        oldPriceText = headerView.findViewById(R.id.tv_old_price);
        standardText = headerView.findViewById(R.id.tv_stand);
        // Setting the flags replaces any existing paint flags, so anti-aliasing is passed again
        // next to the strike-through used for the old price.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Fixed text; nothing in the responses changes it.
        standardText.setText("7天包退");
        soldText = headerView.findViewById(R.id.tv_haocaidetail_sold);
        stockText = headerView.findViewById(R.id.tv_haocaidetail_location);
        usageRangeText = headerView.findViewById(R.id.tv_haocaidetail_fanwei);
        featureText = headerView.findViewById(R.id.tv_haocaidetail_tese);
        evaCountText = headerView.findViewById(R.id.tv_haocaidetail_eva_num);
        nameText = headerView.findViewById(R.id.tv_haocaidetail_name);
        evaAllLayout = headerView.findViewById(R.id.ll_eva_all);
        moreText = headerView.findViewById(R.id.more);
        detailLayout = headerView.findViewById(R.id.ll_detail_all);
        evaListView = headerView.findViewById(R.id.lv_evas);
        contentScroll = headerView.findViewById(R.id.sc_haocai);

        // The whole-evaluations area is not registered here; bindDetail adds its listener only
        // when evaluations exist.
        bossImage.setOnClickListener(this);
        moreText.setOnClickListener(this);
        addToCartLayout.setOnClickListener(this);
        findViewById(R.id.btn_kefu_layout).setOnClickListener(this);
        findViewById(R.id.btn_collect_layout).setOnClickListener(this);
        findViewById(R.id.btn_2cart_layout).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        headerView.findViewById(R.id.btn_contact_layout).setOnClickListener(this);
        allFunText.setOnClickListener(this);
        elementNumText.setOnClickListener(this);
    }

    /**
     * Fetches the ingredient, function and filing summary for csId, a list with one entry per
     * filing record, and shows the first entry. If there is more than one, the spinner popup lets
     * the user switch between them.
     */
    public final void loadFunInfo() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://ingredients.example/api/app/composition/skus_summary?cs_id=" + csId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any non-zero code hides both the function and the filing sections; a zero code
                // with an empty or missing list leaves their visibility unchanged.
                if (response.optInt("code") == 0) {
                    // The "data" value is read as a string and parsed with the application-wide
                    // Gson into a list of FunData.
                    List<FunData> funList = MyApplication.gson.fromJson(response.optString("data"), new TypeToken<List<FunData>>() {
                    }.getType());
                    if (funList != null && !funList.isEmpty()) {
                        // With several entries the spinner shows and the plain name is hidden;
                        // with one, the spinner turns INVISIBLE, so it keeps its space, and the
                        // name is shown.
                        spinnerText.setVisibility(funList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
                        productNameText.setVisibility(funList.size() > 1 ? View.GONE : View.VISIBLE);
                        spinnerText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A new popup and adapter are built on every tap; funList is
                                // captured from the enclosing response, so the choices are fixed
                                // to that response.
                                @SuppressLint("InflateParams") View contentView = LayoutInflater.from(context).inflate(R.layout.choose_popop_view, null);
                                final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Focusable together with outside-touchable lets a tap outside or
                                // the back key close the popup.
                                window.setOutsideTouchable(true);
                                window.setTouchable(true);
                                window.setFocusable(true);
                                RecyclerView recyclerView = contentView.findViewById(R.id.rvList);
                                recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context).colorResId(R.color.divider).sizeResId(R.dimen.divider_default).build());
                                BaseQuickAdapter<FunData, BaseViewHolder> adapter = new BaseQuickAdapter<FunData, BaseViewHolder>(R.layout.item_choose_popup, funList) {
                                    @Override
                                    public void convert(@NonNull BaseViewHolder holder, FunData item) {
                                        // An entry is shown as selected when its name equals the
                                        // spinner text, so two entries with the same name would
                                        // both show the check mark.
                                        holder.getView(R.id.tvContent).setSelected(TextUtils.equals(item.name, spinnerText.getText().toString()));
                                        holder.setText(R.id.tvContent, item.name);
                                        holder.getView(R.id.ivCheck).setVisibility(TextUtils.equals(item.name, spinnerText.getText().toString()) ? View.VISIBLE : View.INVISIBLE);
                                    }
                                };
                                recyclerView.setAdapter(adapter);
                                adapter.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter,
                                                  @NonNull View view,
                                                  int position) {
                                        // Closes the popup first, then copies the picked entry
                                        // into the same header fields the initial binding fills.
                                        window.dismiss();
                                        FunData data = funList.get(position);
                                        spinnerText.setText(data.name);
                                        productNameText.setText(data.name);
                                        filingNoText.setText(data.approval_no);
                                        factoryText.setText(data.factory_name);
                                        filingDateText.setText(data.approval_date);
                                        funReportAdapter.setList(data.function_has_efficacy_report);
                                        funAdapter.setList(data.function_list);
                                        scoreText.setText(data.safety_score);
                                        elementNumText.setText(getString(R.string.element_num_replace, data.ingredients_count));
                                        safeAdapter.setList(data.safety_list);
                                    }
                                });
                                // Drops the popup below the spinner, offset down by the dp_4
                                // dimension.
                                window.showAsDropDown(v, 0, getResources().getDimensionPixelOffset(R.dimen.dp_4));
                            }
                        });
                        // Entry 0 is shown by default; these lines repeat the popup's field copy
                        // for that first entry.
                        FunData data = funList.get(0);
                        spinnerText.setText(data.name);
                        productNameText.setText(data.name);
                        filingNoText.setText(data.approval_no);
                        factoryText.setText(data.factory_name);
                        filingDateText.setText(data.approval_date);
                        funReportAdapter.setList(data.function_has_efficacy_report);
                        funAdapter.setList(data.function_list);
                        scoreText.setText(data.safety_score);
                        elementNumText.setText(getString(R.string.element_num_replace, data.ingredients_count));
                        safeAdapter.setList(data.safety_list);
                        funLayout.setVisibility(View.VISIBLE);
                        filingLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    funLayout.setVisibility(View.GONE);
                    filingLayout.setVisibility(View.GONE);
                }
                // Runs for every successful response, whatever the code, so the loading dialog
                // never stays open after this request.
                loadingDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure only shows a toast; the sections keep whatever visibility they
                // had.
                ToastUtil.show(context, R.string.networkerror);
                loadingDialog.dismiss();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Reads the user's cart item count and shows it on the badge. It is called on resume, after a
     * successful add-to-cart and when the cart screen returns RESULT_OK.
     */
    public final void loadCartCount() {
        JSONObject json = new JSONObject();
        // The user id forms the last URL segment, and the empty JSON object is passed as the
        // request body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://www.shop-backend.example/app/ws/v2/myshopcount/" + MyApplication.getCurrentUserId(), json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.e("CART_COUNT", response.toString());
                if (response.optInt("code") == 0) {
                    int count = response.optJSONObject("data").optInt("count");
                    // A count of zero hides the badge instead of showing "0"; for example, count 3
                    // shows "3".
                    if (count > 0) {
                        cartCountText.setText(count + "");
                        cartCountText.setVisibility(View.VISIBLE);
                    } else {
                        cartCountText.setVisibility(View.GONE);
                    }
                } else {
                    // For a non-zero code the server's "msg" text is shown, and the badge keeps
                    // its previous state.
                    ToastUtil.show(context, response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(context, R.string.networkerror);
                // A failed request hides the badge rather than keeping a possibly stale number.
                cartCountText.setVisibility(View.GONE);
            }
        });

        requestQueue.add(request);
    }

    /**
     * Posts the detail request, parses the product plus its variant, example, video,
     * similar-product and evaluation lists, stores them on detail, and hands it to bindDetail.
     */
    public final void loadDetail() {
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", MyApplication.getCurrentUserId());
            obj.put("c_id", this.csId);
            obj.put("start", pageStart);
            obj.put("end", pageEnd);
            String fromPage = getIntent().getStringExtra("frompage");
            // A missing "frompage" extra is sent as an empty string instead of being left out.
            obj.put("frompage", TextUtils.isEmpty(fromPage) ? "" : fromPage);
            // The server expects all fields nested under this single wrapper key.
            json.put("ConsumableDetailv2RequestRecord", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.shop-backend.example/app/ws/v2/consumableDetailv2", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("HAOCAI_DETAIL", response.toString());
                if (response.optInt("code") == 0) {
                    // A fresh Gson instance is used here, unlike loadFunInfo, which uses the
                    // application-wide one.
                    Gson gson = new Gson();
                    detail = gson.fromJson(response.optJSONObject("data").optJSONObject("detail").toString(), HaoCaiDetail.class);
                    // optString returns an empty string when "common" is absent, which skips the
                    // variant parsing.
                    if (!"".equals(response.optJSONObject("data").optJSONObject("detail").optString("common"))) {
                        JSONObject common = response.optJSONObject("data").optJSONObject("detail").optJSONObject("common");
                        // isNull is true for an absent key and for JSON null alike; in both cases
                        // the list field and detail keep their earlier values.
                        if (!common.isNull("type")) {
                            typeList = gson.fromJson(common.optJSONArray("type").toString(), new TypeToken<ArrayList<Type>>() {
                            }.getType());
                            detail.setTypes(typeList);
                        }
                        if (!common.isNull("colour")) {
                            colorList = gson.fromJson(common.optJSONArray("colour").toString(), new TypeToken<ArrayList<Type>>() {
                            }.getType());
                            detail.setColors(colorList);
                        }
                        if (!common.isNull("size")) {
                            sizeList = gson.fromJson(common.optJSONArray("size").toString(), new TypeToken<ArrayList<Type>>() {
                            }.getType());
                            detail.setSizes(sizeList);
                        }
                        if (!common.isNull("shape")) {
                            shapeList = gson.fromJson(common.optJSONArray("shape").toString(), new TypeToken<ArrayList<Type>>() {
                            }.getType());
                            detail.setShapes(shapeList);
                        }
                    }

                    // The "[]" fallback gives Gson an empty array when a key is absent, so these
                    // three lists come back empty rather than null in that case.
                    exampleList = gson.fromJson(response.optJSONObject("data").optString("exampleList", "[]"), new TypeToken<ArrayList<Intro>>() {
                    }.getType());
                    videoList = gson.fromJson(response.optJSONObject("data").optString("videoList", "[]"), new TypeToken<ArrayList<Intro>>() {
                    }.getType());
                    similarList = gson.fromJson(response.optJSONObject("data").optString("similarList", "[]"), new TypeToken<ArrayList<Consumable>>() {
                    }.getType());
                    // The average rating sits beside detail in "data", not inside it, so it is
                    // copied onto detail by hand.
                    detail.setAvg(response.optJSONObject("data").optString("avg"));
                    detail.setExampleList(exampleList);
                    detail.setVideoList(videoList);
                    detail.setSimilarList(similarList);
                    JSONArray evaArr = response.optJSONObject("data").optJSONArray("elist");
                    // An empty or missing "elist" leaves evaList at its previous value.
                    if (evaArr != null && evaArr.length() > 0) {
                        evaList = gson.fromJson(evaArr.toString(), new TypeToken<ArrayList<HaoCaiEva>>() {
                        }.getType());
                    }
                    // Binding happens only after every list has been attached, since bindDetail
                    // reads the similar list from detail.
                    bindDetail(detail);
                } else {
                    // A non-zero code shows the generic network-error text; detail stays as it
                    // was.
                    ToastUtil.show(context, R.string.networkerror);
                }
                // Reached on both the success and non-zero-code paths, after binding.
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
     * Loads the tag, the description and the list of videos for csId. Only non-empty values make
     * their views visible, and a failure changes nothing.
     */
    public final void loadVideos() {
        JSONObject json = new JSONObject();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://feed.example/cs_video_detial.php?c_id=" + csId, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.e("CART_COUNT", response.toString());
                if (response.optInt("code") == 0) {
                    // Both fall back to an empty string when absent, which TextUtils.isEmpty
                    // treats as "nothing to show".
                    String tag = response.optString("tag");
                    String describe = response.optString("describe");
                    // One tag value fills two places: the tag layout inside the header and the
                    // title tag.
                    if (!TextUtils.isEmpty(tag)) {
                        headerView.findViewById(R.id.tag_layout).setVisibility(View.VISIBLE);
                        tagText.setText(tag);
                        titleTagText.setVisibility(View.VISIBLE);
                        titleTagText.setText(tag);
                    }
                    if (!TextUtils.isEmpty(describe)) {
                        detailDescText.setVisibility(View.VISIBLE);
                        detailDescText.setText(describe);
                    }
                    Gson gson = new Gson();
                    // The "result" value is parsed as a list of VideoItem; a missing key leaves
                    // the list section untouched.
                    final List<VideoItem> videoList = gson.fromJson(response.optString("result"), new TypeToken<List<VideoItem>>() {
                    }.getType());
                    if (videoList != null && videoList.size() > 0) {
                        videoListView.setVisibility(View.VISIBLE);
                        // Each video thumbnail spans the screen width minus 20dp.
                        final int videoWidth = DisplayUtils.getScreenWidth(MaterialDetailActivity.this) - DisplayUtils.dpToPx(20);
                        // Height keeps a 640:360 ratio; for example, a width of 1020px gives 1020
                        // × 360 / 640 = 573.75, which the cast truncates to 573.
                        final int videoHeight = (int) (((double) (videoWidth * 360)) / 640);
                        CommonAdapter2<VideoItem> videoAdapter = new CommonAdapter2<VideoItem>(MaterialDetailActivity.this, videoList, R.layout.video_item) {
                            @Override
                            public void convert(ViewHolder2 holder, final VideoItem item) {
                                FrescoImageView videoImage = (FrescoImageView) holder.getView(R.id.video_img);
                                // The computed size is written into each thumbnail's layout params
                                // every time a row is bound.
                                videoImage.getLayoutParams().height = videoHeight;
                                videoImage.getLayoutParams().width = videoWidth;
                                videoImage.setImageURI(item.getPic_url());
                                String title = item.getTitle();
                                // Only the text before the first "&" is shown: "Serum guide&part
                                // 2" becomes "Serum guide", and a title without "&" stays whole.
                                final String shortTitle = title.split("&")[0];
                                holder.setText(R.id.intro_title, shortTitle);
                                holder.getView(R.id.video_item_layout).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Rows without a video URL still show their thumbnail, but
                                        // a tap does nothing.
                                        if (TextUtils.isEmpty(item.getVideo_url())) {
                                            return;
                                        }
                                        Intent intent = new Intent(MaterialDetailActivity.this, WebPageActivity.class);
                                        Bundle bundle = new Bundle();
                                        // The title bar extra is added only when the short title
                                        // is non-empty.
                                        if (!TextUtils.isEmpty(shortTitle)) {
                                            bundle.putString("titleBar", shortTitle);
                                        }
                                        bundle.putString("url", item.getVideo_url());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });
                            }
                        };
                        videoListView.setAdapter(videoAdapter);
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Failures are dropped without a toast or any view change.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(request);
    }

    /**
     * Created on the first bind that has evaluations; later binds only notify it.
     */
    public EvaListAdapter evaAdapter;
    public View likeLayout;

    /**
     * Copies detail into the header views: evaluations, follow state, prices, stock, images and
     * the similar-products grid. It then attaches the header to the grid so the page scrolls as
     * one list. Null input does nothing.
     */
    @SuppressLint("SetTextI18n")
    public final void bindDetail(HaoCaiDetail detail) {
        if (detail == null) {
            return;
        }
        // The whole-evaluations row is always shown, but it only becomes clickable when
        // evaluations exist.
        evaAllLayout.setVisibility(View.VISIBLE);
        if (evaList == null || evaList.size() <= 0) {
            evaLayout.setVisibility(View.GONE);
        } else {
            evaLayout.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.VISIBLE);
            evaListView.setVisibility(View.VISIBLE);
            evaAllLayout.setOnClickListener(this);
            if (evaAdapter == null) {
                evaAdapter = new EvaListAdapter(MaterialDetailActivity.this, evaList);
                evaListView.setAdapter(evaAdapter);
            } else {
                evaAdapter.notifyDataSetChanged();
            }
        }
        // Name and standard are joined with three tab characters.
        nameText.setText(detail.getCs_name() + "\t\t\t" + detail.getCs_standard());
        // "1" means the user already follows the product; any other value, including null, shows
        // the not-followed state.
        if ("1".equals(detail.getIscollect())) {
            collectImage.setImageResource(R.drawable.ic_btn_collect_p);
            collectText.setText(R.string.attentioned);
        } else {
            collectImage.setImageResource(R.drawable.ic_btn_collect);
            collectText.setText(R.string.attention);
        }
        // When showprice is "1" the old price is hidden and the boss image, which opens the
        // contact dialog, appears instead; add-to-cart also switches to the contact dialog in this
        // case.
        if ("1".equals(detail.getShowprice())) {
            oldPriceText.setVisibility(View.GONE);
            bossImage.setVisibility(View.VISIBLE);
        } else {
            oldPriceText.setVisibility(View.VISIBLE);
            bossImage.setVisibility(View.GONE);
        }
        // Both prices get a yuan sign prefix; a null price becomes the text "null".
        discountPriceText.setText("￥" + detail.getCs_price());
        goodRateText.setText("好评率：" + detail.getAvg());
        oldPriceText.setText("￥" + detail.getCs_mkprice());
        soldText.setText("已售 " + detail.getSold());
        // A null availability hides the stock text. "0" shows the out-of-stock text, and any other
        // value shows the stock label followed by the count.
        if (detail.getIs_available() != null) {
            stockText.setText(detail.getIs_available().equals("0") ? "缺货" : "库存" + detail.getNum());
        } else {
            stockText.setVisibility(View.GONE);
        }
        usageRangeText.setText("描述：" + detail.getCs_detail());
        featureText.setText("特点：" + detail.getCs_feature());
        evaCountText.setText("(" + detail.getEcount() + ")");
        // The pager gets at most one image, the detail picture, and only when its URL is
        // non-empty.
        imageUrls.clear();
        if (!TextUtils.isEmpty(detail.getCi_detail())) {
            imageUrls.add(detail.getCi_detail());
        }
        imagePager.setImages(imageUrls);
        // The list is then reused for up to five gallery images, skipping empty URLs; with none,
        // the image list and its divider are hidden.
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
        if (imageUrls.size() > 0) {
            imageLine.setVisibility(View.VISIBLE);
            imageListView.setVisibility(View.VISIBLE);
            imageListView.setAdapter(new ImageAdapter(imageUrls, this));
        } else {
            imageLine.setVisibility(View.GONE);
            imageListView.setVisibility(View.GONE);
        }
        // A new adapter is built each time, and headerView becomes its header, so the decoration
        // above skips adapter position 0.
        similarAdapter = new SimilarProductAdapter();
        similarAdapter.addHeaderView(headerView);
        similarListView.setAdapter(similarAdapter);
        // Similar products fill the grid under the header; the list comes from detail as set in
        // loadDetail.
        similarAdapter.setNewInstance(detail.getSimilarList());
        detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Supplies the title string resource for this screen.
     */
    @Override
    public int getTitleResId() {
        return R.string.haocai_detail;
    }

    /**
     * Dispatches every registered click by view id. Cases that need product data return early
     * while detail is null, so taps made before the detail loads are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the evaluation row and the "more" link open the evaluation list, passing type
            // "0" and csId.
            case R.id.ll_eva_all:
            case R.id.more: {
                Intent intent = new Intent(this, EvaListActivity.class);
                intent.putExtra("type", "0");
                intent.putExtra("c_id", csId);
                startActivity(intent);
                break;
            }
            case R.id.ll_add2cart: {
                // The click is tracked before the guards, so it is logged even when the product
                // data is not ready.
                BaseActivity.trackEvent("click", "detail_shoplist_click", "普通耗材加入购物车");
                if (detail == null) {
                    return;
                }
                // A null showprice also blocks add-to-cart, since neither branch below can be
                // chosen.
                if (detail.getShowprice() == null) {
                    return;
                }
                // "1" routes the user to the contact dialog instead of the cart.
                if ("1".equals(detail.getShowprice())) {
                    AppHelper.showContactServiceDialog(this, "来自耗材详情的咨询");
                } else {
                    // Availability "0" shows an out-of-stock message; any other value, including
                    // null, opens the add-to-cart dialog.
                    if ("0".equals(detail.getIs_available())) {
                        new MessageDialog(this, getString(R.string.haocai_empty_hint), null).show();
                    } else {
                        // The dialog receives the loaded detail and this activity's queue; after a
                        // successful add, the listener logs the event and refreshes the badge.
                        HaoCaiAddCartDialog dialog = new HaoCaiAddCartDialog(MaterialDetailActivity.this);
                        dialog.showHaoCai(findViewById(R.id.ll_add2cart), detail, requestQueue, new HaoCaiAddCartDialog.OnAddedListener() {

                            @Override
                            public void onAdded() {
                                BaseActivity.trackEvent("click", "detail_{普通耗材}_{" + detail.getCs_name() + "}" + "_shoplist_success", "普通耗材加入购物车成功");
                                loadCartCount();
                            }
                        });
                    }
                }
                break;
            }
            case R.id.btn_right:
                if (detail == null) {
                    return;
                }
                // The image comes from the "ci_logo" extra rather than from detail. The title
                // joins the name and standard with no separator, and the link is built from
                // detail's cs_id, not csId.
                String ci_logo = getIntent().getStringExtra("ci_logo");
                String name = detail.getCs_name() + detail.getCs_standard();
                String url = "http://share.example/?#!/item/" + detail.getCs_id();
                ShareDialogFragment shareFragment = new ShareDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("imageUrl", ci_logo);
                bundle.putString("title", name);
                bundle.putString("content", "我耗材都在百材汇上买，东西多也很快，价格也很便宜，这款推荐你也用用看");
                bundle.putString("url", url);
                // The share sheet is told to hide its invite option.
                bundle.putBoolean("isShowInvite", false);
                shareFragment.setArguments(bundle);
                shareFragment.show(getSupportFragmentManager(), "ShareDialogFragment");
                break;
            case R.id.iv_boss:
                AppHelper.showContactServiceDialog(this, "来自耗材详情的咨询");
                break;
            case R.id.btn_2cart_layout: {
                Intent intent = new Intent(this, Main_CartActivity.class);
                intent.putExtra("isFromHaoCai", true);
                // Request code 1001 is what onActivityResult checks before refreshing the cart
                // count.
                startActivityForResult(intent, 1001);
                break;
            }
            case R.id.btn_collect_layout: {
                // Following needs the loaded detail, even though collectProduct itself sends csId.
                if (detail == null) {
                    return;
                }
                collectProduct();
                break;
            }
            case R.id.btn_kefu_layout:
            case R.id.btn_contact_layout: {
                if (detail == null) {
                    return;
                }
                // Customer service needs the product name for the consultation title, so a null
                // name blocks it.
                if (detail.getCs_name() == null) {
                    return;
                }
                AppHelper.openCustomerService("来自" + detail.getCs_name() + "的咨询", this, null, null);
                break;
            }
            // Both the all-functions link and the ingredient count open the composition list page
            // for csId with an empty title.
            case R.id.tvAllFun:
            case R.id.tvElementNum:
                WebPageActivity.open(this, "", "https://ingredients.example/app/compositionList?cs_id=" + csId);
                break;
        }
    }

    /**
     * 收藏耗材
     */
    public final void collectProduct() {
        // Sends csId with type 0 and no desired state, then sets the follow icon and text from the
        // "iscollect" value in the response instead of flipping them locally.
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", MyApplication.getCurrentUserId());
            obj.put("cId", this.csId);
            obj.put("type", 0);
            json.put("CollectConsumableRequestRecord", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.shop-backend.example/app/ws/v2/collectConsumablev2", json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.e("COLLECT_HAOCAI", response.toString());
                if (response.optInt("code") == 0) {
                    // RESULT_OK is set on any successful follow response, so the calling screen
                    // can tell that the follow state may have changed.
                    setResult(RESULT_OK);
                    // "1" means the product is now followed; any other value shows the
                    // not-followed state and its toast.
                    if ("1".equals(response.optJSONObject("data").optString("iscollect"))) {
                        ToastUtil.show(context, R.string.attentioned_toast);
                        collectImage.setImageResource(R.drawable.ic_btn_collect_p);
                        collectText.setText(R.string.attentioned);
                    } else {
                        ToastUtil.show(context, R.string.attention_toast);
                        collectImage.setImageResource(R.drawable.ic_btn_collect);
                        collectText.setText(R.string.attention);
                    }
                } else {
                    ToastUtil.show(context, R.string.networkerror);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(context, R.string.networkerror);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Counts above zero show the number; zero or negative makes the badge INVISIBLE, so it still
     * takes up its layout space.
     */
    public void showUnreadCount(int count) {
        if (count > 0) {
            redPointText.setText(String.valueOf(count));
            redPointText.setVisibility(View.VISIBLE);
        } else {
            redPointText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the cart screen started with request code 1001 is handled, and it triggers a cart count
     * refresh only when it returns RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1001) {
            return;
        }
        if (resultCode == RESULT_OK) {
            loadCartCount();
        }
    }

    /**
     * Called by the registered unread listener whenever the count changes; it updates the same
     * badge that onCreate first fills.
     */
    @Override
    public void onUnreadCountChange(int count) {
        showUnreadCount(count);
    }
}
