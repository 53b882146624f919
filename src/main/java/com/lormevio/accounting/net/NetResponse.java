/*
 * Plain holder that Gson fills from the server's JSON by field name; the getters only read the
 * public fields.
 */
package com.lormevio.accounting.net;

/** The server's answer: code 1 is success, desc says why not, result is the payload. */
public class NetResponse<T> {
    public int code;
    public String desc;
    public T result;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public T getResult() {
        return result;
    }

    public boolean isSuccess() {
        return code == 1;
    }
}
