/*
 * Small helpers for the external storage root and for checking and creating folders.
 */
package com.wy.xringapp.tools;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 创建文件夹（已存在则不变）
     */
    public static void createDir(String path) {
        ensureDir(path);
    }

    /**
     * @return 文件夹已存在或创建成功
     */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        // Returns false when the path exists as a plain file, since mkdirs then fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isExist(String path) {
        return new File(path).exists();
    }
}
