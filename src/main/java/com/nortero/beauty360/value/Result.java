package com.nortero.beauty360.value;

/**
 * Generic response envelope: an int code, a message and a payload of type T, all public and
 * unchecked.
 */
public class Result<T> {
    public int code;
    public String msg;
    public T data;
}
