package com.dorvolio.base;

import java.util.List;

/**
 * The server's answer whose data is a JSON array: {"retcode":0,"retmsg":"...","data":[...]}.
 * Gson fills data with an ArrayList.
 */
public class BaseListResponse<T> {
    private int retcode;
    private String retmsg;
    private List<T> data;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(String retmsg) {
        this.retmsg = retmsg;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
