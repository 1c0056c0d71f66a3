/*
 * Holds only a callback interface that a web page uses to report title changes to its host.
 */
package com.nortero.beauty360.view;

/**
 * 网页标题栏
 */
public class TitleBar {

    /**
     * 网页标题变化时通知宿主页面
     */
    public interface OnTitleChangeListener {
        void onTitleChanged(String title);
    }
}
