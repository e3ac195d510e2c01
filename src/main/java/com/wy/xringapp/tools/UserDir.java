/*
 * Defines two storage layouts and manages them. The old layout is under the external storage root
 * in my_diy_* folders; the new one is under the sdcard path in cmMusic/ringDiy and
 * cmMusic/videoDiy. copyOldData copies old folders into the matching new ones. createBaseDir makes
 * sure every new folder exists, using createFail to detect any failed creation.
 */
package com.wy.xringapp.tools;

import android.os.Environment;

/**
 * 创建目录
 * */
public class UserDir {
    public static final String rootPath = FileUtil.getSdcardPath();
    /**
     * Every new-layout path below is built from this root; for example, with a root R,
     * DIY_RING_DATA is R/cmMusic/ringDiy/diy/.
     */
    public static final String appPath = rootPath + "/cmMusic";
    /**
     * Also used by ValueUtil.getVideo_path as the folder for downloaded .mp4 files.
     */
    public static final String ringCachePath = appPath+"/cache";
    public static final String videoDiyPath = appPath+"/videoDiy";
    public static final String ringDiyPath = appPath+"/ringDiy";
    /**录音缓存目录 */
    public static final String ringCache = Environment.getExternalStorageDirectory() + "/my_diy_record/";
    /**彩铃缓存文件目录 */
    public static final String ringData = Environment.getExternalStorageDirectory() + "/my_diy_music/diy/";
    /**视频缓存文件总目录 */
    public static final String videoBase = Environment.getExternalStorageDirectory() + "/my_diy_video/";
    /**视频缓存文件目录 */
    public static final String videoData = Environment.getExternalStorageDirectory() + "/my_diy_video/diy/";
    /**
     * Old record folder, copied into RECORD_DATA_DIRECTORY.
     */
    public static final String videoRecord = Environment.getExternalStorageDirectory() + "/my_diy_video/record/";
    /**视频缓存目录 */
    public static final String videoCache = Environment.getExternalStorageDirectory() + "/my_diy_video/video/";
    public static final String DIY_RING_CACHE = ringDiyPath + "/cache/";
    public static final String DIY_RING_DATA = ringDiyPath + "/diy/";
    public static final String DIY_DATA_DIRECTORY = videoDiyPath + "/diy/";
    public static final String RECORD_DATA_DIRECTORY = videoDiyPath + "/record/";
    public static final String DIY_VIDEO_CACHE = videoDiyPath + "/cache/";
    public static final String DIY_PICTURE_DATA = videoDiyPath + "/pictures/";
    /**
     * 复制旧的文件目录到新的目录中
     * */
    public static boolean copyOldData(){
        boolean oldRingExists = FileUtil.isExist(ringData);
        if (oldRingExists){
            FileCopyUtil.copyDirectiory(ringData,DIY_RING_DATA);
        }

        boolean oldRingCacheExists = FileUtil.isExist(ringCache);
        if (oldRingCacheExists){
            FileCopyUtil.copyDirectiory(ringCache,DIY_RING_CACHE);
        }

        boolean oldVideoExists = FileUtil.isExist(videoBase);
        if (oldVideoExists){
            // Once the video base folder exists, all three video subfolders are copied without
            // checking each one separately.
            FileCopyUtil.copyDirectiory(videoData,DIY_DATA_DIRECTORY);
            FileCopyUtil.copyDirectiory(videoRecord,RECORD_DATA_DIRECTORY);
            FileCopyUtil.copyDirectiory(videoCache,DIY_VIDEO_CACHE);
        }
        // The result is false whether or not anything was copied.
        return  false;
    }
    public static boolean createBaseDir() {

        // Parent folders are created first, before their subfolders. Every call in a group runs
        // before createFail checks them, but a failed group stops the later groups from running.
        if (createFail(FileUtil.ensureDir(videoDiyPath),FileUtil.ensureDir(ringDiyPath))) {
            return false;
        }
        if (createFail(FileUtil.ensureDir(DIY_DATA_DIRECTORY),FileUtil.ensureDir(RECORD_DATA_DIRECTORY),FileUtil.ensureDir(DIY_VIDEO_CACHE))){
            return false;
        }

        if (createFail(FileUtil.ensureDir(DIY_RING_CACHE),FileUtil.ensureDir(DIY_RING_DATA))){
            return false;
        }
        return true;
    }


    /**
     * Returns true as soon as any argument is false; with no arguments it returns false.
     */
    public static boolean createFail(Boolean... b) {
        for (boolean b_ : b) {
            if (!b_) {
                return true;
            }
        }
        return false;
    }
}
