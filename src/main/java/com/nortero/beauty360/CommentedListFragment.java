/*
 * Shows the evaluations the current user has written as a two-column grid of cards, each with a
 * product image, text, avatar and like count. Paging follows the same cycle as the other list:
 * initView calls autoRefresh, onRefresh resets page to 1, onLoadMore increments it, and the
 * callbacks read page to pick the completion call and whether to replace or append. Tapping a
 * card's like area calls likeItem. likeItem posts the opposite of the item's current like state,
 * and only after the server accepts it does it flip the local flag, change the count by one and
 * redraw that single card.
 */
package com.nortero.beauty360;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.greenrobot.eventbus.EventBus;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.base.BaseFragment;
import com.nortero.beauty360.event.MainEvent;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nortero.beauty360.value.Commented;
import com.nortero.beauty360.value.Result;
import com.nortero.beauty360.view.FrescoImageView;

import app.util.DisplayUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.base.ContentView;

/**
 * 被测评 Fragment
 */
@ContentView(contentViewId = R.layout.fragment_commented_list)
public class CommentedListFragment extends BaseFragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {

    /**
     * The queue, refresh layout and adapter are assigned in initView and used by every request and
     * callback afterwards.
     */
    public RequestQueue requestQueue;
    public CanRefreshLayout refreshLayout;
    public BaseQuickAdapter<Commented, BaseViewHolder> adapter;
    /**
     * Each card takes half the screen width after 28dp is removed. For example, on a 1080px screen
     * at density 3, 28dp is 84px, so (1080 - 84) / 2 = 498px.
     */
    public final int itemWidth = (DisplayUtils.getScreenWidth(MyApplication.getContext()) - DisplayUtils.dpToPx(28.0F)) / 2;
    /**
     * The image height keeps an 11:8 ratio to the card width. With 498px, 498 × 8 / 11 = 362.18,
     * which truncates to 362px.
     */
    public final int itemHeight = (int) (itemWidth * 8f / 11f);
    //用户名
    public String userName = MyApplication.getmSharedPreference().getString("userName", "");

    public static CommentedListFragment newInstance() {
        Bundle args = new Bundle();
        CommentedListFragment fragment = new CommentedListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This is a 1-based page index that the request callbacks read to tell a refresh from a
     * load-more.
     */
    public int page = 1;

    @Override
    public void onRefresh() {
        // The page is reset so that the response replaces the grid instead of appending to it.
        page = 1;
        loadComments();
    }

    /**
     * 加载评论
     */
    public final void loadComments() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // Up to 30 evaluations are requested per page.
        params.put("per_page", 30);
        params.put("user_id",MyApplication.getCurrentUserId());//用户id
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                UrlBuilder.build("https://order.shop.example/consumable_evaluated.php?user_id=", params), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Which animation ends depends on page at response time: page 1 ends the
                        // refresh, and any other page ends the load-more.
                        if (page == 1) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                        // A non-zero code only shows the server message, and the grid keeps its
                        // items.
                        if (response.optInt("code") != 0) {
                            ToastUtil.show(getActivity(), response.optString("msg"));
                            return;
                        }
                        JSONArray jsonArray = response.optJSONArray("consumable_evaluate");
                        ArrayList<Commented> list = new Gson().fromJson(jsonArray.toString(),
                                new TypeToken<ArrayList<Commented>>() {
                                }.getType());
                        // Load-more is turned on only while the returned page holds items. An
                        // empty page stops further paging until a refresh returns data.
                        refreshLayout.setLoadMoreEnabled(list != null && list.size() > 0);
                        // The first page replaces the list, and later non-null pages are appended
                        // after it.
                        if (page == 1) {
                            adapter.setList(list);
                        } else if (list != null) {
                            adapter.addData(list);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(getActivity(), R.string.networkerror);
                if (page == 1) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                // A failed load-more steps page back, so the next attempt asks for the same page
                // again. For example, if page 2 fails, page goes back to 1, and retrying asks for
                // 2.
                if (page > 1) page--;
            }
        });
        requestQueue.add(jsonRequest);
    }

    @Override
    public void onLoadMore() {
        page++;
        loadComments();
    }

    @Override
    public void initView() {
        requestQueue = VolleyHelper.getRequestQueue(getActivity());
        refreshLayout = (CanRefreshLayout) findView(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.can_content_view);
        // Only positions 0 and 1, the first grid row, get a top gap. Every card gets a bottom gap
        // and equal side gaps, so two side gaps meet between the columns. This check on 2 must
        // stay in step with the span count of 2 below.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            public final int topOffset = getResources().getDimensionPixelOffset(R.dimen.dp_10);
            public final int sideOffset = getResources().getDimensionPixelOffset(R.dimen.dp_5);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position < 2) {
                    outRect.top = topOffset;
                }
                outRect.bottom = topOffset;
                outRect.left = sideOffset;
                outRect.right = sideOffset;
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        adapter = new BaseQuickAdapter<Commented, BaseViewHolder>(R.layout.user_test_list_item) {

            public DecimalFormat decimalFormat = new DecimalFormat("#.##");

            @Override
            public void convert(@NonNull BaseViewHolder helper, Commented item) {
                helper.getView(R.id.contentView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(requireContext(), MaterialDetailActivity.class);
                        intent.putExtra("c_id", item.getCS_ID());
                        intent.putExtra("ci_logo", item.getCI_LOGO());
                        intent.putExtra("frompage", "我的测评");
                        startActivity(intent);
                    }
                });
                // A card with an empty name hides its tag view, so no empty label is shown.
                if (TextUtils.isEmpty(item.getCS_NAME())) {
                    helper.getView(R.id.tag).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.tag).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tag, item.getCS_NAME());
                }
                helper.setText(R.id.eva, item.getCE_CONTENT());
                FrescoImageView imageView = helper.getView(R.id.iv_icon);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Only the height is set here, to the computed 11:8 value; the width comes from
                // the item layout.
                layoutParams.height = itemHeight;
                SimpleDraweeView userIcon =  helper.getView(R.id.user_photo);
                //商品图片
                if (item.getCI_LOGO() == null) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setImageURI(item.getCI_LOGO());
                    imageView.setVisibility(View.VISIBLE);
                }
                //用户头像
                if(TextUtils.isEmpty(item.getUSER_IMAGE())){
                    userIcon.setImageURI("res://com.nortero.beauty360/" + R.drawable.ic_default_avatar);
                }else {
                    userIcon.setImageURI(item.getUSER_IMAGE());
                }
                helper.setVisible(R.id.ivLike, true);
                helper.setText(R.id.user_name, userName);//用户昵称
                // The like icon's selected state mirrors is_liked, which the layout can use to
                // draw liked and unliked icons differently.
                helper.getView(R.id.ivLike).setSelected(item.isIs_liked());
                helper.setText(R.id.ce_star, String.valueOf(item.getLike_count()));//点赞数
                helper.getView(R.id.llLike).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is captured by this listener, so likeItem always changes the
                        // card's own data object.
                        likeItem(item);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_data, null);
        emptyView.findViewById(R.id.view_more).setOnClickListener(view -> returnToMain(view));
        adapter.setEmptyView(emptyView);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Load-more starts off and is turned on only after a page comes back with items.
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.autoRefresh();
    }

    /**
     * 点赞
     */
    public final void likeItem(Commented item) {
        // The request asks the server for the opposite of the current state, so a liked item is
        // sent with is_liked false.
        JSONObject params = new JSONObject();
        try {
            params.put("ce_id", item.getCE_ID());
            params.put("is_liked", !item.isIs_liked());
            params.put("user_id",MyApplication.getCurrentUserId());
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked rather than sending a partial request.
            throw new RuntimeException(e);
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://order.shop.example/evaluation/like.php", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Result result = new Gson().fromJson(response.toString(), Result.class);
                // On success the flag is flipped and the count is moved by one. For example, an
                // unliked item with 5 likes becomes liked with 6, and liking it again brings it
                // back to 5.
                if (result.code == 0) {
                    item.setIs_liked(!item.isIs_liked());
                    if (item.isIs_liked()) {
                        item.setLike_count(item.getLike_count() + 1);
                    } else {
                        item.setLike_count(item.getLike_count() - 1);
                    }
                    // The position is looked up when the response arrives, so only the row that
                    // now holds this item is redrawn.
                    adapter.notifyItemChanged(adapter.getItemPosition(item));
                } else if (!TextUtils.isEmpty(result.msg)) {
                    ToastUtil.show(getActivity(), result.msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(getActivity(), R.string.networkerror);
                refreshLayout.refreshComplete();
            }
        });
        requestQueue.add(jsonRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10000 with an OK result starts a refresh.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 回到主页
     */
    private void returnToMain(View view) {
        // Nothing happens once the fragment is detached. Otherwise the main-tab event is posted
        // and then the host activity is finished.
        if (getActivity() != null) {
            EventBus.getDefault().post(new MainEvent("RADIO_MAIN"));
            getActivity().finish();
        }
    }
}
