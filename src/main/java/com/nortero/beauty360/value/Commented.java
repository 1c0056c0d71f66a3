/*
 * Holds one posted review: content, creation time, id, up to three image strings, a star rating as
 * text, logo, ids and names, user icon and image, and like state and count. getImages builds and
 * caches a list of the non-empty image fields on first call, and getStar parses the star text into
 * a number. Because the image list is cached, setting CE_IMAGE1 to CE_IMAGE3 after the first
 * getImages call does not change it unless setImages(null) clears the cache first.
 */
package com.nortero.beauty360.value;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Commented {
    private String CE_CONTENT;
    private String CE_CREATETIME;
    private String CE_ID;
    private String CE_IMAGE1;
    private String CE_IMAGE2;
    private String CE_IMAGE3;
    /**
     * The rating arrives as text and is only turned into a number by getStar.
     */
    private String CE_STAR;
    private String CI_LOGO;
    private String CS_ID;
    private String CS_NAME;
    private String USER_ICON;
    private String USER_IMAGE;
    private boolean is_liked;
    private int like_count;
    /**
     * Null means not built yet; getImages fills it on first use and reuses it after that.
     */
    private List<String> images = null;

    public String getCE_CONTENT() {
        return this.CE_CONTENT;
    }

    public String getCE_CREATETIME() {
        return this.CE_CREATETIME;
    }

    public String getCE_ID() {
        return this.CE_ID;
    }

    public String getCE_IMAGE1() {
        return this.CE_IMAGE1;
    }

    public String getCE_IMAGE2() {
        return this.CE_IMAGE2;
    }

    public String getCE_IMAGE3() {
        return this.CE_IMAGE3;
    }

    public String getCE_STAR() {
        return this.CE_STAR;
    }

    public String getCI_LOGO() {
        return this.CI_LOGO;
    }

    public String getCS_ID() {
        return this.CS_ID;
    }

    public String getCS_NAME() {
        return this.CS_NAME;
    }

    /**
     * For example, with CE_IMAGE1 "a", CE_IMAGE2 empty and CE_IMAGE3 "c" the first call returns
     * ["a", "c"], keeping field order and skipping null or empty entries; with all three empty it
     * caches and returns an empty list, never null.
     */
    public List<String> getImages() {
        if (images == null) {
            images = new ArrayList<String>();
            if (!TextUtils.isEmpty(CE_IMAGE1)) {
                images.add(CE_IMAGE1);
            }
            if (!TextUtils.isEmpty(CE_IMAGE2)) {
                images.add(CE_IMAGE2);
            }
            if (!TextUtils.isEmpty(CE_IMAGE3)) {
                images.add(CE_IMAGE3);
            }
        }
        return images;
    }

    public int getLike_count() {
        return like_count;
    }

    /**
     * Null or empty star text gives 0; "4.5" gives 4.5; any other non-numeric text throws
     * NumberFormatException from Float.parseFloat. The result is a boxed Float.
     */
    public Float getStar() {
        return TextUtils.isEmpty(CE_STAR) ? 0f : Float.parseFloat(CE_STAR);
    }

    public String getUSER_ICON() {
        return this.USER_ICON;
    }

    public String getUSER_IMAGE() {
        return this.USER_IMAGE;
    }

    public boolean isIs_liked() {
        return is_liked;
    }

    public void setCE_CONTENT(String content) {
        this.CE_CONTENT = content;
    }

    public void setCE_CREATETIME(String createTime) {
        this.CE_CREATETIME = createTime;
    }

    public void setCE_ID(String id) {
        this.CE_ID = id;
    }

    public void setCE_IMAGE1(String image1) {
        this.CE_IMAGE1 = image1;
    }

    public void setCE_IMAGE2(String image2) {
        this.CE_IMAGE2 = image2;
    }

    public void setCE_IMAGE3(String image3) {
        this.CE_IMAGE3 = image3;
    }

    public void setCE_STAR(String star) {
        this.CE_STAR = star;
    }

    public void setCI_LOGO(String logo) {
        this.CI_LOGO = logo;
    }

    public void setCS_ID(String csId) {
        this.CS_ID = csId;
    }

    public void setCS_NAME(String csName) {
        this.CS_NAME = csName;
    }

    /**
     * Replaces the cached list; passing null makes the next getImages call rebuild it from the
     * three image fields.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public void setUSER_ICON(String userIcon) {
        this.USER_ICON = userIcon;
    }

    public void setUSER_IMAGE(String userImage) {
        this.USER_IMAGE = userImage;
    }
}
