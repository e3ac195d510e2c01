/*
 * Response with a status string and an aid string, both read-only.
 */
package com.wy.xringapp.model;

public class NewOrderCodeInfo {

    private String status;
    private String aid;

    public String getStatus() {
        return status;
    }

    public String getAid() {
        return aid;
    }
}
