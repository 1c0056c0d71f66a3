package com.nortero.beauty360.event;

/**
 * 首页数据重新加载（登录后）
 */
public class RefreshHomeDataEvent {
}
