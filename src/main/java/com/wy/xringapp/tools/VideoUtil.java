/*
 * Holds helpers for video playback. getPlayTime reads the duration in milliseconds, width and
 * height from a remote URL through MediaMetadataRetriever, sending a fixed User-Agent header.
 * adaptiveSize resizes a view so its height follows the video's aspect ratio at the view's current
 * width.
 */
package com.wy.xringapp.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VideoUtil {


    public static Map<String, String> getPlayTime(String url) {
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        final Map<String, String> videoBaseInfo = new HashMap<>();
        try {
            if (url != null) {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                // With a null url no source is set, and any exception from the extract calls is
                // swallowed.
                mediaMetadataRetriever.setDataSource(url, headers);
            }
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); //播放时长单位为毫秒
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // The keys are only put after all three reads succeed, so the map holds either all
            // three keys or none; a value can still be null if the retriever has no such metadata.
            videoBaseInfo.put("duration", duration);
            videoBaseInfo.put("width", width);
            videoBaseInfo.put("height", height);
        } catch (Exception e) {

        } finally {
            try {
                // Release runs even after a failure, so the native retriever is always freed.
                mediaMetadataRetriever.release();
            } catch (java.io.IOException e) {
                // release() declares IOException from API 29 on
            }
        }
        return videoBaseInfo;
    }

    /**
     * 根据视频尺寸和View自适应大小
     * 适用大小为自适应宽度、高度
     */
    public static void adaptiveSize(Context context, MediaPlayer mediaPlayer, View view) {
        final int videoWidth = mediaPlayer.getVideoWidth();//视频原尺寸
        final int videoHeight = mediaPlayer.getVideoHeight();
        int viewHeight = view.getHeight();
        int viewWidth = view.getWidth();//View尺寸
        float newViewTmpHeight = 0;

        //新的View尺寸的的宽高比等于视频尺寸的宽高比
        newViewTmpHeight = (float) viewWidth / videoWidth * videoHeight;
        float realHeight = 0;
        // For example, a 1080x1920 view and a 1280x720 video give 1080/1280*720 = 607.5, a ratio
        // of 0.32, so the height is 607. A 720x1280 video gives 1920, a ratio of 1.0, so the view
        // fills its parent instead.
        if (newViewTmpHeight / viewHeight > 0.8) {
            realHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            realHeight = newViewTmpHeight;
        }
        // MATCH_PARENT is -1, so the float round-trip still passes -1. The new params replace the
        // view's existing ones and keep the current width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWidth, (int) (realHeight));
        view.setLayoutParams(layoutParams);
    }
}
