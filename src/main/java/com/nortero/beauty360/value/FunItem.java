/*
 * Public-field entry with an int num, a name, logo_url and url.
 */
package com.nortero.beauty360.value;

public class FunItem {
    public int num;
    public String name;
    public String logo_url;
    public String url;
}
