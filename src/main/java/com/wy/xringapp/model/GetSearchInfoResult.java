/*
 * Search response: a string code plus a SearchInfo payload of rings.
 */
package com.wy.xringapp.model;

public class GetSearchInfoResult {

    private String code;
    private SearchInfo data;

    public String getCode() {
        return code;
    }

    public SearchInfo getData() {
        return data;
    }
}
