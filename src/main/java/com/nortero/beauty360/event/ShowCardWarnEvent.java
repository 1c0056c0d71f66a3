package com.nortero.beauty360.event;

/**
 * 购物车弹出提示
 */
public class ShowCardWarnEvent {
}
