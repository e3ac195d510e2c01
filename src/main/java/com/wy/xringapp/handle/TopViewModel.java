/*
 * Home banner entry: a picture and the external link it leads to, both read-only.
 */
package com.wy.xringapp.handle;

/**
 * 首页 banner
 */
public class TopViewModel {
    private String picture;
    private String externalLink;

    public String getPicture() {
        return picture;
    }

    public String getExternalLink() {
        return externalLink;
    }
}
