/*
 * Lists the mentors of one brand, whose id comes from the brandId argument, fetched by POST with
 * the same paging scheme as the brand list. onRefresh or onLoadMore set startIndex and refreshing,
 * requestMentors sends them, and the response callbacks read them back. Results accumulate in
 * mentors, which the inner MentorsAdapter reads directly, so notifyDataSetChanged is enough after
 * each page. Each row shows a photo, a name, a row of star images counted from the mentor's level,
 * a level title chosen by threshold, and the introduction. Tapping a row opens
 * MentorDetailActivity for that mentor.
 */
package com.nortero.beauty360.fragment;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.MentorDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.MentorsInfo;
import com.nortero.beauty360.view.FrescoImageView;

import app.util.LoadingDialog;
import app.util.Logger;
import app.util.ToastUtil;
import app.util.DisplayUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌专场--品牌导师
 * */
public class BrandMentorsFragment extends Fragment implements CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener {
    /**
     * Read directly by MentorsAdapter; cleared only on a successful non-empty refresh and
     * otherwise appended to.
     */
    public ArrayList<MentorsInfo> mentors = new ArrayList<>();
    public CanRefreshLayout refreshLayout;
    public ListView listView;
    public int startIndex = 0;
    public int pageSize = 10;
    /**
     * True at start so the first request from onActivityCreated clears the list and completes like
     * a refresh.
     */
    public boolean refreshing = true;
    public MentorsAdapter mentorsAdapter = null;
    public LoadingDialog loadingDialog = null;
    public RequestQueue requestQueue;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs onCreateView to have run first, since requestMentors uses loadingDialog,
        // requestQueue and refreshLayout.
        requestMentors();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(getActivity());
        requestQueue = VolleyHelper.getRequestQueue(getActivity());
        // Inflated without a parent; initViews then wires the refresh layout before any request is
        // made.
        View view = inflater.inflate(R.layout.brand_list, null);
        initViews(view);
        return view;
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        startIndex = 0;
        requestMentors();
    }

    @Override
    public void onLoadMore() {
        refreshing = false;
        // Example: with pageSize 10, load more moves startIndex from 0 to 10, and a failed request
        // moves it back to 0.
        startIndex += pageSize;
        requestMentors();
    }

    public final void requestMentors() {
        loadingDialog.show();
        JSONObject record = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            record.put("userId", MyApplication.getCurrentUserId());
            record.put("start", startIndex);
            // The fragment must be created with arguments that hold brandId, because
            // getArguments() is used here without a check.
            record.put("brandId", getArguments().getString("brandId"));
            // end carries the page size, not an end offset.
            record.put("end", pageSize);
            params.put("BrandInfoRequestRecord", record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.mall.example/app/ws/mhv2/getMentorsListByBrandId", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (refreshing) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                        loadingDialog.dismiss();
                        Logger.e("login", response.toString());
                        int code = response.optInt("code");
                        if (code == 0) {
                            // Unlike the brand list, data here is the mentor array itself, parsed
                            // with Gson into MentorsInfo objects.
                            ArrayList<MentorsInfo> list = new Gson().fromJson(response.optJSONArray("data").toString(), new TypeToken<ArrayList<MentorsInfo>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                if (refreshing) {
                                    mentors.clear();
                                }
                                mentors.addAll(list);
                                // A full page of 10 or more leaves load more on; a shorter page
                                // ends paging.
                                refreshLayout.setLoadMoreEnabled(list.size() >= pageSize);
                                // The adapter is created on the first non-empty result; later
                                // pages just notify it.
                                if (listView.getAdapter() == null) {
                                    mentorsAdapter = new MentorsAdapter();
                                    listView.setAdapter(mentorsAdapter);
                                } else {
                                    mentorsAdapter.notifyDataSetChanged();
                                }
                            } else {
                                refreshLayout.setLoadMoreEnabled(false);
                            }
                        } else {
                            ToastUtil.show(getActivity(), R.string.networkerror);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (refreshing) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                ToastUtil.show(getActivity(), R.string.networkerror);
                loadingDialog.dismiss();
                // Only a failed load more rolls the offset back, so a retry asks for the same
                // page.
                if (!refreshing) startIndex -= pageSize;
            }
        });
        requestQueue.add(jsonRequest);
    }

    /**
     * Binds rows straight from the enclosing fragment's mentors list and uses each row's position
     * as its item id.
     */
    public class MentorsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mentors == null ? 0 : mentors.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            final MentorsInfo mentor = mentors.get(pos);
            ViewHolder2 holder;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // A new row inflates the item layout and caches its child views in a ViewHolder2 set
            // as its tag; a recycled row reuses that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_home_beauty_mentors_item, null);
                holder = new ViewHolder2();
                holder.iconView = (FrescoImageView) convertView.findViewById(R.id.mentors_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.mentors_name);
                holder.levelLayout = (LinearLayout) convertView.findViewById(R.id.level_layout);
                holder.professionalView = (TextView) convertView.findViewById(R.id.mentors_professional);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.mentors_description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            holder.iconView.setImageURI(mentor.getFileUrl());
            holder.nameView.setText(mentor.getName());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A recycled row still holds the previous mentor's stars, so they are removed before
            // the new ones are added.
            holder.levelLayout.removeAllViews();
            // Adds one star per level unit, so the level string must parse as a whole number here.
            // Example: level "3" adds three red stars and "0" adds none.
            for (int i = 0; i < Integer.parseInt(mentor.getLevel()); i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(R.drawable.red_star_select);
                // leftMargin is set before each addView: 0 for the first star, and 3 dp converted
                // to pixels for each later one.
                if (i == 0) {
                    params.leftMargin = 0;
                    holder.levelLayout.addView(imageView, params);
                } else {
                    params.leftMargin = DisplayUtils.dpToPx(3.0F);
                    holder.levelLayout.addView(imageView, params);
                }
            }

            // The level title is picked by the first threshold the level exceeds. Example: level 3
            // is not above 4 or 3 but is above 2, giving mentors_level_3; a level of 1 or lower
            // gives mentors_level_1.
            if (Float.parseFloat(mentor.getLevel()) > 4) {
                holder.professionalView.setText(R.string.mentors_level_5);
            } else if (Float.parseFloat(mentor.getLevel()) > 3) {
                holder.professionalView.setText(R.string.mentors_level_4);
            } else if (Float.parseFloat(mentor.getLevel()) > 2) {
                holder.professionalView.setText(R.string.mentors_level_3);
            } else if (Float.parseFloat(mentor.getLevel()) > 1) {
                holder.professionalView.setText(R.string.mentors_level_2);
            } else {
                holder.professionalView.setText(R.string.mentors_level_1);
            }
            holder.descriptionView.setText(mentor.getIntroduce());
            // A new listener is set on every bind, so a recycled row opens the mentor it currently
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mentor != null) {
                        Intent intent = new Intent(getActivity(), MentorDetailActivity.class);
                        // MentorDetailActivity receives the mentor id under the mentorsId extra.
                        intent.putExtra("mentorsId", mentor.getId());
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView can skip findViewById on recycled rows.
     */
    public class ViewHolder2 {
        public FrescoImageView iconView;
        public TextView nameView;
        public LinearLayout levelLayout;
        public TextView professionalView;
        public TextView descriptionView;
    }

    public final void initViews(View view) {
        // The ListView is the refresh layout's content view, with id can_content_view.
        listView = view.findViewById(R.id.can_content_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Load more starts off and is turned on only after a full page arrives.
        refreshLayout.setLoadMoreEnabled(false);
    }
}
