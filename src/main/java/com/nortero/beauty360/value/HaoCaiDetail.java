/*
 * Holds the detail record for one item: its identity and name, several price strings, stock and
 * sale flags, rating and comment counts, five image slots, option lists, and lists of media,
 * similar items and mentors. It is a passive bean with a getter and setter for each field and no
 * logic, so nothing here validates, parses or links one field to another. Because it implements
 * Serializable, a whole instance can be written out, but that also requires every element held in
 * its lists to be serializable.
 */
package com.nortero.beauty360.value;

import java.io.Serializable;
import java.util.ArrayList;

public class HaoCaiDetail implements Serializable {
    /**
     * The fixed serialVersionUID lets data serialized by an earlier build still be read after
     * recompiling. Changing it makes reading old serialized instances throw InvalidClassException.
     */
    private static final long serialVersionUID = -349177094733274664L;

    /**
     * This and the other String fields start as null and stay null until their setter runs.
     * Prices, stock, ratings and yes/no flags are all stored as text exactly as given, so callers
     * must parse them and handle null or non-numeric values themselves.
     */
    private String cs_id;
    private String cs_name;
    private String showprice;// 商品对外显示价格
    private String cs_standard;// 规格
    private String cs_mkprice;// 参考价格
    private String cs_sphone;// 货源电话
    private String cs_favorable;// 优惠政策
    private String cs_shipaddress;// 发货地点
    private String cs_parcelpost;// 是否包邮
    private String cs_detail;// 商品详细描述,备注(备用字段)
    private String cs_saleprice;// 商品促销价
    private String cs_feature;// 商品特点
    private String cs_price;// 商品价格
    private String is_available;// 是否可售
    private String num;// 库存
    private String iscollect;// 是否收藏
    /**
     * Defaults to 0 when never set. setType accepts any int and does not check it against the two
     * values named in the comment.
     */
    private int type = 0; // 0为静态 1为动态
    /**
     * The four option lists start as empty lists rather than null, so a caller can iterate them or
     * call size() on a fresh instance. Passing null to their setters removes that guarantee.
     */
    private ArrayList<Type> types = new ArrayList<Type>(); // 多种类型
    private ArrayList<Type> colors = new ArrayList<Type>();// 颜色选择
    private ArrayList<Type> sizes = new ArrayList<Type>();// 尺寸选择
    private ArrayList<Type> shapes = new ArrayList<Type>();// 块形选择
    private String avg; // 评价星级
    private String ecount;// 评论数
    private String ci_detail; // 新增商品描述
    /**
     * Five separate image slots rather than a list; an image that was not set is simply null.
     */
    private String ci_image1; // 图
    private String ci_image2;
    private String ci_image3;
    private String ci_image4;
    private String ci_image5;
    /**
     * Defaults to 0 and, unlike num and ecount, is an int, so it needs no parsing.
     */
    private int sold; // 已售数量
    // 视频列表（视频封面，视频文件）
    private ArrayList<Intro> videoList = new ArrayList<Intro>();
    // 相似产品列表
    private ArrayList<Consumable> similarList = new ArrayList<Consumable>();
    // 作品示例图片列表
    private ArrayList<Intro> exampleList = new ArrayList<Intro>();
    // 产品特点图片列表
    private ArrayList<Intro> productSpecialsList = new ArrayList<Intro>();
    // 技巧视频图片列表
    private ArrayList<Intro> skillPracticeList = new ArrayList<Intro>();
    // 流程说明图片列表
    private ArrayList<Intro> notesList = new ArrayList<Intro>();
    // 讲师列表
    private ArrayList<MentorsInfo> mentorsList = new ArrayList<MentorsInfo>();

    public String getAvg() {
        return avg;
    }

    public String getCi_detail() {
        return ci_detail;
    }

    public String getCi_image1() {
        return ci_image1;
    }

    public String getCi_image2() {
        return ci_image2;
    }

    public String getCi_image3() {
        return ci_image3;
    }

    public String getCi_image4() {
        return ci_image4;
    }

    public String getCi_image5() {
        return ci_image5;
    }

    /**
     * Returns the stored list itself, not a copy. Adding to it or clearing it changes this object
     * for every holder of the same reference.
     */
    public ArrayList<Type> getColors() {
        return colors;
    }

    public String getCs_detail() {
        return cs_detail;
    }

    public String getCs_favorable() {
        return cs_favorable;
    }

    public String getCs_feature() {
        return cs_feature;
    }

    public String getCs_id() {
        return cs_id;
    }

    public String getCs_mkprice() {
        return cs_mkprice;
    }

    public String getCs_name() {
        return cs_name;
    }

    public String getCs_parcelpost() {
        return cs_parcelpost;
    }

    public String getCs_price() {
        return cs_price;
    }

    public String getCs_saleprice() {
        return cs_saleprice;
    }

    public String getCs_shipaddress() {
        return cs_shipaddress;
    }

    public String getCs_sphone() {
        return cs_sphone;
    }

    public String getCs_standard() {
        return cs_standard;
    }

    public String getEcount() {
        return ecount;
    }

    public ArrayList<Intro> getExampleList() {
        return exampleList;
    }

    public String getIs_available() {
        return is_available;
    }

    public String getIscollect() {
        return iscollect;
    }

    public ArrayList<MentorsInfo> getMentorsList() {
        return mentorsList;
    }

    public ArrayList<Intro> getNotesList() {
        return notesList;
    }

    public String getNum() {
        return num;
    }

    public ArrayList<Intro> getProductSpecialsList() {
        return productSpecialsList;
    }

    public ArrayList<Type> getShapes() {
        return shapes;
    }

    public String getShowprice() {
        return showprice;
    }

    public ArrayList<Consumable> getSimilarList() {
        return similarList;
    }

    public ArrayList<Type> getSizes() {
        return sizes;
    }

    public ArrayList<Intro> getSkillPracticeList() {
        return skillPracticeList;
    }

    public int getSold() {
        return sold;
    }

    /**
     * Returns 0 unless setType was called, matching the field initializer.
     */
    public int getType() {
        return type;
    }

    public ArrayList<Type> getTypes() {
        return types;
    }

    public ArrayList<Intro> getVideoList() {
        return videoList;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public void setCi_detail(String ci_detail) {
        this.ci_detail = ci_detail;
    }

    public void setCi_image1(String ci_image1) {
        this.ci_image1 = ci_image1;
    }

    public void setCi_image2(String ci_image2) {
        this.ci_image2 = ci_image2;
    }

    public void setCi_image3(String ci_image3) {
        this.ci_image3 = ci_image3;
    }

    public void setCi_image4(String ci_image4) {
        this.ci_image4 = ci_image4;
    }

    public void setCi_image5(String ci_image5) {
        this.ci_image5 = ci_image5;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to that list show
     * up here. Passing null makes getColors return null.
     */
    public void setColors(ArrayList<Type> colors) {
        this.colors = colors;
    }

    public void setCs_detail(String cs_detail) {
        this.cs_detail = cs_detail;
    }

    public void setCs_favorable(String cs_favorable) {
        this.cs_favorable = cs_favorable;
    }

    public void setCs_feature(String cs_feature) {
        this.cs_feature = cs_feature;
    }

    public void setCs_id(String cs_id) {
        this.cs_id = cs_id;
    }

    public void setCs_mkprice(String cs_mkprice) {
        this.cs_mkprice = cs_mkprice;
    }

    public void setCs_name(String cs_name) {
        this.cs_name = cs_name;
    }

    public void setCs_parcelpost(String cs_parcelpost) {
        this.cs_parcelpost = cs_parcelpost;
    }

    public void setCs_price(String cs_price) {
        this.cs_price = cs_price;
    }

    public void setCs_saleprice(String cs_saleprice) {
        this.cs_saleprice = cs_saleprice;
    }

    public void setCs_shipaddress(String cs_shipaddress) {
        this.cs_shipaddress = cs_shipaddress;
    }

    public void setCs_sphone(String cs_sphone) {
        this.cs_sphone = cs_sphone;
    }

    public void setCs_standard(String cs_standard) {
        this.cs_standard = cs_standard;
    }

    public void setEcount(String ecount) {
        this.ecount = ecount;
    }

    /**
     * Like the other list setters, this replaces the initial empty list with the given reference
     * as is, with no copy and no null check.
     */
    public void setExampleList(ArrayList<Intro> exampleList) {
        this.exampleList = exampleList;
    }

    public void setIs_available(String is_available) {
        this.is_available = is_available;
    }

    public void setIscollect(String iscollect) {
        this.iscollect = iscollect;
    }

    public void setMentorsList(ArrayList<MentorsInfo> mentorsList) {
        this.mentorsList = mentorsList;
    }

    public void setNotesList(ArrayList<Intro> notesList) {
        this.notesList = notesList;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setProductSpecialsList(ArrayList<Intro> productSpecialsList) {
        this.productSpecialsList = productSpecialsList;
    }

    public void setShapes(ArrayList<Type> shapes) {
        this.shapes = shapes;
    }

    public void setShowprice(String showprice) {
        this.showprice = showprice;
    }

    /**
     * After this call, getSimilarList returns exactly the object passed in, including null.
     */
    public void setSimilarList(ArrayList<Consumable> similarList) {
        this.similarList = similarList;
    }

    public void setSizes(ArrayList<Type> sizes) {
        this.sizes = sizes;
    }

    public void setSkillPracticeList(ArrayList<Intro> skillPracticeList) {
        this.skillPracticeList = skillPracticeList;
    }

    /**
     * No range check is made, so a negative count is stored as given.
     */
    public void setSold(int sold) {
        this.sold = sold;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypes(ArrayList<Type> types) {
        this.types = types;
    }

    public void setVideoList(ArrayList<Intro> videoList) {
        this.videoList = videoList;
    }

}
