/*
 * Carries one evaluation entry: its text, creation time, star rating, up to three image slots and
 * the author's nickname. Each value is a String set and read through plain accessors, and every
 * field is null until set.
 */
package com.nortero.beauty360.value;

import java.io.Serializable;

public class HaoCaiEva implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across rebuilds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 2522465441381446016L;

    private String ce_content;// 评价内容
    private String ce_createtime; // 评价时间
    private String ce_image1; // 评价图片集合
    private String ce_image2;
    private String ce_image3;
    /**
     * Kept as text, so any comparison or averaging needs the caller to parse it.
     */
    private String ce_star;// 评星
    private String userNickname; // 用户昵称

    public String getCe_content() {
        return ce_content;
    }

    public String getCe_createtime() {
        return ce_createtime;
    }

    public String getCe_image1() {
        return ce_image1;
    }

    public String getCe_image2() {
        return ce_image2;
    }

    public String getCe_image3() {
        return ce_image3;
    }

    public String getCe_star() {
        return ce_star;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setCe_content(String ce_content) {
        this.ce_content = ce_content;
    }

    public void setCe_createtime(String ce_createtime) {
        this.ce_createtime = ce_createtime;
    }

    public void setCe_image1(String ce_image1) {
        this.ce_image1 = ce_image1;
    }

    public void setCe_image2(String ce_image2) {
        this.ce_image2 = ce_image2;
    }

    public void setCe_image3(String ce_image3) {
        this.ce_image3 = ce_image3;
    }

    public void setCe_star(String ce_star) {
        this.ce_star = ce_star;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }
}
