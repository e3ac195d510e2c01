/*
 * Payload holding a single aid string, with no setter.
 */
package com.wy.xringapp.model;

public class NewGetCodeData {

    private String aid;

    public String getAid() {
        return aid;
    }
}
