/*
 * Read-only title and url pair; it has no setters or constructor arguments.
 */
package com.nortero.beauty360.value;

/**
 * 收藏的网页
 */
public class CollectResult {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
