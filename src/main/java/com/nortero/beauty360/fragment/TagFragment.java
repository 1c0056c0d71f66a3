/*
 * Loads the tags of one category from a GET endpoint into a RecyclerView and lets the user pick at
 * most one. newInstance stores the category id in the arguments, onAttach obtains the request
 * queue, and initView builds the list and then calls loadTags. Each tap toggles the selection and
 * reports the current tag to the listener set through setListener, or null when nothing is
 * selected.
 */
package com.nortero.beauty360.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.R;
import com.nortero.beauty360.base.BaseFragment;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.nortero.beauty360.value.Tag;

import java.util.ArrayList;

import org.json.JSONObject;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import com.nortero.beauty360.base.ContentView;

@ContentView(contentViewId = R.layout.fragment_tag)
public class TagFragment extends BaseFragment {

    /**
     * Compared by reference in convert and in the click handler, so it must be one of the objects
     * in the adapter's current data.
     */
    private Tag selectedTag;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<Tag, BaseViewHolder> adapter;
    private OnTagSelectedListener listener;
    private RequestQueue requestQueue;

    public static TagFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);

        TagFragment tagFragment = new TagFragment();
        tagFragment.setArguments(bundle);
        return tagFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        requestQueue = VolleyHelper.getRequestQueue(context);
    }

    public void loadTags() {
        // The selection is cleared first because the response brings new Tag objects, which the
        // reference comparison would never match to the old one.
        selectedTag = null;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, "https://order.mall.example/cate_3rd/api/listTagByCate/?id=" + getArguments().getString("id"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject.optInt("code") == 0) {
                    Gson gson = new Gson();
                    ArrayList<Tag> tagList = gson.fromJson(jsonObject.optJSONArray("data").toString(), new TypeToken<ArrayList<Tag>>() {
                    }.getType());
                    // A successful response replaces all of the adapter's data. A non-zero code or
                    // a network error hides the list instead.
                    adapter.setNewInstance(tagList);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                recyclerView.setVisibility(View.GONE);
            }
        });
        requestQueue.add(jsonRequest);
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public TagFragment setListener(OnTagSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(R.id.rvTag);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the first item gets a left gap, while every item gets a right gap of dp_10.
                // Items end up dp_10 apart with dp_10 at both ends, plus dp_5 above and below.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = getResources().getDimensionPixelOffset(R.dimen.dp_10);
                }
                outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_10);

                outRect.top = getResources().getDimensionPixelOffset(R.dimen.dp_5);
                outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.dp_5);
            }
        });
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<Tag, BaseViewHolder>(R.layout.item_tag) {
            @Override
            protected void convert(@NonNull BaseViewHolder baseViewHolder, Tag tag) {
                baseViewHolder.setText(R.id.tvName, tag.name);
                baseViewHolder.getView(R.id.tvName).setSelected(selectedTag == tag);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                Tag tag = adapter.getItem(position);
                if (tag != null) {
                    // Tapping the selected tag clears the selection. Tapping another tag moves the
                    // selection: the previously selected row is redrawn (index -1 when there was
                    // none), then the tapped one.
                    if (selectedTag == tag) {
                        selectedTag = null;
                    } else {
                        int selectedIndex = -1;
                        if (selectedTag != null) {
                            selectedIndex = adapter.getData().indexOf(selectedTag);
                        }
                        selectedTag = tag;
                        adapter.notifyItemChanged(selectedIndex);
                    }
                    adapter.notifyItemChanged(position);
                }

                // The listener is told on every tap, and receives null after a deselect.
                if (null != listener) {
                    listener.onTagSelected(selectedTag);
                }
            }
        });
        loadTags();
    }

    public interface OnTagSelectedListener {
        public void onTagSelected(Tag tag);
    }
}
