package com.nortero.beauty360.value;

/**
 * Holds one entry's name, logo URL, percent text and int count as public fields.
 */
public class SafeItem {
    public String name;
    public String logo_url;
    public String percent;
    public int num;
}
