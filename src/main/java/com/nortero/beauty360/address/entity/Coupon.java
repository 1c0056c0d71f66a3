package com.nortero.beauty360.address.entity;

import java.io.Serializable;

/**
 * 优惠劵
 */
public class Coupon implements Serializable {
    public int id;
    public int state;// 0 可用，1 已使用，2 已过期，3 使用中
    public int usedStart;// 满多少可用
    public String coupon_sum;// 金额
    public String coupon_name;
    public String fail_date;// 有效期
}
