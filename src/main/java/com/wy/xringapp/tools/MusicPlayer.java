/*
 * Plays one audio source at a time through a single static MediaPlayer and reports start, progress
 * and completion to the listener given to play. Optional end points are enforced by two Runnables
 * on the shared handler: run2 polls the real playback position every 100 ms against endProgress,
 * while run advances a counter by 1000 ms per tick. Each Runnable reposts only itself, so callers
 * must post it first after play, and stop removes both. All state is static, so a second play call
 * replaces the source and listener of the first.
 */
package com.wy.xringapp.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

public class MusicPlayer {
    private static MediaPlayer mediaPlayer;
    /**
     * Created when the class loads, so the Runnables run on the looper of the thread that first
     * uses MusicPlayer.
     */
    public static Handler handler = new Handler();
    private static int start_time;//开始时间毫秒单位
    /**
     * A simulated position in ms that run advances by 1000 per tick; play, stop and reset set it
     * back to the start offset.
     */
    public static long time;//当MediaPlayer 当前进度 == 0时 取此值。
    /**
     * A value of 0 turns off run2's check; run has no such guard.
     */
    public static long endProgress;//结束的时间点毫秒单位
    public static OnCompletionListener onCompletionListener;
    public Handler listener;

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static void setMediaPlayer(MediaPlayer mediaPlayer) {
        MusicPlayer.mediaPlayer = mediaPlayer;
    }

    /**
     * 开始播放音乐
     */
    @SuppressLint("NewApi")
    public static void play(final Context context, final String path, final int progress,
                            final OnCompletionListener onCompletionListener) {
        MusicPlayer.onCompletionListener = onCompletionListener;
        // progress is the start offset in ms, kept so stop and reset can restore time to it.
        start_time = progress;
        time = start_time;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns an existing player to the idle state so setDataSource can be called on
            // it again.
            mediaPlayer.reset();//重置为初始状态
        }
        try {
            mediaPlayer.setDataSource(path);//设置音乐文件的位置
            mediaPlayer.prepareAsync();//异步准备(准备缓冲即将被播放的文件)
            //缓存完成后调用的方法
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Seeks only for a nonzero offset, then reports the total duration in ms.
                    if (progress != 0)
                        mediaPlayer.seekTo(progress);
                    mediaPlayer.start();//开始播放音乐
                    // Reads the static listener, so if play is called again before preparation
                    // ends, the newest listener gets the callback.
                    MusicPlayer.onCompletionListener.start(mediaPlayer.getDuration());
                }
            });
            //播放完成后调用的监听器
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MusicPlayer.onCompletionListener.onCompletion();
                }
            });
        } catch (Exception e) {
            // Failures from setDataSource or prepareAsync are only printed, and the listener is
            // not told.
            e.printStackTrace();
        }
    }

    /**
     * 重新开始播放
     */
    public static void reStart() {
        // After stop the player is null, so this does nothing and play must be called again.
        if (mediaPlayer != null)
            mediaPlayer.start();//重新开始播放音乐
    }

    /**
     * 暂停播放音乐
     */

    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * 停止播放音乐并释放资源
     */
    public static void stop() {
        // Both Runnables are removed before the player is released and set to null, because each
        // dereferences getMediaPlayer() when it runs.
        time = start_time;
        if (handler != null) {
            try {
                handler.removeCallbacks(run);
            } catch (Exception e) {
            }
            try {
                handler.removeCallbacks(run2);
            } catch (Exception e) {
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();//停止播放音乐
            mediaPlayer.release();//释放此MediaPlayer对象所占用的资源
            mediaPlayer = null;
        }
    }

    /**
     * 重置音乐文件
     */
    public static void reset() {
        // After reset the player is idle, so reStart and pause have no effect until play sets a
        // new source.
        time = start_time;
        if (mediaPlayer != null)
            mediaPlayer.reset();//重置为初始状态
    }

    public static Runnable run2 = new Runnable() {
        @Override
        public void run() {
            // For example, with endProgress 15000, each 100 ms tick checks the position; once it
            // reaches 15000 while playing, the player is reset and completion is reported, and
            // otherwise the tick is rescheduled. A paused player keeps being polled.
            if (endProgress != 0) {
                if (getMediaPlayer().isPlaying() && getMediaPlayer().getCurrentPosition() >= endProgress) {
                    reset();
                    handler.removeCallbacks(run2);
                    onCompletionListener.onCompletion();
                } else
                    handler.postDelayed(run2, 100);
                if (getMediaPlayer() != null && getMediaPlayer().isPlaying())
                    onCompletionListener.updateRange(getMediaPlayer().getCurrentPosition());
            }

        }
    };

    //当MediaPlayer 当前进度 == 0时 取 time 参数。
    public static Runnable run = new Runnable() {
        @Override
        public void run() {
            // With a play offset of 10000 and endProgress 15000, ticks see time as 10000, 11000,
            // and so on up to 15000, then reset and report completion. time counts ticks, not the
            // real position, so pausing does not stop it.
            long prg = time;
            if (time >= endProgress) {
                Log.e("----------", prg + "==" + getMediaPlayer().getCurrentPosition() + "==" + endProgress);
                reset();
                handler.removeCallbacks(run);
                onCompletionListener.onCompletion();
            } else {
                time = time + 1000;
                handler.postDelayed(run, 1000);
            }
            if (getMediaPlayer() != null && getMediaPlayer().isPlaying())
                onCompletionListener.updateRange(getMediaPlayer().getCurrentPosition());
        }
    };

    /**
     * start receives the duration in ms once the player is prepared. updateRange receives the
     * current position in ms from run or run2. onCompletion fires at the natural end or when an
     * end point is reached.
     */
    public static interface OnCompletionListener {
        public void onCompletion();

        public void updateRange(float progress);

        public void start(long duration);
    }
}
