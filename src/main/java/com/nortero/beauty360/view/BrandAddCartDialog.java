/*
 * Shows a full-width dialog at the bottom of the screen where the user picks one consumable of a
 * brand, sets a quantity and posts an add-to-cart request. A caller passes the brand, a Volley
 * request queue and an optional listener to showBrand. showBrand stores them, runs bindData to
 * fill and wire the views, then shows the dialog. The grid adapter writes the chosen position into
 * selectedIndex and updates the price and stock labels. onClick reads that index and the quantity
 * field, checks both and calls addToCart. On success the dialog closes, a refreshCart preference
 * flag is set and the listener is notified.
 */
package com.nortero.beauty360.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortero.beauty360.R;
import com.nortero.beauty360.application.MyApplication;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortero.beauty360.value.Brand;
import com.nortero.beauty360.value.Consumable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import app.util.Logger;
import app.util.ToastUtil;

public class BrandAddCartDialog extends Dialog implements View.OnClickListener {

    /**
     * Called only when the server answers with code 0, after the dialog has already been
     * dismissed.
     */
    public interface OnAddedListener{
        void onAdded();
    }


    public Context context;
    public Button sureButton;
    public Button cancelButton;
    public Button addButton;
    public Button minusButton;

    public TextView nameText;
    public TextView priceText;
    public EditText numEdit;
    public TextView lastNumText;

    public GridView typeGrid;

    public LinearLayout typeLayout;

    /**
     * Quantity mirrored into numEdit, starting at 1. Each plus or minus press reads it back from
     * the field first, so a number typed by hand becomes the new starting point.
     */
    public int count=1;
    /**
     * Variants of the current brand, replaced by showBrand with the brand's own list. The grid,
     * the price label and the stock check all index this same list.
     */
    public ArrayList<Consumable> consumables=new ArrayList<Consumable>();

    /**
     * Position of the chosen consumable in consumables. -1 means none is chosen, and the confirm
     * button then shows an error dialog instead of sending.
     */
    public int selectedIndex=-1;

    /**
     * Extra options sent as the common field. While it is empty, an empty string is sent in its
     * place.
     */
    public LinkedHashMap<String,Object> extraParams=new LinkedHashMap<>();

    public OnAddedListener listener=null;

    public Brand brand=null;

    /**
     * Set by showBrand and used by addToCart to enqueue the request, so showBrand must run before
     * any confirm press.
     */
    public RequestQueue requestQueue;


    /**
     * Inflates the layout once and keeps its views. It then styles the window as a full-width
     * sheet at the bottom with a transparent background, an animation and dismissal on an outside
     * tap. The keyboard starts hidden and resizes the window when it opens. The stock label stays
     * hidden until a variant is picked.
     */
    public BrandAddCartDialog(Context context){
        super(context, R.style.AddCartDialog);

        this.context=context;

        View root=View.inflate(context,R.layout.popwindow_brand_add2cart,null);
        nameText=(TextView)root.findViewById(R.id.tv_name);
        priceText=(TextView)root.findViewById(R.id.tv_price);
        numEdit=(EditText)root.findViewById(R.id.et_num);
        lastNumText=(TextView)root.findViewById(R.id.last_num);
        lastNumText.setVisibility(View.GONE);
        addButton=(Button)root.findViewById(R.id.btn_add);
        minusButton=(Button)root.findViewById(R.id.btn_jian);
        typeGrid=(GridView)root.findViewById(R.id.gv_type);
        typeLayout=(LinearLayout)root.findViewById(R.id.ll_type);

        sureButton=(Button)root.findViewById(R.id.btn_sure);
        cancelButton=(Button)root.findViewById(R.id.btn_cancle1);

        typeGrid.setFocusable(true);

        setContentView(root);

        Window dialogWindow=getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        getWindow().getAttributes().windowAnimations=R.style.dialogAnim1;
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        lp.gravity=Gravity.BOTTOM;
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Builds a body with the current user id, the consumable id, the quantity and price as strings
     * and type 0, wraps it under AddMyShopRequestv2Record and posts it. A JSONException while
     * building is only printed, and the request is still sent with whatever was put. If code is
     * not 0, the toast shows data.tag when a data object exists, otherwise msg.
     */
    public final void addToCart(String cs_id,String num,String price){
        JSONObject params=new JSONObject();
        JSONObject json=new JSONObject();

        try {
            params.put("userId",MyApplication.getCurrentUserId());
            params.put("cs_id",cs_id);
            params.put("num",num);
            params.put("price",price);
            params.put("type",0);
            params.put("common",extraParams.isEmpty()?"":extraParams);

            json.put("AddMyShopRequestv2Record",params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,
                "https://www.cart-service.example/ws/v2/addMyshopv3",
                json,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.e("ADD2CART",response.toString());

                        if(response.optInt("code")==0){
                            ToastUtil.show(context,"添加成功");
                            dismiss();

                            // commit writes synchronously, so a cart screen that checks
                            // refreshCart afterwards sees the flag set.
                            MyApplication.getmSharedPreference().edit().putBoolean("refreshCart",true).commit();

                            if(listener!=null)
                                listener.onAdded();

                        }else{
                            JSONObject data=response.optJSONObject("data");
                            ToastUtil.show(context,
                                    data!=null?data.optString("tag"):response.optString("msg"));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error shows the same generic network toast, and the dialog
                        // stays open so the user can retry.
                        ToastUtil.show(context, R.string.networkerror);
                    }
                }
        );

        requestQueue.add(request);
    }


    /**
     * Fills the views from brand and consumables and attaches the button listeners. The variant
     * grid is shown only when there is at least one consumable. With none, selectedIndex stays -1
     * and confirm always stops at the selection check. brand must be set beforehand.
     */
    public void bindData(){
        updateCountText();

        if(consumables.size()>0) {
            typeLayout.setVisibility(View.VISIBLE);
            typeGrid.setAdapter(new ConsumableAdapter(context, consumables, 0));
        }

        // Only the text before the first # is shown: a name like Foo#123 shows Foo, and a name
        // without # is shown whole.
        nameText.setText(brand.getName().split("#")[0]);

        // Placeholder text. A grid click replaces it with the chosen variant's num and makes the
        // label visible.
        lastNumText.setText("剩余：0");

        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrandAddCartDialog.this.dismiss();
            }
        });
        sureButton.setOnClickListener(this);
    }


    /**
     * Writes count into numEdit. The button logic always reads the field back rather than trusting
     * count.
     */
    public final void updateCountText() {

        numEdit.setText(""+count);

    }

    /**
     * Stores the brand, queue and listener before bindData, which depends on them, then shows the
     * dialog.
     */
    public void showBrand(View v,Brand brand, RequestQueue requestQueue, OnAddedListener listener){

        this.consumables=brand.getBrandConsumableList();
        this.brand=brand;
        this.requestQueue=requestQueue;
        this.listener=listener;
        bindData();

        show();
    }

    /**
     * Each branch starts from the trimmed text of numEdit, so edits typed into the field are
     * respected.
     */
    @Override
    public void onClick(View v) {
        String numStr=numEdit.getText().toString().trim();
        switch (v.getId()){
            case R.id.btn_add:
                // An empty field counts as 0, so plus gives 1. With 4 in the field, plus shows 5.
                if(TextUtils.isEmpty(numStr))
                    count=0;
                else
                    count=Integer.parseInt(numStr);
                count++;
                updateCountText();
                break;
            case R.id.btn_jian:
                // An empty field counts as 1, so minus then closes the dialog.
                if(TextUtils.isEmpty(numStr))
                    count=1;
                else
                    count=Integer.parseInt(numStr);
                // Minus never goes below 1: at 1 it dismisses the dialog, while from 3 it shows 2.
                if(count==1)
                    dismiss();
                else{
                    count--;
                    updateCountText();
                }
                break;
            case R.id.btn_sure:
                // The checks run in order: a variant is chosen, the quantity is non-empty, the
                // quantity is at least 1, and the quantity is not above the variant's num. The
                // first check that fails stops the send.
                if(selectedIndex==-1){
                    new MessageDialog(context, context.getString(R.string.choose_product_error), null).show();
                    return;
                }
                if(TextUtils.isEmpty(numStr)){
                    ToastUtil.show(context,"请输入购买数量");
                    return;
                }

                if(Integer.parseInt(numStr)<1){
                    ToastUtil.show(context,"购买的数量必须大于0");
                    return;
                }

                // Stock is compared as integers: with a num of "5", entering 6 opens the low-stock
                // dialog, while 5 is sent.
                if(Integer.parseInt(numStr)>Integer.parseInt(consumables.get(selectedIndex).getNum())){
                    new MessageDialog(context,context.getString(R.string.low_stocks),null).show();
                    return;
                }

                //加入购物车
                addToCart(consumables.get(selectedIndex).getCs_id(),numStr,
                        consumables.get(selectedIndex).getCs_price());
                break;
        }
    }


    /**
     * Lays out one button per consumable. The selection lives in the outer selectedIndex, so a
     * click here also drives the confirm checks.
     */
    public class ConsumableAdapter extends BaseAdapter{

        public Context context;
        public ArrayList<Consumable> consumables;

        public ConsumableAdapter(Context context,ArrayList<Consumable> consumables,int selectedIndex){
            this.context=context;
            this.consumables=consumables;
        }

        @Override
        public int getCount() {
            return consumables.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder2 holder;

            // A recycled row keeps its cached TextView in the tag. A new row is inflated and its
            // TextView is cached there.
            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.lv_cart_gv_item,null);
                holder=new ViewHolder2();

                holder.nameText=(TextView)convertView.findViewById(R.id.btn_cart_gv);
                convertView.setTag(holder);
            }else
                holder=(ViewHolder2)convertView.getTag();

            holder.nameText.setText(consumables.get(position).getCs_name());


            // The highlight is recomputed on every bind, so recycled rows never carry over an old
            // selection.
            holder.nameText.setSelected(selectedIndex==position);
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("type");
                    selectedIndex=position;
                    // show the chosen item's price and remaining stock
                    priceText.setText("￥"+consumables.get(position).getCs_price());
                    lastNumText.setVisibility(View.VISIBLE);
                    lastNumText.setText("剩余："+consumables.get(position).getNum());
                    // Redraws every row so the previously chosen button loses its highlight.
                    ConsumableAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public class ViewHolder2{
            public TextView nameText;
        }
    }
}
