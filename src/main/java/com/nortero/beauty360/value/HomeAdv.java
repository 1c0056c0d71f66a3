/*
 * Holds one advertisement entry: an image, a URL, a cs_id and a cs_type, all plain Strings set and
 * read through accessors with no checks. Unlike most neighbouring beans it does not implement
 * Serializable.
 */
package com.nortero.beauty360.value;

public class HomeAdv {
    private String cs_adv_image;
    private String cs_adv_url;
    private String cs_id;
    private String cs_type;

    public String getCs_adv_image() {
        return cs_adv_image;
    }

    public String getCs_adv_url() {
        return cs_adv_url;
    }

    public String getCs_id() {
        return cs_id;
    }

    public String getCs_type() {
        return cs_type;
    }

    public void setCs_adv_image(String cs_adv_image) {
        this.cs_adv_image = cs_adv_image;
    }

    public void setCs_adv_url(String cs_adv_url) {
        this.cs_adv_url = cs_adv_url;
    }

    public void setCs_id(String cs_id) {
        this.cs_id = cs_id;
    }

    public void setCs_type(String cs_type) {
        this.cs_type = cs_type;
    }
}
