package com.nortero.beauty360.event;

/**
 * 分类页弹出搜索输入法
 */
public class ShowInputMethodEvent {
}
