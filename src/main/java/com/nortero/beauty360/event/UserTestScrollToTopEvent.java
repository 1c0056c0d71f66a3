/*
 * Immutable event with one string field, set once in the constructor and read through its getter.
 */
package com.nortero.beauty360.event;

/**
 * 试用列表回到顶部，resourceName 为当前标签
 */
public class UserTestScrollToTopEvent {
    private final String resourceName;

    public UserTestScrollToTopEvent(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }
}
