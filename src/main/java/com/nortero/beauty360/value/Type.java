/*
 * Serializable, so it can travel in an Intent extra; id, name and code are exposed through getters
 * only.
 */
package com.nortero.beauty360.value;

import java.io.Serializable;

/**
 * 商品的一种规格（类型、颜色、尺码、形状）
 */
public class Type implements Serializable {
    private String id;
    private String name;
    private String code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
