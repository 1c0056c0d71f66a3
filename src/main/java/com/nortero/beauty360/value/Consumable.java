/*
 * Holds one consumable item record as a mutable bean. Every field except type is a String with a
 * plain getter and setter, so numeric-looking values such as cs_price or sold are stored exactly
 * as given and never parsed or checked here. Instances can be Java-serialized. The num and lastNum
 * accessor pairs both read and write a single field, so they are two names for one value.
 */
package com.nortero.beauty360.value;

import java.io.Serializable;

public class Consumable implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms compatible only while the field layout stays
     * the same; adding, removing or retyping fields changes what older streams can restore.
     */
    private static final long serialVersionUID = 1112485466999812680L;
    private String c_id;
    private String ci_logo;
    private String cs_common;
    private String cs_favorable;
    private String cs_id;
    private String cs_introduce;
    private String cs_mkprice;
    private String cs_name;
    private String cs_num;
    private String cs_parcelpost;
    /**
     * Kept as text like the other price fields; no arithmetic or format check happens in this
     * class, so callers must parse it themselves and handle null.
     */
    private String cs_price;
    private String cs_saleprice;
    private String cs_standard;
    private String is_available;
    private String lastTime;
    /**
     * Backs both getNum/setNum and getLastNum/setLastNum; there is no separate lastNum field.
     */
    private String num;
    private String showprice;
    private String sold;
    /**
     * The only primitive field, so it reads as 0 when never set, whereas every String field reads
     * as null.
     */
    private int type;

    public String getC_id() {
        return this.c_id;
    }

    public String getCi_logo() {
        return this.ci_logo;
    }

    public String getCs_common() {
        return this.cs_common;
    }

    public String getCs_favorable() {
        return this.cs_favorable;
    }

    public String getCs_id() {
        return this.cs_id;
    }

    public String getCs_introduce() {
        return this.cs_introduce;
    }

    public String getCs_mkprice() {
        return this.cs_mkprice;
    }

    public String getCs_name() {
        return this.cs_name;
    }

    public String getCs_num() {
        return this.cs_num;
    }

    public String getCs_parcelpost() {
        return this.cs_parcelpost;
    }

    public String getCs_price() {
        return this.cs_price;
    }

    public String getCs_saleprice() {
        return this.cs_saleprice;
    }

    public String getCs_standard() {
        return this.cs_standard;
    }

    public String getIs_available() {
        return this.is_available;
    }

    /**
     * Returns the same field as getNum, so a value set through setNum shows up here too.
     */
    public String getLastNum() {
        return this.num;
    }

    public String getLastTime() {
        return this.lastTime;
    }

    public String getNum() {
        return this.num;
    }

    public String getShowprice() {
        return this.showprice;
    }

    public String getSold() {
        return this.sold;
    }

    public int getType() {
        return this.type;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public void setCi_logo(String ci_logo) {
        this.ci_logo = ci_logo;
    }

    public void setCs_common(String cs_common) {
        this.cs_common = cs_common;
    }

    public void setCs_favorable(String cs_favorable) {
        this.cs_favorable = cs_favorable;
    }

    public void setCs_id(String cs_id) {
        this.cs_id = cs_id;
    }

    public void setCs_introduce(String cs_introduce) {
        this.cs_introduce = cs_introduce;
    }

    public void setCs_mkprice(String cs_mkprice) {
        this.cs_mkprice = cs_mkprice;
    }

    public void setCs_name(String cs_name) {
        this.cs_name = cs_name;
    }

    public void setCs_num(String cs_num) {
        this.cs_num = cs_num;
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

    public void setCs_standard(String cs_standard) {
        this.cs_standard = cs_standard;
    }

    public void setIs_available(String is_available) {
        this.is_available = is_available;
    }

    /**
     * Overwrites num, the same field setNum writes; calling both keeps whichever ran last, e.g.
     * setNum("3") then setLastNum("5") makes getNum return "5".
     */
    public void setLastNum(String num) {
        this.num = num;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * Shares its storage with setLastNum, so either setter replaces the other's value.
     */
    public void setNum(String num) {
        this.num = num;
    }

    public void setShowprice(String showprice) {
        this.showprice = showprice;
    }

    public void setSold(String sold) {
        this.sold = sold;
    }

    public void setType(int type) {
        this.type = type;
    }
}
