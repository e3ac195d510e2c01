/*
 * Process-wide singleton holding the loaded video list for each category tab, the route to the
 * current user, and shutdown of playback and downloads.
 */
package com.wy.xringapp.tools;

import com.wy.xringapp.model.ShortVideoInfo;
import com.wy.xringapp.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用级状态：当前用户、各视频分类已加载的列表
 */
public class AppManager {
    private static AppManager instance;
    /**
     * Keyed by tabId; putting again replaces the list, and an unknown tab reads as null.
     */
    private final Map<String, List<ShortVideoInfo>> videoMap = new HashMap<String, List<ShortVideoInfo>>();

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 已登录的用户，与 UserManager 持有的相同；未登录时为 null
     */
    public UserInfo getUserInfo() {
        return UserManager.getInstance().getUserInfo();
    }

    /**
     * 退出应用：停止播放与下载
     */
    public void exit(boolean isExit) {
        MusicPlayer.stop();
        // Playback always stops; the download engine is released only on a real exit and only once
        // it was set up.
        if (isExit && DownloadUtil.isInit()) {
            DownloadUtil.release();
        }
    }

    public void putVideoMap(List<ShortVideoInfo> list, String tabId) {
        videoMap.put(tabId, list);
    }

    public List<ShortVideoInfo> getVideoList(String tabId) {
        return videoMap.get(tabId);
    }

    public int getVideoMapSize() {
        return videoMap.size();
    }

    /**
     * 视频卡片上的数量：一万以上显示为 1.2w
     */
    public static String getNum(int num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        // Tenths truncate rather than round: 12345 gives 12 / 10.0 = "1.2w", and 19999 gives
        // "1.9w".
        return (num / 1000) / 10.0 + "w";
    }
}
