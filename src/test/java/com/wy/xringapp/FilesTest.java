/*
 * Checks image loading through ViewHandle.addImg, the folder tree UserDir creates and the copy of
 * the older folders into it, and DownloadDialog's success and failure paths, all against the test
 * server the base class starts. Callbacks from worker threads land in a shared list that the test
 * thread polls with waitFor. Storage is emptied before each test, so folders must be created again
 * before anything is written.
 */
package com.wy.xringapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;

import com.wy.xringapp.dialog.DownloadDialog;
import com.wy.xringapp.dialog.DownloadFailureDialog;
import com.wy.xringapp.handle.Constant;
import com.wy.xringapp.handle.ViewHandle;
import com.wy.xringapp.tools.FileUtil;
import com.wy.xringapp.tools.HttpTools;
import com.wy.xringapp.tools.UserDir;
import com.wy.xringapp.view.DownCircleProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Image load, the app's folders, and the download dialog. */
public class FilesTest extends AppTest {
    /**
     * Written by callbacks on worker threads and read by the test thread, hence a copy-on-write
     * list.
     */
    private final List<Object> results = new CopyOnWriteArrayList<Object>();

    @Test
    public void addImgWithoutASavePathLoadsTheImageFromTheStandIn() {
        // With a null folder the bitmap is only loaded and handed to the listener.
        ViewHandle.addImg("https://ringapp.example/files/img/banner_summer.png", null, new ViewHandle.HttpListener() {
            @Override
            public void success(Bitmap bitmap) {
                results.add(bitmap);
            }
        });
        waitFor(() -> !results.isEmpty());
        Bitmap bitmap = (Bitmap) results.get(0);
        // The served banner is 360 by 150 pixels, so the size shows the bitmap was decoded from
        // it.
        assertEquals(360, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
        assertTrue(server.requests.contains("GET /files/img/banner_summer.png"));
    }

    @Test
    public void addImgWithASaveFolderSavesTheImageThereAndHandsItOn() {
        String folder = UserDir.DIY_RING_CACHE + "img/";
        ViewHandle.addImg("https://ringapp.example/files/img/banner_summer.png", folder, results::add);
        waitFor(() -> !results.isEmpty());
        assertEquals(360, ((Bitmap) results.get(0)).getWidth());
        // The saved file takes its name from the last part of the address.
        assertTrue(new File(folder + "banner_summer.png").length() > 0);
    }

    @Test
    public void createBaseDirBuildsTheTreeAndCopyOldDataCopiesTheOldFolders() throws Exception {
        // The old folders are filled before the new tree exists, and the nested sub folder checks
        // that copying goes down into subfolders.
        write(UserDir.ringData + "a.mp3", "ring");
        write(UserDir.ringCache + "sub/b.amr", "record");
        write(UserDir.videoData + "c.mp4", "video");
        write(UserDir.videoCache + "d.mp4", "cache");

        assertTrue(UserDir.createBaseDir());
        for (String dir : new String[]{UserDir.DIY_DATA_DIRECTORY, UserDir.RECORD_DATA_DIRECTORY,
                UserDir.DIY_VIDEO_CACHE, UserDir.DIY_RING_CACHE, UserDir.DIY_RING_DATA}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        // Each old folder maps to one new one: ringData to DIY_RING_DATA, ringCache to
        // DIY_RING_CACHE, videoData to DIY_DATA_DIRECTORY and videoCache to DIY_VIDEO_CACHE.
        UserDir.copyOldData();
        assertEquals("ring", read(UserDir.DIY_RING_DATA + "a.mp3"));
        assertEquals("record", read(UserDir.DIY_RING_CACHE + "sub/b.amr"));
        assertEquals("video", read(UserDir.DIY_DATA_DIRECTORY + "c.mp4"));
        assertEquals("cache", read(UserDir.DIY_VIDEO_CACHE + "d.mp4"));
    }

    @Test
    public void downloadDialogDownloadsIntoTheCacheFolderAndCloses() throws Exception {
        DownloadDialog dialog = openDialog();
        String url = server.baseUrl() + "/files/ring/r01.mp3";
        // Setting the address starts the download, and the outcome reaches the listener installed
        // in openDialog.
        dialog.setUrl(url, "r01", 1);
        waitFor(() -> !results.isEmpty());
        assertEquals(true, results.get(0));
        assertFalse(dialog.isShowing());
        DownCircleProgressBar bar = (DownCircleProgressBar) dialog.findViewById(R.id.down_progress);
        // The bar has no getter, so its clamped progress field is read by reflection; 100 means
        // the last update covered the whole file.
        assertEquals(100, (int) ReflectionHelpers.getField(bar, "progress"));
        byte[] file = Files.readAllBytes(new File(Constant.ringCachePath, "r01.mp3").toPath());
        // The cached file must match, byte for byte, a direct fetch of the same address.
        assertArrayEquals(readUrl(url), file);
    }

    @Test
    public void progressIsReadWhereTheLocaleWritesACommaForThePoint() throws Exception {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, so the whole download test reruns where
        // 12,5 appears instead of 12.5; finally restores the default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            downloadDialogDownloadsIntoTheCacheFolderAndCloses();
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aFailedCheckReportsFalseAndShowsTheFailureDialog() {
        DownloadDialog dialog = openDialog();
        // The server has no such file, so the listener gets false, the progress dialog closes and
        // the failure dialog takes its place.
        dialog.setUrl(server.baseUrl() + "/files/ring/missing.mp3", "missing", 1);
        waitFor(() -> !results.isEmpty());
        assertEquals(false, results.get(0));
        assertFalse(dialog.isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof DownloadFailureDialog && shown.isShowing());
        // No partial file may remain in the cache folder.
        assertFalse(new File(Constant.ringCachePath, "missing.mp3").exists());
    }

    private DownloadDialog openDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cache folder is created again and the downloader set up as the app does; the base
        // class releases it after each test.
        FileUtil.createDir(Constant.ringCachePath);
        MyApplication.initDownloader(app);
        DownloadDialog dialog = new DownloadDialog(activity);
        dialog.setOnDownloadCompleteListener(new DownloadDialog.DownloadComplete() {
            @Override
            public void complete(boolean b) {
                results.add(b);
            }
        });
        dialog.show();
        return dialog;
    }

    private static byte[] readUrl(String url) throws Exception {
        return HttpTools.getHttpFile(url).readAllBytes();
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(path);
        // Parent folders are made first because every folder was removed before the test.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
