/*
 * Shows the current user's bought items in a paged list with pull-to-refresh and load-more, plus a
 * tip banner above the list. initView builds the list and calls autoRefresh, which reaches
 * onRefresh through the listener registered just before it. onRefresh resets page to 1 and starts
 * the tip request and the first list request side by side. onLoadMore increments page and fetches
 * the next batch. The response callbacks read the shared page field to decide whether to end the
 * refresh or the load-more animation, and whether to replace or append the list.
 */
package com.nortero.beauty360;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.greenrobot.eventbus.EventBus;

import com.canyinghao.canrecyclerview.HorizontalDividerItemDecoration;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.base.BaseFragment;
import com.nortero.beauty360.event.MainEvent;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nortero.beauty360.value.Comment;
import com.nortero.beauty360.view.FrescoImageView;

import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.nortero.beauty360.base.ContentView;

/**
 * The layout is named by this annotation instead of being inflated in this class.
 */
@ContentView(contentViewId = R.layout.fragment_comment_list)
public class CommentListFragment extends BaseFragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    /**
     * The queue, refresh layout and adapter are only assigned in initView, so no load may start
     * before initView has run.
     */
    public RequestQueue requestQueue;

    public CanRefreshLayout refreshLayout;

    public BaseQuickAdapter<Comment, BaseViewHolder> adapter;

    /**
     * This is a 1-based page index shared by the requests and their callbacks: onLoadMore raises
     * it before sending a request, and a failed load-more lowers it again.
     */
    public int page = 1;

    /**
     * The arguments bundle stays empty; nothing is read from it here.
     */
    public static CommentListFragment newInstance() {
        Bundle args = new Bundle();
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onRefresh() {
        // The page is reset before loading so that the response callback treats the result as a
        // refresh and replaces the list.
        page = 1;
        // The tip and the list load independently; either one may arrive first.
        loadTip();
        loadComments();
    }


    public final void loadComments() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // Up to 30 items are requested per page.
        params.put("per_page", 30);
        params.put("user_id", MyApplication.getCurrentUserId());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, UrlBuilder.build("https://order.shop.example/sku_brought.php", params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The page value is read when the response arrives, so page 1 ends the
                // pull-to-refresh animation and any later page ends the load-more animation.
                if (page == 1) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                // A non-zero code shows the server message and leaves the list unchanged.
                if (response.optInt("code") != 0) {
                    ToastUtil.show(getActivity(), response.optString("msg"));
                    return;
                }
                JSONArray jsonArray = response.optJSONArray("sku_brought");
                ArrayList<Comment> list = MyApplication.gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Comment>>() {
                }.getType());
                // Load-more stays on only while the last page returned at least one item. An empty
                // page turns it off, and a refresh that returns items turns it on again.
                refreshLayout.setLoadMoreEnabled(list != null && list.size() > 0);
                // Page 1 replaces the whole list; later pages are appended, and a null list on a
                // later page is ignored.
                if (page == 1) {
                    adapter.setNewInstance(list);
                } else if (list != null) {
                    adapter.addData(list);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(getActivity(), R.string.networkerror);
                if (page == 1) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                // Stepping back keeps the next load-more on the page that failed. For example, if
                // page 3 fails, page drops to 2, and the next onLoadMore asks for page 3 again.
                if (page > 1) page--;
            }
        });
        requestQueue.add(jsonRequest);
    }

    public final void loadTip() {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, "https://order.shop.example/evaluation/tip.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An empty tip hides the banner, so no blank strip is left above the list.
                if (response.optInt("code") == 0) {
                    TextView tvTop = (TextView) findView(R.id.top);
                    if (TextUtils.isEmpty(response.optString("tip"))) {
                        tvTop.setVisibility(View.GONE);
                    } else {
                        tvTop.setVisibility(View.VISIBLE);
                        tvTop.setText(response.optString("tip"));
                    }
                } else if (!TextUtils.isEmpty(response.optString("msg"))) {
                    ToastUtil.show(getActivity(), response.optString("msg"));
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
    public void onLoadMore() {
        // For example, with page at 2, this requests page 3 and appends it when it succeeds.
        page++;
        loadComments();
    }

    @Override
    public void initView() {
        requestQueue = VolleyHelper.getRequestQueue(getActivity());
        refreshLayout = (CanRefreshLayout) findView(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.can_content_view);
        // A thin divider is drawn between rows.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(requireContext()).colorResId(R.color.divider).sizeResId(R.dimen.divider_default).build());
        adapter = new BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_comment) {
            @Override
            public void convert(@NonNull BaseViewHolder helper, Comment item) {
                // Tapping the row opens the detail screen with this item's id and logo.
                helper.getView(R.id.llContent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(requireContext(), MaterialDetailActivity.class);
                        intent.putExtra("c_id", item.getCS_ID());
                        intent.putExtra("ci_logo", item.getCI_LOGO());
                        intent.putExtra("frompage", "我的测评");
                        startActivity(intent);
                    }
                });
                // The evaluate button opens the publish screen under request code 1000, which
                // onActivityResult matches to refresh the list.
                helper.getView(R.id.btnComment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(requireContext(), PublishHaocaiEvaActivity.class);
                        intent.putExtra("image", item.getCI_LOGO());
                        intent.putExtra("name", item.getCS_NAME());
                        intent.putExtra("no", item.getORDER_NO());
                        intent.putExtra("c_id", item.getCS_ID());
                        intent.putExtra("type", "0");
                        startActivityForResult(intent, 1000);
                    }
                });
                ((FrescoImageView) helper.getView(R.id.ivImage)).setImageURI(item.getCI_LOGO());
                helper.setText(R.id.tvName, item.getCS_NAME());
            }
        };
        recyclerView.setAdapter(adapter);
        // The empty view appears when the list has no items, and its button goes back to the main
        // screen.
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_data, null);
        emptyView.findViewById(R.id.view_more).setOnClickListener(view -> returnToMain(view));
        adapter.setEmptyView(emptyView);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // The listeners must be set before this call, because autoRefresh reaches onRefresh
        // through them.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the publish screen reloads the list. Any other result leaves it
        // as it is.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * 回到主页
     */
    private void returnToMain(View view) {
        // Nothing happens once the fragment is detached from its activity.
        if (getActivity() != null) {
            // The event is posted before the host activity is finished, so a listener can switch
            // to the main tab.
            EventBus.getDefault().post(new MainEvent("RADIO_MAIN"));
            getActivity().finish();
        }
    }
}
