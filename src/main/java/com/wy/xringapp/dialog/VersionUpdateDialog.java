/*
 * Offers an app update in a dialog: setVersionInfo fills in the version title and description, the
 * update button starts downloading the APK, and a status listener registered in init drives a
 * progress bar. When the download completes, the dialog dismisses itself and hands the APK path to
 * the InstallListener. When it fails, the button comes back and a toast is shown. Closing the
 * dialog ends the process when the update is forced. The listener is registered when the dialog is
 * created and removed in onStop.
 */
package com.wy.xringapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wy.xringapp.R;
import com.wy.xringapp.handle.Constant;
import com.wy.xringapp.interfaces.OnDownloadStatusListener;
import com.wy.xringapp.model.VersionInfo;
import com.wy.xringapp.tools.DownloadUtil;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class VersionUpdateDialog extends Dialog {
    private Context context;
    private TextView versionDesc;
    private TextView versionNum;
    private Button  sure;
    private ImageView close;
    private ProgressBar progressBar;
    private VersionInfo dataBean;
    private InstallListener installListener;
    /**
     * Only the downloading, completed and failed callbacks add behaviour; the rest just call the
     * base listener.
     */
    private OnFileDownloadStatusListener fileDownloadStatusListener = new OnDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
            super.onFileDownloadStatusRetrying(downloadFileInfo, retryTimes);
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
            // The progress bar's max is the file size and its progress is the downloaded size,
            // both in bytes; for example, 50,000,000 and 10,000,000 show the bar at 20%.
            int max=(int) downloadFileInfo.getFileSizeLong();
            int downloadedSize = (int) downloadFileInfo.getDownloadedSizeLong();
            double ratio = max/(double) Integer.MAX_VALUE;
            if (ratio>1){//判断文件大小是否超过progressBar最大值,进行比例调整
                max = Integer.MAX_VALUE;
                downloadedSize =(int)(downloadedSize/ratio);
            }
            progressBar.setMax(max);
            progressBar.setProgress(downloadedSize);
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPaused(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusCompleted(final DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusCompleted(downloadFileInfo);
            // The dialog closes first, then the path is rebuilt with the same folder and
            // "ring_<name>.apk" pattern used when the download was started, so it names the
            // downloaded file; setInstallListener must have been called or this throws a
            // NullPointerException.
            dismiss();
            final String installPath = Constant.ringCachePath + File.separator + "ring_" + dataBean.getName() + ".apk";
            installListener.install(installPath);
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
            super.onFileDownloadStatusFailed(url, downloadFileInfo, failReason);
            // The update button comes back so the user can try again.
            progressBar.setVisibility(View.GONE);
            sure.setVisibility(View.VISIBLE);
            // The same toast is shown for every failure reason.
            Toast.makeText(context, "服务器连接失败", Toast.LENGTH_SHORT).show();
            String failType = failReason.getType();
            String failUrl = failReason.getUrl();
            if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                // 下载失败的原因：URL不正常
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                // 下载失败的原因：存储空间不足
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                // 下载失败的原因：网络
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                // 下载失败的原因：网络超时
            } else {
                // 下载失败的原因：未知错误
            }
            Throwable failCause = failReason.getCause();// 下载失败的异常
            String failMsg = failReason.getMessage();// 下载失败的错误信息
        }
    };
    public VersionUpdateDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    public VersionUpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }
    public void setInstallListener(InstallListener installListener) {
        this.installListener = installListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_version_update_dialog,null);
        setContentView(view);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        // For example, a 1080 px wide screen gives a 799 px wide dialog.
        p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.74);    // 宽度设置为屏幕的0.74
        dialogWindow.setAttributes(p);
        init();
    }
    private void init(){
        // Download status callbacks reach this dialog from here on; onStop removes the listener
        // again.
        DownloadUtil.registerDownloadStatusListener(fileDownloadStatusListener);
        versionNum=(TextView)findViewById(R.id.version_num);
        versionDesc=(TextView)findViewById(R.id.version_desc);
        sure=(Button)findViewById(R.id.sure);
        close = (ImageView) findViewById(R.id.close);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Any nonzero getIsForced value counts as forced; dismiss runs first, then
                // System.exit ends the process.
                if (dataBean.getIsForced() != 0) System.exit(0);//是否强制升级
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is swapped for the progress bar while downloading; the failed
                // callback swaps them back.
                sure.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Uses dataBean, so setVersionInfo must have run before the button is tapped.
                DownloadUtil.downloadFile(dataBean.getApkUrl(), Constant.ringCachePath, "ring_" + dataBean.getName() + ".apk");//下载
            }
        });
    }

    @Override
    protected void onStop() {
        // Runs each time the dialog stops, for example after dismiss, and detaches the status
        // listener registered in init.
        DownloadUtil.unregisterDownloadStatusListener(fileDownloadStatusListener);
    }

    /**
     * The views are looked up in init during onCreate, so this must be called after the dialog is
     * created, for example after show; a null or empty description hides its text view.
     */
    public void setVersionInfo(VersionInfo dataBean){
        this.dataBean = dataBean;
        if (dataBean.getVersionDesc() != null&&dataBean.getVersionDesc().length()!=0) {
            versionDesc.setText(dataBean.getVersionDesc());
        }else {
            versionDesc.setVisibility(View.GONE);
        }
        versionNum.setText("发现新版本"+dataBean.getName());
    }

    /**
     * Receives the file path of the downloaded APK once the download completes.
     */
    public interface InstallListener {
        void install(String filePath);
    }
}
