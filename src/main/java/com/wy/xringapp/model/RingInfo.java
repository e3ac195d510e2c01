/*
 * Ring record with names, play times, ids, type fields, play count, listen and download URLs, and
 * a like flag; everything is read-only except the like flag and a local playing flag.
 */
package com.wy.xringapp.model;

public class RingInfo {

    private String id;
    private String ringName;
    private String singerName;
    private String ringPlayTime;
    private String ringingPalyTime;
    private String ringingType;
    private String ringingId;
    private String operateType;
    private String ringingPlayAmount;
    private String ringingListenUrl;
    private String ringingDownloadUrl;
    /**
     * Kept as an int; setIsLike changes it in place.
     */
    private int isLike;
    /**
     * Transient, so Java serialization skips it and Gson by default neither reads nor writes it;
     * it holds only the playing state set through setPlay.
     */
    private transient boolean play;

    public String getId() {
        return id;
    }

    public String getRingName() {
        return ringName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getRingPlayTime() {
        return ringPlayTime;
    }

    public String getRingingPalyTime() {
        return ringingPalyTime;
    }

    public String getRingingType() {
        return ringingType;
    }

    public String getRingingId() {
        return ringingId;
    }

    public String getOperateType() {
        return operateType;
    }

    public String getRingingPlayAmount() {
        return ringingPlayAmount;
    }

    public String getRingingListenUrl() {
        return ringingListenUrl;
    }

    public String getRingingDownloadUrl() {
        return ringingDownloadUrl;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
