package com.nortero.beauty360.event;

/**
 * 耗材列表重新加载
 */
public class RefreshMaterialListEvent {
}
