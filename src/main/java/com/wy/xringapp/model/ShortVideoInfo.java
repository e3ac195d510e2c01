/*
 * Short video record: ids, title, cover and author images, counts, ring name, type codes, like
 * flag and video URL, all read-only.
 */
package com.wy.xringapp.model;

import java.io.Serializable;

/**
 * Serializable lets a whole record travel in an Intent or Bundle; every field is a String or an
 * int, so it serializes without extra work.
 */
public class ShortVideoInfo implements Serializable {

    private String videoId;
    private String name;
    private String showIcon;
    private String authorIcon;
    private String author;
    private String playTime;
    /**
     * Raw counts; AppManager.getNum turns values of 10000 and up into the "w" form.
     */
    private int likeNum;
    private int commentNum;
    private String ringName;
    private int videoType;
    /**
     * An int here, whereas RingInfo keeps operateType as a String.
     */
    private int operateType;
    private String vrbtId;
    private int isLike;
    private String videoUrl;

    public String getVideoId() {
        return videoId;
    }

    public String getName() {
        return name;
    }

    public String getShowIcon() {
        return showIcon;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public String getAuthor() {
        return author;
    }

    public String getPlayTime() {
        return playTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getRingName() {
        return ringName;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getOperateType() {
        return operateType;
    }

    public String getVrbtId() {
        return vrbtId;
    }

    public int getIsLike() {
        return isLike;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
