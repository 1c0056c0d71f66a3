/*
 * Shows the signed-in user's recent material purchases as a paged, pull-to-refresh list, and lets
 * them put an item back into the shop cart with a chosen quantity. The refresh and load-more
 * listeners set the page offset and a mode flag, then loadBuyList posts a paged request. Its
 * response either replaces or extends the shared consumables list, and it also fills in the
 * header's total and link. BuyListAdapter draws each row from that list, and the fragment-wide
 * editingPosition and quantity fields decide which single row shows the quantity editor. Finishing
 * an edit calls addToShop, which on success resets those two fields and redraws the list.
 */
package com.nortero.beauty360.fragment;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.greenrobot.eventbus.EventBus;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.MaterialDetailActivity;
import com.nortero.beauty360.R;
import com.nortero.beauty360.WebPageActivity;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.event.MainEvent;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.nortero.beauty360.value.Consumable;
import com.nortero.beauty360.view.FrescoImageView;
import com.nortero.beauty360.view.MessageDialog;

import app.util.DisplayUtils;
import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 材料的购买清单
 */
public class MyBuyListFragment extends HomePageFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    /**
     * Volley queue obtained in onCreateView; both network methods add their requests to it, so it
     * must be set before the first load runs.
     */
    public RequestQueue requestQueue;
    public ListView listView;
    public CanRefreshLayout refreshLayout = null;
    /**
     * Backing list for BuyListAdapter. It is cleared only when a refresh returns a non-empty page,
     * and every non-empty page is appended to it.
     */
    public ArrayList<Consumable> consumables = new ArrayList<>();
    /**
     * Offset of the next page, sent as "start". onRefresh resets it to 0, onLoadMore advances it
     * by pageSize, and a failed load-more rolls it back; after two successful load-mores it is 20.
     */
    public int start = 0;
    /**
     * Page size, sent as "end". A page shorter than this turns load-more off.
     */
    public int pageSize = 10;
    public BuyListAdapter adapter = null;
    /**
     * True for a refresh and false for a load-more. The response handlers read it to pick which
     * spinner to stop, whether to replace or append rows, and whether to undo the offset on error.
     */
    public boolean refreshing = true;
    public TextView monthPriceView = null;
    public View lookMoreView;
    /**
     * Adapter position of the one row in quantity-edit mode, or -1 for none. Because it is an
     * adapter position, it does not count the header view.
     */
    public int editingPosition = -1;//正在编辑的位置
    /**
     * Counter shown in the editing row and shared by all rows, which works because only one row
     * edits at a time. It is reset to 1 whenever editing starts from the add button or ends.
     */
    public int quantity = 1;//控制购买量

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_buy_list_fragment, null);
        // The queue has to exist before initViews and the automatic refresh can trigger
        // loadBuyList.
        requestQueue = VolleyHelper.getRequestQueue(getActivity());
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load from the refresh layout, which relies on refreshLayout and its
        // listeners being set up by initViews during onCreateView.
        refreshLayout.autoRefresh();
    }

    /**
     * 初始化组件
     */
    public final void initViews(View view) {
        view.findViewById(R.id.view_more).setOnClickListener(this);
        refreshLayout = (CanRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Load-more stays off until a refresh returns a non-empty page, which switches it on.
        refreshLayout.setLoadMoreEnabled(false);//初始化的时候不允许加载更多
        listView = (ListView) view.findViewById(R.id.can_content_view);
        listView.setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.transparent_background));
        listView.setDividerHeight(DisplayUtils.dpToPx(10.0F));
        // ListView shows this view while the adapter has no rows, and until the first non-empty
        // page no adapter is set at all.
        listView.setEmptyView(view.findViewById(R.id.iv_no_order));
        //添加表头
        View head = View.inflate(getActivity(), R.layout.my_buy_head_view, null);
        lookMoreView = head.findViewById(R.id.look_more);
        monthPriceView = (TextView) head.findViewById(R.id.month_price);
        // The header holds the total text and the look-more link that loadBuyList wires up after
        // each successful response. It is added before any adapter is set, which ListView requires
        // on older platforms.
        listView.addHeaderView(head);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_more:
                if (getActivity() != null) {
                    // The event is posted before the activity finishes, so a subscriber can switch
                    // to the main tab. The null check skips both steps once the fragment is
                    // detached.
                    EventBus.getDefault().post(new MainEvent("RADIO_MAIN"));
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only logs the click; row actions come from the adapter's own listeners. The position
        // includes the header row, so it is one more than the matching index in consumables.
        Log.e("TAG", "当前点击：" + position);
    }

    /**
     * 描述 刷新的监听
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        // A refresh always restarts from offset 0.
        start = 0;
        loadBuyList();
    }

    /**
     * 描述 加载更多的监听
     */

    @Override
    public void onLoadMore() {
        refreshing = false;
        // The offset moves forward before the request is sent, for example from 10 to 20; the
        // error handler moves it back if the request fails.
        start = start + pageSize;
        loadBuyList();
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        listView.setSelection(0);
    }

    /**
     * 描述 加载购买的清单
     */
    public final void loadBuyList() {
        // Body shape is {"NearBuyRequestRecord": {userId, start, end}}, where end carries the page
        // size and not an end index; the second page sends start 10 and end 10.
        JSONObject param = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("userId", MyApplication.getCurrentUserId());
            params.put("start", start);
            params.put("end", pageSize);
            param.put("NearBuyRequestRecord", params);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/v2/nearBuyV2", param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Whichever spinner the current mode started is stopped first, so it stops even
                // when the server code is not 0.
                if (refreshing) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                Logger.d("data", jsonObject.toString());
                int code = jsonObject.optInt("code");
                final JSONObject data = jsonObject.optJSONObject("data");
                if (code == 0) {
                    // The total and the link are replaced by every successful response, load-more
                    // pages included.
                    monthPriceView.setText(data.optString("total"));
                    lookMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is read at click time from the data of the response that set
                            // this listener. Each later successful response installs a new
                            // listener with its own data.
                            String url = data.optString("url");
                            if (!TextUtils.isEmpty(url)) {
                                Intent intent = new Intent(getActivity(), WebPageActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });
                    // Gson maps the "list" array into Consumable objects using the TypeToken for
                    // the generic list type.
                    ArrayList<Consumable> temps = new Gson().fromJson(data.optJSONArray("list").toString(), new TypeToken<ArrayList<Consumable>>() {
                    }.getType());
                    if (temps != null && temps.size() > 0) {
                        // Old rows are cleared only once a refresh brings new data, so a refresh
                        // that returns nothing leaves the previous rows on screen.
                        if (refreshing) {//刷新
                            refreshLayout.setLoadMoreEnabled(true);
                            consumables.clear();
                        }
                        consumables.addAll(temps);
                        // A short page means there is nothing further to fetch; 7 rows with a page
                        // size of 10 turns load-more off. Exactly 10 rows leaves it on, and the
                        // next empty page turns it off in the branch below.
                        if (temps.size() < pageSize) {
                            refreshLayout.setLoadMoreEnabled(false);//不允许加载更多
                        }
                        // The adapter is created on the first non-empty page; later pages only
                        // notify it.
                        if (listView.getAdapter() == null) {
                            adapter = new BuyListAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {//如果没有数据了
                        // An empty page turns load-more off and keeps any rows already loaded.
                        refreshLayout.setLoadMoreEnabled(false);
                    }

                } else {
                    ToastUtil.show(getActivity(), R.string.networkerror);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (refreshing) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                ToastUtil.show(getActivity(), R.string.networkerror);
                // Undoes the advance made in onLoadMore, so the next attempt asks for the same
                // page again; for example 20 goes back to 10.
                if (!refreshing) start -= pageSize;
            }
        });
        requestQueue.add(request);
    }

    //添加到材料的条目
    public final void addToShop(final String cs_id, final String cs_num, final String cs_price, final String cs_common, final int type) {
        // Body shape is {"AddMyShopRequestv2Record": {userId, cs_id, num, price, common, type}},
        // and num arrives already as text.
        JSONObject param = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("userId", MyApplication.getCurrentUserId());
            params.put("cs_id", cs_id);
            params.put("num", cs_num);
            params.put("price", cs_price);
            params.put("common", cs_common);
            params.put("type", type);
            param.put("AddMyShopRequestv2Record", params);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/app/ws/v2/addMyshopv3",
                param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject.optInt("code") == 0) {
                    ToastUtil.show(getActivity(), "添加成功");
                    // Success leaves edit mode and resets the counter, and the redraw returns the
                    // row to its normal info view.
                    quantity = 1;
                    editingPosition = -1;
                    adapter.notifyDataSetChanged();
                } else {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // The failure text is the data object's "tag" when data is present, and
                    // otherwise the top-level "msg".
                    ToastUtil.show(getActivity(), data != null ? data.optString("tag") : jsonObject.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.show(getActivity(), R.string.networkerror);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Builds rows from consumables by position. Each row's look depends on the shared
     * editingPosition and quantity and on the item's showprice and is_available values.
     */
    public class BuyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 when the list is null instead of failing.
            return consumables == null ? 0 : consumables.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read consumables directly by position, so nothing here depends on getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder2 = null;
            final Consumable consumable = consumables.get(position);
            // Child views are looked up once per newly inflated row and kept in the tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.my_buy_item, null);
                holder2 = new ViewHolder2();
                holder2.icon = (FrescoImageView) convertView.findViewById(R.id.iv_icon);
                holder2.topLayout = (LinearLayout) convertView.findViewById(R.id.top_layout);
                holder2.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder2.priceText = (TextView) convertView.findViewById(R.id.tv_price);
                holder2.disImage = (ImageView) convertView.findViewById(R.id.iv_is_dis);
                holder2.bossImage = (ImageView) convertView.findViewById(R.id.iv_boss);
                holder2.showPriceLayout = (LinearLayout) convertView.findViewById(R.id.ll_show_price1);
                holder2.addCardButton = (LinearLayout) convertView.findViewById(R.id.add_card_btn);
                holder2.infoLayout = (RelativeLayout) convertView.findViewById(R.id.info_layout);
                holder2.chooseText = (TextView) convertView.findViewById(R.id.choose);
                holder2.emptyText = (TextView) convertView.findViewById(R.id.empty);
                holder2.addText = (TextView) convertView.findViewById(R.id.add_text);
                holder2.buyTimeText = (TextView) convertView.findViewById(R.id.buy_time);
                holder2.buyNumText = (TextView) convertView.findViewById(R.id.buy_num);
                holder2.chooseNumLayout = (RelativeLayout) convertView.findViewById(R.id.choose_num_layout);
                holder2.minusImage = (ImageView) convertView.findViewById(R.id.minus);
                holder2.addImage = (ImageView) convertView.findViewById(R.id.add);
                holder2.numText = (TextView) convertView.findViewById(R.id.num);
                holder2.cancelText = (TextView) convertView.findViewById(R.id.cancel);
                holder2.finishText = (TextView) convertView.findViewById(R.id.finish);
                holder2.standardText = (TextView) convertView.findViewById(R.id.tv_standard);
                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }

            holder2.chooseNumLayout.setClickable(true);
            holder2.chooseNumLayout.setFocusable(true);

            // Only the row matching editingPosition shows the quantity chooser. Its info and add
            // button become INVISIBLE rather than GONE, so they still keep their space in the
            // layout.
            if (editingPosition == position) {//如果点击的是这一项
                holder2.chooseNumLayout.setVisibility(View.VISIBLE);
                holder2.infoLayout.setVisibility(View.INVISIBLE);//隐藏
                holder2.addCardButton.setVisibility(View.INVISIBLE);//隐藏
            } else {
                holder2.chooseNumLayout.setVisibility(View.GONE);
                holder2.infoLayout.setVisibility(View.VISIBLE);//显示
                holder2.addCardButton.setVisibility(View.VISIBLE);//显示
            }
            // Listeners are set again on every bind because recycled rows must capture the current
            // position and item.
            holder2.topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MaterialDetailActivity.class);
                    // The detail screen receives the item id, its logo and a label naming this
                    // page as the source.
                    intent.putExtra("c_id", consumable.getCs_id());
                    intent.putExtra("ci_logo", consumable.getCi_logo());
                    intent.putExtra("frompage", "我的采购");
                    startActivity(intent);
                }
            });

            holder2.priceText.setText("￥" + consumable.getCs_price());//显示消耗材料的价格
            holder2.nameText.setText(consumable.getCs_name());//显示消耗材料的名字
            holder2.icon.setImageURI(consumable.getCi_logo());//显示Logo
            // A showprice of "1" hides the price and shows the boss image, and "0" shows the price
            // alone. Any other value, null included, shows the price together with the dis image.
            if ("1".equals(consumable.getShowprice())) {
                holder2.showPriceLayout.setVisibility(View.GONE);
                holder2.bossImage.setVisibility(View.VISIBLE);
                holder2.disImage.setVisibility(View.GONE);
            } else if ("0".equals(consumable.getShowprice())) {
                holder2.showPriceLayout.setVisibility(View.VISIBLE);
                holder2.bossImage.setVisibility(View.GONE);
                holder2.disImage.setVisibility(View.GONE);
            } else {
                holder2.showPriceLayout.setVisibility(View.VISIBLE);
                holder2.bossImage.setVisibility(View.GONE);
                holder2.disImage.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(consumable.getCs_standard())) {
                // INVISIBLE keeps the line's space when the item has no spec, so rows stay
                // aligned.
                holder2.standardText.setVisibility(View.INVISIBLE);//为空的话显示的占位
            } else {
                holder2.standardText.setVisibility(View.VISIBLE);
                holder2.standardText.setText(consumable.getCs_standard());
                holder2.standardText.setText("规格：" + consumable.getCs_standard());
            }

            // A tap starts editing this row with a fresh quantity of 1. notifyDataSetChanged
            // rebinds every visible row, which closes whatever row was editing before.
            holder2.addCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quantity = 1;
                    editingPosition = position;
                    notifyDataSetChanged();
                }
            });
            //如果材料是可用的
            if (consumable.getIs_available().equals("1")) {
                holder2.emptyText.setVisibility(View.GONE);//缺货信息
                holder2.addCardButton.setEnabled(true);
                holder2.addText.setTextColor(getResources().getColor(R.color.title_bg));

                holder2.addCardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quantity = 1;
                        editingPosition = position;
                        notifyDataSetChanged();
                    }
                });
                // Every available row gets the shared counter, but it is only visible on the
                // editing row.
                holder2.numText.setText(quantity + "");//设置编辑的数量
                holder2.cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quantity = 1;//设置变量为数量为1
                        editingPosition = -1;//设置当前可以编辑的位置
                        notifyDataSetChanged();
                    }
                });
                holder2.finishText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /**
                         * 添加到材料
                         */
                        int lastNum = Integer.parseInt(consumable.getLastNum());
                        if (quantity > lastNum) {
                            MessageDialog messageDialog = new MessageDialog(getActivity(), getString(R.string.low_stocks), null);
                            messageDialog.show();
                        } else {
                            addToShop(consumable.getCs_id(), quantity + "", consumable.getCs_price(), consumable.getCs_common(), consumable.getType());
                        }
                    }
                });
                holder2.addImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no upper cap here; the stock check on finish is the only limit.
                        quantity++;
                        notifyDataSetChanged();
                    }
                });
                holder2.minusImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minus never goes below 1; at 1 it leaves edit mode instead. So 2 becomes
                        // 1 and editing continues, while pressing minus at 1 closes the editor.
                        if (quantity > 1) {
                            quantity--;
                            notifyDataSetChanged();
                        } else {//变成普通状态
                            quantity = 1;
                            editingPosition = -1;
                            notifyDataSetChanged();
                        }
                    }
                });
                holder2.addText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//设置哪一条当前可以编辑
                        // Unlike the add button, tapping the text enters edit mode without
                        // resetting the quantity.
                        editingPosition = position;
                        notifyDataSetChanged();//刷新
                    }
                });
            } else {
                holder2.emptyText.setVisibility(View.VISIBLE);//缺货信息
                // For out-of-stock items the add button is disabled and grey text is used, and
                // tapping the text only shows the out-of-stock dialog.
                holder2.addCardButton.setEnabled(false);
                holder2.addText.setTextColor(getResources().getColor(R.color.black_invite_no_bind_weibo));
                //点击只跳出对话框
                holder2.addText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEmptyDialog();
                    }
                });
            }

            // describeTypes returns "无" when there is nothing to show.
            holder2.chooseText.setText("选择：" + describeTypes(consumable.getCs_common()));//如果为空显示“无”

            holder2.buyNumText.setText(consumable.getCs_num());
            holder2.buyTimeText.setText(consumable.getLastTime());
            return convertView;
        }
    }

    /**
     * 用于显示当前物品没有库存
     */
    public final void showEmptyDialog() {
        // The dialog carries only the out-of-stock hint string and no callback.
        MessageDialog messageDialog = new MessageDialog(getActivity(), getString(R.string.haocai_empty_hint), null);
        messageDialog.show();
    }

    /**
     * 把cs_common的JSON中colour、shape、size、type的name用“、”拼起来
     *
     * @param type cs_common的JSON文本
     * @return 拼好的文字，为空时返回“无”
     */
    public final String describeTypes(String type) {
        // Appends each present key's name followed by "、", always in the order colour, shape,
        // size, type, and then removes the last separator. For example
        // {"colour":{"name":"Red"},"size":{"name":"M"}} gives "Red、M". Null, empty or non-object
        // text gives "无".
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(type)) {
            JSONObject obj;
            try {
                obj = new JSONObject(type);
                if (obj.has("colour")) {
                    sb.append(obj.getJSONObject("colour").getString("name") + "、");

                }
                if (obj.has("shape")) {
                    sb.append(obj.getJSONObject("shape").getString("name") + "、");

                }
                if (obj.has("size")) {
                    sb.append(obj.getJSONObject("size").getString("name") + "、");

                }
                if (obj.has("type")) {
                    sb.append(obj.getJSONObject("type").getString("name") + "、");

                }
                if (!TextUtils.isEmpty(sb.toString())) {//如果不为空
                    sb = sb.deleteCharAt(sb.length() - 1);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(sb.toString())) {
            return "无";
        }
        return sb.toString();
    }

    /**
     * Holder stored in each row's tag, so a recycled row skips findViewById.
     */
    public class ViewHolder2 {
        public LinearLayout topLayout;
        public FrescoImageView icon;
        public TextView nameText;//名字
        public TextView priceText;//价格
        public ImageView disImage;
        public LinearLayout showPriceLayout;//是否显示下面布局
        public ImageView bossImage;//显示boss
        public LinearLayout addCardButton;//添加到购物车
        public RelativeLayout infoLayout;//信息
        public TextView chooseText;//选择
        public TextView emptyText;//缺货
        public TextView addText;//添加到购物车
        public TextView buyTimeText;//购买时间
        public TextView buyNumText;//购买数量
        public RelativeLayout chooseNumLayout;//选择数量
        public ImageView minusImage;
        public ImageView addImage;
        public TextView numText;
        public TextView cancelText;
        public TextView finishText;
        public TextView standardText;//规格

    }
}
