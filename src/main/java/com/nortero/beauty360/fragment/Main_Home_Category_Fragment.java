/*
 * Shows a searchable list of product categories. On view setup it wires the search field and
 * button and posts a Volley request; a zero "code" reply is parsed from "parentList" into
 * CategoryParent objects held in categoryParents. CategoryAdapter draws each parent as a sticky
 * header (icon, name, count) above a grid of its subcategories, and taps on a subcategory or on
 * one particular header open a material list screen with class ids as extras. Searching, by
 * keyboard action or button, opens SearchListActivity with the typed text. The "showInputMethod"
 * argument decides whether the search field takes focus; EventBus registration in initView is
 * paired with unregistration in onDestroyView.
 */
package com.nortero.beauty360.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.MaterialListActivity;
import com.nortero.beauty360.MaterialListWithTypeActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.SearchListActivity;
import com.nortero.beauty360.base.BaseFragment;
import com.nortero.beauty360.event.ShowInputMethodEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.stickylistheaders.ExpandableStickyListHeadersListView;
import com.nortero.beauty360.value.CategoryParent;
import com.nortero.beauty360.view.FrescoImageView;
import com.nortero.beauty360.view.NoScrollGridView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.util.ToastUtil;
import app.util.AppHelper;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import com.nortero.beauty360.adapter.SubCategoryAdapter;

import com.android.volley.toolbox.JsonObjectRequest;

import com.nortero.beauty360.base.ContentView;

/**
 * 分类列表
 */
@ContentView(contentViewId = R.layout.main_home_category_activity, isShowTitle = true)
public class Main_Home_Category_Fragment extends BaseFragment {

    public RequestQueue requestQueue;
    public EditText searchEditText;
    /**
     * Replaced by the parsed server list only when loadCategories runs with an empty parentId;
     * otherwise the earlier list is kept and shown again. The header click listener indexes it by
     * row position.
     */
    public ArrayList<CategoryParent> categoryParents = new ArrayList<>();
    /**
     * Left empty so the first load parses and stores the returned parent list.
     */
    public String parentId = "";
    public ExpandableStickyListHeadersListView categoryList = null;
    /**
     * Caches one inflated grid row per parent so each parent's row is built once. As a HashMap it
     * matches keys through CategoryParent's equals and hashCode. Nothing in this class removes
     * entries, so they live as long as the fragment.
     */
    public Map<CategoryParent, View> viewsByParent = new HashMap<>();

    @Override
    public void initView() {
        searchEditText = (EditText) findView(R.id.et_haocai_search);
        searchEditText.setOnEditorActionListener(editorActionListener);
        categoryList = (ExpandableStickyListHeadersListView) findView(R.id.list);
        categoryList.setDividerHeight(DisplayUtils.dpToPx(10.0F));
        categoryList.setDivider(getResources().getDrawable(R.drawable.line_h));
        findView(R.id.search_btn).setOnClickListener(this);
        trackPage("category");
        // The queue must exist before loadCategories runs, because that method ends by adding its
        // request to requestQueue.
        requestQueue = VolleyHelper.getRequestQueue(getActivity());
        loadCategories(parentId);

        // Later reads of "showInputMethod" in onActivityCreated and onHiddenChanged call
        // getArguments() without a null check, so an empty Bundle is supplied here when none was
        // given.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }

        // Paired with the unregister in onDestroyView. EventBus refuses to register a class that
        // has no @Subscribe method, which onShowInputMethodEvent supplies.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing key defaults to false, so the search field only takes focus when the caller
        // asked for it.
        if (getArguments().getBoolean("showInputMethod", false)) {
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.requestFocus();
        }
    }

    /**
     * Without a network it shows a toast and returns before any loading indicator appears.
     * Otherwise it posts {"ClaaConsumableRequestRecord": {}}, and Volley delivers either callback
     * on the main thread, which lets them touch views directly.
     */
    public final void loadCategories(final String parentId) {
        if (!AppHelper.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getActivity(), getString(R.string.networkerror));
            return;
        }
        // Both the success and the error callback call hideLoading, so the indicator is cleared
        // whatever the outcome.
        showLoading(getString(R.string.loading));
        JSONObject body = new JSONObject();
        JSONObject consumableRequestRecord = new JSONObject();
        try {
            consumableRequestRecord.put("ClaaConsumableRequestRecord", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/api/ws/mhv2/consumableclassv3", consumableRequestRecord,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden before the code check so the indicator also disappears when the
                        // server reports an error.
                        hideLoading();
                        JSONObject data = response.optJSONObject("data");
                        Gson gson = new Gson();
                        // optInt returns 0 when "code" is absent or not numeric, so that case also
                        // takes the success branch.
                        int code = response.optInt("code");
                        if (code == 0) {
                            try {
                                // Compares the captured parameter, not the field. With "" the list
                                // is parsed; with any other value the adapter is rebuilt over the
                                // existing categoryParents.
                                if ("".equals(parentId)) {
                                    categoryParents = gson.fromJson(data.optJSONArray("parentList")
                                                    .toString(),
                                            new TypeToken<ArrayList<CategoryParent>>() {
                                            }.getType());
                                }
                                // A new adapter is created for each successful reply, and it
                                // shares the same list object as categoryParents.
                                categoryList.setAdapter(new CategoryAdapter(getActivity(), categoryParents));
                                categoryList.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
                                    @Override
                                    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                                        // itemPosition can index categoryParents directly because
                                        // getHeaderId returns the position, so each row forms its
                                        // own header section.
                                        String classId = categoryParents.get(itemPosition).getClassId();
                                        // Only this one class id reacts to a header tap; taps on
                                        // any other header do nothing.
                                        if (classId.equals("682")) {
                                            Intent intent = new Intent(getActivity(), MaterialListWithTypeActivity.class);
                                            intent.putExtra("class_id", classId);
                                            // The header stands for the whole parent, so no child
                                            // id is passed.
                                            intent.putExtra("child_id", "");
                                            intent.putExtra("type", "v3");
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                ToastUtil.show(getActivity(), R.string.networkerror);
                            }

                        } else {
                            // A non-zero code shows the server's "msg"; optString yields an empty
                            // string when it is absent.
                            ToastUtil.show(getActivity(), response.optString("msg"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on transport or HTTP failure, where no JSON body is parsed.
                        ToastUtil.show(getActivity(), R.string.networkerror);
                        hideLoading();
                    }
                });
        requestQueue.add(req);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowInputMethodEvent(ShowInputMethodEvent event) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again after being hidden. Focus goes either to the
        // search field or to status_view, so the search field does not keep focus unless the
        // argument asks for it.
        if (!hidden) {
            boolean showInputMethod = getArguments().getBoolean("showInputMethod", false);
            if (showInputMethod) {
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
            } else {
                findView(R.id.status_view).setFocusable(true);
                findView(R.id.status_view).setFocusableInTouchMode(true);
                findView(R.id.status_view).requestFocus();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Unregistered here to match the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search field is handled; any other view falls through to return false.
            switch (v.getId()) {
                case R.id.et_haocai_search:
                    // The keyboard is hidden for every editor action on the field, not only the
                    // search action.
                    AppHelper.hideKeyboard(getActivity(), v);
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String key = searchEditText.getText().toString();
                        // Blank input shows a prompt and returns true, which consumes the action
                        // so no search screen opens. For example, pressing search on an empty
                        // field only shows the toast.
                        if (TextUtils.isEmpty(key)) {
                            ToastUtil.show(getActivity(), "请输入搜索内容");
                            return true;
                        }
                        Intent intent = new Intent(getActivity(), SearchListActivity.class);
                        intent.putExtra("key", key);
                        startActivity(intent);
                        return true;
                    }
            }
            // Returning false leaves the action to the default editor handling.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // 隐藏软键盘
                AppHelper.hideKeyboard(getActivity(), v);
                String key = searchEditText.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    ToastUtil.show(getActivity(), "请输入搜索内容");
                    return;
                }
                Intent intent = new Intent(getActivity(), SearchListActivity.class);
                intent.putExtra("key", key);
                startActivity(intent);
                break;
        }
    }

    /**
     * Each position is both a header (the parent's title row) and a single body row (its
     * subcategory grid), so the list has one section per parent.
     */
    public class CategoryAdapter extends BaseAdapter implements
            StickyListHeadersAdapter {
        public Context context;
        public ArrayList<CategoryParent> parents;
        public LayoutInflater inflater;

        public CategoryAdapter(Context context, ArrayList<CategoryParent> parents) {
            this.context = context;
            this.parents = parents;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getHeaderView(final int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            // The header position indexes parents directly, which matches getHeaderId returning
            // the position.
            final CategoryParent categoryParent = parents.get(position);
            // Standard holder pattern: a recycled header view keeps its looked-up children in its
            // tag.
            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = View.inflate(context, R.layout.main_home_category_title, null);
                holder.icon = (FrescoImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.numText = (TextView) convertView.findViewById(R.id.num_text);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            holder.numText.setText(categoryParent.getClassCount());
            holder.icon.setImageURI(categoryParent.getClassImage());
            holder.title.setText(categoryParent.getClassName());
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // A distinct id per position stops consecutive rows from merging under one header.
            return position;
        }

        @Override
        public CategoryParent getItem(int position) {
            return parents == null ? null : parents.get(position);
        }

        @Override
        public int getCount() {
            // A null list reports zero rows, so the list shows nothing rather than failing.
            return parents == null ? 0 : parents.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (context == null) {
                return null;
            }
            if (parents != null && parents.size() != 0 && parents.size() > position) {
                // 每个分类的子项视图只创建一次并缓存
                if (!viewsByParent.containsKey(parents.get(position))) {
                    convertView = View.inflate(context, R.layout.main_home_category_grid, null);
                    NoScrollGridView gridView = (NoScrollGridView) convertView
                            .findViewById(R.id.lv_category);
                    // An empty subcategory list hides both the grid and its divider line, leaving
                    // only the header visible. getSubClassList() must not return null here.
                    if (parents.get(position).getSubClassList().size() == 0) {
                        gridView.setVisibility(View.GONE);
                        convertView.findViewById(R.id.line).setVisibility(View.GONE);
                    } else {
                        gridView.setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                        SubCategoryAdapter adapter = new SubCategoryAdapter(context, parents.get(
                                position).getSubClassList());
                        gridView.setAdapter(adapter);
                        // The listener captures the row's position, while clickPosition picks the
                        // subcategory inside that parent's list.
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int clickPosition, long id) {
                                // Logs the tap with the label "category_" plus the parent name and
                                // the subcategory name as the value.
                                trackEvent("click", "category_" + parents.get(position).getClassName(), parents.get(position).getSubClassList().get(clickPosition).getClassName());
                                // For this one parent id, both parent and child ids go to
                                // MaterialListWithTypeActivity with type "v3". Every other parent
                                // opens MaterialListActivity, passing the child's id as
                                // "class_id".
                                if (parents.get(position).getClassId().equals("682")) {
                                    Intent intent = new Intent(getActivity(), MaterialListWithTypeActivity.class);
                                    intent.putExtra("class_id", parents.get(position).getClassId());
                                    intent.putExtra("child_id", parents.get(position).getSubClassList().get(clickPosition).getClassId());
                                    intent.putExtra("type", "v3");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), MaterialListActivity.class);
                                    intent.putExtra("class_id", parents.get(position).getSubClassList().get(clickPosition).getClassId());
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    // Cached so later calls for the same parent return this view instead of
                    // inflating again.
                    viewsByParent.put(parents.get(position), convertView);

                }
                // Returns the cached row, so the same view object is handed out each time its
                // parent's row is drawn.
                return viewsByParent.get(parents.get(position));

            }
            return null;
        }

        /**
         * Holds the header's icon, title and count views so recycled headers skip repeated
         * findViewById calls.
         */
        public class CategoryViewHolder {
            public FrescoImageView icon;
            public TextView title;
            public TextView numText;
        }
    }
}
