package com.dorvolio.base;

/**
 * The server's answer: {"retcode":0,"retmsg":"...","data":...}. retcode 0 means success. Used raw
 * (Call&lt;BaseResponse&gt;) where the answer carries no data the caller reads.
 */
public class BaseResponse<T> {
    private int retcode;
    private String retmsg;
    private T data;

    public int getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public T getData() {
        return data;
    }
}
