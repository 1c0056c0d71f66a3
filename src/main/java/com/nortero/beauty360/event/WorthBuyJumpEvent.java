/*
 * Event carrying a target page index in a public, mutable field.
 */
package com.nortero.beauty360.event;

/**
 * 值得买：切换到第 position 页
 */
public class WorthBuyJumpEvent {
    public int position;

    public WorthBuyJumpEvent(int position) {
        this.position = position;
    }
}
