/*
 * Plain item with public string fields cs_id, image and title.
 */
package com.nortero.beauty360.value;

public class ClazzResourceItem {
    public String cs_id;
    public String image;
    public String title;
}
