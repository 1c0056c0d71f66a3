/*
 * Searches videos within one category by keyword and shows the hits as a two-column grid whose
 * tiles open WebPageActivity. onCreate takes the category and the initial keyword from the
 * launching intent, wires the views and starts a refresh. onRefresh posts the current search text
 * together with the category, and a successful reply is parsed and passed to showVideos, which
 * creates the adapter once and then only replaces its data. The keyboard's search action runs the
 * same onRefresh directly, and the back button finishes the activity.
 */
package com.nortero.beauty360;

import app.util.DisplayUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.RequestQueue;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.recyclerview.CommonAdapter;
import com.nortero.beauty360.recyclerview.ViewHolder;
import com.nortero.beauty360.value.HomeVideoItem;
import com.nortero.beauty360.view.FrescoImageView;
import com.nortero.beauty360.view.ThreePointLoadingView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VideoSearchActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Row padding in pixels: a tile's outer edge gets paddingLarge (10dp) and each of its other
     * edges gets paddingSmall (5dp).
     */
    public final int paddingLarge = DisplayUtils.dpToPx(10);
    public final int paddingSmall = DisplayUtils.dpToPx(5);
    /**
     * Tile image size in pixels, fixed once per instance: half the screen width left after 28dp,
     * at 11:8. If dpToPx(28) gives 84px on a 1080px screen, itemWidth is (1080 - 84) / 2 = 498 and
     * itemHeight is (int) (498 * 8 / 11) = 362.
     */
    public final int itemWidth = (DisplayUtils.getScreenWidth(MyApplication.getContext()) - DisplayUtils.dpToPx(28)) / 2;
    public final int itemHeight = (int) (itemWidth * 8.0f / 11.0f);

    public RecyclerView recyclerView;
    public EditText searchEdit;

    public CommonAdapter<HomeVideoItem> adapter;
    public RequestQueue requestQueue;
    public CanRefreshLayout refreshLayout = null;
    public ThreePointLoadingView loadingView;

    /**
     * onCreate replaces this with the "cate_id" extra without a fallback, so it becomes null when
     * the intent has no such extra.
     */
    public String cateId = "52";

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search);

        cateId = getIntent().getStringExtra("cate_id");

        requestQueue = VolleyHelper.getRequestQueue(this);

        loadingView = (ThreePointLoadingView) findViewById(R.id.loading);
        recyclerView = (RecyclerView) findViewById(R.id.can_content_view);
        // With two spans, even positions land in the left column and odd ones in the right, which
        // the padding in showVideos relies on.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        refreshLayout = (CanRefreshLayout) findViewById(R.id.refresh);

        // The back button finishes the activity through onBackClicked.
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);

        searchEdit  = (EditText) findViewById(R.id.et_haocai_search);
        // The keyword passed by the caller prefills the box, so the first automatic refresh
        // searches for it.
        searchEdit.setText(getIntent().getStringExtra("key"));

        // The listener is registered before autoRefresh below, so that first refresh reaches
        // onRefresh; load-more stays off because one reply carries all results.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setLoadMoreEnabled(false);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the IME search action starts a query. It calls onRefresh directly, so the
                // loading view and pull indicator are not started for it, and returning true
                // consumes the action. Any other action returns false and keeps its default
                // handling.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    onRefresh();
                    DisplayUtils.hideInputMethod(searchEdit);
                    return true;
                }

                return false;
            }
        });

        loadingView.startLoading();
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh() {
        // The keyword is read when the request is built, so each refresh, whether pulled or from
        // the keyboard, searches the text currently in the box; an empty box sends an empty
        // keyword.
        String keyword = searchEdit.getText().toString();
        HashMap<String, Object> params = new HashMap<>();
        params.put("cate_id", cateId);
        params.put("keyword", keyword);
        // Category and keyword both go into the URL; the POST carries no JSON body (null).
        String videoListingUrl = UrlBuilder.build("https://api.example/video_listing.php", params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, videoListingUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Indicators are cleared before the reply is inspected, so they stop even for a
                // nonzero code.
                loadingView.stopLoading();
                refreshLayout.refreshComplete();

                // optInt yields 0 when "code" is absent, so such a reply counts as success; other
                // codes leave the grid unchanged.
                if (response.optInt("code") == 0) {
                    JSONObject data = response.optJSONObject("data");
                    // The TypeToken keeps the element type, so Gson produces HomeVideoItem
                    // objects.
                    List<HomeVideoItem> list = new Gson().fromJson(data.optJSONArray("video_list").toString(), new TypeToken<List<HomeVideoItem>>() {}
                            .getType());

                    showVideos(list);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the previous results stay visible and a toast is shown.
                loadingView.stopLoading();
                refreshLayout.refreshComplete();
                ToastUtil.show(VideoSearchActivity.this, R.string.networkerror);
            }
        });

        requestQueue.add(request);
    }

    public final void showVideos(final List<HomeVideoItem> list) {
        // Created and attached on the first result only; later searches reuse this adapter.
        if (adapter == null) {

            adapter = new CommonAdapter<HomeVideoItem>(this, R.layout.item_video_list) {
                @Override
                public void convert(ViewHolder holder, final HomeVideoItem item, int position) {
                    View view = holder.getView(R.id.item);

                    // The outer edge of each grid column gets the larger padding
                    if (position % 2 == 0) {
                        // For example, position 3 is odd, so it sits in the right column with 5dp
                        // on its left and 10dp on its right.
                        view.setPadding(paddingLarge, paddingSmall, paddingSmall, paddingSmall);
                    } else {
                        view.setPadding(paddingSmall, paddingSmall, paddingLarge, paddingSmall);
                    }

                    FrescoImageView imageView = (FrescoImageView) holder.getView(R.id.iv_icon);

                    // The size must be set before buildImageController, which reads these layout
                    // params as the decode size.
                    imageView.getLayoutParams().width = itemWidth;
                    imageView.getLayoutParams().height = itemHeight;
                    imageView.setController(buildImageController(imageView, item.img));

                    holder.setText(R.id.tv_name, item.title);

                    // The listener is rebound each time, so a recycled row opens the item it
                    // currently shows.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("titleBar", item.title);
                            bundle.putString("url", item.link);
                            bundle.putBoolean("can_share", true);

                            Intent intent = new Intent(VideoSearchActivity.this, WebPageActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }

            };

            recyclerView.setAdapter(adapter);
        }

        // Results are replaced, not appended, so a new search discards the old hits.
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fresco decodes down to the view's layout-param size, and the old controller is passed so a
     * recycled view can reuse it.
     */
    public final DraweeController buildImageController(DraweeView iv, String url) {
        Uri uri = Uri.parse(url);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(iv.getLayoutParams().width, iv.getLayoutParams().height))
                .build();
        return Fresco.newDraweeControllerBuilder()
                .setOldController(iv.getController())
                .setImageRequest(imageRequest)
                .setCallerContext(uri)
                .build();
    }

    private void onBackClicked(View v) {
        finish();
    }
}
