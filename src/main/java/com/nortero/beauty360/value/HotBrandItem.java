/*
 * Serializable brand item with public fields for title text and a picture URL.
 */
package com.nortero.beauty360.value;

import java.io.Serializable;

public class HotBrandItem implements Serializable {
    public String title;// 名称&价格&规格&cs_id
    public String pic_url;
}
