/*
 * Response: a string code plus a NewGetCodeData payload carrying the aid.
 */
package com.wy.xringapp.model;

public class NewGetCodeInfo {

    private String code;
    private NewGetCodeData data;

    public String getCode() {
        return code;
    }

    public NewGetCodeData getData() {
        return data;
    }
}
