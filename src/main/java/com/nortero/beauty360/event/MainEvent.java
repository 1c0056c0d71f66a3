/*
 * Immutable event whose one action string is the only thing a receiver can branch on.
 */
package com.nortero.beauty360.event;

/**
 * 通知 MainActivity：切换底部标签（RADIO_*）或刷新购物车数量（changeCartNum）
 */
public class MainEvent {
    private final String action;

    public MainEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
