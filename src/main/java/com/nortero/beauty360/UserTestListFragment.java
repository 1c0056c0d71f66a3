package com.nortero.beauty360;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortero.beauty360.base.ContentView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.canyinghao.canrecyclerview.HorizontalDividerItemDecoration;
import com.canyinghao.canrecyclerview.VerticalDividerItemDecoration;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.base.BaseFragment;
import com.nortero.beauty360.event.UserTestScrollToTopEvent;
import com.nortero.beauty360.fragment.LoginDialogFragment;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.nortero.beauty360.value.Result;
import com.nortero.beauty360.value.UserTestData;
import com.nortero.beauty360.value.UserTestItem;
import com.nortero.beauty360.view.FrescoImageView;
import com.nortero.beauty360.view.ThreePointLoadingView;
import com.nortero.beauty360.view.LoginListener;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.JsonObjectRequest;

import app.util.DisplayUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nortero.beauty360.net.volley.VolleyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(contentViewId = R.layout.fragment_user_test_list)
public class UserTestListFragment extends BaseFragment
        implements LoginListener, CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {


    public BaseQuickAdapter<UserTestItem, BaseViewHolder> itemAdapter;

    public RequestQueue requestQueue;
    public ThreePointLoadingView loadingView;
    public RecyclerView recyclerView;
    public int index = 0;
    public CanRefreshLayout refreshLayout;

    public final int itemWidth = (DisplayUtils.getScreenWidth(MyApplication.getContext()) - DisplayUtils
            .dpToPx(28)) / 2;
    public final int itemHeight = (int) (itemWidth * 8f / 11f);

    public int page = 1;
    public boolean oldTest = true;

    public static UserTestListFragment newInstance(boolean isOldTest, String resourceName) {
        Bundle args = new Bundle();
        args.putBoolean("isOldTest", isOldTest);
        args.putString("resource_name", resourceName);
        UserTestListFragment fragment = new UserTestListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showLoginDialog(Bundle arg) {
        Fragment dialogFragment = new LoginDialogFragment();
        if (arg != null) {
            dialogFragment.setArguments(arg);
        }
        getChildFragmentManager().beginTransaction().add(dialogFragment, "showLoginDialog").commitAllowingStateLoss();
    }

    @Override
    public void initView() {
        if (getArguments() != null) {
            oldTest = getArguments().getBoolean("isOldTest", true);
        }
        loadingView = (ThreePointLoadingView) findView(R.id.loading);
        loadingView.startLoading();
        refreshLayout = (CanRefreshLayout) findView(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setLoadMoreEnabled(false);
        recyclerView = (RecyclerView) findView(R.id.can_content_view);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(requireContext())
                .color(0)
                .sizeResId(R.dimen.ten)
                .build());
        recyclerView.addItemDecoration(new VerticalDividerItemDecoration
                .Builder(requireContext())
                .color(0)
                .sizeResId(R.dimen.ten)
                .build());

        recyclerView.setAdapter(itemAdapter = new BaseQuickAdapter<UserTestItem, BaseViewHolder>(R.layout.user_test_list_item) {

            @Override
            public void convert(@NonNull BaseViewHolder holder, UserTestItem item) {
                if (TextUtils.isEmpty(item.cs_name)) {
                    holder.getView(R.id.tag).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tag).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tag, item.cs_name);
                }
                holder.setText(R.id.eva, item.cs_title);

                FrescoImageView imageView = holder.getView(R.id.iv_icon);
                imageView.getLayoutParams().height = itemHeight;

                SimpleDraweeView avatar = holder.getView(R.id.user_photo);

                if (item.cs_logo == null) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setImageURI(item.cs_logo);
                    imageView.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(item.user_image)) {
                    avatar.setImageURI("res://com.nortero.beauty360/" + R.drawable.ic_default_avatar);
                } else {
                    avatar.setImageURI(item.user_image);
                }

                holder.setText(R.id.user_name, item.user_nickname);
                holder.setGone(R.id.ivLike, oldTest);
                holder.getView(R.id.ivLike).setSelected(item.is_liked);
                holder.setText(R.id.ce_star, oldTest ? item.ce_star : String.valueOf(item.like_count));
                if (!oldTest) {
                    holder.getView(R.id.llLike).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleLike(item);
                        }
                    });
                }
            }
        });

        itemAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                UserTestItem item = itemAdapter.getItem(position);
                if (!MyApplication.getmSharedPreference().getBoolean("isLogin", false)) {
                    Bundle arg = new Bundle();
                    arg.putInt("type", 12);
                    arg.putString("id", item.cs_id);
                    showLoginDialog(arg);
                } else {
                    Intent intent = new Intent(requireContext(), MaterialDetailActivity.class);
                    intent.putExtra("c_id", item.cs_id);
                    intent.putExtra("ci_logo", item.cs_logo);
                    intent.putExtra("frompage", "用户评测");
                    startActivity(intent);
                }
            }
        });

        requestQueue = VolleyHelper.getRequestQueue(requireContext());
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    public final void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("per_page", 30);
        params.put("user_id", MyApplication.getCurrentUserId());
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("resource_name"))) {
            params.put("resource_name", getArguments().getString("resource_name"));
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, UrlBuilder.build("https://api.service.example/comment3.php", params),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                Result<UserTestData> result = new Gson().fromJson(data.toString(),
                        new TypeToken<Result<UserTestData>>() {
                        }.getType());
                if (result.code == 0) {
                    refreshLayout.setLoadMoreEnabled(result.data.comments != null && result.data.comments.size() > 0);
                    if (page == 1) {
                        itemAdapter.setList(result.data.comments);
                    } else if (result.data.comments != null) {
                        itemAdapter.addData(result.data.comments);
                    }
                } else {
                    ToastUtil.show(getActivity(), R.string.networkerror);
                }
                loadingView.stopLoading();
                if (page == 1) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(getActivity(), R.string.networkerror);
                loadingView.stopLoading();
                if (page == 1) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                if (page > 1) page--;
            }
        });
        requestQueue.add(request);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserTestScrollToTopEvent(UserTestScrollToTopEvent userTestScrollToTopEvent) {
        if (Objects.equals(userTestScrollToTopEvent.getResourceName(), requireArguments().getString("resource_name"))) {
            recyclerView.scrollToPosition(0);
        }
    }

    public final void toggleLike(UserTestItem userTestItem) {
        JsonObjectRequest request;
        JSONObject params = new JSONObject();
        try {
            params.put("ce_id", userTestItem.ce_id);
            params.put("is_liked", !userTestItem.is_liked);
            params.put("user_id", MyApplication.getCurrentUserId());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        request = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/evaluation/like.php",
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                Result<String> result = new Gson().fromJson(data.toString(), Result.class);
                if (result.code == 0) {
                    if (userTestItem.is_liked ^= true) {
                        userTestItem.like_count++;
                    } else {
                        userTestItem.like_count--;
                    }
                    itemAdapter.notifyItemChanged(itemAdapter.getItemPosition(userTestItem));
                } else {
                    if (!TextUtils.isEmpty(result.msg)) {
                        ToastUtil.show(getActivity(), result.msg);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(getActivity(), R.string.networkerror);
                loadingView.stopLoading();
                refreshLayout.refreshComplete();
            }
        });
        requestQueue.add(request);
    }
}
