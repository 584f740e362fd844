package com.leo.wifi.network.httpengine;

/**
 * Base of every server answer: "code" 0 means success, "msg" tells why not.
 */
public class HttpResult {
    public int code = -1;
    public String msg;

    public boolean isOk() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg=" + msg + "}";
    }
}
