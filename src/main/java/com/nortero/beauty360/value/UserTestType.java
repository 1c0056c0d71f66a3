package com.nortero.beauty360.value;

import android.text.TextUtils;

/**
 * Holds a resource name and a user count as text for one category entry. Reading the name through
 * its getter substitutes a fallback label when no name is present.
 */
public class UserTestType {
    public String resource_name;
    public String user_count;

    public UserTestType() {

    }

    /**
     * Returns "全部" when resource_name is null or empty, and otherwise returns it unchanged.
     * Because the field is public, reading it directly skips this fallback and can yield null.
     */
    public String getResource_name() {
        if (TextUtils.isEmpty(resource_name)) {
            return "全部";
        }
        return resource_name;
    }

    /**
     * Stores both values as given, so a null or empty name still shows the fallback through
     * getResource_name.
     */
    public UserTestType(String resource_name, String user_count) {
        super();
        this.resource_name = resource_name;
        this.user_count = user_count;
    }

}
