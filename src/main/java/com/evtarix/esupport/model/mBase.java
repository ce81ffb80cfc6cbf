package com.evtarix.esupport.model;

/**
 * Fields every backend answer has: status (above 0 is success), msg, and its data.
 */
public class mBase<T> {
    int status;
    String msg;
    T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
