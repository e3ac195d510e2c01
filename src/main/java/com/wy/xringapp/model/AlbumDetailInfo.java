/*
 * Album detail payload: the list of RingInfo rings, read-only.
 */
package com.wy.xringapp.model;

import java.util.List;

public class AlbumDetailInfo {

    private List<RingInfo> rings;

    public List<RingInfo> getRings() {
        return rings;
    }
}
