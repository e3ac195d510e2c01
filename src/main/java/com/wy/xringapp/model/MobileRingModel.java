/*
 * Response with an int code and a message string.
 */
package com.wy.xringapp.model;

public class MobileRingModel {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
