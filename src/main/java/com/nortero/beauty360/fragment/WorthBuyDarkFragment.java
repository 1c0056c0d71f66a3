/*
 * Shows one recent order fetched from the server: total price, up to four overlapping product
 * images and the item count for the whole order. Each onResume sends a Volley GET, and the
 * response is applied on the UI thread after checking that the fragment and activity are still
 * alive. The request queue is taken in onAttach, and its tagged requests are cancelled in
 * onDetach. The EventBus registration made in initView is undone in onDestroyView. Tapping the
 * content, or a WorthBuyJumpEvent whose position matches this fragment's, opens the detail screen
 * with the last received order id.
 */
package com.nortero.beauty360.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.nortero.beauty360.R;
import com.nortero.beauty360.WorthBuyDetailActivity;
import com.nortero.beauty360.base.BaseFragment;
import com.nortero.beauty360.event.WorthBuyJumpEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.view.FrescoImageView;

import app.util.ToastUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;

import com.nortero.beauty360.base.ContentView;

@ContentView(contentViewId = R.layout.fragment_worth_buy_dark)
public class WorthBuyDarkFragment extends BaseFragment {
    /**
     * Read from the "DATA" argument in initView and compared with WorthBuyJumpEvent.position, so
     * only the page at that index reacts to an event.
     */
    public int position;//第几条数据
    public AppCompatTextView moneyText;
    public AppCompatTextView countText;
    public FrameLayout picContainer;
    public RequestQueue requestQueue;
    /**
     * Set from the latest successful response; until one arrives it is null and openDetail passes
     * null.
     */
    public String orderId;

    /**
     * The index is stored under "DATA", the key initView reads back, and defaults to 0 there if
     * missing.
     */
    public static WorthBuyDarkFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("DATA", index);
        WorthBuyDarkFragment fragment = new WorthBuyDarkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The queue is obtained here so it already exists when onResume first sends a request.
        requestQueue = VolleyHelper.getRequestQueue(context);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in initView, so events stop reaching a fragment without a
        // view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (requestQueue != null) {
            // Cancels every pending request carrying the tag set in requestRecentOrders; nulling
            // the queue afterwards makes later calls skip adding requests.
            requestQueue.cancelAll("111");
        }
        requestQueue = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time the page becomes visible, so the order shown may change between
        // visits.
        requestRecentOrders();
    }

    @Override
    public void initView() {
        position = requireArguments().getInt("DATA", 0);
        // Registered here rather than in onCreate so it pairs with the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);
        moneyText = (AppCompatTextView) findView(R.id.tvMoney);
        countText = (AppCompatTextView) findView(R.id.tvCount);
        picContainer = (FrameLayout) findView(R.id.llPic);
        findView(R.id.clContent).setOnClickListener(v -> openDetail());
    }

    public final void requestRecentOrders() {
        // Returns before building a request when there is no context.
        if (isDetached() || getContext() == null) return;

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.example/api/app/random_recent_order_part",
                null,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONObject response) {
                        // 安全获取Activity引用
                        final Activity activity = getActivity();
                        // Checked before posting so no work is queued for a finishing or destroyed
                        // activity.
                        if (isDetached() || activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }

                        // 切换到UI线程
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 再次检查Fragment状态
                                if (isDetached() || activity.isFinishing() || activity.isDestroyed()) {
                                    return;
                                }

                                try {
                                    // Code 0 means success; any other code shows the server's
                                    // "msg" as a toast.
                                    if (response.optInt("code") == 0) {
                                        JSONObject dataObject = response.optJSONObject("data");
                                        if (dataObject != null) {
                                            orderId = dataObject.optString("id");
                                            moneyText.setText(dataObject.optString("total_price") + "元");
                                            // Clears earlier images so repeated resumes do not
                                            // stack extra views.
                                            picContainer.removeAllViews();
                                            JSONArray detailsArray = dataObject.optJSONArray("details");
                                            if (detailsArray != null) {
                                                // At most four images are built; with six details,
                                                // entries 0 to 3 get images and the loop below
                                                // counts entries 4 and 5.
                                                int len = Math.min(detailsArray.length(), 4);
                                                int total = 0;
                                                for (int i = 0; i < len; i++) {
                                                    // An entry that throws is skipped, and if it throws
                                                    // before its num is added, that num is left out of
                                                    // the total.
                                                    try {
                                                        JSONObject product = detailsArray.getJSONObject(i);
                                                        View view = LayoutInflater.from(requireContext()).inflate(R.layout.item_worth_buy_pic, picContainer, false);
                                                        FrescoImageView ivPic = view.findViewById(R.id.ivPic);
                                                        ivPic.setImageURI(product.optString("image_url"));
                                                        total += product.optInt("num");
                                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                                        // Each image is shifted right by dp_20 times its
                                                        // index, so i = 2 sits two steps over and the images
                                                        // overlap as a stack.
                                                        layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_20) * i;
                                                        picContainer.addView(view, layoutParams);
                                                        view.requestLayout();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                // 只叠 4 张图，件数数整单的
                                                for (int i = len; i < detailsArray.length(); i++) {
                                                    // Entries past the fourth add only their num; for
                                                    // nums 1, 2, 1, 1, 3 the total is 8 with four images
                                                    // shown.
                                                    total += detailsArray.optJSONObject(i).optInt("num");
                                                }
                                                // Fills the total_replace format string with the
                                                // summed item count.
                                                countText.setText(activity.getString(R.string.total_replace, total));
                                                countText.invalidate();
                                            }
                                        }
                                    } else {
                                        ToastUtil.show(activity, response.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    Log.e("WorthBuyDarkFragment", "Error updating UI", e);
                                }
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, including a timeout, shows the generic network error
                        // toast.
                        ToastUtil.show(getActivity(), R.string.networkerror);
                    }
                });

        // 设置请求标签并添加到请求队列
        jsonRequest.setTag("111");
        // The queue is null after onDetach, in which case the request is dropped.
        if (requestQueue != null) {
            requestQueue.add(jsonRequest);
        }
    }

    public final void openDetail() {
        // The order id goes under the "DATA" extra.
        startActivity(new Intent(requireContext(), WorthBuyDetailActivity.class)
                .putExtra("DATA", orderId));
    }

    /**
     * Each registered page receives every event, and only the one whose position matches opens its
     * detail.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void worthBuyJumpEvent(WorthBuyJumpEvent event) {
        if (event.position == this.position) {
            openDetail();
        }
    }
}
