/*
 * Shows a circular progress bar while the FileDownloader library fetches one file, then reports
 * the outcome through DownloadComplete. onCreate inflates the layout, sizes the window to 60% of
 * the screen width, and through init registers the status listener with DownloadUtil and looks up
 * the bar. setUrl first detects the URL, then either restarts the task it already knows or creates
 * one saved in UserDir.ringCachePath. Completion and failure callbacks report a boolean, dismiss
 * the dialog and show a toast. onStop unregisters the same listener instance.
 */
package com.wy.xringapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.wy.xringapp.R;
import com.wy.xringapp.interfaces.OnDownloadStatusListener;
import com.wy.xringapp.tools.DownloadUtil;
import com.wy.xringapp.tools.UserDir;
import com.wy.xringapp.view.DownCircleProgressBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class DownloadDialog extends Dialog {
    /**
     * Kept for the inflater, the screen width, the toasts and the failure dialog, all of which
     * outlive the constructor.
     */
    private Context context;

    private DownCircleProgressBar textCircleProgress;

    public DownloadDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    public DownloadDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_download_dialog, null);
        setContentView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Only the width is changed. For example, a 1080-pixel-wide screen gives a 648-pixel
        // dialog.
        layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.6);
        window.setAttributes(layoutParams);
        init();
    }

    /**
     * The same instance is registered in init and unregistered in onStop, so replacing this field
     * would leave the first listener registered.
     */
    private OnFileDownloadStatusListener fileDownloadStatusListener = new OnDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
            super.onFileDownloadStatusRetrying(downloadFileInfo, retryTimes);
            Log.e("download retry", retryTimes + "");
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusWaiting(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPreparing(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPrepared(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            super.onFileDownloadStatusDownloading(downloadFileInfo, downloadSpeed, remainingTime);

            int totalSize = (int) downloadFileInfo.getFileSizeLong();
            int downloadSize = (int) downloadFileInfo.getDownloadedSizeLong();
            double ratio = totalSize / (double) Integer.MAX_VALUE;
            if (ratio > 1d) {
                totalSize = Integer.MAX_VALUE;
                downloadSize = (int) (downloadSize / ratio);
            }
            // Until init has looked up the bar, progress events are dropped.
            if (textCircleProgress == null) return;
            // The ratio is rounded to two decimals before scaling, so the bar moves in whole
            // percent. For example, 512 of 2048 bytes gives "0.25", then 25. The format always
            // writes a point, which parseFloat reads whatever the device's locale.
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            String ratioText = df.format((float) downloadSize / totalSize);
            Log.e("progress", "" + ratioText);
            float roundedRatio = Float.parseFloat(ratioText);
            // The bar gets a whole percent from 0 to 100.
            int percent = (int) (roundedRatio * 100);
            textCircleProgress.setProgress(percent);
            Log.e("progress", "" + percent);
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPaused(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusCompleted(downloadFileInfo);
            Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
            // The listener is told of success before the dialog closes, so it runs while the
            // dialog still exists.
            if (downloadComplete != null) downloadComplete.complete(true);
            dismiss();

        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            super.onFileDownloadStatusFailed(url, downloadFileInfo, failReason);
            // Failure is reported the same way as completion, with false. The toast uses the
            // stored context, so it still shows after dismiss.
            if (downloadComplete != null) downloadComplete.complete(false);
            dismiss();
            Toast.makeText(context, "服务器连接失败", Toast.LENGTH_SHORT).show();

            /* 获取失败原因的基本信息 */
            String failType = failReason.getType();
            String failUrl = failReason.getUrl();

            if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                /* 下载地址url不合法 */
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                /* 存储空间已满 */
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                /* 网络被禁止 */
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                /* 网络请求超时 */
            }

            /* 获取失败原因详细异常 */
            Throwable failCause = failReason.getCause();
            String failMsg = failReason.getMessage();
        }
    };

    /**
     * Optional. Each call site checks for null, so the dialog works without a listener.
     */
    private DownloadComplete downloadComplete;

    public void setOnDownloadCompleteListener(DownloadComplete downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    private void init() {
        // init runs from onCreate after setContentView, which is why findViewById can find the bar
        // here.
        DownloadUtil.registerDownloadStatusListener(fileDownloadStatusListener);
        textCircleProgress = (DownCircleProgressBar) findViewById(R.id.down_progress);
    }

    /**
     * Type 1 adds ".mp3", type 2 adds ".mp4", and any other type adds nothing. For example,
     * ("song", 2) saves as "song.mp4".
     */
    public void setUrl(final String url, String fileName, int type) {
        String suffix = "";
        switch (type) {
            case 1:
                suffix = ".mp3";
                break;
            case 2:
                suffix = ".mp4";
                break;
            default:
                break;
        }
        final String fileNamestr = fileName + suffix;

        //下载文件前进行指定URL文件信息的检测操作
        FileDownloader.detect(url, new OnDetectBigUrlFileListener() {
            @Override
            public void onDetectUrlFileExist(String url) {
                /*
                 * 该url对应的文件已存在，重新启动下载该任务
                 */
                FileDownloader.reStart(url);
            }

            @Override
            public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                /*
                 * 该url对应的文件是新文件，创建新的下载任务保存到缓存目录
                 */
                FileDownloader.createAndStart(url, UserDir.ringCachePath, fileNamestr);
            }

            @Override
            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                /*
                 * 获取该文件信息失败，提示下载失败
                 */
                if (downloadComplete != null) downloadComplete.complete(false);
                Log.e("DownloadUtil  test", "下载前检查文件失败" + failReason.getMessage());
                dismiss();
                new DownloadFailureDialog(context, R.style.MyDiaLog).show();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dialog.onStop runs when the dialog is dismissed, so the listener stops receiving events
        // after completion, failure or cancel.
        DownloadUtil.unregisterDownloadStatusListener(fileDownloadStatusListener);
    }

    /**
     * The value is true only when the download completes, and false after a download failure or a
     * failed detection.
     */
    public interface DownloadComplete {
        void complete(boolean b);
    }
}
