package com.obrevan.WantToken.network;

/**
 * Every answer of the server: {"code":0,"msg":"...","data":...}. Code 0 is success; any other
 * code comes with a message for the user. Used raw, data is whatever Gson made of the JSON.
 */
public class ResponseBase<T> {
    public int code;
    public String msg;
    public T data;
}
