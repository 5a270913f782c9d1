/*
 * Stand-in for the Kuaishou ad SDK's answer to a web-bridge call: a result code (1 ok) and its
 * data as JSON text.
 */
package com.kwad.sdk.core.response.kwai;

public class ResponseData {

    public static final int OK = 1;
    public static final int FAILED = 0;

    private final int result;
    private final String data;

    public ResponseData(int result, String data) {
        this.result = result;
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public String getData() {
        return data;
    }

    public String toJson() {
        return "{\"result\":" + result + ",\"data\":" + (data == null ? "null" : data) + "}";
    }
}
