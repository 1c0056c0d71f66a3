/*
 * Shows a bottom sheet for adding a consumable item to the cart, or a mentor repackaged as one,
 * with optional type, color, size and shape choices. showHaoCai or showMentor sets haoCai, the
 * request queue and the listener. bindData then fills the labels, shows each option grid only when
 * its list is non-empty and attaches the click handlers. Four grid adapters write into
 * selectedType, selectedColor, selectedSize and selectedShape. onClick checks the quantity and
 * stock, then addToCart requires a choice for every non-empty option list, stores the choices in
 * extraParams and posts the request. Success dismisses the dialog, flags the cart for refresh and
 * calls the listener.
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
import com.nortero.beauty360.value.HaoCaiDetail;
import com.nortero.beauty360.value.MentorsInfo;
import com.nortero.beauty360.value.Type;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import app.util.CartParamUtil;
import app.util.Logger;
import app.util.ToastUtil;

/**
 * 添加到购物车
 *
 * 每一项型号 颜色。。
 */
public class HaoCaiAddCartDialog extends Dialog implements View.OnClickListener {

    /**
     * Quantity field. Every button reads it back as text instead of relying on count.
     */
    public EditText numEdit=null;
    /**
     * Last quantity written to numEdit. It starts at 1 and is overwritten from the field before
     * each plus or minus step.
     */
    public int count=1;

    //未选中：-1
    public int selectedType=-1;
    /**
     * Indexes into haoCai's colors, sizes and shapes lists. Each is written only by its own grid
     * adapter and is checked in addToCart when its list is non-empty.
     */
    public int selectedColor=-1;
    public int selectedSize=-1;
    public int selectedShape=-1;

    /**
     * 当前显示的辅材或项目
     */
    public HaoCaiDetail haoCai=null;

    /**
     * Called only after the server returns code 0 and the dialog has been dismissed.
     */
    public interface OnAddedListener{
        void onAdded();
    }


    public final Context context;
    public final Button sureButton;
    public final Button cancelButton;
    public Button addButton;
    public Button minusButton;

    public RequestQueue requestQueue;
    public TextView nameText;
    public TextView priceText;
    public TextView lastNumText;
    public GridView typeGrid;
    public GridView colorGrid;
    public GridView sizeGrid;
    public GridView shapeGrid;

    public LinearLayout typeLayout;
    public LinearLayout colorLayout;
    public LinearLayout sizeLayout;
    public LinearLayout shapeLayout;

    /**
     * Chosen options, keyed type, colour, shape and size. Each value is the map
     * CartParamUtil.buildParam builds from the option's id, name and code. The whole map becomes
     * the common field of the request.
     */
    public LinkedHashMap<String,Object> extraParams=new LinkedHashMap<>();

    public OnAddedListener listener=null;

    /**
     * Made visible only by showMentor, and nothing in this class hides it again.
     */
    public TextView dayText;

    /**
     * Requests a window without a title bar before setContentView, because Android accepts window
     * features only before content is set. The window is then styled as a full-width sheet at the
     * bottom with a transparent background, an animation and dismissal on an outside tap. The
     * keyboard starts hidden and resizes the window when it appears.
     */
    public HaoCaiAddCartDialog(Context context){
        super(context,R.style.AddCartDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context=context;

        View root=View.inflate(context,R.layout.popwindow_add2cart,null);
        nameText=(TextView)root.findViewById(R.id.tv_name);
        priceText=(TextView)root.findViewById(R.id.tv_price);
        numEdit=(EditText)root.findViewById(R.id.et_num);
        lastNumText=(TextView)root.findViewById(R.id.last_num);
        addButton=(Button)root.findViewById(R.id.btn_add);
        minusButton=(Button)root.findViewById(R.id.btn_jian);
        typeGrid=(GridView)root.findViewById(R.id.gv_type);
        colorGrid=(GridView)root.findViewById(R.id.gv_color);
        sizeGrid=(GridView)root.findViewById(R.id.gv_size);
        shapeGrid=(GridView)root.findViewById(R.id.gv_shape);

        typeLayout=(LinearLayout)root.findViewById(R.id.ll_type);
        colorLayout=(LinearLayout)root.findViewById(R.id.ll_color);
        sizeLayout=(LinearLayout)root.findViewById(R.id.ll_size);
        shapeLayout=(LinearLayout)root.findViewById(R.id.ll_shape);

        sureButton=(Button)root.findViewById(R.id.btn_sure);
        dayText=(TextView)root.findViewById(R.id.day);
        cancelButton=(Button)root.findViewById(R.id.btn_cancle1);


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
     * Checks the option choices before building anything. For type, color, shape and size, in that
     * order, a non-empty list with nothing chosen shows a toast and returns without sending. Only
     * the first missing choice is reported: if type and color are both unchosen, only the type
     * toast appears. The body then carries the user id, id, quantity, price, the item's own type
     * (1 for mentors) and common.
     */
    public final void addToCart(String cs_id,String num,String price){

        if(haoCai.getTypes().size()>0){
            if(selectedType==-1){
                ToastUtil.show(context,"请选择类型");
                return;
            }
            // selectedType was set by a grid bound to this same list, so it stays within the
            // list's range.
            LinkedHashMap<String, Object> typeMap = CartParamUtil.buildParam(haoCai.getTypes().get(selectedType).getId(), haoCai.getTypes().get(selectedType).getName(), haoCai.getTypes().get(selectedType).getCode());
            extraParams.put("type",typeMap);
        }

        if(haoCai.getColors().size()>0){
            if(selectedColor==-1){
                ToastUtil.show(context,"请选择颜色");
                return;
            }
            LinkedHashMap<String, Object> colorMap = CartParamUtil.buildParam(haoCai.getColors().get(selectedColor).getId(), haoCai.getColors().get(selectedColor).getName(), haoCai.getColors().get(selectedColor).getCode());
            extraParams.put("colour",colorMap);
        }

        if(haoCai.getShapes().size()>0){
            if(selectedShape==-1){
                ToastUtil.show(context,"请选择形状");
                return;
            }
            LinkedHashMap<String, Object> shapeMap = CartParamUtil.buildParam(haoCai.getShapes().get(selectedShape).getId(), haoCai.getShapes().get(selectedShape).getName(), haoCai.getShapes().get(selectedShape).getCode());
            extraParams.put("shape",shapeMap);
        }

        if(haoCai.getSizes().size()>0){
            if(selectedSize==-1){
                ToastUtil.show(context,"请选择尺码");
                return;
            }
            LinkedHashMap<String, Object> sizeMap = CartParamUtil.buildParam(haoCai.getSizes().get(selectedSize).getId(),
                    haoCai.getSizes().get(selectedSize).getName(),
                    haoCai.getSizes().get(selectedSize).getCode());
            extraParams.put("size",sizeMap);
        }

        // Built only after every option check has passed, so no request goes out with a missing
        // choice.
        JSONObject params=new JSONObject();
        JSONObject json=new JSONObject();

        try {
            params.put("userId",MyApplication.getCurrentUserId());
            params.put("cs_id",cs_id);
            params.put("num",num);
            params.put("price", price);
            params.put("type", haoCai.getType());
            // An empty map is sent as an empty string. Otherwise the map is wrapped in a
            // JSONObject, which turns each nested option map into a nested JSON object.
            params.put("common",extraParams.isEmpty()?"":new JSONObject(extraParams));

            json.put("AddMyShopRequestv2Record",params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts the body. On code 0 the dialog closes, the cart is flagged and the listener runs.
        // Any other code shows data.tag when a data object is present, otherwise msg.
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

                            // commit writes synchronously, so a cart screen that reads refreshCart
                            // next finds it set.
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
                        // Every Volley error gives the same network toast, and the dialog stays
                        // open so the user can retry.
                        ToastUtil.show(context,R.string.networkerror);
                    }
                }
        );

        requestQueue.add(request);
    }

    /**
     * Requires haoCai to be set. The stock line is hidden when num is empty. Each option grid gets
     * its adapter and becomes visible only when its list has entries. Name and price come straight
     * from haoCai, with the price prefixed by the yuan sign.
     */
    public void bindData(){
        updateCountText();

        if(TextUtils.isEmpty(haoCai.getNum()))
            lastNumText.setVisibility(View.GONE);
        else{
            lastNumText.setVisibility(View.VISIBLE);
            // Every # in the haocai_last_num template is replaced with num, so a num of 12 puts 12
            // where each # stood.
            lastNumText.setText(context
                    .getString(R.string.haocai_last_num)
                    .replace("#",haoCai.getNum()));
        }

        if(haoCai.getTypes().size()>0) {
            typeLayout.setVisibility(View.VISIBLE);
            typeGrid.setAdapter(new TypeAdapter(context,haoCai.getTypes(),0));
        }

        if(haoCai.getColors().size()>0) {
            colorLayout.setVisibility(View.VISIBLE);
            colorGrid.setAdapter(new ColorAdapter(context,haoCai.getColors(),0));
        }

        if(haoCai.getSizes().size()>0){
            sizeLayout.setVisibility(View.VISIBLE);
            sizeGrid.setAdapter(new SizeAdapter(context,haoCai.getSizes(),0));
        }

        if(haoCai.getShapes().size()>0) {
            shapeLayout.setVisibility(View.VISIBLE);
            shapeGrid.setAdapter(new ShapeAdapter(context,haoCai.getShapes(),0));
        }

        nameText.setText(haoCai.getCs_name());
        priceText.setText("￥" + haoCai.getCs_price());

        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HaoCaiAddCartDialog.this.dismiss();
            }
        });
        sureButton.setOnClickListener(this);
    }


    /**
     * Writes count and moves the cursor to the end of the text, so further typing appends to the
     * number.
     */
    public final void updateCountText() {

        numEdit.setText(String.valueOf(count));
        numEdit.setSelection(numEdit.length());
    }


    /**
     * Stores the item, queue and listener before bindData, which reads them, then shows the
     * dialog.
     */
    public void showHaoCai(View v, HaoCaiDetail basic, RequestQueue requestQueue,
                           OnAddedListener listener){
        haoCai=basic;
        this.requestQueue=requestQueue;
        this.listener=listener;
        bindData();

        show();
    }

    /**
     * Wraps a mentor in a new HaoCaiDetail holding its name, price, id as a string and type 1. It
     * then shows the day label and goes through the normal showHaoCai path. Type 1 makes onClick
     * skip the stock comparison.
     */
    public void showMentor(View v, MentorsInfo mentor, RequestQueue requestQueue,
                           OnAddedListener listener){
        haoCai=new HaoCaiDetail();
        haoCai.setCs_name(mentor.getName());
        haoCai.setCs_price(mentor.getPrice());
        // type 1: mentor item
        haoCai.setType(1);
        haoCai.setCs_id(mentor.getId()+"");

        dayText.setVisibility(View.VISIBLE);

        showHaoCai(v, haoCai, requestQueue, listener);
    }

    /**
     * Each branch starts from the trimmed text of numEdit. Option choices are not checked here;
     * addToCart checks them.
     */
    @Override
    public void onClick(View v) {
        String numStr=numEdit.getText().toString().trim();
        switch (v.getId()){
            case R.id.btn_add:
                // An empty field counts as 0, so plus gives 1. With 7 in the field, plus shows 8.
                if(TextUtils.isEmpty(numStr))
                    count=0;
                else
                    count=Integer.parseInt(numStr);
                count++;
                updateCountText();
                break;
            case R.id.btn_jian:
                // An empty field counts as 1, so minus closes the dialog.
                if(TextUtils.isEmpty(numStr))
                    count=1;
                else
                    count=Integer.parseInt(numStr);
                // Minus never shows 0: at 1 it dismisses the dialog, while from 2 it shows 1.
                if(count==1)
                    dismiss();
                else{
                    count--;
                    updateCountText();
                }
                break;
            case R.id.btn_sure:
                // Empty and below-1 quantities are rejected with a toast before the stock check
                // runs.
                if(TextUtils.isEmpty(numStr)){
                    ToastUtil.show(context,"请输入购买数量");
                    return;
                }
                if(Integer.parseInt(numStr)<1){
                    ToastUtil.show(context,"购买的数量必须大于0");
                    return;
                }

                // only type 0 items with a stock number are checked against stock
                if(haoCai.getType()==0 && !TextUtils.isEmpty(haoCai.getNum())) {
                    // Compared as integers: with a num of "3", entering 4 opens the low-stock
                    // dialog and 3 goes on to addToCart.
                    if (Integer.parseInt(numStr) > Integer.parseInt(haoCai.getNum())) {
                        new MessageDialog(context, context.getString(R.string.low_stocks), null).show();
                        return;
                    }
                }

                //加入购物车
                addToCart(haoCai.getCs_id(),numStr,haoCai.getCs_price());
                break;
        }
    }


    /**
     * Option grid for types. It shows one button per item, highlights the one matching
     * selectedType and, on click, stores the position and redraws the grid. The color, size and
     * shape adapters below follow the same pattern, each with its own field.
     */
    public class TypeAdapter extends BaseAdapter{

        public Context context;
        public ArrayList<Type> items;

        public TypeAdapter(Context context,ArrayList<Type> items,int selectedIndex){
            this.context=context;
            this.items=items;
        }

        @Override
        public int getCount() {
            return items.size();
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

            // A recycled row reuses the TextView cached in its tag. A new row is inflated and its
            // TextView is cached there.
            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.lv_cart_gv_item,null);
                holder=new ViewHolder2();

                holder.nameText=(TextView)convertView.findViewById(R.id.btn_cart_gv);
                convertView.setTag(holder);
            }else
                holder=(ViewHolder2)convertView.getTag();

            holder.nameText.setText(items.get(position).getName());

            // The highlight is recomputed on every bind, so recycled rows reflect only the current
            // choice.
            holder.nameText.setSelected(selectedType==position);

            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("type");
                    selectedType=position;
                    // Only this grid is redrawn. The other option grids and the price label stay
                    // as they are.
                    TypeAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public class ViewHolder2{
            public TextView nameText;
        }
    }

    /**
     * Same pattern as TypeAdapter for colors, reading and writing selectedColor.
     */
    public class ColorAdapter extends BaseAdapter{

        public Context context;
        public ArrayList<Type> items;

        public ColorAdapter(Context context,ArrayList<Type> items,int selectedIndex){
            this.context=context;
            this.items=items;
        }

        @Override
        public int getCount() {
            return items.size();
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

            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.lv_cart_gv_item,null);
                holder=new ViewHolder2();

                holder.nameText=(TextView)convertView.findViewById(R.id.btn_cart_gv);
                convertView.setTag(holder);
            }else
                holder=(ViewHolder2)convertView.getTag();

            holder.nameText.setText(items.get(position).getName());

            // Highlighted when this position is the stored color choice.
            holder.nameText.setSelected(selectedColor==position);
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("color");
                    selectedColor=position;
                    // Redraws so the previously chosen color loses its highlight.
                    ColorAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public class ViewHolder2{
            public TextView nameText;
        }
    }

    /**
     * Same pattern as TypeAdapter for sizes, reading and writing selectedSize.
     */
    public class SizeAdapter extends BaseAdapter{

        public Context context;
        public ArrayList<Type> items;

        public SizeAdapter(Context context,ArrayList<Type> items,int selectedIndex){
            this.context=context;
            this.items=items;
        }

        @Override
        public int getCount() {
            return items.size();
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

            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.lv_cart_gv_item,null);
                holder=new ViewHolder2();

                holder.nameText=(TextView)convertView.findViewById(R.id.btn_cart_gv);
                convertView.setTag(holder);
            }else
                holder=(ViewHolder2)convertView.getTag();

            holder.nameText.setText(items.get(position).getName());

            // Highlighted when this position is the stored size choice.
            holder.nameText.setSelected(selectedSize==position);
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("size");
                    selectedSize=position;
                    // Redraws so exactly one size shows as selected.
                    SizeAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public class ViewHolder2{
            public TextView nameText;
        }
    }

    /**
     * Same pattern as TypeAdapter for shapes, reading and writing selectedShape.
     */
    public class ShapeAdapter extends BaseAdapter{

        public Context context;
        public ArrayList<Type> items;

        public ShapeAdapter(Context context,ArrayList<Type> items,int selectedIndex){
            this.context=context;
            this.items=items;
        }

        @Override
        public int getCount() {
            return items.size();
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

            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.lv_cart_gv_item,null);
                holder=new ViewHolder2();

                holder.nameText=(TextView)convertView.findViewById(R.id.btn_cart_gv);
                convertView.setTag(holder);
            }else
                holder=(ViewHolder2)convertView.getTag();

            holder.nameText.setText(items.get(position).getName());

            // Highlighted when this position is the stored shape choice.
            holder.nameText.setSelected(selectedShape==position);
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This position is what addToCart looks up in haoCai's shapes list when it
                    // builds the shape entry.
                    selectedShape=position;
                    // Redraws so only the newly chosen shape stays highlighted.
                    ShapeAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public class ViewHolder2{
            public TextView nameText;
        }
    }

}
