package com.nortero.beauty360.event;

/**
 * 个人中心（订单等）重新加载
 */
public class RefreshUserCenterEvent {
}
