/*
 * Response of a string code plus one string of data.
 */
package com.wy.xringapp.model;

public class SmsCodeInfo {

    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
