/*
 * Shows the current user's recently bought items as a paged list loaded by Volley POST requests,
 * with pull-to-refresh and load-more, and lets the user add an item to the cart from a quantity
 * chooser that opens inside its row. Refresh and load-more both go through loadList, which either
 * replaces or appends to the shared items list depending on isRefresh. The adapter reads items,
 * selectedPosition and quantity straight from the activity, and its click handlers change those
 * fields and then rebind the list. After a successful add to cart, reloadUpTo fetches every item
 * loaded so far again from index 0, so the list keeps its length.
 */
package com.nortero.beauty360;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortero.beauty360.net.volley.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.nortero.beauty360.value.Consumable;
import com.nortero.beauty360.view.FrescoImageView;
import com.nortero.beauty360.view.MessageDialog;

import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, refresh and load-more listener, so all paging state lives in the fields
 * below and is shared by the network callbacks and the adapter.
 */
public class LastBuyListActivity extends BaseActivity implements View.OnClickListener, CanRefreshLayout.OnRefreshListener,
        CanRefreshLayout.OnLoadMoreListener {

    public CanRefreshLayout refreshLayout;
    public ListView    listView;
    /**
     * Backing list for the adapter; refreshes and reloads clear it before adding, and load-more
     * pages are appended to it.
     */
    public ArrayList<Consumable> items = new ArrayList<Consumable>();
    /**
     * Start index of the most recently requested page: onRefresh sets it to 0, onLoadMore adds
     * pageSize before the request, and a failed load-more takes it back.
     */
    public int offset = 0;
    /**
     * Sent as the "end" field of each page request; a non-empty page shorter than this turns
     * load-more off.
     */
    public int pageSize = 10;
    public RequestQueue requestQueue;
    /**
     * Index of the one row showing the quantity chooser, or -1 when every row shows its info
     * layout.
     */
    public int selectedPosition = -1;
    /**
     * One counter shared by all rows, so it belongs to whichever row is selected; it is reset to 1
     * on cancel, on minus at 1, and after a successful add.
     */
    public int quantity =1;
    /**
     * Chooses whether a successful page replaces or appends to items and which completion call
     * ends the refresh layout's spinner.
     */
    public boolean isRefresh=true;
    /**
     * Stays null until the first non-empty page arrives, then is created and attached once.
     */
    public LastBuyAdapter adapter =null;

    /**
     * Posts {"NearBuyRequestRecord":{userId,start:offset,end:pageSize}} and merges the reply into
     * items. For example, with offset 10 and a reply of 4 items, isRefresh is false, so the 4 are
     * appended and load-more is turned off. A JSONException while building the body is only
     * printed, and the request is still sent.
     */
    public final void loadList() {
        JSONObject params = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            params.put("userId", MyApplication.getCurrentUserId());
            params.put("start", offset);
            params.put("end", pageSize);
            body.put("NearBuyRequestRecord", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://api.shop.example/app/ws/mhv2/nearBuy";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The completion call must match the gesture that started the load, or the
                    // refresh layout keeps its header or footer spinning.
                    if (isRefresh) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                    loadingDialog.dismiss();
                    Logger.e("login", response.toString());
                    if (response.optInt("code") == 0) {
                        Gson gson = new Gson();
                        // A missing "data" field is read as "[]", so Gson yields an empty list.
                        ArrayList<Consumable> temp = gson.fromJson(response.optString("data", "[]"), new TypeToken<ArrayList<Consumable>>() { }.getType());
                        // An empty page changes nothing: items, the adapter and the load-more
                        // setting all stay as they were.
                        if (temp!=null&&temp.size() > 0) {
                            if(isRefresh){
                                // A refresh starts paging again from offset 0, so load-more has to
                                // be turned back on after an earlier short page turned it off.
                                refreshLayout.setLoadMoreEnabled(true);
                                items.clear();
                            }
                            items.addAll(temp);
                            // A page with fewer than pageSize items is taken as the last one.
                            if (temp.size() < pageSize) {
                                refreshLayout.setLoadMoreEnabled(false);
                            }

                            if (adapter==null) {
                                adapter = new LastBuyAdapter();
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Any non-zero code shows the network error toast, even though the HTTP
                        // request itself succeeded.
                        ToastUtil.show(context, R.string.networkerror);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed refresh leaves offset at the 0 that onRefresh already set.
                    if (!isRefresh) offset -= pageSize; // 没取到的这一页，下次加载更多再取
                    if (isRefresh) refreshLayout.refreshComplete(); else refreshLayout.loadMoreComplete();
                    loadingDialog.dismiss();
                }
            });

        requestQueue.add(request);
    }

	@Override
	public int getTitleResId() {
		return R.string.last_buy;
	}

    /**
     * Only the right title button is handled; it opens the cart screen with the isFromHaoCai extra
     * set to true.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {
            Intent intent = new Intent(this, Main_CartActivity.class);
            intent.putExtra("isFromHaoCai", true);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_buy_list_activity);
        // The queue must exist before initView, because initView calls loadList, which adds a
        // request to it.
        requestQueue = VolleyHelper.getRequestQueue(this);
        initView();
    }

    @Override
    public void onRefresh() {
        isRefresh=true;
        offset=0;
        // With isRefresh true, a successful reply replaces items instead of appending to them.
        loadList();
    }

    @Override
    public void onLoadMore() {
        isRefresh=false;
        // Moves to the next page before the request, e.g. offset 0 becomes 10 when pageSize is 10.
        offset += pageSize;
        loadList();
    }

    /**
     * Binds the views, registers the listeners and starts the first load. The first load runs with
     * the default isRefresh true and offset 0, so it fills items as a refresh would and ends with
     * refreshComplete.
     */
    public final void initView() {
        refreshLayout = ((CanRefreshLayout) findViewById(R.id.refresh_layout));
        listView = ((ListView) findViewById(R.id.can_content_view));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setLoadMoreEnabled(true);
        findViewById(R.id.btn_right).setOnClickListener(this);
        ((ImageView)findViewById(R.id.btn_right)).setImageResource(R.drawable.ic_shop_card_btn);
        loadingDialog.show();
        loadList();
    }

    /**
     * Binds each Consumable in items to a row and keeps the inline quantity chooser through the
     * activity's selectedPosition and quantity fields.
     */
    public class LastBuyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            Log.e("TAG","==="+items.size());
            return items==null?0:items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position, so callers have to read items directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Consumable item = items.get(position);
            ViewHolder    holder = null;
            // Inflates and caches the child views only for a new row; recycled rows get their
            // ViewHolder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(LastBuyListActivity.this, R.layout.lv_last_buy_haocai, null);
                holder = new ViewHolder();
                holder.icon = ((FrescoImageView) convertView.findViewById(R.id.iv_icon));
                holder.name = ((TextView)convertView.findViewById(R.id.tv_name));
                holder.price = ((TextView)convertView.findViewById(R.id.tv_price));
                holder.oldPrice = ((TextView)convertView.findViewById(R.id.tv_old_price));
                holder.standard = ((TextView)convertView.findViewById(R.id.tv_standard));
                holder.disIcon=(ImageView)convertView.findViewById(R.id.iv_is_dis);
                holder.bossIcon=(ImageView)convertView.findViewById(R.id.iv_boss);
                holder.showPriceLayout=(LinearLayout)convertView.findViewById(R.id.ll_show_price1);
                holder.addCardButton =(LinearLayout)convertView.findViewById(R.id.add_card_btn);
                holder.infoLayout=(RelativeLayout)convertView.findViewById(R.id.info_layout);
                holder.chooseNumLayout=(RelativeLayout)convertView.findViewById(R.id.choose_num_layout);
                holder.minusButton=(ImageView)convertView.findViewById(R.id.minus);
                holder.addButton=(ImageView)convertView.findViewById(R.id.add);
                holder.numText=(TextView)convertView.findViewById(R.id.num);
                holder.cancelButton=(TextView)convertView.findViewById(R.id.cancel);
                holder.finishButton=(TextView)convertView.findViewById(R.id.finish);
                holder.choose=(TextView)convertView.findViewById(R.id.choose);
                holder.emptyText=(TextView)convertView.findViewById(R.id.empty);
                holder.addIcon=(ImageView)convertView.findViewById(R.id.add_icon);
                holder.addText=(TextView)convertView.findViewById(R.id.add_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set again on every bind, so a recycled row opens the detail screen for its current
            // item and not for the item it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(LastBuyListActivity.this,MaterialDetailActivity.class);
                    intent.putExtra("c_id",item.getCs_id());
                    intent.putExtra("ci_logo",item.getCi_logo());
                    intent.putExtra("frompage","最近购买");
                    startActivity(intent);
                }
            });

            // Only the selected row swaps its info layout for the chooser; the other rows are
            // switched back here because they may be recycled views.
            if(selectedPosition==position){
                holder.chooseNumLayout.setVisibility(View.VISIBLE);
                holder.infoLayout.setVisibility(View.GONE);
            }else{
                holder.chooseNumLayout.setVisibility(View.GONE);
                holder.infoLayout.setVisibility(View.VISIBLE);
            }


            holder.standard.setText(item.getCs_standard());
            // Draws the market price with a strike-through so it reads as the old price beside the
            // current one.
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.oldPrice.setText("￥"+item.getCs_mkprice());
            holder.price.setText("￥"+item.getCs_price());
            holder.name.setText(item.getCs_name());
            holder.icon.setImageURI(item.getCi_logo());
            // A showprice of "1" hides the prices and shows the boss icon; "0" shows the prices
            // with no icon; any other value, null included, shows the prices and the dis icon.
            if ("1".equals(item.getShowprice())) {
                holder.showPriceLayout.setVisibility(View.GONE);
                holder.bossIcon.setVisibility(View.VISIBLE);
                holder.disIcon.setVisibility(View.GONE);
            } else if ("0".equals(item.getShowprice())) {
                holder.showPriceLayout.setVisibility(View.VISIBLE);
                holder.bossIcon.setVisibility(View.GONE);
                holder.disIcon.setVisibility(View.GONE);
            }else {
                holder.showPriceLayout.setVisibility(View.VISIBLE);
                holder.bossIcon.setVisibility(View.GONE);
                holder.disIcon.setVisibility(View.VISIBLE);
            }

            if(item.getIs_available().equals("1")){
                holder.emptyText.setVisibility(View.GONE);
                holder.addCardButton.setEnabled(true);
                holder.addIcon.setImageResource(R.drawable.add_shop_card);
                holder.addText.setTextColor(getResources().getColor(R.color.title_bg));
                // The add button, its icon and its text all select this row; notifyDataSetChanged
                // rebinds every visible row, so the row that was selected before closes its
                // chooser.
                holder.addCardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition=position;
                        notifyDataSetChanged();
                    }
                });
                // Shows the shared counter, so a count of 3 chosen on one row still reads 3 if
                // another row is selected without cancelling first.
                holder.numText.setText(""+quantity);
                holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quantity =1;
                        selectedPosition=-1;
                        notifyDataSetChanged();
                    }
                });
                holder.finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d(quantity +"----num==="+item.getNum());
                        Logger.d("=="+ (quantity >Integer.parseInt(item.getNum())));
                        // getLastNum is parsed as the stock limit that decides whether to send;
                        // the getNum value above is parsed only for the log.
                        int stocks=Integer.parseInt(item.getLastNum());
                        Logger.d("=="+(quantity >stocks));
                        // For example, quantity 5 against a stock of 3 shows the low-stock dialog
                        // and sends no request.
                        if(quantity >stocks){
                            final MessageDialog dialog = new MessageDialog(LastBuyListActivity.this, getString(R.string.low_stocks), null);
                            dialog.show();
                            return;
                        }
                        addToCart(item.getCs_id(),""+ quantity,item.getCs_price(),item.getCs_common(),item.getType());
                    }
                });
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ++ quantity;
                        notifyDataSetChanged();
                    }
                });
                holder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pressing minus at 1 closes the chooser and resets it, so the quantity
                        // never drops below 1.
                        if( quantity >1){
                            -- quantity;
                            notifyDataSetChanged();
                        }else{
                            quantity =1;
                            selectedPosition=-1;
                            notifyDataSetChanged();
                        }
                    }
                });
                holder.addIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition=position;
                        notifyDataSetChanged();
                    }
                });
                holder.addText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition=position;
                        notifyDataSetChanged();
                    }
                });
            }else{
                // Unavailable items show the empty notice and a disabled add button, and their
                // icon and text open the empty-stock dialog in place of the chooser.
                holder.emptyText.setVisibility(View.VISIBLE);
                holder.addCardButton.setEnabled(false);
                holder.addIcon.setImageResource(R.drawable.add_shop_card_p);
                holder.addText.setTextColor(getResources().getColor(R.color.black_invite_no_bind_weibo));
                holder.addIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEmptyDialog();
                    }
                });
                holder.addText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEmptyDialog();
                    }
                });
            }
            // Shows the chosen variant options from cs_common as text, with "无" when there are
            // none.
            holder.choose.setText("选择："+ formatTypes(item.getCs_common()));
            return convertView;
        }
    }

    /**
     * Caches the child views of one row so that getView looks them up only when it inflates a new
     * row.
     */
    public class ViewHolder{
        public FrescoImageView icon;
        public TextView name;
        public TextView price;
        public TextView oldPrice;
        public TextView standard;
        public ImageView disIcon;
        public ImageView bossIcon;
        public LinearLayout showPriceLayout;
        public LinearLayout addCardButton;
        public RelativeLayout infoLayout;
        public RelativeLayout chooseNumLayout;
        public ImageView minusButton;
        public ImageView addButton;
        public TextView numText;
        public TextView cancelButton;
        public TextView finishButton;
        public TextView choose;
        public TextView emptyText;
        public ImageView addIcon;
        public TextView addText;
    }

    /**
     * Posts the item to the cart with quantity and price as strings and type as an int. On code 0
     * it closes the chooser and reloads everything loaded so far; on any other code it shows the
     * message the server sent back.
     */
    public final void addToCart(final String id, final String num, final String price, String common,int type){
        loadingDialog.show();
        JSONObject params=new JSONObject();
        JSONObject reqJson=new JSONObject();
        try {
            params.put("userId", MyApplication.getCurrentUserId());
            params.put("cs_id", id);
            params.put("num", num);
            params.put("price",price);
            params.put("common", common);
            params.put("type", type);

            reqJson.put("AddMyShopRequestv2Record",params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url="https://api.shop.example/app/ws/mhv2/addMyshopv3";
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,url,reqJson,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    loadingDialog.dismiss();
                    Logger.e("ADD2CART",response.toString());
                    if(response.optInt("code")==0){
                        ToastUtil.show(context, "添加成功");
                        quantity =1;
                        selectedPosition=-1;
                        // reloadUpTo appends when isRefresh is false, so this makes it clear items
                        // first and avoids duplicate rows.
                        isRefresh=true;
                        // Covers every page loaded so far, e.g. with offset 20 and pageSize 10 it
                        // reloads items 0 to 30.
                        reloadUpTo(offset+pageSize);
                    }
                    else{
                        JSONObject data=response.optJSONObject("data");
                        // Prefers the "tag" of a "data" object in the reply and falls back to the
                        // top-level "msg".
                        ToastUtil.show(context,data!=null?data.optString("tag"):response.optString("msg"));
                    }
                }
            },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(context, R.string.networkerror);
                loadingDialog.dismiss();
            }
        });
        requestQueue.add(request);
    }

    // Joins the names of the chosen variant options, or "无" when there are none.
    public final String formatTypes(String typeJson){
        // Appends names in the fixed order colour, shape, size, type, each followed by "、". For
        // example, {"colour":{"name":"A"},"size":{"name":"B"}} becomes "A、B".
        StringBuffer buffer=new StringBuffer();
                if(!TextUtils.isEmpty(typeJson)){
                    try {
                        JSONObject jsonObject=new JSONObject(typeJson);
                        if(jsonObject.has("colour")){
                            buffer.append(jsonObject.getJSONObject("colour").getString("name")+"、");
                        }
                        if(jsonObject.has("shape")){
                            buffer.append(jsonObject.getJSONObject("shape").getString("name")+"、");
                        }
                        if(jsonObject.has("size")){
                            buffer.append(jsonObject.getJSONObject("size").getString("name")+"、");
                        }
                        if(jsonObject.has("type")){
                            buffer.append(jsonObject.getJSONObject("type").getString("name")+"、");
                        }
                        if(!TextUtils.isEmpty(buffer.toString())){
                            // Drops the trailing separator. A JSONException thrown after an
                            // earlier append skips this step, so the partial text keeps its final
                            // "、".
                            buffer=buffer.deleteCharAt(buffer.length()-1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

        // Empty or unparsable input that appended nothing gives "无".
        return TextUtils.isEmpty(buffer.toString())?"无":buffer.toString();
    }

    // Reloads the first count items so the already loaded pages stay in the list.
    public final void reloadUpTo(int count){
        // The guard keeps the dialog from being shown a second time when this method is called
        // while it is already showing.
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        JSONObject params = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            params.put("userId", MyApplication.getCurrentUserId());
            // Always starts at index 0 and asks for count items, so one reply covers every page.
            params.put("start", 0);
            params.put("end", count);
            body.put("NearBuyRequestRecord", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://api.shop.example/app/ws/mhv2/nearBuy";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    loadingDialog.dismiss();
                    Logger.e("login", response.toString());
                    if (response.optInt("code") == 0) {
                        Gson gson = new Gson();
                        ArrayList<Consumable> temp = gson.fromJson(response.optString("data", "[]"), new TypeToken<ArrayList<Consumable>>() { }.getType());
                        if (temp!=null&&temp.size() > 0) {
                            // Clears items only when isRefresh is true, which addToCart sets
                            // before calling this method.
                            if(isRefresh){
                                refreshLayout.setLoadMoreEnabled(true);
                                items.clear();
                            }
                            items.addAll(temp);
                            // Compares the reply with pageSize, not with count: with count 30 and
                            // a reply of 25, load-more stays on. offset is not changed, so the
                            // next load-more carries on after the last page loaded.
                            if (temp.size() < pageSize) {
                                refreshLayout.setLoadMoreEnabled(false);
                            }

                            if (adapter==null) {
                                adapter = new LastBuyAdapter();
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        ToastUtil.show(context, R.string.networkerror);
                    }

                    // The dialog was already dismissed at the start of the listener, so this check
                    // only matters if something showed it again in between.
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(context, R.string.networkerror);
                if(loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
        });

        requestQueue.add(request);
    }

    /**
     * Tells the user the item is out of stock; the dialog is built with no listener.
     */
    public final void showEmptyDialog(){
        final MessageDialog dialog = new MessageDialog(this, getString(R.string.haocai_empty_hint), null);
        dialog.show();
    }
}
