/*
 * Album detail response: a string code plus an AlbumDetailInfo payload, both read-only.
 */
package com.wy.xringapp.model;

public class AlbumDetailResultInfo {

    private String code;
    private AlbumDetailInfo data;

    public String getCode() {
        return code;
    }

    public AlbumDetailInfo getData() {
        return data;
    }
}
