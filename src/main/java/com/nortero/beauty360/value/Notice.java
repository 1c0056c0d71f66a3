/*
 * Mutable holder of three public string fields, with no validation or behavior.
 */
package com.nortero.beauty360.value;

public class Notice {
    public String content;
    public String time;
    public String user;
}
