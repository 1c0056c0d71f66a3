package com.nortero.beauty360.value;

/**
 * Holds one share option: a display text, an int imgRes and a name, settable directly or through
 * the three-argument constructor.
 */
public class ShareItem {
    public String display;
    public int imgRes;
    public String name;

    public ShareItem() {

    }

    /**
     * Arguments are assigned in the order display, imgRes, name.
     */
    public ShareItem(String display, int imgRes, String name) {
        this.display = display;
        this.imgRes = imgRes;
        this.name = name;
    }
}
