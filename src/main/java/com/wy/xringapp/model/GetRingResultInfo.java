/*
 * Ring list response: a string code plus a list of RingInfo items.
 */
package com.wy.xringapp.model;

import java.util.List;

public class GetRingResultInfo {

    private String code;
    private List<RingInfo> data;

    public String getCode() {
        return code;
    }

    public List<RingInfo> getData() {
        return data;
    }
}
