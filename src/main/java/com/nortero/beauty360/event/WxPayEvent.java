package com.nortero.beauty360.event;

/**
 * 微信支付结束
 */
public class WxPayEvent {
}
