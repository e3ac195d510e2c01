/*
 * Response: a string code plus one RingInfo as its payload.
 */
package com.wy.xringapp.model;

public class QueryToneSetInfo {

    private String code;
    private RingInfo data;

    public String getCode() {
        return code;
    }

    public RingInfo getData() {
        return data;
    }
}
