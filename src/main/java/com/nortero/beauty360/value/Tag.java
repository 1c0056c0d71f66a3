package com.nortero.beauty360.value;

/**
 * Holds a tag's id, name and category_id as public Strings.
 */
public class Tag {
    public String category_id;
    public String id;
    public String name;
}
