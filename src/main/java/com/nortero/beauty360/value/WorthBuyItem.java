/*
 * Serializable product entry with public fields; price stays a string, num is an int.
 */
package com.nortero.beauty360.value;

import java.io.Serializable;

public class WorthBuyItem implements Serializable {
    public String cs_id;
    public String cs_name;
    public String image_url;
    public int num;
    public String price;
    public String unit;
}
