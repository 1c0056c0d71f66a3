/*
 * Holds one order: its id, number, total, creation time, status text and int state, delivery
 * method, receiver name, phone and address, tracking number and URL, and payment time. It also
 * carries single-item fields (name, ci_logo, cs_common, num, isEvaluate, cs_id) next to pdlist, a
 * list of OrderItem entries. Accessors only store and return values. o_stauts and state are
 * independent, and nothing keeps them or the item fields consistent with pdlist.
 */
package com.nortero.beauty360.value;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {
    /**
     * The fixed serialVersionUID keeps previously serialized orders readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -533177018720730493L;

    /**
     * All String fields start as null. Totals, prices and counts are kept as text and are not
     * parsed here.
     */
    private String o_id;
    private String o_total;
    private String o_createtime;
    private String o_stauts;
    private String o_no;
    private String express;// 配送方式
    private String price;// 总价格
    private String reap_user_name; // 收件人
    private String reap_user_mobile; // 收件人电话
    private String reap_address; // 收件地址
    private String tracking_no; // 物流号
    /**
     * Defaults to 0 when never set and is unrelated to o_stauts in this class.
     */
    private int state;
    private String pay_time;
    private String trackingUrl; // 物流跟踪链接
    private String name; // 商品名称
    private String ci_logo; // 商品logo
    /**
     * getCs_common here returns the raw stored text, unlike OrderItem.getCs_common, which
     * reformats its value.
     */
    private String cs_common; // 扩展属性描述
    private String num; // 商品数量
    private String isEvaluate; // 是否已评论
    private String cs_id;// 课程id
    /**
     * Null until setPdlist is called, so callers must check it before iterating.
     */
    private ArrayList<OrderItem> pdlist;

    public String getCi_logo() {
        return ci_logo;
    }

    public String getCs_common() {
        return cs_common;
    }

    public String getCs_id() {
        return cs_id;
    }

    public String getExpress() {
        return express;
    }

    public String getIsEvaluate() {
        return isEvaluate;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getO_createtime() {
        return o_createtime;
    }

    public String getO_id() {
        return o_id;
    }

    public String getO_no() {
        return o_no;
    }

    public String getO_stauts() {
        return o_stauts;
    }

    public String getO_total() {
        return o_total;
    }

    public String getPay_time() {
        return pay_time;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this order.
     */
    public ArrayList<OrderItem> getPdlist() {
        return pdlist;
    }

    public String getPrice() {
        return price;
    }

    public String getReap_address() {
        return reap_address;
    }

    public String getReap_user_mobile() {
        return reap_user_mobile;
    }

    public String getReap_user_name() {
        return reap_user_name;
    }

    public int getState() {
        return state;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getTracking_no() {
        return tracking_no;
    }

    public void setCi_logo(String ci_logo) {
        this.ci_logo = ci_logo;
    }

    public void setCs_common(String cs_common) {
        this.cs_common = cs_common;
    }

    public void setCs_id(String cs_id) {
        this.cs_id = cs_id;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public void setIsEvaluate(String isEvaluate) {
        this.isEvaluate = isEvaluate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setO_createtime(String o_createtime) {
        this.o_createtime = o_createtime;
    }

    public void setO_id(String o_id) {
        this.o_id = o_id;
    }

    public void setO_no(String o_no) {
        this.o_no = o_no;
    }

    public void setO_stauts(String o_stauts) {
        this.o_stauts = o_stauts;
    }

    public void setO_total(String o_total) {
        this.o_total = o_total;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public void setPdlist(ArrayList<OrderItem> pdlist) {
        this.pdlist = pdlist;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setReap_address(String reap_address) {
        this.reap_address = reap_address;
    }

    public void setReap_user_mobile(String reap_user_mobile) {
        this.reap_user_mobile = reap_user_mobile;
    }

    public void setReap_user_name(String reap_user_name) {
        this.reap_user_name = reap_user_name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setTracking_no(String tracking_no) {
        this.tracking_no = tracking_no;
    }

    @Override
    public String toString() {
        // Includes only the id, number, total, status, creation time and pdlist. The list part is
        // produced by ArrayList.toString, which calls OrderItem.toString for each entry, and an
        // unset list prints as "null".
        return "Order [o_createtime=" + o_createtime + ", o_id=" + o_id + ", o_total=" + o_total + ", o_stauts="
                + o_stauts + ", o_no=" + o_no + ", pdlist=" + pdlist + "]";
    }
}
