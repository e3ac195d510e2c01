/*
 * Thin static wrapper over FileDownloader in which most tasks are keyed by URL. Each method
 * forwards to the library call of the same name, except downloadFile: it first detects the URL,
 * then resumes an existing task or creates and starts a new one. Only
 * registerDownloadStatusListener checks isInit; every other method calls the library directly, so
 * FileDownloader must be initialised before they are used.
 */
package com.wy.xringapp.tools;

import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnMoveDownloadFileListener;
import org.wlf.filedownloader.listener.OnRenameDownloadFileListener;

/**
 * 下载使用文件的工具
 */
public class DownloadUtil {

    public static boolean isInit() {
        return FileDownloader.isInit();
    }

    public static void release() {
        FileDownloader.release();
    }

    /**
     * 下载的文件集合
     */
    public static List<DownloadFileInfo> getDownloadFiles() {
        return FileDownloader.getDownloadFiles();
    }


    public static String getDownloadDir() {
        return FileDownloader.getDownloadDir();
    }

    /**
     * Detection is asynchronous: the method returns at once, and the listener later chooses
     * between createAndStart and reStart. saveDir and fileName are final so the anonymous listener
     * can capture them.
     */
    public static void downloadFile(String url, final String saveDir, final String fileName) {

        // 检测，防止重复创建相同下载任务
        FileDownloader.detect(url, new OnDetectBigUrlFileListener() {

            // The detected values passed in s, s1 and fileSize are ignored; the new task uses the
            // caller's saveDir and fileName.
            @Override
            public void onDetectNewDownloadFile(String url, String s, String s1, long fileSize) {
                // 文件不存在，新建一个下载任务，并启动
                FileDownloader.createAndStart(url, saveDir, fileName);
            }

            // A known URL resumes its existing task, so the saveDir and fileName passed to this
            // call are not applied to it.
            @Override
            public void onDetectUrlFileExist(String url) {
                // 文件已经存在，继续下载（继续未完成的下载任务）
                FileDownloader.reStart(url);
            }

            @Override
            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                // 探测一个网络文件失败了，具体查看failReason
            }
        });

    }

    /**
     * 下载文件的状态监听的注册
     * @param onFileDownloadStatusListener 仅在FileDownloader已初始化时注册
     */
    public static void registerDownloadStatusListener(OnFileDownloadStatusListener onFileDownloadStatusListener) {
        // FileDownloader要初始化
        if (FileDownloader.isInit()) {
            // Before initialisation the listener is not registered and no error is raised, so it
            // receives no status events unless it is registered again after init.
            FileDownloader.registerDownloadStatusListener(onFileDownloadStatusListener);
        }
    }

    /**
     * Unlike registration, there is no isInit check here.
     */
    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener onFileDownloadStatusListener) {
        FileDownloader.unregisterDownloadStatusListener(onFileDownloadStatusListener);
    }

    /**
     * 继续所有下载任务
     * @param isContinue
     */
    public static void continueAll(boolean isContinue) {
        FileDownloader.continueAll(isContinue);
    }

    /**
     * 暂停下载任务
     * @param url
     */
    public static void pause(String url) {
        FileDownloader.pause(url);
    }

    /**
     * 重新开始下载任务
     * @param url
     */
    public static void reStart(String url) {
        FileDownloader.reStart(url);
    }

    /**
     * 移动下载的文件，文件到另一个地方
     * @param url
     * @param targetDir
     * @param onMoveDownloadFileListener
     */
    public static void move(String url, String targetDir, OnMoveDownloadFileListener onMoveDownloadFileListener) {
        FileDownloader.move(url, targetDir, onMoveDownloadFileListener);
    }

    /**
     * 删除下载的任务，可选删除已经下载的文件
     * @param url
     * @param isDeleteLocalFile
     * @param onDeleteDownloadFileListener
     */
    public static void delete(final String url, boolean isDeleteLocalFile, OnDeleteDownloadFileListener onDeleteDownloadFileListener) {
        FileDownloader.delete(url, isDeleteLocalFile, onDeleteDownloadFileListener);
    }

    /**
     * 重命名下载好的文件
     * @param url
     * @param newName
     * @param isBackup
     * @param onRenameDownloadFileListener
     */
    public static void rename(String url, String newName, boolean isBackup, OnRenameDownloadFileListener onRenameDownloadFileListener) {
        FileDownloader.rename(url, newName, isBackup, onRenameDownloadFileListener);
    }


}
