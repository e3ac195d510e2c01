/*
 * Album entry with a name and an albumId; only the name can be changed afterwards.
 */
package com.wy.xringapp.model;

public class BillboardInfo {

    private String name;
    private String albumId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbumId() {
        return albumId;
    }
}
