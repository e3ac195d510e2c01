/*
 * Holds one int pushCode, readable but not settable here.
 */
package com.wy.xringapp.model;

public class PushModel {

    private int pushCode;

    public int getPushCode() {
        return pushCode;
    }
}
