/*
 * Server reply envelope: code 0 means success, with msg and typed data.
 */
package com.dalrevex.sdk.http.bean;

public class Resp<T> {
    public int code;
    public String msg;
    public T data;
}
