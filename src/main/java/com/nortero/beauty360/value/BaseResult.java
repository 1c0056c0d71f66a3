/*
 * Common response shape with an int status code and a message; result types extend it.
 */
package com.nortero.beauty360.value;

public class BaseResult {
    public int code;
    public String msg;
}
